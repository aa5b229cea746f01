package androidx.recyclerview;

public final class R {

    public static final class attr {
        public static int fastScrollEnabled = 2130969118;
        public static int fastScrollHorizontalThumbDrawable = 2130969119;
        public static int fastScrollHorizontalTrackDrawable = 2130969120;
        public static int fastScrollVerticalThumbDrawable = 2130969121;
        public static int fastScrollVerticalTrackDrawable = 2130969122;
        public static int layoutManager = 2130969363;
        public static int recyclerViewStyle = 2130969725;
        public static int reverseLayout = 2130969739;
        public static int spanCount = 2130969962;
        public static int stackFromEnd = 2130970034;

        private attr() {
        }
    }

    public static final class dimen {
        public static int fastscroll_default_thickness = 2131166391;
        public static int fastscroll_margin = 2131166392;
        public static int fastscroll_minimum_range = 2131166393;
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131166403;
        public static int item_touch_helper_swipe_escape_max_velocity = 2131166404;
        public static int item_touch_helper_swipe_escape_velocity = 2131166405;

        private dimen() {
        }
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = 2131428136;

        private id() {
        }
    }

    public static final class styleable {
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;
        public static int[] RecyclerView = {16842948, 16842987, 16842993, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969363, 2130969739, 2130969962, 2130970034};

        private styleable() {
        }
    }

    private R() {
    }
}
