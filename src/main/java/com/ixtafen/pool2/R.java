package com.ixtafen.pool2;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int bgColor=0x7f04008f;

    public static int customEmail=0x7f04016a;

    public static int customPolicyAccount=0x7f04016f;

    public static int customPolicyBriefAccount=0x7f040170;

    public static int ewContentType=0x7f0401c6;

    public static int foreColor=0x7f04021f;

    public static int isCNAccount=0x7f04025a;

    public static int policyAccount=0x7f04038f;
  }

  public static final class color {
    private color() {}

    public static int ew_policy_button_text_color=0x7f0600ba;

    public static int ew_policy_disagree_button_text_color=0x7f0600bb;

    public static int ew_policy_edittext_color_selector=0x7f0600bc;

    public static int ew_policy_error_text_color=0x7f0600bd;

    public static int ew_policy_hint_text_color=0x7f0600be;

    public static int ew_policy_primary_text_color=0x7f0600bf;

    public static int ew_policy_progress_bar_color=0x7f0600c0;

    public static int ew_policy_toast_text_color=0x7f0600c1;
  }

  public static final class dimen {
    private dimen() {}

    public static int ew_policy_dialog_land_width=0x7f0700e0;

    public static int ew_policy_dialog_width=0x7f0700e1;
  }

  public static final class drawable {
    private drawable() {}

    public static int ew_policy_btn=0x7f080126;

    public static int ew_policy_btn_cancel=0x7f080127;

    public static int ew_policy_btn_disable=0x7f080128;

    public static int ew_policy_btn_enable=0x7f080129;

    public static int ew_policy_check_bg=0x7f08012a;

    public static int ew_policy_check_img=0x7f08012b;

    public static int ew_policy_checkbox=0x7f08012c;

    public static int ew_policy_checkbox_checked=0x7f08012d;

    public static int ew_policy_close=0x7f08012e;

    public static int ew_policy_close_bg=0x7f08012f;

    public static int ew_policy_dialog_bg=0x7f080130;

    public static int ew_policy_edittext_bg=0x7f080131;

    public static int ew_policy_img_banner=0x7f080132;

    public static int ew_policy_notwifi=0x7f080133;

    public static int ew_policy_reward_img=0x7f080134;

    public static int ew_policy_toast_bg=0x7f080135;
  }

  public static final class fraction {
    private fraction() {}

    public static int ewpolicy_dialog_width_percent=0x7f0a0001;
  }

  public static final class id {
    private id() {}

    public static int GPHunDongSoulBox=0x7f0b0009;

    public static int GpColorFit=0x7f0b000a;

    public static int GpColorJoy=0x7f0b000b;

    public static int GpCreativeApps=0x7f0b000c;

    public static int GpDrawAPP=0x7f0b000d;

    public static int GpIxtafen=0x7f0b000e;

    public static int GpFocusApps=0x7f0b000f;

    public static int GpHappyColoring=0x7f0b0010;

    public static int GpHappyDraw=0x7f0b0011;

    public static int GpHydodo=0x7f0b0012;

    public static int GpPuzzleGameForFree=0x7f0b0013;

    public static int MainlandChina=0x7f0b0017;

    public static int PrivatePolicy=0x7f0b0019;

    public static int TermsOfService=0x7f0b0022;

    public static int content=0x7f0b0128;

    public static int ew_buttons=0x7f0b0169;

    public static int ew_desc=0x7f0b016a;

    public static int ew_exit_confirm_desc=0x7f0b016b;

    public static int ew_exit_confirm_title=0x7f0b016c;

    public static int ew_health_system_title=0x7f0b016d;

    public static int ew_policy_accept=0x7f0b016e;

    public static int ew_policy_auth_exit_img=0x7f0b016f;

    public static int ew_policy_auth_exit_msg=0x7f0b0170;

    public static int ew_policy_back=0x7f0b0171;

    public static int ew_policy_check=0x7f0b0172;

    public static int ew_policy_check_bg=0x7f0b0173;

    public static int ew_policy_check_button=0x7f0b0174;

    public static int ew_policy_check_text=0x7f0b0175;

    public static int ew_policy_close=0x7f0b0176;

    public static int ew_policy_content=0x7f0b0177;

    public static int ew_policy_continue=0x7f0b0178;

    public static int ew_policy_disagree=0x7f0b0179;

    public static int ew_policy_exit=0x7f0b017a;

    public static int ew_policy_goto_setting=0x7f0b017b;

    public static int ew_policy_i_know=0x7f0b017c;

    public static int ew_policy_id_card_input=0x7f0b017d;

    public static int ew_policy_img=0x7f0b017e;

    public static int ew_policy_name_input=0x7f0b017f;

    public static int ew_policy_network_error_msg=0x7f0b0180;

    public static int ew_policy_network_error_title=0x7f0b0181;

    public static int ew_policy_private_policy_msg=0x7f0b0182;

    public static int ew_policy_progress_bar=0x7f0b0183;

    public static int ew_policy_school_age_msg=0x7f0b0184;

    public static int ew_policy_submit=0x7f0b0185;

    public static int ew_real_name_auth_desc=0x7f0b0186;

    public static int ew_real_name_auth_id_tip=0x7f0b0187;

    public static int ew_real_name_auth_name_tip=0x7f0b0188;

    public static int ew_real_name_auth_title=0x7f0b0189;

    public static int ew_school_age_desc=0x7f0b018a;

    public static int ew_school_age_title=0x7f0b018b;

    public static int ew_title=0x7f0b018c;

    public static int policy_base=0x7f0b03d4;

    public static int value=0x7f0b04be;
  }

  public static final class layout {
    private layout() {}

    public static int ew_policy_content=0x7f0e0049;

    public static int ew_policy_debugger_item_simple=0x7f0e004a;

    public static int ew_policy_dialog_auth_exit_confirm=0x7f0e004b;

    public static int ew_policy_dialog_health_system=0x7f0e004c;

    public static int ew_policy_dialog_health_tips=0x7f0e004d;

    public static int ew_policy_dialog_network_error=0x7f0e004e;

    public static int ew_policy_dialog_policy_exit_confirm=0x7f0e004f;

    public static int ew_policy_dialog_private_policy=0x7f0e0050;

    public static int ew_policy_dialog_private_policy_gp=0x7f0e0051;

    public static int ew_policy_dialog_real_name_auth=0x7f0e0052;

    public static int ew_policy_dialog_school_age=0x7f0e0053;

    public static int ew_policy_toast=0x7f0e0054;
  }

  public static final class raw {
    private raw() {}

    public static int ew_policy_cn_policy=0x7f120006;

    public static int ew_policy_cn_terms=0x7f120007;

    public static int ew_policy_gp_policy=0x7f120008;

    public static int ew_policy_gp_terms=0x7f120009;
  }

  public static final class string {
    private string() {}

    public static int ew_policy_accept=0x7f1300c0;

    public static int ew_policy_auth_failed=0x7f1300c1;

    public static int ew_policy_auth_succeed=0x7f1300c2;

    public static int ew_policy_back=0x7f1300c3;

    public static int ew_policy_back_gp=0x7f1300c4;

    public static int ew_policy_continue=0x7f1300c5;

    public static int ew_policy_disagree=0x7f1300c6;

    public static int ew_policy_exit=0x7f1300c7;

    public static int ew_policy_exit_auth_confirm_msg=0x7f1300c8;

    public static int ew_policy_exit_auth_confirm_title=0x7f1300c9;

    public static int ew_policy_exit_game=0x7f1300ca;

    public static int ew_policy_exit_game_gp=0x7f1300cb;

    public static int ew_policy_exit_policy_confirm_msg=0x7f1300cc;

    public static int ew_policy_exit_policy_confirm_msg_gp=0x7f1300cd;

    public static int ew_policy_exit_policy_confirm_title=0x7f1300ce;

    public static int ew_policy_exit_policy_confirm_title_gp=0x7f1300cf;

    public static int ew_policy_exit_policy_tip=0x7f1300d0;

    public static int ew_policy_goto_setting=0x7f1300d1;

    public static int ew_policy_health_system_msg=0x7f1300d2;

    public static int ew_policy_health_system_title=0x7f1300d3;

    public static int ew_policy_health_tips_msg=0x7f1300d4;

    public static int ew_policy_health_tips_title=0x7f1300d5;

    public static int ew_policy_i_know=0x7f1300d6;

    public static int ew_policy_i_know_it=0x7f1300d7;

    public static int ew_policy_network_error_msg=0x7f1300d8;

    public static int ew_policy_network_error_title=0x7f1300d9;

    public static int ew_policy_pp_accept=0x7f1300da;

    public static int ew_policy_pp_close=0x7f1300db;

    public static int ew_policy_pp_footer=0x7f1300dc;

    public static int ew_policy_pp_title=0x7f1300dd;

    public static int ew_policy_pp_welcome=0x7f1300de;

    public static int ew_policy_private_policy_checkbox_text=0x7f1300df;

    public static int ew_policy_private_policy_checkbox_toast=0x7f1300e0;

    public static int ew_policy_private_policy_msg=0x7f1300e1;

    public static int ew_policy_private_policy_title1=0x7f1300e2;

    public static int ew_policy_private_policy_title2=0x7f1300e3;

    public static int ew_policy_real_name_auth_id_card=0x7f1300e4;

    public static int ew_policy_real_name_auth_id_card_hint=0x7f1300e5;

    public static int ew_policy_real_name_auth_msg=0x7f1300e6;

    public static int ew_policy_real_name_auth_name=0x7f1300e7;

    public static int ew_policy_real_name_auth_name_hint=0x7f1300e8;

    public static int ew_policy_real_name_auth_title=0x7f1300e9;

    public static int ew_policy_school_age_msg=0x7f1300ea;

    public static int ew_policy_school_age_msg_iap=0x7f1300eb;

    public static int ew_policy_school_age_title=0x7f1300ec;

    public static int ew_policy_submit=0x7f1300ed;

    public static int ew_policy_submitting=0x7f1300ee;

    public static int sdkX_ixtafen_app_id=0x7f13023b;

    public static int sdkX_ixtafen_app_secret=0x7f13023c;
  }

  public static final class style {
    private style() {}

    public static int EwPolicyFullScreenDialog=0x7f140139;

    public static int PolicyDialog=0x7f14016f;
  }

  public static final class styleable {
    private styleable() {}

    /**
     * Attributes of EwPolicyWebView
     * @attr ref com.ixtafen.pool2.R.styleable#EwPolicyWebView_bgColor
     * @attr ref com.ixtafen.pool2.R.styleable#EwPolicyWebView_customEmail
     * @attr ref com.ixtafen.pool2.R.styleable#EwPolicyWebView_customPolicyAccount
     * @attr ref com.ixtafen.pool2.R.styleable#EwPolicyWebView_customPolicyBriefAccount
     * @attr ref com.ixtafen.pool2.R.styleable#EwPolicyWebView_ewContentType
     * @attr ref com.ixtafen.pool2.R.styleable#EwPolicyWebView_foreColor
     * @attr ref com.ixtafen.pool2.R.styleable#EwPolicyWebView_isCNAccount
     * @attr ref com.ixtafen.pool2.R.styleable#EwPolicyWebView_policyAccount
     */
    public static int[] EwPolicyWebView={
      0x7f04008f, 0x7f04016a, 0x7f04016f, 0x7f040170,
      0x7f0401c6, 0x7f04021f, 0x7f04025a, 0x7f04038f
    };

    /**
     * <p>This symbol is the offset where the {@link com.ixtafen.pool2.R.attr#bgColor}
     * attribute's value can be found in the {@link #EwPolicyWebView} array.
     * @attr name com.ixtafen.sdkx.extension:bgColor
     */
    public static int EwPolicyWebView_bgColor=0;

    /**
     * <p>This symbol is the offset where the {@link com.ixtafen.pool2.R.attr#customEmail}
     * attribute's value can be found in the {@link #EwPolicyWebView} array.
     * @attr name com.ixtafen.sdkx.extension:customEmail
     */
    public static int EwPolicyWebView_customEmail=1;

    /**
     * <p>This symbol is the offset where the {@link com.ixtafen.pool2.R.attr#customPolicyAccount}
     * attribute's value can be found in the {@link #EwPolicyWebView} array.
     * @attr name com.ixtafen.sdkx.extension:customPolicyAccount
     */
    public static int EwPolicyWebView_customPolicyAccount=2;

    /**
     * <p>This symbol is the offset where the {@link com.ixtafen.pool2.R.attr#customPolicyBriefAccount}
     * attribute's value can be found in the {@link #EwPolicyWebView} array.
     * @attr name com.ixtafen.sdkx.extension:customPolicyBriefAccount
     */
    public static int EwPolicyWebView_customPolicyBriefAccount=3;

    /**
     * <p>This symbol is the offset where the {@link com.ixtafen.pool2.R.attr#ewContentType}
     * attribute's value can be found in the {@link #EwPolicyWebView} array.
     * @attr name com.ixtafen.sdkx.extension:ewContentType
     */
    public static int EwPolicyWebView_ewContentType=4;

    /**
     * <p>This symbol is the offset where the {@link com.ixtafen.pool2.R.attr#foreColor}
     * attribute's value can be found in the {@link #EwPolicyWebView} array.
     * @attr name com.ixtafen.sdkx.extension:foreColor
     */
    public static int EwPolicyWebView_foreColor=5;

    /**
     * <p>This symbol is the offset where the {@link com.ixtafen.pool2.R.attr#isCNAccount}
     * attribute's value can be found in the {@link #EwPolicyWebView} array.
     * @attr name com.ixtafen.sdkx.extension:isCNAccount
     */
    public static int EwPolicyWebView_isCNAccount=6;

    /**
     * <p>This symbol is the offset where the {@link com.ixtafen.pool2.R.attr#policyAccount}
     * attribute's value can be found in the {@link #EwPolicyWebView} array.
     * @attr name com.ixtafen.sdkx.extension:policyAccount
     */
    public static int EwPolicyWebView_policyAccount=7;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config=0x7f160006;
  }
}
