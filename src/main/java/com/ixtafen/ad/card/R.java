package com.ixtafen.ad.card;

/**
 * The ad card library's R, as its build would generate it: the ids that res/values/adcard_public.xml
 * (and, for viewPager and ivClose, the app's R and sdk_h4_public.xml) pin its resources at.
 */
public final class R {
    public static final class id {
        public static int ivClose = 0x7f0b0239;
        public static int ivImage = 0x7f0b0d01;
        public static int progressBar = 0x7f0b0d04;
        public static int textureViewLayout = 0x7f0b0d03;
        public static int tvContent = 0x7f0b0d02;
        public static int tvGo = 0x7f0b0d05;
        public static int tvTitle = 0x7f0b0d00;
        public static int viewPager = 0x7f0b04c5;
    }

    public static final class layout {
        public static int nac_activity_layout = 0x7f0e0d00;
        public static int nac_item_image_layout = 0x7f0e0d01;
        public static int nac_item_video_layout = 0x7f0e0d02;
    }

    public static final class style {
        public static int nacDialog = 0x7f140d00;
    }

    public static final class dimen {
        public static int nac_native_item_width = 0x7f070d00;
    }

    public static final class drawable {
        public static int nac_ic_no_img = 0x7f080d00;
    }
}
