package com.obnetec.treeviewlib;

public final class R {

    public static final class id {
 
        private id() {}

 
        public static  int edit_and_dragging = 2131427815;

 
        public static  int item_holder = 2131428131;

 
        public static  int mark_remove_views = 2131428327;

 
        public static  int node_delta_location = 2131428439;

 
        public static  int node_final_location = 2131428440;

 
        public static  int node_pre_location = 2131428441;

 
        public static  int node_trans_animator = 2131428442;

 
        public static  int relative_locations = 2131428679;

 
        public static  int target_location_on_viewport = 2131428881;

 
        public static  int target_node = 2131428882;

 
        public static  int target_node_final_location = 2131428883;

 
        public static  int the_hit_target = 2131428908;

    }

    public static final class color {
 
        private color() {}

 
        public static  int debug_container_color = 2131099845;

    }

    private R() {}

}
