package me.calrolix;

public final class R {
    public static final class dimen {
        public static final int button_height = 0x7f080000;
        public static final int input_height = 0x7f080001;
        public static final int pager_dot_size = 0x7f080002;
        public static final int ss_text_3x = 0x7f080003;
        public static final int ss_text_4x = 0x7f080004;
        public static final int ss_text_5x = 0x7f080005;
        public static final int ss_text_7x = 0x7f080006;
        public static final int ss_text_lg = 0x7f080007;
        public static final int ss_text_med = 0x7f080008;
        public static final int ss_text_sm = 0x7f080009;
        public static final int ss_text_xl = 0x7f08000a;
        public static final int ss_text_xs = 0x7f08000b;
        public static final int ss_text_xxl = 0x7f08000c;
        public static final int text_3x = 0x7f08000d;
        public static final int text_4x = 0x7f08000e;
        public static final int text_5x = 0x7f08000f;
        public static final int text_7x = 0x7f080010;
        public static final int text_actionbar = 0x7f080011;
        public static final int text_lg = 0x7f080012;
        public static final int text_med = 0x7f080013;
        public static final int text_sm = 0x7f080014;
        public static final int text_xl = 0x7f080015;
        public static final int text_xs = 0x7f080016;
        public static final int text_xxl = 0x7f080017;
    }
    public static final class string {
        public static final int IO_Exception_getFromLocation = 0x7f050124;
        public static final int agree = 0x7f050019;
        public static final int agree_prompt = 0x7f05001a;
        public static final int api_base_path = 0x7f050125;
        public static final int api_base_url = 0x7f050126;
        public static final int api_tx_url = 0x7f050127;
        public static final int app_name = 0x7f050128;
        public static final int approved_estimate_note = 0x7f05001b;
        public static final int back = 0x7f05001c;
        public static final int call_assistance = 0x7f05001d;
        public static final int call_for_help = 0x7f05001e;
        public static final int call_help = 0x7f05001f;
        public static final int call_prompt = 0x7f050020;
        public static final int call_us = 0x7f050021;
        public static final int cancel = 0x7f050022;
        public static final int claim_continue_existing = 0x7f050023;
        public static final int claim_continue_existing_new = 0x7f050024;
        public static final int claim_continue_existing_yes = 0x7f050025;
        public static final int com_crashlytics_android_build_id = 0x7f050129;
        public static final int common_google_play_services_enable_button = 0x7f050000;
        public static final int common_google_play_services_enable_text = 0x7f050001;
        public static final int common_google_play_services_enable_title = 0x7f050002;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f050003;
        public static final int common_google_play_services_install_button = 0x7f050004;
        public static final int common_google_play_services_install_text_phone = 0x7f050005;
        public static final int common_google_play_services_install_text_tablet = 0x7f050006;
        public static final int common_google_play_services_install_title = 0x7f050007;
        public static final int common_google_play_services_invalid_account_text = 0x7f050008;
        public static final int common_google_play_services_invalid_account_title = 0x7f050009;
        public static final int common_google_play_services_needs_enabling_title = 0x7f05000a;
        public static final int common_google_play_services_network_error_text = 0x7f05000b;
        public static final int common_google_play_services_network_error_title = 0x7f05000c;
        public static final int common_google_play_services_notification_needs_installation_title = 0x7f05000d;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f05000e;
        public static final int common_google_play_services_notification_ticker = 0x7f05000f;
        public static final int common_google_play_services_unknown_issue = 0x7f050010;
        public static final int common_google_play_services_unsupported_date_text = 0x7f050011;
        public static final int common_google_play_services_unsupported_text = 0x7f050012;
        public static final int common_google_play_services_unsupported_title = 0x7f050013;
        public static final int common_google_play_services_update_button = 0x7f050014;
        public static final int common_google_play_services_update_text = 0x7f050015;
        public static final int common_google_play_services_update_title = 0x7f050016;
        public static final int common_signin_button_text = 0x7f050017;
        public static final int common_signin_button_text_long = 0x7f050018;
        public static final int continue_caps = 0x7f050026;
        public static final int create_account_continue = 0x7f050027;
        public static final int create_account_instructions = 0x7f050028;
        public static final int create_account_verify_hint = 0x7f050029;
        public static final int create_pin_number_hint = 0x7f05002a;
        public static final int creating_account = 0x7f05002b;
        public static final int email_estimate = 0x7f05002c;
        public static final int email_hint = 0x7f05002d;
        public static final int email_please_provide = 0x7f05002e;
        public static final int email_requesting = 0x7f05002f;
        public static final int email_sent = 0x7f050030;
        public static final int error_api_msg_default = 0x7f050031;
        public static final int error_conn_msg = 0x7f050032;
        public static final int error_conn_title = 0x7f050033;
        public static final int error_photo_preview = 0x7f050034;
        public static final int error_title_default = 0x7f050035;
        public static final int estimate_action_add_photos = 0x7f050036;
        public static final int estimate_activity_title = 0x7f050037;
        public static final int estimate_email = 0x7f050038;
        public static final int estimate_fetch_failed = 0x7f050039;
        public static final int estimate_fetch_failed_retry = 0x7f05003a;
        public static final int estimate_finish = 0x7f05003b;
        public static final int estimate_header_checking = 0x7f05003c;
        public static final int estimate_header_uploading = 0x7f05003d;
        public static final int estimate_header_waiting = 0x7f05003e;
        public static final int estimate_header_waiting_connection = 0x7f05003f;
        public static final int estimate_important_note = 0x7f050040;
        public static final int estimate_next_step = 0x7f050041;
        public static final int estimate_not_quite_ready = 0x7f050042;
        public static final int estimate_not_viewable_header = 0x7f050043;
        public static final int estimate_not_viewable_text = 0x7f050044;
        public static final int estimate_options_next_steps = 0x7f050045;
        public static final int estimate_photo_error_message = 0x7f050046;
        public static final int estimate_photo_error_title = 0x7f050047;
        public static final int estimate_pl_action_add_photos = 0x7f050048;
        public static final int estimate_pl_activity_title = 0x7f050049;
        public static final int estimate_pl_headline = 0x7f05004a;
        public static final int estimate_pl_nextsteps_text = 0x7f05004b;
        public static final int estimate_pl_questions_text = 0x7f05004c;
        public static final int estimate_pl_submitted_text = 0x7f05004d;
        public static final int estimate_pl_tap_above_text = 0x7f05004e;
        public static final int estimate_ready_3_steps = 0x7f05004f;
        public static final int estimate_ready_continue = 0x7f050050;
        public static final int estimate_ready_header = 0x7f050051;
        public static final int estimate_ready_step_choose = 0x7f050052;
        public static final int estimate_ready_step_relax = 0x7f050053;
        public static final int estimate_ready_step_view = 0x7f050054;
        public static final int estimate_ready_view = 0x7f050055;
        public static final int estimate_total_format = 0x7f050056;
        public static final int estimate_total_header = 0x7f050057;
        public static final int estimate_view_title = 0x7f050058;
        public static final int estimate_writing_call = 0x7f050059;
        public static final int estimate_writing_future = 0x7f05005a;
        public static final int estimate_writing_wait_time = 0x7f05005b;
        public static final int estimate_writing_wait_time_after_hours = 0x7f05005c;
        public static final int finished_call_us = 0x7f05005d;
        public static final int finished_check_copy = 0x7f05005e;
        public static final int finished_deposit_copy = 0x7f05005f;
        public static final int finished_done = 0x7f050060;
        public static final int finished_email_estimate = 0x7f050061;
        public static final int finished_no_opt_copy = 0x7f050062;
        public static final int finished_no_opt_copy2 = 0x7f050063;
        public static final int finished_payout_copy = 0x7f050064;
        public static final int finished_relax = 0x7f050065;
        public static final int finished_shop_copy = 0x7f050066;
        public static final int finished_title = 0x7f050067;
        public static final int finished_view_estimate = 0x7f050068;
        public static final int gcm_sender_id = 0x7f05012a;
        public static final int home_continue_estimates = 0x7f050069;
        public static final int home_start_estimate = 0x7f05006a;
        public static final int illegal_argument_exception = 0x7f05012b;
        public static final int initiating_claim = 0x7f05006b;
        public static final int language = 0x7f05006c;
        public static final int legal_view_address_label = 0x7f05006d;
        public static final int legal_view_privacy_policy = 0x7f05006e;
        public static final int loading_text = 0x7f05006f;
        public static final int location_disabled = 0x7f050070;
        public static final int login_create_account = 0x7f050071;
        public static final int login_instructions = 0x7f050072;
        public static final int login_phone_number_hint = 0x7f050073;
        public static final int login_pin_number_hint = 0x7f050074;
        public static final int login_sign_in = 0x7f050075;
        public static final int login_signing_in = 0x7f050076;
        public static final int login_start_new = 0x7f050077;
        public static final int logout = 0x7f050078;
        public static final int my_claim_loading = 0x7f050079;
        public static final int ok = 0x7f05007a;
        public static final int paid_ach = 0x7f05007b;
        public static final int paid_check = 0x7f05007c;
        public static final int payments_key = 0x7f05012c;
        public static final int payout_amount_footer = 0x7f05007d;
        public static final int payout_check_edit_address = 0x7f05007e;
        public static final int payout_check_edit_address_hint = 0x7f05007f;
        public static final int payout_check_edit_address_title = 0x7f050080;
        public static final int payout_check_edit_city_hint = 0x7f050081;
        public static final int payout_check_edit_state_hint = 0x7f050082;
        public static final int payout_check_edit_zip_hint = 0x7f050083;
        public static final int payout_check_header = 0x7f050084;
        public static final int payout_check_mailing_address = 0x7f050085;
        public static final int payout_check_submit = 0x7f050086;
        public static final int payout_check_title = 0x7f050087;
        public static final int payout_deposit_account_checking = 0x7f050088;
        public static final int payout_deposit_account_choose = 0x7f050089;
        public static final int payout_deposit_account_confirm_hint = 0x7f05008a;
        public static final int payout_deposit_account_number_confim_empty = 0x7f05008b;
        public static final int payout_deposit_account_number_empty = 0x7f05008c;
        public static final int payout_deposit_account_number_hint = 0x7f05008d;
        public static final int payout_deposit_account_number_mismatch = 0x7f05008e;
        public static final int payout_deposit_account_savings = 0x7f05008f;
        public static final int payout_deposit_full_name = 0x7f050090;
        public static final int payout_deposit_generic_error = 0x7f050091;
        public static final int payout_deposit_header = 0x7f050092;
        public static final int payout_deposit_info_help = 0x7f050093;
        public static final int payout_deposit_name_empty = 0x7f050094;
        public static final int payout_deposit_routing_number_empty = 0x7f050095;
        public static final int payout_deposit_routing_number_error = 0x7f050096;
        public static final int payout_deposit_routing_number_hint = 0x7f050097;
        public static final int payout_deposit_routing_number_too_short = 0x7f050098;
        public static final int payout_deposit_submit = 0x7f050099;
        public static final int payout_deposit_title = 0x7f05009a;
        public static final int payout_submitting_request = 0x7f05009b;
        public static final int phone_number = 0x7f05012d;
        public static final int photo_additional_instruction = 0x7f05009c;
        public static final int photo_damage_button = 0x7f05009d;
        public static final int photo_damage_instruction = 0x7f05009e;
        public static final int photo_damage_instruction2 = 0x7f05009f;
        public static final int photo_damage_tip_header = 0x7f0500a0;
        public static final int photo_damage_tip_text = 0x7f0500a1;
        public static final int photo_done_negative_button = 0x7f0500a2;
        public static final int photo_done_only_10_allowed = 0x7f0500a3;
        public static final int photo_done_only_10_button = 0x7f0500a4;
        public static final int photo_done_positive_button = 0x7f0500a5;
        public static final int photo_done_question = 0x7f0500a6;
        public static final int photo_license_button = 0x7f0500a7;
        public static final int photo_license_description = 0x7f0500a8;
        public static final int photo_license_instruction = 0x7f0500a9;
        public static final int photo_license_title = 0x7f0500aa;
        public static final int photo_mileage_button = 0x7f0500ab;
        public static final int photo_mileage_description = 0x7f0500ac;
        public static final int photo_mileage_instruction = 0x7f0500ad;
        public static final int photo_mileage_title = 0x7f0500ae;
        public static final int photo_nice_work = 0x7f0500af;
        public static final int photo_retake = 0x7f0500b0;
        public static final int photo_use = 0x7f0500b1;
        public static final int photo_wide_button = 0x7f0500b2;
        public static final int photo_wide_description = 0x7f0500b3;
        public static final int photo_wide_instruction = 0x7f0500b4;
        public static final int please_wait = 0x7f0500b5;
        public static final int provider_id = 0x7f05012e;
        public static final int provider_name = 0x7f05012f;
        public static final int rating_feedback = 0x7f0500b6;
        public static final int rating_feedback_title = 0x7f0500b7;
        public static final int rating_finished = 0x7f0500b8;
        public static final int rating_not_applicable = 0x7f0500b9;
        public static final int rating_not_likely = 0x7f0500ba;
        public static final int rating_question = 0x7f0500bb;
        public static final int rating_sending = 0x7f0500bc;
        public static final int rating_shop_msg = 0x7f0500bd;
        public static final int rating_success = 0x7f0500be;
        public static final int rating_title = 0x7f0500bf;
        public static final int rating_very_likely = 0x7f0500c0;
        public static final int repair_header = 0x7f0500c1;
        public static final int repair_search_bad_message = 0x7f0500c2;
        public static final int repair_search_bad_title = 0x7f0500c3;
        public static final int repair_search_hint = 0x7f0500c4;
        public static final int repair_shop_location = 0x7f0500c5;
        public static final int repair_shops_choose = 0x7f0500c6;
        public static final int repair_shops_items = 0x7f0500c7;
        public static final int repair_shops_offer = 0x7f0500c8;
        public static final int repair_title = 0x7f0500c9;
        public static final int retry = 0x7f0500ca;
        public static final int settlement_check = 0x7f0500cb;
        public static final int settlement_check_slower = 0x7f0500cc;
        public static final int settlement_check_text = 0x7f0500cd;
        public static final int settlement_deposit = 0x7f0500ce;
        public static final int settlement_deposit_faster = 0x7f0500cf;
        public static final int settlement_deposit_text = 0x7f0500d0;
        public static final int settlement_explain_check_text = 0x7f0500d1;
        public static final int settlement_explain_deposit_text = 0x7f0500d2;
        public static final int settlement_explain_options = 0x7f0500d3;
        public static final int settlement_explain_payout = 0x7f0500d4;
        public static final int settlement_explain_payout_choice = 0x7f0500d5;
        public static final int settlement_explain_payout_footer = 0x7f0500d6;
        public static final int settlement_explain_repair = 0x7f0500d7;
        public static final int settlement_explain_repair_network = 0x7f0500d8;
        public static final int settlement_explain_repair_network_items = 0x7f0500d9;
        public static final int settlement_explain_repair_text = 0x7f0500da;
        public static final int settlement_i_want_to = 0x7f0500db;
        public static final int settlement_receive_payout = 0x7f0500dc;
        public static final int settlement_receive_payout_both_text = 0x7f0500dd;
        public static final int settlement_receive_payout_check_text = 0x7f0500de;
        public static final int settlement_receive_payout_deposit_text = 0x7f0500df;
        public static final int settlement_request_a = 0x7f0500e0;
        public static final int settlement_right_text = 0x7f0500e1;
        public static final int settlement_schedule_repair = 0x7f0500e2;
        public static final int settlement_schedule_repair_text_format = 0x7f0500e3;
        public static final int settlement_title = 0x7f0500e4;
        public static final int shop_detail_certified = 0x7f0500e5;
        public static final int shop_detail_distance_fmt = 0x7f0500e6;
        public static final int shop_detail_instruction = 0x7f0500e7;
        public static final int shop_detail_schedule = 0x7f0500e8;
        public static final int shop_detail_schedule_confirm = 0x7f0500e9;
        public static final int shop_detail_scheduling_appointment = 0x7f0500ea;
        public static final int shop_detail_warranty = 0x7f0500eb;
        public static final int shop_no_location_title = 0x7f0500ec;
        public static final int ss_app_name = 0x7f050130;
        public static final int ss_call_for_help = 0x7f0500ed;
        public static final int ss_call_help = 0x7f0500ee;
        public static final int ss_call_prompt = 0x7f0500ef;
        public static final int ss_call_tablet = 0x7f0500f0;
        public static final int ss_call_tablet_calrolix_number = 0x7f0500f1;
        public static final int ss_call_us = 0x7f0500f2;
        public static final int ss_cancel = 0x7f0500f3;
        public static final int ss_error_api_msg_default = 0x7f0500f4;
        public static final int ss_error_photo_preview = 0x7f0500f5;
        public static final int ss_error_title_default = 0x7f0500f6;
        public static final int ss_gcm_sender_id = 0x7f050131;
        public static final int ss_language = 0x7f0500f7;
        public static final int ss_loading_text = 0x7f0500f8;
        public static final int ss_ok = 0x7f0500f9;
        public static final int ss_photo_additional_instruction = 0x7f0500fa;
        public static final int ss_photo_additional_title = 0x7f050132;
        public static final int ss_photo_collapsed_showoverlay = 0x7f0500fb;
        public static final int ss_photo_damage_label = 0x7f0500fc;
        public static final int ss_photo_done_negative_button = 0x7f050133;
        public static final int ss_photo_done_positive_button = 0x7f050134;
        public static final int ss_photo_done_question = 0x7f050135;
        public static final int ss_photo_done_title = 0x7f050136;
        public static final int ss_photo_integer_error_incorrect_input = 0x7f0500fd;
        public static final int ss_photo_integer_error_noinput_input = 0x7f0500fe;
        public static final int ss_photo_integer_negativebutton_feedback_text = 0x7f0500ff;
        public static final int ss_photo_integer_submit_integer = 0x7f050100;
        public static final int ss_photo_mileage_description = 0x7f050101;
        public static final int ss_photo_mileage_label = 0x7f050102;
        public static final int ss_photo_retake = 0x7f050103;
        public static final int ss_photo_use = 0x7f050104;
        public static final int ss_photo_wide_description = 0x7f050105;
        public static final int ss_photo_wide_label = 0x7f050106;
        public static final int ss_retry = 0x7f050107;
        public static final int ss_take_photo = 0x7f050108;
        public static final int ss_vin_confirm_make = 0x7f050109;
        public static final int ss_vin_confirm_model = 0x7f05010a;
        public static final int ss_vin_confirm_ok = 0x7f05010b;
        public static final int ss_vin_confirm_success = 0x7f05010c;
        public static final int ss_vin_confirm_vin = 0x7f05010d;
        public static final int ss_vin_confirm_year = 0x7f05010e;
        public static final int state_fraud_link = 0x7f05010f;
        public static final int terms_title = 0x7f050110;
        public static final int vehicle_activity_cancel = 0x7f050111;
        public static final int vehicle_activity_title = 0x7f050112;
        public static final int vehicle_checking_vin = 0x7f050113;
        public static final int vehicle_directions = 0x7f050114;
        public static final int vehicle_vin_edit_error_title = 0x7f050115;
        public static final int vehicle_vin_edit_hint = 0x7f050116;
        public static final int vehicle_vin_error_letter = 0x7f050117;
        public static final int vehicle_vin_error_space = 0x7f050118;
        public static final int vehicle_vin_note = 0x7f050119;
        public static final int vehicle_vin_submit = 0x7f05011a;
        public static final int view_terms = 0x7f05011b;
        public static final int vin_confirm_make = 0x7f05011c;
        public static final int vin_confirm_model = 0x7f05011d;
        public static final int vin_confirm_ok = 0x7f05011e;
        public static final int vin_confirm_success = 0x7f05011f;
        public static final int vin_confirm_vin = 0x7f050120;
        public static final int vin_confirm_year = 0x7f050121;
        public static final int wallet_buy_button_place_holder = 0x7f050122;
        public static final int you = 0x7f050123;
    }
    public static final class styleable {
        /** Attributes that can be used with a AdsAttrs. */
        public static final int[] AdsAttrs = {
            0x7f010003, 0x7f010004, 0x7f010005
        };
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.
        */
        public static final int AdsAttrs_adSizes = 1;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.
        */
        public static final int AdsAttrs_adUnitId = 2;
        /** Attributes that can be used with a MapAttrs. */
        public static final int[] MapAttrs = {
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013
        };
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiCompass = 6;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_zOrderOnTop = 13;
        /** Attributes that can be used with a TintedBgTextView. */
        public static final int[] TintedBgTextView = {
            0x7f010014
        };
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#colorize}
          attribute's value can be found in the {@link #TintedBgTextView} array.
        */
        public static final int TintedBgTextView_colorize = 0;
        /** Attributes that can be used with a WalletFragmentOptions. */
        public static final int[] WalletFragmentOptions = {
            0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018
        };
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#environment}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.
        */
        public static final int WalletFragmentOptions_environment = 1;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#fragmentMode}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.
        */
        public static final int WalletFragmentOptions_fragmentMode = 3;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#fragmentStyle}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.
        */
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#theme}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.
        */
        public static final int WalletFragmentOptions_theme = 0;
        /** Attributes that can be used with a WalletFragmentStyle. */
        public static final int[] WalletFragmentStyle = {
            0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
            0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
            0x7f010023
        };
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#buyButtonAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
        */
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#buyButtonHeight}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
        */
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#buyButtonText}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
        */
        public static final int WalletFragmentStyle_buyButtonText = 2;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#buyButtonWidth}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
        */
        public static final int WalletFragmentStyle_buyButtonWidth = 1;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#maskedWalletDetailsBackground}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#maskedWalletDetailsButtonBackground}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#maskedWalletDetailsButtonTextAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#maskedWalletDetailsHeaderTextAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#maskedWalletDetailsLogoImageType}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#maskedWalletDetailsLogoTextColor}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#maskedWalletDetailsTextAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
        /** Attributes that can be used with a ss_Fonts. */
        public static final int[] ss_Fonts = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#ss_fontFamily}
          attribute's value can be found in the {@link #ss_Fonts} array.
        */
        public static final int ss_Fonts_ss_fontFamily = 0;
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#ss_fontStyle}
          attribute's value can be found in the {@link #ss_Fonts} array.
        */
        public static final int ss_Fonts_ss_fontStyle = 1;
        /** Attributes that can be used with a ss_TintedImageView. */
        public static final int[] ss_TintedImageView = {
            0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link me.calrolix.R.attr#ss_tintColor}
          attribute's value can be found in the {@link #ss_TintedImageView} array.
        */
        public static final int ss_TintedImageView_ss_tintColor = 0;
    };
    public static final class xml {

