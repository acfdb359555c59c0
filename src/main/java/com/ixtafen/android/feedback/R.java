package com.ixtafen.android.feedback;

/**
 * The feedback library's R, as its build would generate it. res/values/sdk_h4_public.xml pins the
 * resources at these ids (names the app R also has keep the app's ids).
 */
public final class R {
    public static final class attr {
        public static final int feedbackDarkColor = 0x7f010a00;
        public static final int feedbackPrimaryColor = 0x7f010a01;
        public static final int feedbackSecondaryColor = 0x7f010a02;
        public static final int feedbackTextHintColor = 0x7f010a03;
        public static final int feedbackTextPrimaryColor = 0x7f010a04;
        public static final int feedbackTextSecondaryColor = 0x7f010a05;
        public static final int feedback_failure_color = 0x7f010a06;
        public static final int feedback_progress_color = 0x7f010a07;
        public static final int feedback_progress_radius = 0x7f010a08;
        public static final int feedback_progress_width = 0x7f010a09;
        public static final int feedback_success_color = 0x7f010a0a;
    }

    public static final class drawable {
        public static final int feedabck_debug_border = 0x7f080a00;
        public static final int feedback_add = 0x7f080a01;
    }

    public static final class id {
        public static final int feedback_close = 0x7f0b0a00;
        public static final int feedback_contact = 0x7f0b0a01;
        public static final int feedback_contact_input_text = 0x7f0b0a02;
        public static final int feedback_continue = 0x7f0b0a03;
        public static final int feedback_custom_layout = 0x7f0b0a04;
        public static final int feedback_debug_view = 0x7f0b0a05;
        public static final int feedback_division = 0x7f0b0a06;
        public static final int feedback_finish_anim = 0x7f0b0a07;
        public static final int feedback_finish_button = 0x7f0b0a08;
        public static final int feedback_import = 0x7f0b0a09;
        public static final int feedback_in_app = 0x7f0b0a0a;
        public static final int feedback_in_app_hint = 0x7f0b0a0b;
        public static final int feedback_indicator = 0x7f0b0a0c;
        public static final int feedback_page_parent = 0x7f0b0a0d;
        public static final int feedback_prev = 0x7f0b0a0e;
        public static final int feedback_query_order = 0x7f0b0a0f;
        public static final int feedback_query_order_2 = 0x7f0b0a10;
        public static final int feedback_reason_1 = 0x7f0b0a11;
        public static final int feedback_reason_2 = 0x7f0b0a12;
        public static final int feedback_reason_3 = 0x7f0b0a13;
        public static final int feedback_reason_4 = 0x7f0b0a14;
        public static final int feedback_recreate = 0x7f0b0a15;
        public static final int feedback_root_layout = 0x7f0b0a16;
        public static final int feedback_scene = 0x7f0b0a17;
        public static final int feedback_scene_button = 0x7f0b0a18;
        public static final int feedback_scene_indicator = 0x7f0b0a19;
        public static final int feedback_select_layout = 0x7f0b0a1a;
        public static final int feedback_shot_card_1 = 0x7f0b0a1b;
        public static final int feedback_shot_card_2 = 0x7f0b0a1c;
        public static final int feedback_shot_card_3 = 0x7f0b0a1d;
        public static final int feedback_shot_card_4 = 0x7f0b0a1e;
        public static final int feedback_shot_card_text = 0x7f0b0a1f;
        public static final int feedback_shot_close = 0x7f0b0a20;
        public static final int feedback_shot_image = 0x7f0b0a21;
        public static final int feedback_start_anim = 0x7f0b0a22;
        public static final int feedback_submit = 0x7f0b0a23;
        public static final int feedback_subtype = 0x7f0b0a24;
        public static final int feedback_subtype_button = 0x7f0b0a25;
        public static final int feedback_subtype_indicator = 0x7f0b0a26;
        public static final int feedback_title = 0x7f0b0a27;
        public static final int feedback_user_input = 0x7f0b0a28;
        public static final int feedback_user_input_text = 0x7f0b0a29;
    }

    public static final class layout {
        public static final int feedback_check_button = 0x7f0e0a00;
        public static final int feedback_dialog = 0x7f0e0a01;
        public static final int feedback_in_app_dialog = 0x7f0e0a02;
        public static final int feedback_page_finish = 0x7f0e0a03;
        public static final int feedback_page_main = 0x7f0e0a04;
        public static final int feedback_page_start = 0x7f0e0a05;
        public static final int feedback_recovery_dialog = 0x7f0e0a06;
    }

    public static final class string {
        public static final int feedback_description_empty = 0x7f130a00;
        public static final int feedback_in_app = 0x7f130a01;
        public static final int feedback_option_general = 0x7f130a02;
        public static final int feedback_option_select = 0x7f130a03;
        public static final int feedback_option_submit = 0x7f130a04;
        public static final int feedback_permission_denied = 0x7f130a05;
        public static final int feedback_submit_failed = 0x7f130a06;
        public static final int sdkX_ixtafen_app_id = 0x7f13023b;
        public static final int sdkX_ixtafen_app_secret = 0x7f13023c;
    }

    public static final class style {
        public static final int FeedbackDefaultStyle = 0x7f140a00;
    }

    public static final class styleable {
        public static final int[] FeedbackAnimView = {0x7f010a06, 0x7f010a07, 0x7f010a08, 0x7f010a09, 0x7f010a0a};
        public static final int FeedbackAnimView_feedback_failure_color = 0;
        public static final int FeedbackAnimView_feedback_progress_color = 1;
        public static final int FeedbackAnimView_feedback_progress_radius = 2;
        public static final int FeedbackAnimView_feedback_progress_width = 3;
        public static final int FeedbackAnimView_feedback_success_color = 4;
        public static final int[] FeedbackStyle = {0x7f010a00, 0x7f010a01, 0x7f010a02, 0x7f010a03, 0x7f010a05};
        public static final int FeedbackStyle_feedbackDarkColor = 0;
        public static final int FeedbackStyle_feedbackPrimaryColor = 1;
        public static final int FeedbackStyle_feedbackSecondaryColor = 2;
        public static final int FeedbackStyle_feedbackTextHintColor = 3;
        public static final int FeedbackStyle_feedbackTextSecondaryColor = 4;
    }
}
