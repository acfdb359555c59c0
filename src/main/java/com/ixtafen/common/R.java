package com.ixtafen.common;

/**
 * The common library's R (follow, age and privacy dialogs), as its build would generate it:
 * the names the dialogs use, at the ids res/values/h18_public.xml pins the resources at.
 */
public final class R {
    public static final class dimen {
        public static int ewc_facebook_height = 0x7f070d80;
        public static int ewc_instagram_height = 0x7f070d81;
        public static int ewc_youtube_height = 0x7f070d82;
    }

    public static final class id {
        public static int ewc_numberPicker = 0x7f0b0d80;
        public static int ewc_numberPicker2 = 0x7f0b0d81;
        public static int ewc_ok = 0x7f0b0d82;
        public static int ewc_pp_accept = 0x7f0b0d83;
        public static int ewc_pp_body = 0x7f0b0d84;
        public static int ewc_pp_cancel = 0x7f0b0d85;
        public static int ewc_pp_close = 0x7f0b0d86;
        public static int ewc_pp_footer = 0x7f0b0d87;
    }

    public static final class layout {
        public static int ewc_dialog_age_confirm = 0x7f0e0d80;
        public static int ewc_dialog_private_policy = 0x7f0e0d81;
        public static int ewc_dialog_private_policy2 = 0x7f0e0d82;
        public static int ewc_follow = 0x7f0e0d83;
    }

    public static final class string {
        public static int ewc_month = 0x7f130d81;
        public static int ewc_pp_footer = 0x7f130d82;
        public static int ewc_pp_option = 0x7f130d83;
        public static int ewc_year = 0x7f130d84;
    }

    public static final class style {
        public static int EwcDialogAnimation = 0x7f140d80;
        public static int EwcPrivateDialog = 0x7f140d81;
    }
}