        public static final int authenticator = 0x7f040000;
    }

    public static final class style {
        public static final int Estimate_Text = 0x7f0b0000;
        public static final int Separator = 0x7f0b0001;
        public static final int Separator_Blue = 0x7f0b0002;
        public static final int Calrolix = 0x7f0b0003;
        public static final int Calrolix_Camera = 0x7f0b0004;
        public static final int Calrolix_Separator = 0x7f0b0005;
        public static final int Calrolix_Separator_DialogSeparator = 0x7f0b0006;
        public static final int Calrolix_Splash = 0x7f0b0007;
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
        public static final int Calrolix_White = 0x7f0b0018;
        public static final int Text = 0x7f0b0019;
        public static final int Text_Black = 0x7f0b001a;
        public static final int Text_Blue = 0x7f0b001b;
        public static final int Text_EditText = 0x7f0b001c;
        public static final int Text_GreenButton = 0x7f0b001d;
        public static final int Text_Grey = 0x7f0b001e;
        public static final int Text_HomeButton = 0x7f0b001f;
        public static final int Text_Red = 0x7f0b0020;
        public static final int Text_White = 0x7f0b0021;
        public static final int Text_White_DialogNegative = 0x7f0b0022;
        public static final int Text_White_DialogPositive = 0x7f0b0023;
        public static final int Theme_IAPTheme = 0x7f0b0024;
        public static final int VendorButton = 0x7f0b0025;
        public static final int WalletFragmentDefaultButtonTextAppearance = 0x7f0b0026;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 0x7f0b0027;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 0x7f0b0028;
        public static final int WalletFragmentDefaultStyle = 0x7f0b0029;
    }

