/*
 * Groups eleven int arrays of literal ids in the nested Styleables class. Each array is final only
 * as a reference, so any code can still change its elements at run time.
 */
package com.green.banana.app.lockscreenfull;

public final class ResourceIds {
    public static final class Styleables {
        /**
         * Within each array the values ascend by one, so an entry's index is its offset from the
         * first value; e.g. 2130771970 sits at index 2 here.
         */
        public static final int[] firstAttrs = new int[]{
                2130771968, 2130771969, 2130771970
        };
        public static final int[] secondAttrs = new int[]{
                2130772010, 2130772011, 2130772012, 2130772013
        };
        public static final int[] circularButtonAttrs = new int[]{
                2130772014, 2130772015
        };
        public static final int[] fourthAttrs = new int[]{
                2130772009
        };
        public static final int[] fifthAttrs = new int[]{
                2130771974, 2130771975, 2130771976
        };
        /**
         * Seventeen consecutive values, the longest array in this class.
         */
        public static final int[] sixthAttrs = new int[]{
                2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984,
                2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992,
                2130771993
        };
        public static final int[] seventhAttrs = new int[]{
                16842828
        };
        public static final int[] eighthAttrs = new int[]{
                2130771971, 2130771972, 2130771973
        };
        public static final int[] ninthAttrs = new int[]{
                2130772016, 2130772017, 2130772018
        };
        public static final int[] tenthAttrs = new int[]{
                2130771994, 2130771995, 2130771996, 2130771997
        };
        public static final int[] eleventhAttrs = new int[]{
                2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005,
                2130772006, 2130772007, 2130772008
        };
    }
}
