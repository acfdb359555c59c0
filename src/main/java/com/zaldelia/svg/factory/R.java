package com.zaldelia.svg.factory;

/**
 * The svg factory module's R for the puzzle maker screen (PolyMaterialActivity). The ids are
 * pinned at these values by res/values/puzzle_maker_public.xml, so they match the packed resources.
 */
public final class R {
    public static final class id {
        public static int view = 0x7f0b04c4;
        public static int ed = 0x7f0b0601;
        public static int et_width = 0x7f0b0602;
        public static int et_height = 0x7f0b0603;
        public static int et_flag = 0x7f0b0604;
        public static int tv_stu = 0x7f0b0605;
        public static int tv_svg_json = 0x7f0b0606;
        public static int tv_dot_json = 0x7f0b0607;
        public static int tv_dot_check = 0x7f0b0608;
        public static int tv_svg_inpoly = 0x7f0b0609;
        public static int tv_svg_lopoly = 0x7f0b060a;
        public static int tv_svg_paint = 0x7f0b060b;
        public static int tv_svg_stream = 0x7f0b060c;
        public static int tv_svg_overlap = 0x7f0b060d;
        public static int tv_fix_no_paint = 0x7f0b060e;
    }

    public static final class layout {
        public static int activity_lowpoly_material = 0x7f0e0200;
    }
}