    public static final class drawable {
        public static final int bankinfo_diagram = 0x7f020000;
        public static final int blue_bottom_border = 0x7f020001;
        public static final int button_0 = 0x7f020002;
        public static final int button_1 = 0x7f020003;
        public static final int button_10 = 0x7f020004;
        public static final int button_2 = 0x7f020005;
        public static final int button_3 = 0x7f020006;
        public static final int button_4 = 0x7f020007;
        public static final int button_5 = 0x7f020008;
        public static final int button_6 = 0x7f020009;
        public static final int button_7 = 0x7f02000a;
        public static final int button_8 = 0x7f02000b;
        public static final int button_9 = 0x7f02000c;
        public static final int button_arrow_left = 0x7f02000d;
        public static final int button_arrow_right = 0x7f02000e;
        public static final int button_empty = 0x7f02000f;
        public static final int camera_shutter_button = 0x7f020010;
        public static final int circle_accent = 0x7f020011;
        public static final int circle_positive = 0x7f020012;
        public static final int circle_primary = 0x7f020013;
        public static final int circle_white = 0x7f020014;
        public static final int close_x = 0x7f020015;
        public static final int common_signin_btn_icon_dark = 0x7f020016;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f020017;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020018;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020019;
        public static final int common_signin_btn_icon_disabled_light = 0x7f02001a;
        public static final int common_signin_btn_icon_focus_dark = 0x7f02001b;
        public static final int common_signin_btn_icon_focus_light = 0x7f02001c;
        public static final int common_signin_btn_icon_light = 0x7f02001d;
        public static final int common_signin_btn_icon_normal_dark = 0x7f02001e;
        public static final int common_signin_btn_icon_normal_light = 0x7f02001f;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f020020;
        public static final int common_signin_btn_icon_pressed_light = 0x7f020021;
        public static final int common_signin_btn_text_dark = 0x7f020022;
        public static final int common_signin_btn_text_disabled_dark = 0x7f020023;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020024;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f020025;
        public static final int common_signin_btn_text_disabled_light = 0x7f020026;
        public static final int common_signin_btn_text_focus_dark = 0x7f020027;
        public static final int common_signin_btn_text_focus_light = 0x7f020028;
        public static final int common_signin_btn_text_light = 0x7f020029;
        public static final int common_signin_btn_text_normal_dark = 0x7f02002a;
        public static final int common_signin_btn_text_normal_light = 0x7f02002b;
        public static final int common_signin_btn_text_pressed_dark = 0x7f02002c;
        public static final int common_signin_btn_text_pressed_light = 0x7f02002d;
        public static final int default_shop = 0x7f02002e;
        public static final int down_arrow_black = 0x7f02002f;
        public static final int edit = 0x7f020030;
        public static final int edit_text_bg = 0x7f020031;
        public static final int edit_text_underline = 0x7f020032;
        public static final int email_estimate_icon = 0x7f020033;
        public static final int email_estimate_note = 0x7f020034;
        public static final int email_icon = 0x7f020035;
        public static final int flash_off = 0x7f020036;
        public static final int flash_on = 0x7f020037;
        public static final int flash_toggle = 0x7f020038;
        public static final int ic_hardware_keyboard_arrow_left = 0x7f020039;
        public static final int ic_hardware_keyboard_arrow_right = 0x7f02003a;
        public static final int ic_menu_call = 0x7f02003b;
        public static final int ic_plusone_medium_off_client = 0x7f02003c;
        public static final int ic_plusone_small_off_client = 0x7f02003d;
        public static final int ic_plusone_standard_off_client = 0x7f02003e;
        public static final int ic_plusone_tall_off_client = 0x7f02003f;
        public static final int icon = 0x7f020040;
        public static final int line_dark_grey = 0x7f020041;
        public static final int line_red = 0x7f020042;
        public static final int location_icon = 0x7f020043;
        public static final int location_search_background = 0x7f020044;
        public static final int logo = 0x7f020045;
        public static final int nps_checkbox_bg = 0x7f020046;
        public static final int nps_checked_box = 0x7f020047;
        public static final int nps_unchecked_box = 0x7f020048;
        public static final int numbers = 0x7f020049;
        public static final int overlay_grey_arrow = 0x7f02004a;
        public static final int pager_dot = 0x7f02004b;
        public static final int positive_button = 0x7f02004c;
        public static final int powered_by_google_dark = 0x7f02004d;
        public static final int powered_by_google_light = 0x7f02004e;
        public static final int profile_certified_icon = 0x7f02004f;
        public static final int profile_warranty_icon = 0x7f020050;
        public static final int question_button = 0x7f020051;
        public static final int rectangle_rounded_grey_transparent = 0x7f020052;
        public static final int ring_white = 0x7f020053;
        public static final int road_background = 0x7f020054;
        public static final int settlement_arrow = 0x7f020055;
        public static final int slider = 0x7f020056;
        public static final int slider_button = 0x7f020057;
        public static final int slider_button_empty = 0x7f020058;
        public static final int slider_button_selector = 0x7f020059;
        public static final int slider_dots = 0x7f02005a;
        public static final int slider_track = 0x7f02005b;
        public static final int ss_button_arrow_left = 0x7f02005c;
        public static final int ss_button_arrow_right = 0x7f02005d;
        public static final int ss_button_radial_gradient_bg = 0x7f02005e;
        public static final int ss_camera_shutter = 0x7f02005f;
        public static final int ss_camera_shutter_button = 0x7f020060;
        public static final int ss_camera_shutter_button_pressed = 0x7f020061;
        public static final int ss_flash_off = 0x7f020062;
        public static final int ss_flash_on = 0x7f020063;
        public static final int ss_flash_toggle = 0x7f020064;
        public static final int ss_home_badge = 0x7f020065;
        public static final int ss_icon = 0x7f020066;
        public static final int ss_negative_button = 0x7f020067;
        public static final int ss_positive_button = 0x7f020068;
        public static final int triangle_right = 0x7f020069;
        public static final int view_estimate_icon = 0x7f02006a;
        public static final int vin_car_diagram = 0x7f02006b;
        public static final int vin_mockup = 0x7f02006c;
        public static final int vin_screen = 0x7f02006d;
        public static final int waiting_polygon = 0x7f02006e;
        public static final int white_arrow_down = 0x7f02006f;
        public static final int widows_peak = 0x7f020070;
    }

