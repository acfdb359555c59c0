package com.ixtafen.dialog.rate;

/**
 * The rate library's R, as its build would generate it: the ids of the R$x copies beside it, which
 * res/values/sdk_h4_public.xml pins the resources at.
 */
public final class R {
    public static final class id {
        public static int btRate = 0x7f0b00fa;
        public static int conLayout = 0x7f0b0123;
        public static int ivClose = 0x7f0b0239;
        public static int ivHand = 0x7f0b023a;
        public static int ratingBar = 0x7f0b03dd;
        public static int tvTip = 0x7f0b048c;
    }

    public static final class layout {
        public static int ixtafen_lib_rate_layout = 0x7f0e005b;
    }

    public static final class style {
        public static int IxtafenRateDialog = 0x7f14013d;
        public static int IxtafenRateRatingBar = 0x7f14013e;
    }
}
