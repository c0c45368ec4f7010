package me.calrolix.mobile;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010003;
        public static final int adSizes = 0x7f010004;
        public static final int adUnitId = 0x7f010005;
        public static final int buyButtonHeight = 0x7f010019;
        public static final int buyButtonWidth = 0x7f01001a;
        public static final int buyButtonText = 0x7f01001b;
        public static final int buyButtonAppearance = 0x7f01001c;
        public static final int mapType = 0x7f010006;
        public static final int cameraBearing = 0x7f010007;
        public static final int cameraTargetLat = 0x7f010008;
        public static final int cameraTargetLng = 0x7f010009;
        public static final int cameraTilt = 0x7f01000a;
        public static final int cameraZoom = 0x7f01000b;
        public static final int uiCompass = 0x7f01000c;
        public static final int uiRotateGestures = 0x7f01000d;
        public static final int uiScrollGestures = 0x7f01000e;
        public static final int uiTiltGestures = 0x7f01000f;
        public static final int uiZoomControls = 0x7f010010;
        public static final int uiZoomGestures = 0x7f010011;
        public static final int useViewLifecycle = 0x7f010012;
        public static final int zOrderOnTop = 0x7f010013;
        public static final int ss_tintColor = 0x7f010002;
        public static final int ss_fontStyle = 0x7f010001;
        public static final int ss_fontFamily = 0x7f010000;
        public static final int theme = 0x7f010015;
        public static final int environment = 0x7f010016;
        public static final int fragmentStyle = 0x7f010017;
        public static final int fragmentMode = 0x7f010018;
        public static final int maskedWalletDetailsLogoTextColor = 0x7f010022;
        public static final int maskedWalletDetailsBackground = 0x7f01001f;
        public static final int maskedWalletDetailsButtonTextAppearance = 0x7f010020;
        public static final int maskedWalletDetailsButtonBackground = 0x7f010021;
        public static final int maskedWalletDetailsHeaderTextAppearance = 0x7f01001e;
        public static final int maskedWalletDetailsTextAppearance = 0x7f01001d;
        public static final int maskedWalletDetailsLogoImageType = 0x7f010023;
    }
    public static final class bool {
        public static final int isTablet;

        static {
            isTablet = 0x7f060000;
        }
    }
    public static final class color {
        public static final int ss_accent=0x7f07001a;
        public static final int ss_background_color=0x7f07001c;
        public static final int ss_dialog_negative_button_disabled=0x7f070023;
        public static final int ss_dialog_negative_button_enabled=0x7f070024;
        public static final int ss_dialog_positive_button_disabled=0x7f070025;
        public static final int ss_dialog_separator=0x7f070028;
        public static final int ss_dialog_text=0x7f070029;
        public static final int ss_grey=0x7f07002a;
        public static final int ss_grey_dark=0x7f07002b;
        public static final int ss_grey_light=0x7f07002c;
        public static final int ss_hint=0x7f07002d;
        public static final int ss_negative_button_text=0x7f07002e;
        public static final int ss_positive_button_text=0x7f07002f;
        public static final int ss_primary=0x7f070030;
        public static final int ss_primary_dark=0x7f070031;
        public static final int ss_red=0x7f070032;
        public static final int ss_calrolix_blue=0x7f070034;
        public static final int ss_calrolix_dark_blue=0x7f070035;
        public static final int ss_white=0x7f070036;
        public static final int wallet_bright_foreground_disabled_holo_light=0x7f070038;
        public static final int wallet_bright_foreground_holo_dark=0x7f070039;
        public static final int wallet_bright_foreground_holo_light=0x7f07003a;
        public static final int wallet_dim_foreground_disabled_holo_dark=0x7f07003b;
        public static final int wallet_dim_foreground_holo_dark=0x7f07003c;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark=0x7f07003d;
        public static final int wallet_dim_foreground_inverse_holo_dark=0x7f07003e;
        public static final int wallet_highlighted_text_holo_dark=0x7f07003f;
        public static final int wallet_highlighted_text_holo_light=0x7f070040;
        public static final int wallet_hint_foreground_holo_dark=0x7f070041;
        public static final int wallet_hint_foreground_holo_light=0x7f070042;
        public static final int wallet_holo_blue_light=0x7f070043;
        public static final int wallet_link_text_light=0x7f070044;
        public static final int wallet_primary_text_holo_light=0x7f07004b;
        public static final int wallet_secondary_text_holo_dark=0x7f07004c;

        public static final int ss_actionbar_background_color;
        public static final int ss_black;
        public static final int ss_dialog_background = 0x7f070020;
        public static final int ss_dialog_background_light = 0x7f070021;
        public static final int ss_dialog_error_background = 0x7f070022;
        public static final int ss_dialog_positive_button_enabled;
        public static final int ss_dialog_progress_color;
        public static final int ss_button_gradient_start = 0x7f07001f;
        public static final int ss_button_gradient_end = 0x7f07001e;
        public static final int ss_secondary;

        static {
            ss_actionbar_background_color = 0x7f07001b;
            ss_black = 0x7f07001d;
            ss_dialog_positive_button_enabled = 0x7f070026;
            ss_dialog_progress_color = 0x7f070027;
            ss_secondary = 0x7f070033;
        }
    }
    public static final class dimen {
        public static final int ss_text_3x=0x7f080003;
        public static final int ss_text_4x=0x7f080004;
        public static final int ss_text_5x=0x7f080005;
        public static final int ss_text_7x=0x7f080006;
        public static final int ss_text_lg=0x7f080007;
        public static final int ss_text_med=0x7f080008;
        public static final int ss_text_sm=0x7f080009;
        public static final int ss_text_xl=0x7f08000a;
        public static final int ss_text_xs=0x7f08000b;
        public static final int ss_text_xxl=0x7f08000c;
    }
    public static final class drawable {
        public static final int ic_plusone_medium_off_client=0x7f02003c;
        public static final int ic_plusone_small_off_client=0x7f02003d;
        public static final int ic_plusone_standard_off_client=0x7f02003e;
        public static final int ic_plusone_tall_off_client=0x7f02003f;
        public static final int powered_by_google_dark=0x7f02004d;
        public static final int powered_by_google_light=0x7f02004e;

        public static final int ss_button_arrow_left = 0x7f02005c;
        public static final int ss_button_arrow_right = 0x7f02005d;
        public static final int ss_button_radial_gradient_bg = 0x7f02005e;

        public static final int ss_camera_shutter = 0x7f02005f;
        public static final int ss_camera_shutter_button = 0x7f020060;
        public static final int ss_camera_shutter_button_pressed = 0x7f020061;
        public static final int ss_flash_off = 0x7f020062;
        public static final int ss_flash_on = 0x7f020063;
        public static final int ss_flash_toggle = 0x7f020064;
        public static final int ss_icon = 0x7f020066;
        public static final int vin_screen;
        public static final int ss_negative_button = 0x7f020067;
        public static final int ss_positive_button = 0x7f020068;

        static {
            vin_screen = 0x7f02006d;
        }
    }
    public static final class id {
        public static final int action_bar_left_container;
        public static final int action_bar_right_container;
        public static final int action_bar_title_textview;
        public static final int vin_overlay_dialog_imageview;
        public static final int vin_overlay_dialog_description;
        public static final int vin_overlay_dialog_title;
        public static final int vin_overlay_separator;

        public static final int calrolix_help_dialog_main_text;
        public static final int info_message;
        public static final int info_title;
        public static final int progress_message;
        public static final int progress_indeterminate;
        public static final int no_content_textview;
        public static final int progress_bar;
        public static final int error_message;
        public static final int error_title;
        public static final int separator;
        public static final int success_label;
        public static final int dialog_details;
        public static final int year_label;
        public static final int vin_label;

        public static final int vin_confirm_vin;
        public static final int vin_confirm_year;
        public static final int vin_confirm_make;
        public static final int vin_confirm_model;

        public static final int header_border;

        public static final int dialog_content_frame;
        public static final int dialog_button_positive;
        public static final int dialog_button_positive_text;
        public static final int dialog_button_negative;
        public static final int dialog_button_negative_text;

        public static final int dialog_title;
        public static final int dialog_description;
        public static final int dialog_imageview;
        public static final int dialog_photosLeft;

        public static final int make_label;
        public static final int model_label;

        public static final int dialog_integer_title;
        public static final int dialog_integer_description;
        public static final int dialog_integer_details;
        public static final int dialog_integer_imageview;
        public static final int dialog_integer_overlaysLeft;

        public static final int ss_dialog_integer_overlay_edittext;

        public static final int fragment_camera;
        public static final int photo_review;
        public static final int photo_shutter_button;
        public static final int photo_flash_toggle;
        public static final int photo_instruction;
        public static final int photo_overlay_divider;
        public static final int photo_retake_button;
        public static final int photo_review_buttons;
        public static final int photo_use_button;

        static {
            action_bar_left_container = 0x7f0900e8;
            action_bar_right_container = 0x7f0900e9;
            action_bar_title_textview = 0x7f0900e7;
            vin_overlay_dialog_description = 0x7f0900e3;
            vin_overlay_dialog_imageview = 0x7f0900e4;
            vin_overlay_dialog_title = 0x7f0900e2;
            vin_overlay_separator = 0x7f0900e1;
            calrolix_help_dialog_main_text = 0x7f0900ea;
            info_message = 0x7f0900ec;
            info_title = 0x7f0900eb;
            progress_message = 0x7f090086;
            progress_indeterminate = 0x7f090085;
            no_content_textview = 0x7f0900e6;
            progress_bar = 0x7f0900e5;
            error_message = 0x7f090079;
            error_title = 0x7f090070;
            separator = 0x7f090078;
            success_label = 0x7f0900f4;
            dialog_details = 0x7f0900df;
            year_label = 0x7f0900f6;
            vin_label = 0x7f0900f5;
            vin_confirm_vin = 0x7f090099;
            vin_confirm_year = 0x7f09009a;
            vin_confirm_make = 0x7f09009b;
            vin_confirm_model = 0x7f09009c;
            header_border = 0x7f0900f3;
            dialog_content_frame = 0x7f09006a;
            dialog_button_positive = 0x7f09006b;
            dialog_button_positive_text = 0x7f09006c;
            dialog_button_negative = 0x7f09006d;
            dialog_button_negative_text = 0x7f09006e;
            dialog_title = 0x7f0900dc;
            dialog_description = 0x7f0900dd;
            dialog_imageview = 0x7f0900de;
            dialog_photosLeft = 0x7f0900e0;
            make_label = 0x7f0900f7;
            model_label = 0x7f0900f8;
            dialog_integer_title = 0x7f0900ed;
            dialog_integer_description = 0x7f0900ee;
            dialog_integer_details = 0x7f0900f1;
            dialog_integer_imageview = 0x7f0900ef;
            dialog_integer_overlaysLeft = 0x7f0900f2;
            ss_dialog_integer_overlay_edittext = 0x7f0900f0;
            fragment_camera = 0x7f0900d2;
            photo_review = 0x7f0900d5;
            photo_shutter_button = 0x7f0900d3;
            photo_flash_toggle = 0x7f0900d4;
            photo_instruction = 0x7f0900d6;
            photo_overlay_divider = 0x7f0900db;
            photo_retake_button = 0x7f0900d8;
            photo_review_buttons = 0x7f0900d7;
            photo_use_button = 0x7f0900d9;
        }

        public static final int dialog_camera_done_message = 0x7f090071;
        public static final int photo_shutter_frame = 0x7f0900da;
        public static final int book_now = 0x7f090011;
        public static final int buyButton = 0x7f09000d;
        public static final int buy_now = 0x7f090012;
        public static final int buy_with_google = 0x7f090013;
        public static final int classic = 0x7f090014;
        public static final int grayscale = 0x7f090015;
        public static final int holo_dark = 0x7f090008;
        public static final int holo_light = 0x7f090009;
        public static final int hybrid = 0x7f090003;
        public static final int match_parent = 0x7f09000f;
        public static final int monochrome = 0x7f090016;
        public static final int none = 0x7f090004;
        public static final int normal = 0x7f090005;
        public static final int production = 0x7f09000a;
        public static final int sandbox = 0x7f09000b;
        public static final int satellite = 0x7f090006;
        public static final int selectionDetails = 0x7f09000e;
        public static final int strict_sandbox = 0x7f09000c;
        public static final int terrain = 0x7f090007;
        public static final int wrap_content = 0x7f090010;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0a0000;
    }
    public static final class layout {
        public static final int ss_action_bar_button;
        public static final int ss_calrolix_action_bar;
        public static final int ss_calrolix_dialog_vin;
        public static final int ss_dialog_vin_overlay;
        public static final int ss_list_cell_loading;
        public static final int ss_list_cell_no_content;

        public static final int ss_calrolix_dialog_base;
        public static final int ss_calrolix_dialog_info;
        public static final int ss_calrolix_dialog_progress;
        public static final int ss_calrolix_dialog_error;
        public static final int ss_calrolix_dialog_overlay_integer_input;
        public static final int ss_dialog_photo_overlay;
        public static final int ss_dialog_photo_done;
        public static final int ss_calrolix_dialog_call_help;

        public static final int ss_activity_camera;

        static {
            ss_action_bar_button = 0x7f03002a;
            ss_calrolix_action_bar = 0x7f030032;
            ss_calrolix_dialog_vin = 0x7f030039;
            ss_dialog_vin_overlay = 0x7f03002f;
            ss_list_cell_loading = 0x7f030030;
            ss_list_cell_no_content = 0x7f030031;
            ss_calrolix_dialog_base = 0x7f030033;
            ss_calrolix_dialog_info = 0x7f030036;
            ss_calrolix_dialog_progress = 0x7f030038;
            ss_calrolix_dialog_error = 0x7f030035;
            ss_calrolix_dialog_overlay_integer_input = 0x7f030037;
            ss_dialog_photo_overlay = 0x7f03002e;
            ss_dialog_photo_done = 0x7f03002d;
            ss_calrolix_dialog_call_help =0x7f030034;
            ss_activity_camera = 0x7f03002b;

        }

        public static final int ss_activity_camera_v2 = 0x7f03002c;
    }
    public static final class string {

        public static final int ss_photo_damage_label = 0x7f0500fc;
        public static final int ss_photo_mileage_description = 0x7f050101;
        public static final int ss_photo_mileage_label = 0x7f050102;
        public static final int ss_photo_retake = 0x7f050103;
        public static final int ss_photo_use = 0x7f050104;
        public static final int ss_photo_wide_description = 0x7f050105;
        public static final int ss_photo_wide_label = 0x7f050106;
        public static final int ss_vin_confirm_make = 0x7f050109;
        public static final int ss_vin_confirm_model = 0x7f05010a;
        public static final int ss_vin_confirm_ok = 0x7f05010b;
        public static final int ss_vin_confirm_vin = 0x7f05010d;
        public static final int ss_vin_confirm_year = 0x7f05010e;
        public static final int ss_app_name = 0x7f050130;
        public static final int ss_photo_done_title = 0x7f050136;
        public static final int ss_photo_done_question = 0x7f050135;
        public static final int ss_photo_done_positive_button;
        public static final int ss_photo_done_negative_button;
        public static final int ss_gcm_sender_id = 0x7f050131;
        public static final int ss_photo_collapsed_showoverlay;

        public static final int ss_photo_additional_instruction;
        public static final int ss_photo_additional_title = 0x7f050132;
        public static final int ss_call_help;
        public static final int ss_call_for_help = 0x7f0500ed;
        public static final int ss_call_prompt = 0x7f0500ef;
        public static final int wallet_buy_button_place_holder = 0x7f050122;
        public static final int common_google_play_services_enable_button = 0x7f050000;
        public static final int common_google_play_services_enable_text = 0x7f050001;
        public static final int common_google_play_services_enable_title = 0x7f050002;
        public static final int common_google_play_services_install_title = 0x7f050007;
        public static final int common_google_play_services_install_text_phone = 0x7f050005;
        public static final int common_google_play_services_install_text_tablet = 0x7f050006;
        public static final int common_google_play_services_install_button = 0x7f050004;
        public static final int ss_error_title_default;

        public static final int common_google_play_services_update_title = 0x7f050016;
        public static final int common_google_play_services_update_text = 0x7f050015;
        public static final int common_google_play_services_update_button = 0x7f050014;
        public static final int common_google_play_services_network_error_title = 0x7f05000c;
        public static final int common_google_play_services_network_error_text = 0x7f05000b;
        public static final int common_google_play_services_invalid_account_title = 0x7f050009;
        public static final int common_google_play_services_invalid_account_text = 0x7f050008;
        public static final int common_google_play_services_notification_ticker = 0x7f05000f;
        public static final int common_google_play_services_unknown_issue = 0x7f050010;
        public static final int common_google_play_services_unsupported_title = 0x7f050013;
        public static final int common_google_play_services_unsupported_text = 0x7f050012;
        public static final int common_signin_button_text = 0x7f050017;
        public static final int common_signin_button_text_long = 0x7f050018;
        public static final int ss_photo_integer_submit_integer;
        public static final int ss_photo_integer_error_noinput_input;
        public static final int ss_photo_integer_error_incorrect_input;
        public static final int ss_vin_confirm_success;
        public static final int ss_retry;
        public static final int ss_cancel;
        public static final int ss_ok;
        public static final int ss_take_photo;
        public static final int ss_photo_integer_negativebutton_feedback_text = 0x7f0500ff;
        public static final int ss_loading_text;
        public static final int ss_error_api_msg_default;
        public static final int ss_error_photo_preview;

        public static final int ss_call_tablet;
        public static final int ss_call_tablet_calrolix_number;
        public static final int ss_language;
        public static final int ss_call_us;





        static {
            ss_photo_collapsed_showoverlay = 0x7f0500fb;
            ss_call_help = 0x7f0500ee;
            ss_error_title_default = 0x7f0500f6;
            ss_retry = 0x7f050107;
            ss_cancel = 0x7f0500f3;
            ss_ok = 0x7f0500f9;
            ss_loading_text = 0x7f0500f8;
            ss_error_api_msg_default = 0x7f0500f4;
            ss_error_photo_preview = 0x7f0500f5;
            ss_vin_confirm_success = 0x7f05010c;
            ss_take_photo = 0x7f050108;
            ss_call_tablet = 0x7f0500f0;
            ss_call_tablet_calrolix_number = 0x7f0500f1;
            ss_call_us = 0x7f0500f2;
            ss_language = 0x7f0500f7;
            ss_photo_additional_instruction = 0x7f0500fa;
            ss_photo_done_negative_button = 0x7f050133;
            ss_photo_done_positive_button = 0x7f050134;
            ss_photo_integer_error_incorrect_input = 0x7f0500fd;
            ss_photo_integer_error_noinput_input = 0x7f0500fe;
            ss_photo_integer_submit_integer = 0x7f050100;

        }
    }
    public static final class style {

        public static final int WalletFragmentDefaultButtonTextAppearance = 0x7f0b0026;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 0x7f0b0027;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 0x7f0b0028;

        public static final int WalletFragmentDefaultStyle = 0x7f0b0029;

        public static final int Calrolix = 0x7f0b0003;
        public static final int Calrolix_Separator = 0x7f0b0005;
        public static final int Calrolix_Separator_DialogSeparator = 0x7f0b0006;
        public static final int Calrolix_Text = 0x7f0b0008;
        public static final int Calrolix_Text_ActionBar = 0x7f0b0009;
        public static final int Calrolix_Text_ActionBarButton = 0x7f0b000a;
        public static final int Calrolix_Text_Button = 0x7f0b000b;
        public static final int Calrolix_Text_Button_Dialog = 0x7f0b000c;
        public static final int Calrolix_Text_Button_Dialog_Negative = 0x7f0b000d;
        public static final int Calrolix_Text_Button_Dialog_Positive = 0x7f0b000e;
        public static final int Calrolix_Text_Button_Negative = 0x7f0b000f;
        public static final int Calrolix_Text_Button_Positive = 0x7f0b0010;
        public static final int Calrolix_Text_Button_Positive_GradientButton = 0x7f0b0011;
        public static final int Calrolix_Text_Dialog = 0x7f0b0012;
        public static final int Calrolix_Text_Dialog_Header = 0x7f0b0013;
        public static final int Calrolix_Text_Dialog_Title = 0x7f0b0014;
        public static final int Calrolix_Text_EditText = 0x7f0b0015;
        public static final int Calrolix_Text_Header = 0x7f0b0016;
        public static final int Calrolix_Text_Header_White = 0x7f0b0017;
        public static final int Theme_IAPTheme = 0x7f0b0024;

    }

    public static final class styleable {
        public static final int[] AdsAttrs ;
        public static final int AdsAttrs_adSize=0;
        public static final int AdsAttrs_adSizes=1;
        public static final int AdsAttrs_adUnitId=2;
        public static final int[] MapAttrs ;
        public static final int MapAttrs_cameraBearing=1;
        public static final int MapAttrs_cameraTargetLat=2;
        public static final int MapAttrs_cameraTargetLng=3;
        public static final int MapAttrs_cameraTilt=4;
        public static final int MapAttrs_cameraZoom=5;
        public static final int MapAttrs_mapType=0;
        public static final int MapAttrs_uiCompass=6;
        public static final int MapAttrs_uiRotateGestures=7;
        public static final int MapAttrs_uiScrollGestures=8;
        public static final int MapAttrs_uiTiltGestures=9;
        public static final int MapAttrs_uiZoomControls=10;
        public static final int MapAttrs_uiZoomGestures=11;
        public static final int MapAttrs_useViewLifecycle=12;
        public static final int MapAttrs_zOrderOnTop=13;
        public static final int[] WalletFragmentOptions ;
        public static final int WalletFragmentOptions_environment=1;
        public static final int WalletFragmentOptions_fragmentMode=3;
        public static final int WalletFragmentOptions_fragmentStyle=2;
        public static final int[] WalletFragmentStyle ;
        public static final int WalletFragmentStyle_buyButtonAppearance=3;
        public static final int WalletFragmentStyle_buyButtonHeight=0;
        public static final int WalletFragmentStyle_buyButtonText=2;
        public static final int WalletFragmentStyle_buyButtonWidth=1;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground=6;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground=8;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance=7;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance=5;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType=10;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor=9;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance=4;

        public static final int ss_Fonts_ss_fontFamily;
        public static final int ss_Fonts_ss_fontStyle;

        public static final int[] ss_Fonts;
        public static final int[] ss_TintedImageView;
        public static final int ss_TintedImageView_ss_tintColor;

        static {
            ss_Fonts_ss_fontFamily = 0;
            ss_Fonts_ss_fontStyle = 1;
            ss_TintedImageView_ss_tintColor = 0;
            AdsAttrs=new int[]{
                    0x7f010003, 0x7f010004, 0x7f010005
            };
            MapAttrs=new int[]{
                    0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
                    0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013
            };
            WalletFragmentOptions=new int[]{
                    0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018
            };
            WalletFragmentStyle=new int[]{
                    0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f,
                    0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023
            };
            ss_Fonts=new int[]{
                    0x7f010000, 0x7f010001
            };
            ss_TintedImageView=new int[]{
                    0x7f010002
            };
        }
    }
}