    public static final class color {
        public static final int accent = 0x7f070000;
        public static final int background_white_wash = 0x7f070001;
        public static final int black = 0x7f070002;
        public static final int common_action_bar_splitter = 0x7f070003;
        public static final int common_signin_btn_dark_text_default = 0x7f070004;
        public static final int common_signin_btn_dark_text_disabled = 0x7f070005;
        public static final int common_signin_btn_dark_text_focused = 0x7f070006;
        public static final int common_signin_btn_dark_text_pressed = 0x7f070007;
        public static final int common_signin_btn_default_background = 0x7f070008;
        public static final int common_signin_btn_light_text_default = 0x7f070009;
        public static final int common_signin_btn_light_text_disabled = 0x7f07000a;
        public static final int common_signin_btn_light_text_focused = 0x7f07000b;
        public static final int common_signin_btn_light_text_pressed = 0x7f07000c;
        public static final int common_signin_btn_text_dark = 0x7f070047;
        public static final int common_signin_btn_text_light = 0x7f070048;
        public static final int dialog_background = 0x7f07000d;
        public static final int dialog_background_light = 0x7f07000e;
        public static final int grey = 0x7f07000f;
        public static final int grey_dark = 0x7f070010;
        public static final int grey_light = 0x7f070011;
        public static final int hint = 0x7f070012;
        public static final int home_button_text = 0x7f070049;
        public static final int off_white = 0x7f070013;
        public static final int positive_button_text = 0x7f07004a;
        public static final int positive_disabled = 0x7f070014;
        public static final int positive_enabled = 0x7f070015;
        public static final int primary = 0x7f070016;
        public static final int primary_dark = 0x7f070017;
        public static final int red = 0x7f070018;
        public static final int shop_detail_overlay = 0x7f070019;
        public static final int ss_accent = 0x7f07001a;
        public static final int ss_actionbar_background_color = 0x7f07001b;
        public static final int ss_background_color = 0x7f07001c;
        public static final int ss_black = 0x7f07001d;
        public static final int ss_button_gradient_end = 0x7f07001e;
        public static final int ss_button_gradient_start = 0x7f07001f;
        public static final int ss_dialog_background = 0x7f070020;
        public static final int ss_dialog_background_light = 0x7f070021;
        public static final int ss_dialog_error_background = 0x7f070022;
        public static final int ss_dialog_negative_button_disabled = 0x7f070023;
        public static final int ss_dialog_negative_button_enabled = 0x7f070024;
        public static final int ss_dialog_positive_button_disabled = 0x7f070025;
        public static final int ss_dialog_positive_button_enabled = 0x7f070026;
        public static final int ss_dialog_progress_color = 0x7f070027;
        public static final int ss_dialog_separator = 0x7f070028;
        public static final int ss_dialog_text = 0x7f070029;
        public static final int ss_grey = 0x7f07002a;
        public static final int ss_grey_dark = 0x7f07002b;
        public static final int ss_grey_light = 0x7f07002c;
        public static final int ss_hint = 0x7f07002d;
        public static final int ss_negative_button_text = 0x7f07002e;
        public static final int ss_positive_button_text = 0x7f07002f;
        public static final int ss_primary = 0x7f070030;
        public static final int ss_primary_dark = 0x7f070031;
        public static final int ss_red = 0x7f070032;
        public static final int ss_secondary = 0x7f070033;
        public static final int ss_calrolix_blue = 0x7f070034;
        public static final int ss_calrolix_dark_blue = 0x7f070035;
        public static final int ss_white = 0x7f070036;
        public static final int waiting_background = 0x7f070037;
        public static final int wallet_bright_foreground_disabled_holo_light = 0x7f070038;
        public static final int wallet_bright_foreground_holo_dark = 0x7f070039;
        public static final int wallet_bright_foreground_holo_light = 0x7f07003a;
        public static final int wallet_dim_foreground_disabled_holo_dark = 0x7f07003b;
        public static final int wallet_dim_foreground_holo_dark = 0x7f07003c;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 0x7f07003d;
        public static final int wallet_dim_foreground_inverse_holo_dark = 0x7f07003e;
        public static final int wallet_highlighted_text_holo_dark = 0x7f07003f;
        public static final int wallet_highlighted_text_holo_light = 0x7f070040;
        public static final int wallet_hint_foreground_holo_dark = 0x7f070041;
        public static final int wallet_hint_foreground_holo_light = 0x7f070042;
        public static final int wallet_holo_blue_light = 0x7f070043;
        public static final int wallet_link_text_light = 0x7f070044;
        public static final int wallet_primary_text_holo_light = 0x7f07004b;
        public static final int wallet_secondary_text_holo_dark = 0x7f07004c;
        public static final int white = 0x7f070045;
        public static final int white_overlay = 0x7f070046;
    }

