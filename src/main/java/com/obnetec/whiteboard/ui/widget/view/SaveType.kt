/*
 * Sealed set of three save formats, each carrying its start selection and enable flag.
 * SaveTypeBuilder appends entries in call order, so the list order is the order of the calls.
 */
package com.obnetec.whiteboard.ui.widget.view

/** A file type the save dialog offers, whether it starts selected and whether it may be chosen. */
sealed class SaveType(val isSelect: Boolean, val enable: Boolean) {
    class DZD(isSelect: Boolean, enable: Boolean) : SaveType(isSelect, enable)
    class PDF(isSelect: Boolean, enable: Boolean) : SaveType(isSelect, enable)
    class PNG(isSelect: Boolean, enable: Boolean) : SaveType(isSelect, enable)

    class SaveTypeBuilder {
        private val types = ArrayList<SaveType>()

        fun dzd(isSelect: Boolean, enable: Boolean) = apply { types.add(DZD(isSelect, enable)) }
        fun pdf(isSelect: Boolean, enable: Boolean) = apply { types.add(PDF(isSelect, enable)) }
        fun png(isSelect: Boolean, enable: Boolean) = apply { types.add(PNG(isSelect, enable)) }
        /**
         * Returns the builder's own list, so later calls on the builder still change it.
         */
        fun build(): List<SaveType> = types

        companion object {
            /**
             * Starts a builder whose first entry is a DZD.
             */
            fun dzd(isSelect: Boolean, enable: Boolean) = SaveTypeBuilder().dzd(isSelect, enable)
        }
    }
}