    public static final class bool {
        public static final int isTablet = 0x7f060000;
    }

    public static final class id {
        public static final int action_bar_left_container = 0x7f0900e8;
        public static final int action_bar_right_container = 0x7f0900e9;
        public static final int action_bar_title_textview = 0x7f0900e7;
        public static final int actionbar_left_btn = 0x7f090059;
        public static final int actionbar_right_btn = 0x7f09005a;
        public static final int actionbar_title = 0x7f09005b;
        public static final int activity_content = 0x7f09005c;
        public static final int book_now = 0x7f090011;
        public static final int bottom_rating_container = 0x7f090048;
        public static final int bottom_rating_labels = 0x7f09004a;
        public static final int bottom_rating_not_applicable_checkbox = 0x7f09004d;
        public static final int bottom_rating_question = 0x7f090049;
        public static final int bottom_rating_scale = 0x7f09004c;
        public static final int bottom_rating_seek_bar = 0x7f09004b;
        public static final int btn_home_call_help = 0x7f09003b;
        public static final int btn_home_estimate_new = 0x7f090038;
        public static final int btn_home_estimates = 0x7f090039;
        public static final int buyButton = 0x7f09000d;
        public static final int buy_now = 0x7f090012;
        public static final int buy_with_google = 0x7f090013;
        public static final int center_anchor = 0x7f09001e;
        public static final int claim_item_id = 0x7f090067;
        public static final int claim_item_info = 0x7f090068;
        public static final int claim_item_text = 0x7f090069;
        public static final int claims_list = 0x7f090017;
        public static final int classic = 0x7f090014;
        public static final int close_button = 0x7f090093;
        public static final int create_account_continue = 0x7f090018;
        public static final int create_account_verify_text = 0x7f090019;
        public static final int dialog_button_negative = 0x7f09006d;
        public static final int dialog_button_negative_text = 0x7f09006e;
        public static final int dialog_button_positive = 0x7f09006b;
        public static final int dialog_button_positive_text = 0x7f09006c;
        public static final int dialog_buttons = 0x7f09006f;
        public static final int dialog_camera_done_message = 0x7f090071;
        public static final int dialog_content_frame = 0x7f09006a;
        public static final int dialog_description = 0x7f0900dd;
        public static final int dialog_details = 0x7f0900df;
        public static final int dialog_imageview = 0x7f0900de;
        public static final int dialog_integer_description = 0x7f0900ee;
        public static final int dialog_integer_details = 0x7f0900f1;
        public static final int dialog_integer_imageview = 0x7f0900ef;
        public static final int dialog_integer_overlaysLeft = 0x7f0900f2;
        public static final int dialog_integer_title = 0x7f0900ed;
        public static final int dialog_photosLeft = 0x7f0900e0;
        public static final int dialog_repair_shops_guarantee_text = 0x7f090095;
        public static final int dialog_repair_shops_items_text = 0x7f090096;
        public static final int dialog_shop_schedule_message = 0x7f090094;
        public static final int dialog_title = 0x7f0900dc;
        public static final int edit_mailing_address = 0x7f090072;
        public static final int edit_mailing_city = 0x7f090073;
        public static final int edit_mailing_state = 0x7f090074;
        public static final int edit_mailing_zip = 0x7f090075;
        public static final int email_input = 0x7f090077;
        public static final int email_instruction = 0x7f090076;
        public static final int error_message = 0x7f090079;
        public static final int error_title = 0x7f090070;
        public static final int estimate_add_photos = 0x7f09001d;
        public static final int estimate_app_message = 0x7f09007c;
        public static final int estimate_email = 0x7f0900a3;
        public static final int estimate_fragment_frame = 0x7f090026;
        public static final int estimate_green_box = 0x7f09001f;
        public static final int estimate_loading_spinner = 0x7f0900a2;
        public static final int estimate_next_step_button = 0x7f090027;
        public static final int estimate_next_step_button_text = 0x7f090028;
        public static final int estimate_not_viewable_header = 0x7f09007b;
        public static final int estimate_note_header = 0x7f09007a;
        public static final int estimate_note_phone = 0x7f09007d;
        public static final int estimate_once_written = 0x7f090024;
        public static final int estimate_options = 0x7f090023;
        public static final int estimate_page_next = 0x7f0900a0;
        public static final int estimate_page_previous = 0x7f09009f;
        public static final int estimate_pdf_view = 0x7f0900a1;
        public static final int estimate_please_call = 0x7f090025;
        public static final int estimate_ready_header = 0x7f09007e;
        public static final int estimate_ready_step_1 = 0x7f09007f;
        public static final int estimate_ready_step_2 = 0x7f090081;
        public static final int estimate_ready_step_2_arrow = 0x7f090080;
        public static final int estimate_ready_step_3 = 0x7f090083;
        public static final int estimate_ready_step_3_arrow = 0x7f090082;
        public static final int estimate_total = 0x7f09009d;
        public static final int estimate_total_dollars = 0x7f09009e;
        public static final int estimate_waiting_header = 0x7f090020;
        public static final int estimate_waiting_spinner = 0x7f090021;
        public static final int estimate_waiting_wait_time = 0x7f090022;
        public static final int finished_button_group = 0x7f090029;
        public static final int finished_call_us_header = 0x7f09002f;
        public static final int finished_email_estimate_button = 0x7f090032;
        public static final int finished_estimate_container = 0x7f090033;
        public static final int finished_main_copy = 0x7f09002a;
        public static final int finished_payout_copy = 0x7f09002b;
        public static final int finished_phone_number = 0x7f090030;
        public static final int finished_shop_address = 0x7f09002e;
        public static final int finished_shop_details = 0x7f09002c;
        public static final int finished_shop_name = 0x7f09002d;
        public static final int finished_view_estimate_button = 0x7f090031;
        public static final int fragment_camera = 0x7f0900d2;
        public static final int fragment_shop_details_shopcert = 0x7f0900bf;
        public static final int fragment_shop_details_warranty = 0x7f0900c0;
        public static final int fragment_terms_webview = 0x7f0900c1;
        public static final int fraud_notice = 0x7f090000;
        public static final int grayscale = 0x7f090015;
        public static final int header_border = 0x7f0900f3;
        public static final int holo_dark = 0x7f090008;
        public static final int holo_light = 0x7f090009;
        public static final int home_buttons = 0x7f090037;
        public static final int home_existing_estimates_text = 0x7f09003a;
        public static final int hybrid = 0x7f090003;
        public static final int imageView = 0x7f0900b3;
        public static final int imageView2 = 0x7f0900cb;
        public static final int info_message = 0x7f0900ec;
        public static final int info_title = 0x7f0900eb;
        public static final int legal_notice = 0x7f090001;
        public static final int loading_provider = 0x7f090035;
        public static final int location_spinner = 0x7f090052;
        public static final int login_message = 0x7f090084;
        public static final int login_phone = 0x7f09001a;
        public static final int login_phone_verify = 0x7f09001b;
        public static final int login_pin = 0x7f09001c;
        public static final int main_logo = 0x7f090034;
        public static final int make_label = 0x7f0900f7;
        public static final int match_parent = 0x7f09000f;
        public static final int model_label = 0x7f0900f8;
        public static final int monochrome = 0x7f090016;
        public static final int no_content_textview = 0x7f0900e6;
        public static final int none = 0x7f090004;
        public static final int normal = 0x7f090005;
        public static final int payout_amount = 0x7f0900a5;
        public static final int payout_check_address_1 = 0x7f0900a6;
        public static final int payout_check_address_2 = 0x7f0900a7;
        public static final int payout_check_address_3 = 0x7f0900a8;
        public static final int payout_check_edit_address = 0x7f0900a9;
        public static final int payout_deposit_account_checking = 0x7f0900b5;
        public static final int payout_deposit_account_number = 0x7f0900af;
        public static final int payout_deposit_account_number_confirm = 0x7f0900b0;
        public static final int payout_deposit_account_savings = 0x7f0900b6;
        public static final int payout_deposit_account_type = 0x7f0900ac;
        public static final int payout_deposit_account_type_choices = 0x7f0900b4;
        public static final int payout_deposit_account_type_chooser = 0x7f0900ab;
        public static final int payout_deposit_error_textview = 0x7f0900b1;
        public static final int payout_deposit_help_check_image = 0x7f0900b7;
        public static final int payout_deposit_help_info_button = 0x7f0900b2;
        public static final int payout_deposit_name = 0x7f0900ad;
        public static final int payout_deposit_routing_number = 0x7f0900ae;
        public static final int payout_fragment_container = 0x7f09003e;
        public static final int payout_header = 0x7f0900a4;
        public static final int payout_submit_button = 0x7f09003c;
        public static final int payout_submit_button_text = 0x7f09003d;
        public static final int payout_triangle = 0x7f0900aa;
        public static final int photo_flash_toggle = 0x7f0900d4;
        public static final int photo_instruction = 0x7f0900d6;
        public static final int photo_overlay_divider = 0x7f0900db;
        public static final int photo_retake_button = 0x7f0900d8;
        public static final int photo_review = 0x7f0900d5;
        public static final int photo_review_buttons = 0x7f0900d7;
        public static final int photo_shutter_button = 0x7f0900d3;
        public static final int photo_shutter_frame = 0x7f0900da;
        public static final int photo_use_button = 0x7f0900d9;
        public static final int privacy_link = 0x7f090002;
        public static final int production = 0x7f09000a;
        public static final int progress_bar = 0x7f0900e5;
        public static final int progress_determinate = 0x7f090087;
        public static final int progress_indeterminate = 0x7f090085;
        public static final int progress_message = 0x7f090086;
        public static final int providerIDInput = 0x7f090098;
        public static final int rating_comment = 0x7f09008a;
        public static final int rating_feedback = 0x7f090089;
        public static final int rating_feedback_title = 0x7f090088;
        public static final int rating_finished_button = 0x7f09004e;
        public static final int rating_finished_button_textview = 0x7f09004f;
        public static final int rating_header = 0x7f09003f;
        public static final int rating_header_success = 0x7f090040;
        public static final int rating_widows_peak = 0x7f090041;
        public static final int repair_header = 0x7f090051;
        public static final int repair_location_button = 0x7f090054;
        public static final int repair_location_group = 0x7f090053;
        public static final int repair_search_box = 0x7f090055;
        public static final int repair_shop_choices_container = 0x7f090057;
        public static final int repair_shop_choices_scroll = 0x7f090056;
        public static final int sandbox = 0x7f09000b;
        public static final int satellite = 0x7f090006;
        public static final int selectionDetails = 0x7f09000e;
        public static final int separator = 0x7f090078;
        public static final int settlement_explain_check_header = 0x7f09008f;
        public static final int settlement_explain_check_text = 0x7f090090;
        public static final int settlement_explain_deposit_header = 0x7f09008d;
        public static final int settlement_explain_deposit_text = 0x7f09008e;
        public static final int settlement_explain_options = 0x7f0900ca;
        public static final int settlement_explain_payout_choice = 0x7f09008c;
        public static final int settlement_explain_payout_footer = 0x7f090091;
        public static final int settlement_explain_payout_options = 0x7f09008b;
        public static final int settlement_explain_shop_options = 0x7f090092;
        public static final int settlement_header = 0x7f0900c6;
        public static final int settlement_option_arrow = 0x7f0900c9;
        public static final int settlement_option_check = 0x7f0900c8;
        public static final int settlement_option_deposit = 0x7f0900c7;
        public static final int settlement_option_payout = 0x7f0900c2;
        public static final int settlement_option_repair = 0x7f0900cc;
        public static final int settlement_option_speed = 0x7f0900c4;
        public static final int settlement_option_text = 0x7f0900c5;
        public static final int settlement_option_title = 0x7f0900c3;
        public static final int settlement_options_frame = 0x7f090050;
        public static final int settlement_rights_holder = 0x7f0900cd;
        public static final int shop_choice_image = 0x7f0900ce;
        public static final int shop_choice_location = 0x7f0900d0;
        public static final int shop_choice_name = 0x7f0900d1;
        public static final int shop_choice_number = 0x7f0900cf;
        public static final int shop_detail_address = 0x7f0900bd;
        public static final int shop_detail_content = 0x7f0900b8;
        public static final int shop_detail_distance = 0x7f0900be;
        public static final int shop_detail_name = 0x7f0900bc;
        public static final int shop_detail_photo_pager = 0x7f0900b9;
        public static final int shop_detail_photo_pager_indicator = 0x7f0900ba;
        public static final int shop_detail_schedule_button = 0x7f0900bb;
        public static final int shop_details_container = 0x7f090058;
        public static final int calrolix_help_dialog_main_text = 0x7f0900ea;
        public static final int calrolix_logo = 0x7f090036;
        public static final int ss_dialog_integer_overlay_edittext = 0x7f0900f0;
        public static final int strict_sandbox = 0x7f09000c;
        public static final int submitted_addPhotosButton = 0x7f090063;
        public static final int submitted_carrierNumberText = 0x7f090061;
        public static final int submitted_headerText = 0x7f09005d;
        public static final int submitted_nextStepsText = 0x7f09005f;
        public static final int submitted_questionsText = 0x7f090060;
        public static final int submitted_submittedText = 0x7f09005e;
        public static final int submitted_tapNumberText = 0x7f090062;
        public static final int success_label = 0x7f0900f4;
        public static final int terrain = 0x7f090007;
        public static final int top_rating_container = 0x7f090042;
        public static final int top_rating_labels = 0x7f090044;
        public static final int top_rating_not_applicable_checkbox = 0x7f090047;
        public static final int top_rating_question = 0x7f090043;
        public static final int top_rating_scale = 0x7f090046;
        public static final int top_rating_seek_bar = 0x7f090045;
        public static final int urlInput = 0x7f090097;
        public static final int vehicle_vin_edit = 0x7f090066;
        public static final int vehicle_vin_edit_grp = 0x7f090064;
        public static final int vehicle_vin_submit = 0x7f090065;
        public static final int vin_confirm_make = 0x7f09009b;
        public static final int vin_confirm_model = 0x7f09009c;
        public static final int vin_confirm_vin = 0x7f090099;
        public static final int vin_confirm_year = 0x7f09009a;
        public static final int vin_label = 0x7f0900f5;
        public static final int vin_overlay_dialog_description = 0x7f0900e3;
        public static final int vin_overlay_dialog_imageview = 0x7f0900e4;
        public static final int vin_overlay_dialog_title = 0x7f0900e2;
        public static final int vin_overlay_separator = 0x7f0900e1;
        public static final int wrap_content = 0x7f090010;
        public static final int year_label = 0x7f0900f6;
    }

    public static final class layout {
        public static final int activity_claims = 0x7f030000;
        public static final int activity_create_account = 0x7f030001;
        public static final int activity_estimate = 0x7f030002;
        public static final int activity_finished = 0x7f030003;
        public static final int activity_home = 0x7f030004;
        public static final int activity_payout = 0x7f030005;
        public static final int activity_rating = 0x7f030006;
        public static final int activity_settlement = 0x7f030007;
        public static final int activity_shop = 0x7f030008;
        public static final int activity_calrolix = 0x7f030009;
        public static final int activity_submitted = 0x7f03000a;
        public static final int activity_vehicle = 0x7f03000b;
        public static final int claims_list_item = 0x7f03000c;
        public static final int dialog_base = 0x7f03000d;
        public static final int dialog_borderless = 0x7f03000e;
        public static final int dialog_call_help = 0x7f03000f;
        public static final int dialog_camera_done = 0x7f030010;
        public static final int dialog_continue_claim = 0x7f030011;
        public static final int dialog_edit_address = 0x7f030012;
        public static final int dialog_email = 0x7f030013;
        public static final int dialog_error = 0x7f030014;
        public static final int dialog_estimate_note = 0x7f030015;
        public static final int dialog_estimate_ready = 0x7f030016;
        public static final int dialog_login = 0x7f030017;
        public static final int dialog_progress = 0x7f030018;
        public static final int dialog_rating_feedback = 0x7f030019;
        public static final int dialog_settlement = 0x7f03001a;
        public static final int dialog_shop_schedule = 0x7f03001b;
        public static final int dialog_shops = 0x7f03001c;
        public static final int dialog_terms = 0x7f03001d;
        public static final int dialog_url_input = 0x7f03001e;
        public static final int dialog_vin_confirm = 0x7f03001f;
        public static final int fragment_estimate = 0x7f030020;
        public static final int fragment_payout_check = 0x7f030021;
        public static final int fragment_payout_deposit = 0x7f030022;
        public static final int fragment_shop_details = 0x7f030023;
        public static final int fragment_terms = 0x7f030024;
        public static final int layout_payout_option = 0x7f030025;
        public static final int layout_payout_options = 0x7f030026;
        public static final int layout_settlement_option = 0x7f030027;
        public static final int layout_settlement_options = 0x7f030028;
        public static final int layout_shop_choice = 0x7f030029;
        public static final int ss_action_bar_button = 0x7f03002a;
        public static final int ss_activity_camera = 0x7f03002b;
        public static final int ss_activity_camera_v2 = 0x7f03002c;
        public static final int ss_dialog_photo_done = 0x7f03002d;
        public static final int ss_dialog_photo_overlay = 0x7f03002e;
        public static final int ss_dialog_vin_overlay = 0x7f03002f;
        public static final int ss_list_cell_loading = 0x7f030030;
        public static final int ss_list_cell_no_content = 0x7f030031;
        public static final int ss_calrolix_action_bar = 0x7f030032;
        public static final int ss_calrolix_dialog_base = 0x7f030033;
        public static final int ss_calrolix_dialog_call_help = 0x7f030034;
        public static final int ss_calrolix_dialog_error = 0x7f030035;
        public static final int ss_calrolix_dialog_info = 0x7f030036;
        public static final int ss_calrolix_dialog_overlay_integer_input = 0x7f030037;
        public static final int ss_calrolix_dialog_progress = 0x7f030038;
        public static final int ss_calrolix_dialog_vin = 0x7f030039;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0a0000;
    }

    public static final class attr {
        public static final int adSize = 0x7f010003;
        public static final int adSizes = 0x7f010004;
        public static final int adUnitId = 0x7f010005;
        public static final int buyButtonAppearance = 0x7f01001c;
        public static final int buyButtonHeight = 0x7f010019;
        public static final int buyButtonText = 0x7f01001b;
        public static final int buyButtonWidth = 0x7f01001a;
        public static final int cameraBearing = 0x7f010007;
        public static final int cameraTargetLat = 0x7f010008;
        public static final int cameraTargetLng = 0x7f010009;
        public static final int cameraTilt = 0x7f01000a;
        public static final int cameraZoom = 0x7f01000b;
        public static final int colorize = 0x7f010014;
        public static final int environment = 0x7f010016;
        public static final int fragmentMode = 0x7f010018;
        public static final int fragmentStyle = 0x7f010017;
        public static final int mapType = 0x7f010006;
        public static final int maskedWalletDetailsBackground = 0x7f01001f;
        public static final int maskedWalletDetailsButtonBackground = 0x7f010021;
        public static final int maskedWalletDetailsButtonTextAppearance = 0x7f010020;
        public static final int maskedWalletDetailsHeaderTextAppearance = 0x7f01001e;
        public static final int maskedWalletDetailsLogoImageType = 0x7f010023;
        public static final int maskedWalletDetailsLogoTextColor = 0x7f010022;
        public static final int maskedWalletDetailsTextAppearance = 0x7f01001d;
        public static final int ss_fontFamily = 0x7f010000;
        public static final int ss_fontStyle = 0x7f010001;
        public static final int ss_tintColor = 0x7f010002;
        public static final int theme = 0x7f010015;
        public static final int uiCompass = 0x7f01000c;
        public static final int uiRotateGestures = 0x7f01000d;
        public static final int uiScrollGestures = 0x7f01000e;
        public static final int uiTiltGestures = 0x7f01000f;
        public static final int uiZoomControls = 0x7f010010;
        public static final int uiZoomGestures = 0x7f010011;
        public static final int useViewLifecycle = 0x7f010012;
        public static final int zOrderOnTop = 0x7f010013;
    }

}
