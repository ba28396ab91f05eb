package com.valsaro.selfhelp;

public final class R {
    public static final class array {

        public static final int personalize_descriptions = 0x7f050001;

        public static final int personalize_items = 0x7f050000;
    }

    public static final class attr {

        public static final int gradientId = 0x7f010005;

        public static final int list = 0x7f010002;

        public static final int listDivider = 0x7f010003;

        public static final int radioButton = 0x7f010004;

        public static final int textRegular = 0x7f010001;

        public static final int textTitle = 0x7f010000;
    }

    public static final class color {

        public static final int button = 0x7f060004;

        public static final int header_blue = 0x7f060001;

        public static final int highlight_magenta = 0x7f060000;

        public static final int secondary_text_blue = 0x7f060002;

        public static final int title_dark_blue = 0x7f060003;
    }

    public static final class dimen {

        public static final int account_activity_vertical_margin = 0x7f070007;

        public static final int footer_bottom_radius = 0x7f070001;

        public static final int footer_top_radius = 0x7f070000;

        public static final int list_divider_margin = 0x7f070005;

        public static final int padding_separator = 0x7f070008;

        public static final int side_margin = 0x7f070002;

        public static final int top_text_vertical_margin = 0x7f070004;

        public static final int top_text_vertical_margin_minus_vertical = 0x7f070006;

        public static final int vertical_margin = 0x7f070003;
    }

    public static final class drawable {

        public static final int accel_icon = 0x7f020000;

        public static final int alert_data_small = 0x7f020001;

        public static final int alert_intlcall_small = 0x7f020002;

        public static final int alert_message_small = 0x7f020003;

        public static final int alert_minute_small = 0x7f020004;

        public static final int alert_payment_small = 0x7f020005;

        public static final int alert_power_small = 0x7f020006;

        public static final int amex_icon = 0x7f020007;

        public static final int ats_alert_icon = 0x7f020008;

        public static final int ats_reboot_notification = 0x7f020009;

        public static final int bg_top = 0x7f02000a;

        public static final int checkbox_separator = 0x7f02000b;

        public static final int content_gradient = 0x7f02000c;

        public static final int discover_icon = 0x7f02000d;

        public static final int expandable_list_closed = 0x7f02000e;

        public static final int expandable_list_indicator = 0x7f02000f;

        public static final int expandable_list_open = 0x7f020010;

        public static final int gift_card = 0x7f020011;

        public static final int hsos_notification = 0x7f020012;

        public static final int icon_info = 0x7f020013;

        public static final int launcher_help = 0x7f020014;

        public static final int launcher_myaccount = 0x7f020015;

        public static final int list_divider = 0x7f020016;

        public static final int list_divider_clear = 0x7f020017;

        public static final int list_item = 0x7f020018;

        public static final int list_selector_focus = 0x7f020019;

        public static final int list_selector_press = 0x7f02001a;

        public static final int master_card_icon = 0x7f02001b;

        public static final int menu_about = 0x7f02001c;

        public static final int menu_help = 0x7f02001d;

        public static final int menu_my_account = 0x7f02001e;

        public static final int navbutton = 0x7f02001f;

        public static final int navbutton_disabled = 0x7f020020;

        public static final int navbutton_normal = 0x7f020021;

        public static final int navbutton_pressed = 0x7f020022;

        public static final int navbutton_selected = 0x7f020023;

        public static final int nyce_icon = 0x7f020024;

        public static final int offer_notification = 0x7f020025;

        public static final int personalize_star = 0x7f020026;

        public static final int phone_square_sm = 0x7f020027;

        public static final int progress_bar = 0x7f020028;

        public static final int progress_circle = 0x7f020029;

        public static final int pulse_icon = 0x7f02002a;

        public static final int radio_background = 0x7f02002b;

        public static final int radio_button = 0x7f02002c;

        public static final int radio_over = 0x7f02002d;

        public static final int radio_pressed = 0x7f02002e;

        public static final int radio_selected = 0x7f02002f;

        public static final int radio_unselected = 0x7f020030;

        public static final int right_arrow = 0x7f020031;

        public static final int right_arrow_small = 0x7f020032;

        public static final int routing_icon = 0x7f020033;

        public static final int star_icon = 0x7f020034;

        public static final int tab_bg_gradient = 0x7f020035;

        public static final int tab_button_back_center = 0x7f020036;

        public static final int tab_button_back_left = 0x7f020037;

        public static final int tab_button_back_right = 0x7f020038;

        public static final int tab_button_center = 0x7f020039;

        public static final int tab_button_focused_center = 0x7f02003a;

        public static final int tab_button_focused_left = 0x7f02003b;

        public static final int tab_button_focused_right = 0x7f02003c;

        public static final int tab_button_left = 0x7f02003d;

        public static final int tab_button_right = 0x7f02003e;

        public static final int tab_button_selected_center = 0x7f02003f;

        public static final int tab_button_selected_focused_center = 0x7f020040;

        public static final int tab_button_selected_focused_left = 0x7f020041;

        public static final int tab_button_selected_focused_right = 0x7f020042;

        public static final int tab_button_selected_left = 0x7f020043;

        public static final int tab_button_selected_right = 0x7f020044;

        public static final int upgrade_btn = 0x7f020045;

        public static final int upgrade_btn_hover = 0x7f020046;

        public static final int upgrade_btn_up = 0x7f020047;

        public static final int visa_icon = 0x7f020048;
    }

    public static final class id {

        public static final int account_balance = 0x7f0a01fc;

        public static final int account_charged = 0x7f0a00cc;

        public static final int account_events = 0x7f0a0038;

        public static final int account_events_item = 0x7f0a0039;

        public static final int account_events_preview = 0x7f0a003a;

        public static final int acct = 0x7f0a01f3;

        public static final int acct_number = 0x7f0a01f4;

        public static final int acct_paymenthistory_table = 0x7f0a0178;

        public static final int acct_storagedetail_table = 0x7f0a01f2;

        public static final int acknowledge_cbox = 0x7f0a0157;

        public static final int acknowledge_layout = 0x7f0a0173;

        public static final int acknowledge_tv = 0x7f0a0176;

        public static final int added_promotion_discount_section = 0x7f0a0190;

        public static final int additional_services_link = 0x7f0a00da;

        public static final int address_1_title = 0x7f0a009b;

        public static final int adress_2_title = 0x7f0a009d;

        public static final int agree_to_terms = 0x7f0a00d8;

        public static final int alert_account_events_list = 0x7f0a0002;

        public static final int alert_icon = 0x7f0a003e;

        public static final int alert_settings = 0x7f0a0036;

        public static final int amount_due = 0x7f0a0068;

        public static final int amount_due_date = 0x7f0a0069;

        public static final int arrow = 0x7f0a01f0;

        public static final int arrow_image = 0x7f0a000b;

        public static final int as_of = 0x7f0a000d;

        public static final int atm_debit = 0x7f0a0155;

        public static final int ats_battery_alert = 0x7f0a0116;

        public static final int ats_device_issue_query = 0x7f0a010f;

        public static final int ats_device_issue_query_text = 0x7f0a0110;

        public static final int ats_device_restart = 0x7f0a0114;

        public static final int ats_device_storage = 0x7f0a0115;

        public static final int ats_incoming_missed_calls = 0x7f0a0091;

        public static final int ats_last_restart_time = 0x7f0a008c;

        public static final int ats_no_button = 0x7f0a0112;

        public static final int ats_outgoing_calls = 0x7f0a0092;

        public static final int ats_reboot_recommendation = 0x7f0a0113;

        public static final int ats_restart_exceed_time = 0x7f0a008d;

        public static final int ats_sms_mms_messages = 0x7f0a0093;

        public static final int ats_storage_cleanup = 0x7f0a0097;

        public static final int ats_unused_apps = 0x7f0a0095;

        public static final int ats_yes_button = 0x7f0a0111;

        public static final int authorization = 0x7f0a014f;

        public static final int back_btn = 0x7f0a0074;

        public static final int back_button = 0x7f0a01fa;

        public static final int battery_barview = 0x7f0a01ee;

        public static final int bill_history_table = 0x7f0a0040;

        public static final int billing_content = 0x7f0a0045;

        public static final int bluetooth = 0x7f0a01c3;

        public static final int bluetooth_divider = 0x7f0a01c4;

        public static final int body = 0x7f0a011a;

        public static final int bottom_ll = 0x7f0a0170;

        public static final int brightness = 0x7f0a01c9;

        public static final int brightness_divider = 0x7f0a01ca;

        public static final int btn_personalize_my_touch = 0x7f0a017a;

        public static final int button1 = 0x7f0a01b9;

        public static final int button2 = 0x7f0a01ba;

        public static final int button3 = 0x7f0a01bb;

        public static final int button4 = 0x7f0a01f7;

        public static final int button_bar = 0x7f0a00b2;

        public static final int buttons_ll = 0x7f0a0084;

        public static final int ca_buttons = 0x7f0a005b;

        public static final int ca_content = 0x7f0a005a;

        public static final int ca_customercare = 0x7f0a0061;

        public static final int ca_myaccount = 0x7f0a005c;

        public static final int ca_mydevice = 0x7f0a005f;

        public static final int ca_paynow = 0x7f0a0060;

        public static final int cancel_btn = 0x7f0a0085;

        public static final int cancel_button = 0x7f0a0138;

        public static final int caption = 0x7f0a008a;

        public static final int caption_layout = 0x7f0a0030;

        public static final int caption_text = 0x7f0a0031;

        public static final int category = 0x7f0a0006;

        public static final int cc_list = 0x7f0a013c;

        public static final int cc_name = 0x7f0a013d;

        public static final int cc_number = 0x7f0a013e;

        public static final int change_alert_setting_button = 0x7f0a008f;

        public static final int change_rate_plan_button = 0x7f0a0028;

        public static final int change_rate_plan_changes = 0x7f0a0029;

        public static final int charged_amount = 0x7f0a00cd;

        public static final int check_account = 0x7f0a0142;

        public static final int check_name = 0x7f0a0140;

        public static final int check_routing = 0x7f0a0141;

        public static final int checkbox_separator = 0x7f0a0033;

        public static final int checking_list = 0x7f0a013f;

        public static final int choose_payment_method = 0x7f0a0070;

        public static final int city_title = 0x7f0a009f;

        public static final int clear_button = 0x7f0a0094;

        public static final int clear_log_layout = 0x7f0a0090;

        public static final int comprehensive_bar_footnote = 0x7f0a007a;

        public static final int comprehensive_bar_footnote_margin = 0x7f0a0079;

        public static final int comprehensive_battery = 0x7f0a01ef;

        public static final int comprehensive_usage = 0x7f0a002e;

        public static final int conflict_list = 0x7f0a00d5;

        public static final int conflicts = 0x7f0a00d4;

        public static final int content = 0x7f0a000e;

        public static final int content_view = 0x7f0a008b;

        public static final int continue_button = 0x7f0a0065;

        public static final int coupon_account_balance = 0x7f0a0082;

        public static final int coupon_code = 0x7f0a0083;

        public static final int coupon_code_ref = 0x7f0a0081;

        public static final int coupon_expiration_date = 0x7f0a007f;

        public static final int coupon_new_balance = 0x7f0a007d;

        public static final int coupon_payment_method = 0x7f0a007e;

        public static final int coupon_txn_date = 0x7f0a007c;

        public static final int credit_card = 0x7f0a0156;

        public static final int credit_card_entries = 0x7f0a0145;

        public static final int credit_card_expiration_mm = 0x7f0a014a;

        public static final int credit_card_expiration_yy = 0x7f0a014b;

        public static final int credit_card_zipcode = 0x7f0a014c;

        public static final int current_account_balance = 0x7f0a00df;

        public static final int current_bill = 0x7f0a003f;

        public static final int cvv_edit = 0x7f0a0149;

        public static final int cvv_tv = 0x7f0a0148;

        public static final int data_roaming = 0x7f0a01c5;

        public static final int data_roaming_divider = 0x7f0a01c6;

        public static final int data_usage = 0x7f0a0018;

        public static final int data_usage_footnote_text = 0x7f0a0168;

        public static final int date_text = 0x7f0a0009;

        public static final int denominatorList = 0x7f0a01fe;

        public static final int denominator_header = 0x7f0a01fd;

        public static final int description = 0x7f0a0096;

        public static final int description_text = 0x7f0a003b;

        public static final int detail_content = 0x7f0a0003;

        public static final int detail_header = 0x7f0a0007;

        public static final int detail_information = 0x7f0a0008;

        public static final int discount_content = 0x7f0a0041;

        public static final int discount_effective = 0x7f0a00e5;

        public static final int discount_expires = 0x7f0a00e7;

        public static final int discount_header = 0x7f0a0042;

        public static final int discount_list = 0x7f0a00d3;

        public static final int discount_price = 0x7f0a00e4;

        public static final int discount_section = 0x7f0a0160;

        public static final int discount_table = 0x7f0a0043;

        public static final int discount_title = 0x7f0a00e3;

        public static final int discounts = 0x7f0a00d2;

        public static final int done_btn = 0x7f0a0080;

        public static final int done_header = 0x7f0a016d;

        public static final int e911_address_1_edit_text = 0x7f0a009c;

        public static final int e911_address_1_text_view = 0x7f0a00ad;

        public static final int e911_address_2_edit_text = 0x7f0a009e;

        public static final int e911_address_2_text_view = 0x7f0a00ae;

        public static final int e911_address_block_last_row = 0x7f0a00a1;

        public static final int e911_address_manager = 0x7f0a004c;

        public static final int e911_address_state = 0x7f0a00a2;

        public static final int e911_address_zip = 0x7f0a00a5;

        public static final int e911_back_button = 0x7f0a00a8;

        public static final int e911_city_edit_text = 0x7f0a00a0;

        public static final int e911_city_text_view = 0x7f0a00af;

        public static final int e911_content_view = 0x7f0a0099;

        public static final int e911_error_content_view = 0x7f0a00aa;

        public static final int e911_error_page_text = 0x7f0a00ab;

        public static final int e911_next_button = 0x7f0a00a9;

        public static final int e911_page_intro = 0x7f0a009a;

        public static final int e911_page_intro_layout = 0x7f0a00ac;

        public static final int e911_state_edit_text = 0x7f0a00a4;

        public static final int e911_state_text_view = 0x7f0a00b0;

        public static final int e911_submit_button = 0x7f0a00b3;

        public static final int e911_zip_edit_text = 0x7f0a00a7;

        public static final int e911_zip_text_view = 0x7f0a00b1;

        public static final int easypay_account_ending_in = 0x7f0a00bb;

        public static final int easypay_payment_type = 0x7f0a00ba;

        public static final int easypay_setup_complete = 0x7f0a00b4;

        public static final int easypay_status = 0x7f0a00b9;

        public static final int easypay_turnoff_confirmation = 0x7f0a00c4;

        public static final int easypay_turnoff_divider = 0x7f0a00bd;

        public static final int edit_text_header = 0x7f0a0121;

        public static final int editbox_header = 0x7f0a0123;

        public static final int effective_date = 0x7f0a00e6;

        public static final int email_address = 0x7f0a0174;

        public static final int email_header = 0x7f0a01d3;

        public static final int email_sent = 0x7f0a016e;

        public static final int empty_arrow = 0x7f0a01f1;

        public static final int errorMessage = 0x7f0a0063;

        public static final int event_list_content = 0x7f0a0001;

        public static final int event_type_text = 0x7f0a000a;

        public static final int expiration_date = 0x7f0a00e8;

        public static final int explanation_paragraph = 0x7f0a008e;

        public static final int feature_confirmation_title = 0x7f0a00cb;

        public static final int feature_current_divider = 0x7f0a00ef;

        public static final int feature_current_group = 0x7f0a00ee;

        public static final int feature_current_list = 0x7f0a00ea;

        public static final int feature_description = 0x7f0a00c8;

        public static final int feature_detail_current = 0x7f0a00d0;

        public static final int feature_detail_prorated = 0x7f0a00db;

        public static final int feature_detail_selected = 0x7f0a00c7;

        public static final int feature_detail_selected_title = 0x7f0a00d1;

        public static final int feature_eligible_group = 0x7f0a00ec;

        public static final int feature_eligible_instructions = 0x7f0a00eb;

        public static final int feature_eligible_list = 0x7f0a00e9;

        public static final int feature_eligible_unpaid = 0x7f0a00ed;

        public static final int feature_long_description = 0x7f0a00ca;

        public static final int feature_pending_add_divider = 0x7f0a00f1;

        public static final int feature_pending_add_group = 0x7f0a00f0;

        public static final int feature_pending_add_list = 0x7f0a00f2;

        public static final int feature_pending_remove_divider = 0x7f0a00f4;

        public static final int feature_pending_remove_group = 0x7f0a00f3;

        public static final int feature_pending_remove_list = 0x7f0a00f5;

        public static final int feature_price = 0x7f0a00c9;

        public static final int feature_prorated_price = 0x7f0a00dc;

        public static final int feature_remove_information = 0x7f0a00f8;

        public static final int financial_networks = 0x7f0a0073;

        public static final int first_name_header = 0x7f0a01cf;

        public static final int flex_acct_balance = 0x7f0a006a;

        public static final int flexpay_page = 0x7f0a004d;

        public static final int flexpay_password_help_panel = 0x7f0a0136;

        public static final int follow_email = 0x7f0a016f;

        public static final int goto_button = 0x7f0a01fb;

        public static final int gps = 0x7f0a01c7;

        public static final int gps_divider = 0x7f0a01c8;

        public static final int header = 0x7f0a003d;

        public static final int headerId = 0x7f0a01b7;

        public static final int help_loadingview = 0x7f0a0206;

        public static final int icon = 0x7f0a0062;

        public static final int image = 0x7f0a020e;

        public static final int item_cost = 0x7f0a00cf;

        public static final int item_detail = 0x7f0a00f6;

        public static final int item_long_description = 0x7f0a00f7;

        public static final int item_title = 0x7f0a00ce;

        public static final int last_name_header = 0x7f0a01d1;

        public static final int layout_view = 0x7f0a0117;

        public static final int list = 0x7f0a002f;

        public static final int list_divider = 0x7f0a0035;

        public static final int list_flexpay_billing_content = 0x7f0a004e;

        public static final int list_flexpay_coupon = 0x7f0a0050;

        public static final int list_flexpay_easypay = 0x7f0a0052;

        public static final int list_flexpay_paperless_billing = 0x7f0a0053;

        public static final int list_flexpay_pay_now = 0x7f0a004f;

        public static final int list_flexpay_payment_history = 0x7f0a0054;

        public static final int list_flexpay_refill = 0x7f0a0051;

        public static final int list_postpaid_billing_content = 0x7f0a0047;

        public static final int list_postpaid_easypay = 0x7f0a0049;

        public static final int list_postpaid_paperless_billing = 0x7f0a004a;

        public static final int list_postpaid_pay_now = 0x7f0a0048;

        public static final int list_postpaid_payment_history = 0x7f0a004b;

        public static final int list_prepaid_coupon = 0x7f0a0055;

        public static final int list_prepaid_coupon_divider = 0x7f0a0056;

        public static final int list_prepaid_refill = 0x7f0a0057;

        public static final int list_turnoff_easypay = 0x7f0a00be;

        public static final int listitem_new_payment_method = 0x7f0a00bc;

        public static final int loading_bar = 0x7f0a0118;

        public static final int loading_message = 0x7f0a0119;

        public static final int loading_text = 0x7f0a011d;

        public static final int loading_view = 0x7f0a011c;

        public static final int login_button = 0x7f0a0139;

        public static final int login_content_view = 0x7f0a011f;

        public static final int make_payment_header = 0x7f0a00b5;

        public static final int manual_payment_atm_debit_credit_card = 0x7f0a00b8;

        public static final int manual_payment_bankingacct_check = 0x7f0a00b7;

        public static final int manual_payment_method = 0x7f0a0154;

        public static final int manualpaymentMethodlist = 0x7f0a00b6;

        public static final int message = 0x7f0a00f9;

        public static final int messages = 0x7f0a0017;

        public static final int minutes = 0x7f0a0016;

        public static final int minutes_message_indication_text = 0x7f0a0021;

        public static final int more_info_text = 0x7f0a0032;

        public static final int multiline = 0x7f0a0010;

        public static final int multiline_listitem = 0x7f0a0011;

        public static final int multiline_listitem_button = 0x7f0a0191;

        public static final int multiline_listitem_layout = 0x7f0a0192;

        public static final int my_offers_layout = 0x7f0a0197;

        public static final int my_offers_layout_list = 0x7f0a0198;

        public static final int myselector = 0x7f0a0211;

        public static final int name = 0x7f0a00bf;

        public static final int navbar = 0x7f0a0064;

        public static final int navbar_error = 0x7f0a0177;

        public static final int navbar_ll = 0x7f0a0144;

        public static final int new_minutes = 0x7f0a0015;

        public static final int new_password = 0x7f0a0122;

        public static final int new_version = 0x7f0a016c;

        public static final int next_btn = 0x7f0a0075;

        public static final int nobuckets = 0x7f0a016b;

        public static final int notice_subtitle = 0x7f0a018f;

        public static final int notice_title = 0x7f0a018e;

        public static final int order_detail_screen = 0x7f0a00fa;

        public static final int order_details_header = 0x7f0a00ff;

        public static final int order_details_items_ll = 0x7f0a0100;

        public static final int order_details_ll = 0x7f0a00fe;

        public static final int order_history_header = 0x7f0a0102;

        public static final int order_history_item = 0x7f0a0103;

        public static final int order_history_ll = 0x7f0a0101;

        public static final int order_shipping_info_header = 0x7f0a00fc;

        public static final int order_shipping_info_item = 0x7f0a00fd;

        public static final int order_shipping_info_ll = 0x7f0a00fb;

        public static final int order_status_list = 0x7f0a010e;

        public static final int order_summary_date = 0x7f0a0106;

        public static final int order_summary_gift = 0x7f0a010b;

        public static final int order_summary_msisdn = 0x7f0a0107;

        public static final int order_summary_multiple_items = 0x7f0a010a;

        public static final int order_summary_order_number = 0x7f0a0109;

        public static final int order_summary_row = 0x7f0a0105;

        public static final int order_summary_status = 0x7f0a0108;

        public static final int order_summary_screen = 0x7f0a010c;

        public static final int page_intro = 0x7f0a0120;

        public static final int page_intro_1 = 0x7f0a01dd;

        public static final int pah_dob_edit_text = 0x7f0a01e5;

        public static final int pah_page_1_checkbox_1 = 0x7f0a01de;

        public static final int pah_page_1_checkbox_2 = 0x7f0a01df;

        public static final int pah_page_1_content_view = 0x7f0a01dc;

        public static final int pah_page_1_paragraph_2 = 0x7f0a01e0;

        public static final int pah_page_2_content_view = 0x7f0a01e1;

        public static final int pah_page_2_intro = 0x7f0a01e2;

        public static final int pah_page_2_text_entry_title = 0x7f0a01e3;

        public static final int pah_ssn_edit_text = 0x7f0a01e4;

        public static final int paperless_ll = 0x7f0a0171;

        public static final int past_due_amount = 0x7f0a0072;

        public static final int pay_other_amount = 0x7f0a006f;

        public static final int pay_other_amount_text = 0x7f0a01ff;

        public static final int payamountdueRB = 0x7f0a006c;

        public static final int paymentMethodlist = 0x7f0a0071;

        public static final int paymentMethodsList = 0x7f0a0202;

        public static final int payment_amount = 0x7f0a013a;

        public static final int payment_date = 0x7f0a013b;

        public static final int payment_method = 0x7f0a00c0;

        public static final int payment_methods_header = 0x7f0a0200;

        public static final int payment_methods_sub_header = 0x7f0a0201;

        public static final int payment_terms_message = 0x7f0a00c3;

        public static final int paymentamount_radiogroup = 0x7f0a006b;

        public static final int payotheramountRB = 0x7f0a006e;

        public static final int paypastdueRB = 0x7f0a006d;

        public static final int pb_acknowledge_layout = 0x7f0a01f5;

        public static final int percentage_text = 0x7f0a0077;

        public static final int personalize_list = 0x7f0a0179;

        public static final int phone_info = 0x7f0a01cd;

        public static final int phonenumber_entry = 0x7f0a014e;

        public static final int phonenumber_header = 0x7f0a014d;

        public static final int pin_edit = 0x7f0a00e2;

        public static final int pin_entry = 0x7f0a00e1;

        public static final int pin_login_content_view = 0x7f0a0132;

        public static final int pin_number_entry_header = 0x7f0a0134;

        public static final int plan_activation_only = 0x7f0a0183;

        public static final int plan_charge_warning = 0x7f0a017f;

        public static final int plan_description = 0x7f0a017b;

        public static final int plan_detail_change_immediate = 0x7f0a0181;

        public static final int plan_detail_change_on_renewal = 0x7f0a0180;

        public static final int plan_detail_selected = 0x7f0a0182;

        public static final int plan_discontinued = 0x7f0a0184;

        public static final int plan_eligible_group = 0x7f0a0185;

        public static final int plan_eligible_list = 0x7f0a0187;

        public static final int plan_eligible_unpaid = 0x7f0a0186;

        public static final int plan_features = 0x7f0a018b;

        public static final int plan_long_description = 0x7f0a017d;

        public static final int plan_pending_disclaimer = 0x7f0a018d;

        public static final int plan_pending_divider = 0x7f0a0189;

        public static final int plan_pending_group = 0x7f0a0188;

        public static final int plan_pending_list = 0x7f0a018a;

        public static final int plan_prepaid_effective = 0x7f0a017e;

        public static final int plan_price = 0x7f0a017c;

        public static final int plan_renew = 0x7f0a018c;

        public static final int planservices_discount_account_title = 0x7f0a019b;

        public static final int planservices_discount_line_title = 0x7f0a019d;

        public static final int planservices_discounts = 0x7f0a0161;

        public static final int planservices_discounts_account = 0x7f0a019c;

        public static final int planservices_discounts_line = 0x7f0a019e;

        public static final int planservices_plan_details = 0x7f0a015c;

        public static final int planservices_plan_name = 0x7f0a015b;

        public static final int planservices_plan_price = 0x7f0a015a;

        public static final int planservices_table = 0x7f0a015d;

        public static final int postflexpay_page = 0x7f0a0012;

        public static final int postflexpay_page_ref = 0x7f0a0193;

        public static final int postpaid_bus_govt_page = 0x7f0a0058;

        public static final int postpaid_change_plan_layout = 0x7f0a019a;

        public static final int postpaid_change_plan_layout_button = 0x7f0a0199;

        public static final int postpaid_change_services_layout = 0x7f0a015f;

        public static final int postpaid_change_services_layout_button = 0x7f0a015e;

        public static final int postpaid_manage_plan_layout = 0x7f0a01a0;

        public static final int postpaid_manage_plan_layout_button = 0x7f0a019f;

        public static final int postpaid_page = 0x7f0a0046;

        public static final int postpay_goto_registration_panel = 0x7f0a012f;

        public static final int postpay_password = 0x7f0a0126;

        public static final int postpay_password_help_panel = 0x7f0a0127;

        public static final int postpay_registartion_intro = 0x7f0a012e;

        public static final int postpay_registration_content_view = 0x7f0a012d;

        public static final int prepaid_additional_services = 0x7f0a01a3;

        public static final int prepaid_additional_services_table = 0x7f0a01a4;

        public static final int prepaid_change_plan_layout = 0x7f0a01a2;

        public static final int prepaid_change_plan_layout_button = 0x7f0a01a1;

        public static final int prepaid_change_services_layout = 0x7f0a01a6;

        public static final int prepaid_change_services_layout_button = 0x7f0a01a5;

        public static final int prepaid_data_usage = 0x7f0a0023;

        public static final int prepaid_details = 0x7f0a0025;

        public static final int prepaid_feature_addition_table = 0x7f0a01b2;

        public static final int prepaid_feature_removal_table = 0x7f0a01b4;

        public static final int prepaid_manage_plan_layout = 0x7f0a01b6;

        public static final int prepaid_manage_plan_layout_button = 0x7f0a01b5;

        public static final int prepaid_messages = 0x7f0a0022;

        public static final int prepaid_minutes = 0x7f0a0020;

        public static final int prepaid_name = 0x7f0a001f;

        public static final int prepaid_page = 0x7f0a0013;

        public static final int prepaid_page_ref = 0x7f0a0194;

        public static final int prepaid_pending_feature_addition = 0x7f0a01b1;

        public static final int prepaid_pending_feature_removal = 0x7f0a01b3;

        public static final int prepaid_pending_features_section = 0x7f0a01ae;

        public static final int prepaid_pending_rate_plan = 0x7f0a01af;

        public static final int prepaid_pending_rate_plan_table = 0x7f0a01b0;

        public static final int prepaid_plan_status_table = 0x7f0a01ad;

        public static final int prepaid_renewal = 0x7f0a002c;

        public static final int prepaid_renewal_button = 0x7f0a002b;

        public static final int prepaid_status_section = 0x7f0a01ac;

        public static final int prepay_goto_registration_panel = 0x7f0a0137;

        public static final int prepay_registartion_intro = 0x7f0a0133;

        public static final int progress = 0x7f0a011b;

        public static final int promotion_discount_element = 0x7f0a01c0;

        public static final int promotion_discount_section = 0x7f0a002a;

        public static final int promotion_discount_section_current = 0x7f0a01a7;

        public static final int promotion_discount_section_eligible = 0x7f0a01ab;

        public static final int promotion_discount_section_pending = 0x7f0a01a9;

        public static final int promotion_discount_spacer_current = 0x7f0a01a8;

        public static final int promotion_discount_spacer_pending = 0x7f0a01aa;

        public static final int promotion_discount_subtitle = 0x7f0a01bf;

        public static final int promotion_discount_title = 0x7f0a01be;

        public static final int promotion_divider = 0x7f0a01bd;

        public static final int rate_plan_change_pending = 0x7f0a00d6;

        public static final int recent_order_status = 0x7f0a0037;

        public static final int refill_needed = 0x7f0a00de;

        public static final int reg_cancel_button = 0x7f0a01e7;

        public static final int reg_confirm_email_address = 0x7f0a01d6;

        public static final int reg_confirm_email_address_title = 0x7f0a01d5;

        public static final int reg_confirm_password_edit_text = 0x7f0a01da;

        public static final int reg_confirm_password_title = 0x7f0a01d9;

        public static final int reg_create_password = 0x7f0a01d7;

        public static final int reg_dob_picker = 0x7f0a01e6;

        public static final int reg_email_address = 0x7f0a01d4;

        public static final int reg_first_name = 0x7f0a01d0;

        public static final int reg_last_name = 0x7f0a01d2;

        public static final int reg_opt_in_tmo_email = 0x7f0a01db;

        public static final int reg_password_edit_text = 0x7f0a01d8;

        public static final int reg_pin_entry_edit_text = 0x7f0a0135;

        public static final int reg_submit_button = 0x7f0a01e8;

        public static final int registration_content_view = 0x7f0a01ce;

        public static final int registration_description_text = 0x7f0a0131;

        public static final int registration_layout = 0x7f0a0196;

        public static final int registration_layout_button = 0x7f0a0195;

        public static final int registration_title_id = 0x7f0a0130;

        public static final int removed_promo_details = 0x7f0a01eb;

        public static final int removed_promo_subtitle = 0x7f0a01ea;

        public static final int removed_promo_title = 0x7f0a01e9;

        public static final int removed_promotion_discount_section = 0x7f0a00dd;

        public static final int required_account_balance = 0x7f0a00e0;

        public static final int roaming = 0x7f0a001b;

        public static final int roaming_msg = 0x7f0a001c;

        public static final int routing_info = 0x7f0a0143;

        public static final int save_payment_method_cbox = 0x7f0a0158;

        public static final int save_payment_method_desc_tv = 0x7f0a0159;

        public static final int scheduled_plan_changes = 0x7f0a0027;

        public static final int scheduled_plan_changes_button = 0x7f0a0026;

        public static final int screen_timeout = 0x7f0a01cb;

        public static final int screen_timeout_divider = 0x7f0a01cc;

        public static final int scrollView = 0x7f0a01b8;

        public static final int scroll_detail_content = 0x7f0a0004;

        public static final int scroll_view = 0x7f0a0066;

        public static final int sdcard_barview = 0x7f0a01ed;

        public static final int selected_msisdn = 0x7f0a00c6;

        public static final int selected_msisdn_group = 0x7f0a00c5;

        public static final int send_nofication = 0x7f0a0172;

        public static final int send_textmessage = 0x7f0a0175;

        public static final int short_description = 0x7f0a0005;

        public static final int short_description_text = 0x7f0a01bc;

        public static final int signup_easypay = 0x7f0a0152;

        public static final int signup_easypay_cbox = 0x7f0a0153;

        public static final int signup_header = 0x7f0a0067;

        public static final int slider_view = 0x7f0a01f8;

        public static final int ssn_edit = 0x7f0a0147;

        public static final int ssn_tv = 0x7f0a0146;

        public static final int standard_content = 0x7f0a003c;

        public static final int state_title = 0x7f0a00a3;

        public static final int sub_content = 0x7f0a0059;

        public static final int sub_title = 0x7f0a0098;

        public static final int submit_btn = 0x7f0a0086;

        public static final int submit_button = 0x7f0a0125;

        public static final int summary_content = 0x7f0a010d;

        public static final int support_alert = 0x7f0a005e;

        public static final int support_alert_divider = 0x7f0a005d;

        public static final int system_barview = 0x7f0a01ec;

        public static final int tab_bar = 0x7f0a01f6;

        public static final int taxes_and_fees = 0x7f0a0203;

        public static final int terms_and_conditions = 0x7f0a00c2;

        public static final int terms_conditions = 0x7f0a00d9;

        public static final int text = 0x7f0a020f;

        public static final int text1 = 0x7f0a0044;

        public static final int text2 = 0x7f0a0165;

        public static final int text3 = 0x7f0a0167;

        public static final int text4 = 0x7f0a016a;

        public static final int textviewCommand = 0x7f0a0087;

        public static final int textviewResults = 0x7f0a0088;

        public static final int throttle_indication = 0x7f0a0024;

        public static final int throttled = 0x7f0a0019;

        public static final int throttled_msg = 0x7f0a001a;

        public static final int title = 0x7f0a0089;

        public static final int title_header = 0x7f0a007b;

        public static final int title_subheader = 0x7f0a0162;

        public static final int toggle_btn = 0x7f0a0034;

        public static final int top_bg = 0x7f0a000c;

        public static final int top_loading_view = 0x7f0a0000;

        public static final int top_margin = 0x7f0a000f;

        public static final int topic_header = 0x7f0a011e;

        public static final int total_charge = 0x7f0a0204;

        public static final int tracking_layout = 0x7f0a0104;

        public static final int transaction_date = 0x7f0a0150;

        public static final int transaction_type = 0x7f0a0151;

        public static final int upgradeAddTitle = 0x7f0a01f9;

        public static final int upgradeAdv = 0x7f0a0014;

        public static final int upgrade_data_plan = 0x7f0a001d;

        public static final int upgrade_data_plan_btn = 0x7f0a001e;

        public static final int usage_bar = 0x7f0a0076;

        public static final int usage_text = 0x7f0a0078;

        public static final int usage_title = 0x7f0a002d;

        public static final int usage_title1 = 0x7f0a0163;

        public static final int usage_title2 = 0x7f0a0164;

        public static final int usage_title3 = 0x7f0a0166;

        public static final int usage_title4 = 0x7f0a0169;

        public static final int user_restricted = 0x7f0a00d7;

        public static final int verify_password = 0x7f0a0124;

        public static final int webview = 0x7f0a0207;

        public static final int welcome1 = 0x7f0a0208;

        public static final int welcome2 = 0x7f0a0209;

        public static final int welcome3 = 0x7f0a020a;

        public static final int welcome4 = 0x7f0a020b;

        public static final int welcome5 = 0x7f0a020c;

        public static final int welcome6 = 0x7f0a020d;

        public static final int whats_new_message = 0x7f0a0210;

        public static final int wifi = 0x7f0a01c1;

        public static final int wifi_divider = 0x7f0a01c2;

        public static final int zip_code = 0x7f0a0205;

        public static final int zip_content_view = 0x7f0a0128;

        public static final int zip_entry_header = 0x7f0a012b;

        public static final int zip_entry_text = 0x7f0a012c;

        public static final int zip_login_entry_1 = 0x7f0a0129;

        public static final int zip_login_entry_2 = 0x7f0a012a;

        public static final int zip_title = 0x7f0a00a6;

        public static final int zipcode = 0x7f0a00c1;
    }

    public static final class layout {

        public static final int account_events_activity = 0x7f030000;

        public static final int account_events_item = 0x7f030001;

        public static final int accountactivity_main = 0x7f030002;

        public static final int accountactivity_postflexpay = 0x7f030003;

        public static final int accountactivity_prepaid = 0x7f030004;

        public static final int accountactivity_usagebar = 0x7f030005;

        public static final int alert_settings = 0x7f030006;

        public static final int alert_settings_list_item = 0x7f030007;

        public static final int alerts_events_activity = 0x7f030008;

        public static final int alerts_events_item = 0x7f030009;

        public static final int battery_issue_alert = 0x7f03000a;

        public static final int billing_history = 0x7f03000b;

        public static final int billing_history_child_row = 0x7f03000c;

        public static final int billing_history_group_row = 0x7f03000d;

        public static final int billing_list_item = 0x7f03000e;

        public static final int billing_main = 0x7f03000f;

        public static final int callassist_activity = 0x7f030010;

        public static final int callassist_buttons = 0x7f030011;

        public static final int callassist_icon_list_item = 0x7f030012;

        public static final int callassist_list_item = 0x7f030013;

        public static final int callintercept_activity = 0x7f030014;

        public static final int choosepaymentmethod_activity = 0x7f030015;

        public static final int comprehensive_bar_view = 0x7f030016;

        public static final int coupon_completed = 0x7f030017;

        public static final int coupon_entry = 0x7f030018;

        public static final int debugactivity = 0x7f030019;

        public static final int detail_page = 0x7f03001a;

        public static final int device_restart = 0x7f03001b;

        public static final int device_storage = 0x7f03001c;

        public static final int dialog_survey = 0x7f03001d;

        public static final int e911_edit_address = 0x7f03001e;

        public static final int e911_review_address = 0x7f03001f;

        public static final int easypay_confirmation_activity = 0x7f030020;

        public static final int easypay_methods_activity = 0x7f030021;

        public static final int easypay_paymentdetails = 0x7f030022;

        public static final int easypay_setup = 0x7f030023;

        public static final int easypay_terms_condition_activity = 0x7f030024;

        public static final int easypay_turnoff = 0x7f030025;

        public static final int feature_confirmation_postpaid_activity = 0x7f030026;

        public static final int feature_confirmation_prepaid_activity = 0x7f030027;

        public static final int feature_conflict_postpaid_row = 0x7f030028;

        public static final int feature_detail_postpaid_activity = 0x7f030029;

        public static final int feature_detail_prepaid_activity = 0x7f03002a;

        public static final int feature_discount_row = 0x7f03002b;

        public static final int feature_list_postpaid_activity = 0x7f03002c;

        public static final int feature_list_postpaid_footer_current = 0x7f03002d;

        public static final int feature_list_postpaid_footer_link = 0x7f03002e;

        public static final int feature_list_postpaid_header = 0x7f03002f;

        public static final int feature_list_prepaid_activity = 0x7f030030;

        public static final int feature_plan_conflict_postpaid_row = 0x7f030031;

        public static final int feature_plan_conflict_row = 0x7f030032;

        public static final int feature_plan_list_postpaid_row = 0x7f030033;

        public static final int feature_plan_list_row = 0x7f030034;

        public static final int feature_remove_confirmation_prepaid_activity = 0x7f030035;

        public static final int feature_remove_detail_prepaid_activity = 0x7f030036;

        public static final int financial_networks = 0x7f030037;

        public static final int gift_card = 0x7f030038;

        public static final int handset_order_detail = 0x7f030039;

        public static final int handset_order_detail_item = 0x7f03003a;

        public static final int handset_order_row = 0x7f03003b;

        public static final int handset_order_status_activity = 0x7f03003c;

        public static final int handset_order_summary_layout = 0x7f03003d;

        public static final int help_activity = 0x7f03003e;

        public static final int help_navlink = 0x7f03003f;

        public static final int help_web_view = 0x7f030040;

        public static final int list_item_with_arrow = 0x7f030041;

        public static final int listview_loading_footer = 0x7f030042;

        public static final int loading_dialog = 0x7f030043;

        public static final int loading_view = 0x7f030044;

        public static final int login_password_reset_view = 0x7f030045;

        public static final int login_view = 0x7f030046;

        public static final int manpay_accountentry_activity = 0x7f030047;

        public static final int manpay_cardvalidation_activity = 0x7f030048;

        public static final int manpay_cc_security_activity = 0x7f030049;

        public static final int manpay_confirmation_activity = 0x7f03004a;

        public static final int manpay_hybridcard_activity = 0x7f03004b;

        public static final int manpay_reviewterms_activity = 0x7f03004c;

        public static final int multiline_planservices_child_row = 0x7f03004d;

        public static final int multiline_usage = 0x7f03004e;

        public static final int multiline_usage_child_row = 0x7f03004f;

        public static final int multiline_usage_group_row = 0x7f030050;

        public static final int new_version_update = 0x7f030051;

        public static final int paperless_billing_done_activity = 0x7f030052;

        public static final int paperless_billing_signup_activity = 0x7f030053;

        public static final int payment_history = 0x7f030054;

        public static final int personalize_list_item = 0x7f030055;

        public static final int personalize_main = 0x7f030056;

        public static final int plan_confirmation_prepaid_activity = 0x7f030057;

        public static final int plan_detail_prepaid_activity = 0x7f030058;

        public static final int plan_list_prepaid_activity = 0x7f030059;

        public static final int plan_remove_confirmation_prepaid_activity = 0x7f03005a;

        public static final int plan_remove_detail_prepaid_activity = 0x7f03005b;

        public static final int plan_renew_confirmation_prepaid_activity = 0x7f03005c;

        public static final int plan_renew_detail_prepaid_activity = 0x7f03005d;

        public static final int plan_renew_detail_prepaid_row = 0x7f03005e;

        public static final int plan_services = 0x7f03005f;

        public static final int planservices_postflexpay = 0x7f030060;

        public static final int planservices_prepaid = 0x7f030061;

        public static final int popup_dialog = 0x7f030062;

        public static final int promotion_discount_item = 0x7f030063;

        public static final int promotion_discount_section = 0x7f030064;

        public static final int quicktools = 0x7f030065;

        public static final int registration_view = 0x7f030066;

        public static final int removed_promotion_discount = 0x7f030067;

        public static final int ringtone_list_item = 0x7f030068;

        public static final int storage_battery = 0x7f030069;

        public static final int storage_battery_barview = 0x7f03006a;

        public static final int storage_detail_page = 0x7f03006b;

        public static final int storedpay_confirmation_activity = 0x7f03006c;

        public static final int storedpay_reviewterms_activity = 0x7f03006d;

        public static final int tab_bar = 0x7f03006e;

        public static final int text_slider = 0x7f03006f;

        public static final int upgrade = 0x7f030070;

        public static final int vesta_confirmation_activity = 0x7f030071;

        public static final int vesta_methods_activity = 0x7f030072;

        public static final int vesta_terms_conditions_activity = 0x7f030073;

        public static final int warndataroaming = 0x7f030074;

        public static final int web_progressbar = 0x7f030075;

        public static final int web_survey = 0x7f030076;

        public static final int webview_popup = 0x7f030077;

        public static final int welcome_dialog = 0x7f030078;

        public static final int welcome_dialog_line = 0x7f030079;

        public static final int welcome_notification = 0x7f03007a;

        public static final int whats_new = 0x7f03007b;
    }

    public static final class raw {

        public static final int first_amr = 0x7f040000;

        public static final int fourth_amr = 0x7f040001;

        public static final int help_layout_combo2 = 0x7f040002;

        public static final int help_layout_garmin = 0x7f040003;

        public static final int second_amr = 0x7f040004;

        public static final int third_amr = 0x7f040005;
    }

    public static final class string {

        public static final int _continue = 0x7f08009e;

        public static final int accept = 0x7f0800a0;

        public static final int account = 0x7f080242;

        public static final int account_as_of = 0x7f0800bd;

        public static final int account_events = 0x7f08028b;

        public static final int account_events_descr = 0x7f08028c;

        public static final int account_events_title = 0x7f08028d;

        public static final int alert_loading = 0x7f080017;

        public static final int alert_settings = 0x7f080287;

        public static final int alert_settings_descr = 0x7f080288;

        public static final int alert_settings_more_info = 0x7f080038;

        public static final int alerts_and_events_subtitle = 0x7f080286;

        public static final int alerts_and_events_title = 0x7f080285;

        public static final int amount = 0x7f080241;

        public static final int amount_due_on = 0x7f080269;

        public static final int app_launcher_caption = 0x7f080000;

        public static final int app_launcher_help_caption = 0x7f080001;

        public static final int app_name = 0x7f080002;

        public static final int ats_alert_settings_button = 0x7f0802ce;

        public static final int ats_battery_problem_notification_content = 0x7f0802ac;

        public static final int ats_battery_problem_notification_title = 0x7f0802ab;

        public static final int ats_clear_button = 0x7f0802b5;

        public static final int ats_clear_device_logs_title = 0x7f0802b1;

        public static final int ats_confirmation_content = 0x7f0802b6;

        public static final int ats_device_issue_query_text = 0x7f0802a4;

        public static final int ats_device_make_selection_content = 0x7f0802c8;

        public static final int ats_device_make_selection_title = 0x7f0802c7;

        public static final int ats_device_restart_subtitle = 0x7f0802a8;

        public static final int ats_device_restart_text = 0x7f0802a9;

        public static final int ats_device_restart_title = 0x7f0802a7;

        public static final int ats_device_storage_clear_logs = 0x7f0802c4;

        public static final int ats_device_storage_dialog_content = 0x7f0802c6;

        public static final int ats_device_storage_dialog_title = 0x7f0802c5;

        public static final int ats_device_storage_subtext = 0x7f0802c3;

        public static final int ats_device_storage_subtitle = 0x7f0802c2;

        public static final int ats_device_storage_title = 0x7f0802c1;

        public static final int ats_incoming_and_missed_calls = 0x7f0802b2;

        public static final int ats_last_time_restart = 0x7f0802ad;

        public static final int ats_outgoing_calls = 0x7f0802b3;

        public static final int ats_possible_battery_issue_content = 0x7f0802bc;

        public static final int ats_possible_battery_issue_page_content = 0x7f0802c0;

        public static final int ats_possible_battery_issue_page_header = 0x7f0802bf;

        public static final int ats_possible_battery_issue_page_subtext = 0x7f0802be;

        public static final int ats_possible_battery_issue_page_title = 0x7f0802bd;

        public static final int ats_possible_battery_issue_title = 0x7f0802bb;

        public static final int ats_reboot_recommendation = 0x7f0802aa;

        public static final int ats_restart_advice = 0x7f0802ae;

        public static final int ats_restart_advice_paragraph_1 = 0x7f0802af;

        public static final int ats_restart_advice_paragraph_2 = 0x7f0802b0;

        public static final int ats_sms_and_mms_messages = 0x7f0802b4;

        public static final int ats_storage_storage_content = 0x7f0802ba;

        public static final int ats_storage_storage_title = 0x7f0802b9;

        public static final int ats_support_alert_content = 0x7f0802ca;

        public static final int ats_support_alert_panel_content = 0x7f0802cb;

        public static final int ats_support_alert_title = 0x7f0802c9;

        public static final int ats_support_alert_toast_off = 0x7f0802cd;

        public static final int ats_support_alert_toast_on = 0x7f0802cc;

        public static final int ats_support_thank_you_msg = 0x7f0802a6;

        public static final int ats_support_thank_you_title = 0x7f0802a5;

        public static final int ats_uninstall_unused_apps_content = 0x7f0802b8;

        public static final int ats_uninstall_unused_apps_title = 0x7f0802b7;

        public static final int back = 0x7f0800a2;

        public static final int bank_account = 0x7f08026b;

        public static final int bank_account_number = 0x7f08024e;

        public static final int bank_account_number_hint = 0x7f08024f;

        public static final int bank_account_routing_number = 0x7f08024c;

        public static final int bank_account_routing_number_hint = 0x7f08024d;

        public static final int bank_account_validation_warning = 0x7f08026d;

        public static final int batterydetail_page_ac = 0x7f080132;

        public static final int batterydetail_page_battery_health = 0x7f080129;

        public static final int batterydetail_page_battery_level = 0x7f080127;

        public static final int batterydetail_page_battery_scale = 0x7f080128;

        public static final int batterydetail_page_battery_tech = 0x7f08012c;

        public static final int batterydetail_page_battery_temp = 0x7f08012b;

        public static final int batterydetail_page_battery_voltage = 0x7f08012a;

        public static final int batterydetail_page_charging = 0x7f08012e;

        public static final int batterydetail_page_dead = 0x7f080136;

        public static final int batterydetail_page_discharging = 0x7f08012f;

        public static final int batterydetail_page_failure = 0x7f080138;

        public static final int batterydetail_page_fullycharged = 0x7f080131;

        public static final int batterydetail_page_good = 0x7f080134;

        public static final int batterydetail_page_header = 0x7f080125;

        public static final int batterydetail_page_millivolt = 0x7f080139;

        public static final int batterydetail_page_not_charging = 0x7f080130;

        public static final int batterydetail_page_overheat = 0x7f080135;

        public static final int batterydetail_page_overvolt = 0x7f080137;

        public static final int batterydetail_page_status = 0x7f080126;

        public static final int batterydetail_page_unknown = 0x7f08012d;

        public static final int batterydetail_page_usb = 0x7f080133;

        public static final int bill_adjustment_details = 0x7f08011c;

        public static final int bill_by = 0x7f080102;

        public static final int bill_continue_service = 0x7f0800ff;

        public static final int bill_coupon = 0x7f0800fd;

        public static final int bill_coupon_descr = 0x7f0800fe;

        public static final int bill_current_balance = 0x7f080103;

        public static final int bill_detail_charges = 0x7f080115;

        public static final int bill_detail_credits = 0x7f080118;

        public static final int bill_detail_current_bill = 0x7f080114;

        public static final int bill_detail_no_bills = 0x7f08011b;

        public static final int bill_detail_other_charges = 0x7f080117;

        public static final int bill_detail_taxes = 0x7f080119;

        public static final int bill_detail_total = 0x7f08011a;

        public static final int bill_detail_use_charges = 0x7f080116;

        public static final int bill_due_on = 0x7f0800fc;

        public static final int bill_easypay = 0x7f08010f;

        public static final int bill_easypay_note = 0x7f080110;

        public static final int bill_easypay_paynow_warning = 0x7f080113;

        public static final int bill_govt_msg = 0x7f080145;

        public static final int bill_last_payment_rcvd = 0x7f080104;

        public static final int bill_paperless_billing = 0x7f08010b;

        public static final int bill_paperless_note = 0x7f08010c;

        public static final int bill_past_due = 0x7f08010a;

        public static final int bill_pay_now_message = 0x7f0800fb;

        public static final int bill_paymenthistory_note = 0x7f08010d;

        public static final int bill_paynow_note = 0x7f08010e;

        public static final int bill_please_pay = 0x7f080101;

        public static final int bill_refill = 0x7f080111;

        public static final int bill_refill_note = 0x7f080112;

        public static final int bill_reminder_alert_caption = 0x7f080081;

        public static final int bill_reminder_caption = 0x7f08007e;

        public static final int bill_reminder_info_text = 0x7f080080;

        public static final int bill_reminder_shade_text = 0x7f08007f;

        public static final int bill_through = 0x7f080100;

        public static final int bill_view_history = 0x7f0800fa;

        public static final int browse_topics_description = 0x7f080155;

        public static final int browse_topics_summary = 0x7f080154;

        public static final int callassis_myaccount = 0x7f08027d;

        public static final int callassis_myaccount_descr = 0x7f080281;

        public static final int callassist = 0x7f08027c;

        public static final int callassist_customercare = 0x7f080280;

        public static final int callassist_customercare_descr = 0x7f080284;

        public static final int callassist_mydevice = 0x7f08027f;

        public static final int callassist_mydevice_descr = 0x7f080283;

        public static final int callassist_paynow = 0x7f08027e;

        public static final int callassist_paynow_descr = 0x7f080282;

        public static final int cancel = 0x7f08009d;

        public static final int card_number = 0x7f080248;

        public static final int card_number_hint = 0x7f080249;

        public static final int cardholder_name = 0x7f080246;

        public static final int cardholder_name_hint = 0x7f080247;

        public static final int cardholder_phone_number = 0x7f08026f;

        public static final int celcius_symbol = 0x7f08013b;

        public static final int chat_description = 0x7f08015b;

        public static final int chat_summary = 0x7f08015a;

        public static final int choose_payment_amount_due = 0x7f0801c8;

        public static final int choose_payment_amount_open = 0x7f0801ca;

        public static final int choose_payment_amount_pay_other_amount = 0x7f0801c7;

        public static final int choose_payment_amount_pay_past_due_amount = 0x7f0801c9;

        public static final int choose_payment_method_transfer_from_flex_account = 0x7f0801c5;

        public static final int choose_type_of_payment_method = 0x7f080268;

        public static final int close = 0x7f08009c;

        public static final int confirmation = 0x7f080273;

        public static final int coupon_account_balance = 0x7f0801f2;

        public static final int coupon_complete_error = 0x7f0801f5;

        public static final int coupon_complete_title = 0x7f0801ea;

        public static final int coupon_confirmation_thankyou_message = 0x7f0801f4;

        public static final int coupon_entry_error = 0x7f0801ed;

        public static final int coupon_entry_instr = 0x7f0801eb;

        public static final int coupon_entry_label = 0x7f0801ec;

        public static final int coupon_expiration_date = 0x7f0801f0;

        public static final int coupon_new_balance = 0x7f0801f3;

        public static final int coupon_payment = 0x7f0801f1;

        public static final int coupon_payment_method = 0x7f0801ef;

        public static final int coupon_refill_date = 0x7f0801ee;

        public static final int coupon_title = 0x7f0801e9;

        public static final int credit_card = 0x7f08023e;

        public static final int credit_card_cvv = 0x7f080252;

        public static final int credit_card_cvv_hint = 0x7f080253;

        public static final int credit_card_expiration_date = 0x7f080254;

        public static final int credit_card_expiration_mm_hint = 0x7f080255;

        public static final int credit_card_expiration_yy_hint = 0x7f080256;

        public static final int credit_card_validation_warning = 0x7f08026c;

        public static final int credit_card_zipcode = 0x7f080257;

        public static final int credit_card_zipcode_hint = 0x7f080258;

        public static final int currency_symbol = 0x7f0800a9;

        public static final int data_roaming_alert = 0x7f0800cf;

        public static final int data_roaming_warning = 0x7f0800ce;

        public static final int data_usage_alert_caption = 0x7f080059;

        public static final int data_usage_description = 0x7f08005b;

        public static final int data_usage_more_info_caption = 0x7f080060;

        public static final int data_usage_notification_cancelled = 0x7f080070;

        public static final int data_usage_notification_postpaid_exceeded = 0x7f08006d;

        public static final int data_usage_notification_postpaid_near_throttle_limit = 0x7f08006e;

        public static final int data_usage_notification_postpaid_percent = 0x7f08006c;

        public static final int data_usage_notification_postpaid_throttled = 0x7f08006f;

        public static final int data_usage_notification_prepaid_exceeded = 0x7f08006a;

        public static final int data_usage_notification_prepaid_expiring = 0x7f08006b;

        public static final int data_usage_notification_prepaid_percent = 0x7f080069;

        public static final int data_usage_other_more_info_text = 0x7f08005f;

        public static final int data_usage_postpaid_more_info_text = 0x7f08005d;

        public static final int data_usage_postpaid_nodataplan_more_info_text = 0x7f08005e;

        public static final int data_usage_prepaid_more_info_text = 0x7f08005c;

        public static final int data_usage_reminder_exceeded_caption = 0x7f080064;

        public static final int data_usage_reminder_expiring_caption = 0x7f080065;

        public static final int data_usage_reminder_near_throttle_limit_caption = 0x7f080066;

        public static final int data_usage_reminder_percent_caption = 0x7f080063;

        public static final int data_usage_reminder_throttled_caption = 0x7f080067;

        public static final int data_usage_shade_text = 0x7f080068;

        public static final int data_usage_text = 0x7f08005a;

        public static final int data_usage_turn_off = 0x7f080062;

        public static final int data_usage_turn_on = 0x7f080061;

        public static final int debit_card = 0x7f08026a;

        public static final int default_wallpaper_label = 0x7f080153;

        public static final int diag_mem_readonly = 0x7f080121;

        public static final int diag_mem_sdcard = 0x7f080124;

        public static final int diag_mem_sdcardnotavailable = 0x7f080123;

        public static final int diag_mem_sdcardremoved = 0x7f080122;

        public static final int diag_mem_system = 0x7f080120;

        public static final int disable_continue = 0x7f08027b;

        public static final int done = 0x7f0800b3;

        public static final int dont_show_again = 0x7f0800b7;

        public static final int e911_address_block_address_1_title = 0x7f08033b;

        public static final int e911_address_block_address_2_title = 0x7f08033c;

        public static final int e911_address_block_city_title = 0x7f08033d;

        public static final int e911_address_block_state_title = 0x7f08033e;

        public static final int e911_address_block_zip_title = 0x7f08033f;

        public static final int e911_address_updated = 0x7f080347;

        public static final int e911_address_validation_issue = 0x7f080344;

        public static final int e911_address_validation_title = 0x7f080343;

        public static final int e911_back = 0x7f080337;

        public static final int e911_billing_summary_summary = 0x7f080342;

        public static final int e911_billing_summary_title = 0x7f080341;

        public static final int e911_error_connection_error = 0x7f080346;

        public static final int e911_error_not_validated_description = 0x7f080345;

        public static final int e911_message_title = 0x7f080331;

        public static final int e911_new_address_description = 0x7f080339;

        public static final int e911_proposed_address_description = 0x7f08033a;

        public static final int e911_review_address_description = 0x7f080340;

        public static final int e911_title = 0x7f080336;

        public static final int e911_title_subtext = 0x7f080338;

        public static final int easypay_account_ending_in = 0x7f080222;

        public static final int easypay_atm_debit_credit_card = 0x7f080227;

        public static final int easypay_bankaccount_terms_and_conditions = 0x7f080234;

        public static final int easypay_bankingacct_check = 0x7f080228;

        public static final int easypay_creditcard_terms_and_conditions = 0x7f080232;

        public static final int easypay_debitcard_terms_and_conditions = 0x7f080233;

        public static final int easypay_error_currentdue = 0x7f08022c;

        public static final int easypay_error_pastdue = 0x7f08022b;

        public static final int easypay_financial_accepted = 0x7f080238;

        public static final int easypay_financial_atm_accepted = 0x7f080239;

        public static final int easypay_new_payment_method_caption = 0x7f080224;

        public static final int easypay_new_payment_method_description = 0x7f080225;

        public static final int easypay_payment_type = 0x7f080221;

        public static final int easypay_routing_text = 0x7f08023a;

        public static final int easypay_setup__instr = 0x7f080223;

        public static final int easypay_setup_complete = 0x7f080230;

        public static final int easypay_setup_error = 0x7f080231;

        public static final int easypay_setup_on_your_account = 0x7f08021e;

        public static final int easypay_setup_payment_method_message = 0x7f080226;

        public static final int easypay_setup_title = 0x7f08021c;

        public static final int easypay_signup = 0x7f080235;

        public static final int easypay_signup_long_desc = 0x7f080237;

        public static final int easypay_signup_short_desc = 0x7f080236;

        public static final int easypay_status = 0x7f08021f;

        public static final int easypay_status_active = 0x7f080220;

        public static final int easypay_title = 0x7f08021b;

        public static final int easypay_turn_off_easypay_caption = 0x7f080229;

        public static final int easypay_turn_off_easypay_description = 0x7f08022a;

        public static final int easypay_turnoff_confirmation = 0x7f08022e;

        public static final int easypay_turnoff_error = 0x7f08022f;

        public static final int easypay_turnoff_warning = 0x7f08022d;

        public static final int easypay_warning_title = 0x7f08021d;

        public static final int effective_date = 0x7f0800bb;

        public static final int empty = 0x7f080099;

        public static final int ending_in = 0x7f08025b;

        public static final int enter_dollar_amount_in_currenty_format = 0x7f0801e2;

        public static final int enter_ten_digit_phone_number_hint = 0x7f080271;

        public static final int error = 0x7f0800a3;

        public static final int error_short = 0x7f080147;

        public static final int event_details = 0x7f08028e;

        public static final int event_unable_to_load = 0x7f080292;

        public static final int expiration_date = 0x7f0800bc;

        public static final int fahrenheit_symbol = 0x7f08013a;

        public static final int feature_common_add_title = 0x7f0802df;

        public static final int feature_common_current_title = 0x7f0802e2;

        public static final int feature_common_eligible_instructions = 0x7f0802e1;

        public static final int feature_common_eligible_title = 0x7f0802e0;

        public static final int feature_common_selected_feature_title = 0x7f0802e3;

        public static final int feature_postpaid_additional_services = 0x7f0802ee;

        public static final int feature_postpaid_conf_add_detail = 0x7f0802ed;

        public static final int feature_postpaid_conf_add_title = 0x7f0802ec;

        public static final int feature_postpaid_conf_system_error = 0x7f0802eb;

        public static final int feature_postpaid_conflicts = 0x7f0802e5;

        public static final int feature_postpaid_current_data_plan = 0x7f0802e7;

        public static final int feature_postpaid_discounts = 0x7f0802e9;

        public static final int feature_postpaid_none_available = 0x7f0802e4;

        public static final int feature_postpaid_pending_rate_plan = 0x7f0802e6;

        public static final int feature_postpaid_selected_data_plan = 0x7f0802e8;

        public static final int feature_postpaid_user_restricted = 0x7f0802ea;

        public static final int feature_prepaid_account_charged = 0x7f080308;

        public static final int feature_prepaid_conf_immediate_add_paid = 0x7f080303;

        public static final int feature_prepaid_conf_immediate_add_unpaid = 0x7f080304;

        public static final int feature_prepaid_conf_remove_current_paid_title = 0x7f080305;

        public static final int feature_prepaid_conf_remove_current_unpaid_title = 0x7f080306;

        public static final int feature_prepaid_conf_remove_pending_title = 0x7f080307;

        public static final int feature_prepaid_conf_system_error = 0x7f080309;

        public static final int feature_prepaid_conflicts = 0x7f0802f8;

        public static final int feature_prepaid_current_balance = 0x7f0802fa;

        public static final int feature_prepaid_current_instructions = 0x7f0802f0;

        public static final int feature_prepaid_detail_remove_current_paid_info = 0x7f080300;

        public static final int feature_prepaid_detail_remove_current_unpaid_info = 0x7f080301;

        public static final int feature_prepaid_detail_remove_pending_info = 0x7f080302;

        public static final int feature_prepaid_eligible_unpaid_instructions = 0x7f0802ef;

        public static final int feature_prepaid_enter_pin = 0x7f0802fd;

        public static final int feature_prepaid_enter_pin_error = 0x7f0802fe;

        public static final int feature_prepaid_enter_pin_instructions = 0x7f0802fc;

        public static final int feature_prepaid_none_available = 0x7f0802f5;

        public static final int feature_prepaid_pending_add_instructions = 0x7f0802f2;

        public static final int feature_prepaid_pending_add_title = 0x7f0802f1;

        public static final int feature_prepaid_pending_remove_instructions = 0x7f0802f4;

        public static final int feature_prepaid_pending_remove_title = 0x7f0802f3;

        public static final int feature_prepaid_pin_invalid = 0x7f0802ff;

        public static final int feature_prepaid_prorated_title = 0x7f0802f7;

        public static final int feature_prepaid_refill_needed = 0x7f0802f9;

        public static final int feature_prepaid_remove_feature_title = 0x7f0802f6;

        public static final int feature_prepaid_required_balance = 0x7f0802fb;

        public static final int flex_acct_balance = 0x7f0801c6;

        public static final int forums_description = 0x7f080157;

        public static final int forums_summary = 0x7f080156;

        public static final int get_started_description = 0x7f080166;

        public static final int get_started_summary = 0x7f080165;

        public static final int giftorder_ad_description = 0x7f0800e2;

        public static final int giftorder_popup_message1 = 0x7f0800e3;

        public static final int giftorder_popup_message2 = 0x7f0800e4;

        public static final int giftorder_title = 0x7f0800e1;

        public static final int how_much_do_you_want_pay = 0x7f080267;

        public static final int how_to_videos_description = 0x7f080164;

        public static final int how_to_videos_summary = 0x7f080163;

        public static final int howtovideos_description = 0x7f080168;

        public static final int howtovideos_summary = 0x7f080167;

        public static final int hsos_alert_description = 0x7f080079;

        public static final int hsos_alert_more_info_caption = 0x7f08007a;

        public static final int hsos_alert_more_info_text = 0x7f08007b;

        public static final int hsos_alert_text = 0x7f080078;

        public static final int hsos_alert_turn_off = 0x7f08007d;

        public static final int hsos_alert_turn_on = 0x7f08007c;

        public static final int hsos_carrier = 0x7f08029c;

        public static final int hsos_carrier_ctnum = 0x7f08029f;

        public static final int hsos_ed = 0x7f08029d;

        public static final int hsos_ed_date = 0x7f08029b;

        public static final int hsos_gift = 0x7f080297;

        public static final int hsos_multiple_items = 0x7f080296;

        public static final int hsos_order_details_hdr = 0x7f080299;

        public static final int hsos_order_history_hdr = 0x7f08029a;

        public static final int hsos_order_number = 0x7f080295;

        public static final int hsos_shipping_hdr = 0x7f080298;

        public static final int hsos_tracking = 0x7f08029e;

        public static final int insufficient_flex_balance_error_message = 0x7f0801df;

        public static final int intl_roaming_error = 0x7f080146;

        public static final int learn_about_cliq = 0x7f08015d;

        public static final int learn_about_zepplin = 0x7f08015e;

        public static final int load_more_events = 0x7f080290;

        public static final int loading = 0x7f0800a4;

        public static final int loading_account = 0x7f0800a5;

        public static final int loading_more_events = 0x7f08028f;

        public static final int loading_timeout = 0x7f0800a6;

        public static final int loading_timeout_tablets = 0x7f0800a7;

        public static final int login = 0x7f08009f;

        public static final int login_error = 0x7f080180;

        public static final int login_error_invalid_password = 0x7f080186;

        public static final int login_error_invalid_pin = 0x7f080185;

        public static final int login_error_invalid_ssn = 0x7f080184;

        public static final int login_error_login_lockout = 0x7f080187;

        public static final int login_error_to_many_times = 0x7f080181;

        public static final int login_error_unknown = 0x7f080183;

        public static final int login_password_help_description = 0x7f080170;

        public static final int login_password_help_title = 0x7f08016f;

        public static final int login_password_intro = 0x7f08016e;

        public static final int login_password_password = 0x7f080173;

        public static final int login_pin_help_description = 0x7f080172;

        public static final int login_pin_help_title = 0x7f080171;

        public static final int login_title = 0x7f08016d;

        public static final int logmein_description = 0x7f08016c;

        public static final int logmein_live_wallpaper_msg = 0x7f08027a;

        public static final int logmein_live_wallpaper_title = 0x7f080279;

        public static final int logmein_roaming_msg = 0x7f080276;

        public static final int logmein_roaming_title = 0x7f080275;

        public static final int logmein_terms_conditions = 0x7f080278;

        public static final int logmein_terms_conditions_title = 0x7f080277;

        public static final int logmein_title = 0x7f08016b;

        public static final int low_battery_alert_text = 0x7f080058;

        public static final int low_battery_caption = 0x7f080018;

        public static final int low_battery_caption_button_goto = 0x7f080019;

        public static final int low_battery_shade_text = 0x7f080057;

        public static final int make_payment_title = 0x7f08023b;

        public static final int manual_payment_atm_debit_credit_card = 0x7f08023c;

        public static final int manual_payment_bankingacct_check = 0x7f08023d;

        public static final int menu_about = 0x7f08009a;

        public static final int menu_about_text = 0x7f080003;

        public static final int message_usage_description = 0x7f080047;

        public static final int message_usage_flexpay_more_info_text = 0x7f080043;

        public static final int message_usage_more_info_caption = 0x7f080048;

        public static final int message_usage_more_info_text = 0x7f080042;

        public static final int message_usage_prepaid_more_info_text = 0x7f080044;

        public static final int message_usage_text = 0x7f080046;

        public static final int message_usage_turn_off = 0x7f08004a;

        public static final int message_usage_turn_on = 0x7f080049;

        public static final int message_usage_unlimited_more_info_text = 0x7f080045;

        public static final int minute_usage_description = 0x7f08003a;

        public static final int minute_usage_flexpay_more_info_text = 0x7f08003f;

        public static final int minute_usage_more_info_caption = 0x7f08003b;

        public static final int minute_usage_more_info_text = 0x7f08003e;

        public static final int minute_usage_prepaid_more_info_text = 0x7f080040;

        public static final int minute_usage_text = 0x7f080039;

        public static final int minute_usage_turn_off = 0x7f08003d;

        public static final int minute_usage_turn_on = 0x7f08003c;

        public static final int minute_usage_unlimited_more_info_text = 0x7f080041;

        public static final int multiline_clickhere = 0x7f0800d0;

        public static final int multiline_my_line = 0x7f0800d4;

        public static final int multiline_plan_noservices = 0x7f0800d5;

        public static final int multiline_plan_subtitle = 0x7f0800d2;

        public static final int multiline_usage_nobuckets = 0x7f0800d3;

        public static final int multiline_usage_subtitle = 0x7f0800d1;

        public static final int myacctforums_description = 0x7f080159;

        public static final int myacctforums_summary = 0x7f080158;

        public static final int name_on_bank_account = 0x7f08024a;

        public static final int name_on_bank_account_hint = 0x7f08024b;

        public static final int network_error = 0x7f080143;

        public static final int network_error_tablets = 0x7f080144;

        public static final int new_bill_cycle_start_date = 0x7f0800be;

        public static final int newversion1 = 0x7f0801fe;

        public static final int newversion2 = 0x7f0801ff;

        public static final int newversion3 = 0x7f080200;

        public static final int newversion_title = 0x7f0801fc;

        public static final int newversion_updatebutton = 0x7f0801fd;

        public static final int next = 0x7f0800a1;

        public static final int no = 0x7f0800ab;

        public static final int no_active_order = 0x7f080294;

        public static final int no_more_events = 0x7f080291;

        public static final int no_payment_due = 0x7f080105;

        public static final int no_payment_reminder = 0x7f080050;

        public static final int no_thanks = 0x7f0800ba;

        public static final int not_available = 0x7f0800ad;

        public static final int offer_ad_description = 0x7f080219;

        public static final int offer_ad_list_item = 0x7f08021a;

        public static final int ok = 0x7f08009b;

        public static final int order_status_title = 0x7f080293;

        public static final int pah_opt_out_msg = 0x7f0801ad;

        public static final int pah_opt_out_title = 0x7f0801ac;

        public static final int pah_page_1_checkbox_1 = 0x7f0801a9;

        public static final int pah_page_1_checkbox_2 = 0x7f0801aa;

        public static final int pah_page_1_intro = 0x7f0801a7;

        public static final int pah_page_1_paragraph_1 = 0x7f0801a8;

        public static final int pah_page_1_paragraph_2 = 0x7f0801ab;

        public static final int pah_page_2_dob = 0x7f0801b0;

        public static final int pah_page_2_error_to_many_times = 0x7f0801b2;

        public static final int pah_page_2_intro = 0x7f0801ae;

        public static final int pah_page_2_pah_registration_error = 0x7f0801b1;

        public static final int pah_page_2_ssn = 0x7f0801af;

        public static final int pay_now = 0x7f08001a;

        public static final int pay_with = 0x7f0801c4;

        public static final int payment_amount_invalid_message = 0x7f0801dd;

        public static final int payment_confirmation_authorization = 0x7f0801d6;

        public static final int payment_confirmation_error = 0x7f080274;

        public static final int payment_confirmation_full_receipt_message = 0x7f0801db;

        public static final int payment_confirmation_payment_method_flexaccount = 0x7f0801da;

        public static final int payment_confirmation_thankyou_message = 0x7f0801d5;

        public static final int payment_confirmation_transaction_type = 0x7f0801d7;

        public static final int payment_confirmation_transaction_type_payment = 0x7f0801d8;

        public static final int payment_confirmation_transaction_type_transfer = 0x7f0801d9;

        public static final int payment_date = 0x7f080245;

        public static final int payment_due_message = 0x7f08001c;

        public static final int payment_due_message_expired = 0x7f080022;

        public static final int payment_larger_than_amountdue_message = 0x7f0801de;

        public static final int payment_past_due_messsage = 0x7f080021;

        public static final int payment_reminder_caption = 0x7f08001b;

        public static final int payment_reminder_description = 0x7f08004c;

        public static final int payment_reminder_flexpay_more_info_text = 0x7f08001e;

        public static final int payment_reminder_more_info_caption = 0x7f08004d;

        public static final int payment_reminder_more_info_text = 0x7f08001d;

        public static final int payment_reminder_prepaid_more_info_text = 0x7f08001f;

        public static final int payment_reminder_text = 0x7f08004b;

        public static final int payment_reminder_turn_off = 0x7f08004f;

        public static final int payment_reminder_turn_on = 0x7f08004e;

        public static final int payment_shade_text = 0x7f080020;

        public static final int payment_terms_agree = 0x7f08026e;

        public static final int paymenthistory_amount = 0x7f080109;

        public static final int paymenthistory_date_received = 0x7f080108;

        public static final int paymenthistory_noprev = 0x7f080107;

        public static final int paymenthistory_title = 0x7f080106;

        public static final int pb_active_note = 0x7f0801c1;

        public static final int pb_billing_signup = 0x7f0801b7;

        public static final int pb_change_note = 0x7f0801c3;

        public static final int pb_complete_paperless_setup = 0x7f0801bf;

        public static final int pb_email_address = 0x7f0801ba;

        public static final int pb_email_valid_format = 0x7f0801c0;

        public static final int pb_emailed_confirmation = 0x7f0801be;

        public static final int pb_manage_billing = 0x7f0801b8;

        public static final int pb_paperless_terms = 0x7f0801bc;

        public static final int pb_pending_note = 0x7f0801c2;

        public static final int pb_send_notification = 0x7f0801b9;

        public static final int pb_send_text_confirmation = 0x7f0801bb;

        public static final int pb_terms_agreement = 0x7f0801bd;

        public static final int personalize_callertunes_description = 0x7f08014e;

        public static final int personalize_device_button_caption = 0x7f080151;

        public static final int personalize_ringtones_description = 0x7f08014f;

        public static final int personalize_wallpaper_description = 0x7f080150;

        public static final int phone_info_application_version = 0x7f080088;

        public static final int phone_info_build_model = 0x7f080087;

        public static final int phone_info_imei = 0x7f080083;

        public static final int phone_info_signal_strength = 0x7f080085;

        public static final int phone_info_signal_strength_dbm = 0x7f080086;

        public static final int phone_info_sim_number = 0x7f08008a;

        public static final int phone_info_software_version = 0x7f080084;

        public static final int phone_info_wifi_signal = 0x7f080089;

        public static final int phonedetail_page_header = 0x7f080082;

        public static final int pin_number_title = 0x7f08017d;

        public static final int plan_prepaid_activation_only = 0x7f080329;

        public static final int plan_prepaid_conf_account_charge_warning = 0x7f080322;

        public static final int plan_prepaid_conf_add_title = 0x7f08031e;

        public static final int plan_prepaid_conf_effective_paid = 0x7f080320;

        public static final int plan_prepaid_conf_effective_unpaid = 0x7f080321;

        public static final int plan_prepaid_conf_remove_pending_title = 0x7f08031f;

        public static final int plan_prepaid_conflicts = 0x7f080318;

        public static final int plan_prepaid_data_services = 0x7f080325;

        public static final int plan_prepaid_detail_change_immediate = 0x7f08031d;

        public static final int plan_prepaid_detail_change_on_renewal = 0x7f08031c;

        public static final int plan_prepaid_detail_remove_conflicts = 0x7f08031b;

        public static final int plan_prepaid_detail_remove_pending_info = 0x7f08031a;

        public static final int plan_prepaid_eligible_discontinued = 0x7f080313;

        public static final int plan_prepaid_eligible_instructions = 0x7f080312;

        public static final int plan_prepaid_eligible_title = 0x7f080311;

        public static final int plan_prepaid_eligible_unpaid = 0x7f080314;

        public static final int plan_prepaid_last_payment = 0x7f080326;

        public static final int plan_prepaid_minutes_used_notice = 0x7f08032a;

        public static final int plan_prepaid_none_available = 0x7f080315;

        public static final int plan_prepaid_not_paid_today = 0x7f080327;

        public static final int plan_prepaid_paid_today = 0x7f080328;

        public static final int plan_prepaid_pending_instructions = 0x7f080317;

        public static final int plan_prepaid_pending_title = 0x7f080316;

        public static final int plan_prepaid_per_minute = 0x7f08032b;

        public static final int plan_prepaid_remove_plan_title = 0x7f080319;

        public static final int plan_prepaid_renew_confirmation_title = 0x7f080310;

        public static final int plan_prepaid_renew_instructions = 0x7f08030c;

        public static final int plan_prepaid_renew_pending_disclaimer = 0x7f08030e;

        public static final int plan_prepaid_renew_pending_title = 0x7f08030f;

        public static final int plan_prepaid_renew_refill_needed = 0x7f08030d;

        public static final int plan_prepaid_selected_plan_title = 0x7f08030b;

        public static final int plan_prepaid_sent_received_call = 0x7f080323;

        public static final int plan_prepaid_sent_received_message = 0x7f080324;

        public static final int plan_prepaid_title = 0x7f08030a;

        public static final int plan_prepid_plan_options_message = 0x7f08032c;

        public static final int planservices_add_services = 0x7f0800e8;

        public static final int planservices_change_plan = 0x7f0800ef;

        public static final int planservices_change_plan_title = 0x7f0800ee;

        public static final int planservices_change_services = 0x7f0800ed;

        public static final int planservices_change_services_title = 0x7f0800ec;

        public static final int planservices_discounts = 0x7f0800f0;

        public static final int planservices_discounts_account = 0x7f0800f1;

        public static final int planservices_discounts_line = 0x7f0800f2;

        public static final int planservices_homewifi_msg = 0x7f0800f9;

        public static final int planservices_mins_m2m = 0x7f0800f6;

        public static final int planservices_mins_myfaves = 0x7f0800f7;

        public static final int planservices_mins_weekend = 0x7f0800f4;

        public static final int planservices_mins_weeknight = 0x7f0800f5;

        public static final int planservices_mins_whenever = 0x7f0800f3;

        public static final int planservices_my_plan = 0x7f0800ea;

        public static final int planservices_offers = 0x7f0800eb;

        public static final int planservices_plan = 0x7f0800e9;

        public static final int planservices_subtitle = 0x7f0800e6;

        public static final int planservices_text_msg = 0x7f0800f8;

        public static final int planservices_title = 0x7f0800e5;

        public static final int planservices_unlimited = 0x7f0800e7;

        public static final int postpaid_login_registration_description = 0x7f08017a;

        public static final int postpaid_login_registration_intro = 0x7f080178;

        public static final int postpaid_login_registration_title = 0x7f080179;

        public static final int postpay_login_error_msg = 0x7f080182;

        public static final int power_saver_description = 0x7f080052;

        public static final int power_saver_more_info_caption = 0x7f080053;

        public static final int power_saver_more_info_text = 0x7f080056;

        public static final int power_saver_text = 0x7f080051;

        public static final int power_saver_turn_off = 0x7f080055;

        public static final int power_saver_turn_on = 0x7f080054;

        public static final int pra_account_blocked_message = 0x7f08018a;

        public static final int pra_account_locked_message = 0x7f080189;

        public static final int pra_account_unlocked_msg = 0x7f08018c;

        public static final int pra_attempts_left_template = 0x7f080188;

        public static final int pra_change_password_title = 0x7f08018b;

        public static final int pra_new_password_title = 0x7f08018d;

        public static final int pra_password_verification_error_msg = 0x7f08018f;

        public static final int pra_temp_password_error_msg = 0x7f080191;

        public static final int pra_temp_password_reset_system_err_msg = 0x7f080192;

        public static final int pra_temp_password_success_msg = 0x7f080190;

        public static final int pra_verify_password_title = 0x7f08018e;

        public static final int prepaid_balance = 0x7f080204;

        public static final int prepaid_billing_balance = 0x7f08020a;

        public static final int prepaid_data_rem = 0x7f080203;

        public static final int prepaid_daypass_active = 0x7f080207;

        public static final int prepaid_error = 0x7f080142;

        public static final int prepaid_gold_rewards_amount = 0x7f080205;

        public static final int prepaid_gold_rewards_qualified = 0x7f080206;

        public static final int prepaid_manage_plan = 0x7f08020b;

        public static final int prepaid_min_msg_rem = 0x7f080202;

        public static final int prepaid_next_charge = 0x7f08020d;

        public static final int prepaid_of = 0x7f08020e;

        public static final int prepaid_pending_feature_addition = 0x7f080214;

        public static final int prepaid_pending_feature_removal = 0x7f080215;

        public static final int prepaid_pending_rate_plan = 0x7f080213;

        public static final int prepaid_plan = 0x7f080201;

        public static final int prepaid_plan_status = 0x7f08020c;

        public static final int prepaid_renew_early = 0x7f080208;

        public static final int prepaid_renew_eligibility = 0x7f080209;

        public static final int prepaid_scheduled_plan_changes = 0x7f080212;

        public static final int prepaid_status_paid = 0x7f08020f;

        public static final int prepaid_status_unpaid = 0x7f080210;

        public static final int prepaid_throttled_msg = 0x7f080211;

        public static final int prepay_login_registration_description = 0x7f08017f;

        public static final int prepay_login_registration_intro = 0x7f08017c;

        public static final int prepay_login_registration_title = 0x7f08017e;

        public static final int prepay_pin_login_error_msg = 0x7f08017b;

        public static final int process_as_atm_debit = 0x7f08023f;

        public static final int process_this_payment_as_a_card_transaction = 0x7f080240;

        public static final int processing = 0x7f0800ac;

        public static final int promo_act_by = 0x7f08034c;

        public static final int promo_change_to_receive = 0x7f08034f;

        public static final int promo_discount_change_applies = 0x7f080355;

        public static final int promo_discount_description = 0x7f080354;

        public static final int promo_effective_date = 0x7f08034e;

        public static final int promo_effective_dates = 0x7f08034d;

        public static final int promo_no_longer_effective = 0x7f080353;

        public static final int promo_pending_has_been_cancelled = 0x7f080357;

        public static final int promo_pending_not_compatible_removed = 0x7f080356;

        public static final int promo_subtitle_current = 0x7f080350;

        public static final int promo_subtitle_eligible = 0x7f08034b;

        public static final int promo_subtitle_pending = 0x7f080351;

        public static final int promo_title = 0x7f08034a;

        public static final int promo_to = 0x7f080352;

        public static final int promo_will_be_removed_next_renewal_date = 0x7f080358;

        public static final int promo_will_be_removed_on_change = 0x7f080359;

        public static final int quicktools_bluetooth = 0x7f08008d;

        public static final int quicktools_bluetooth_status = 0x7f08008e;

        public static final int quicktools_brightness = 0x7f080093;

        public static final int quicktools_brightness_status = 0x7f080094;

        public static final int quicktools_data_roaming = 0x7f08008f;

        public static final int quicktools_data_roaming_status = 0x7f080090;

        public static final int quicktools_gps = 0x7f080091;

        public static final int quicktools_gps_status = 0x7f080092;

        public static final int quicktools_phone_info = 0x7f080097;

        public static final int quicktools_phone_info_status = 0x7f080098;

        public static final int quicktools_screen_timeout = 0x7f080095;

        public static final int quicktools_screen_timeout_status = 0x7f080096;

        public static final int quicktools_wifi = 0x7f08008b;

        public static final int quicktools_wifi_status = 0x7f08008c;

        public static final int recent_order_status = 0x7f080289;

        public static final int recent_order_status_descr = 0x7f08028a;

        public static final int refill_button = 0x7f0800b9;

        public static final int reg_confirm_email_address = 0x7f080199;

        public static final int reg_confirm_password = 0x7f08019b;

        public static final int reg_create_password = 0x7f08019a;

        public static final int reg_dob_format_err_msg = 0x7f0801b5;

        public static final int reg_dob_required_err_msg = 0x7f0801b3;

        public static final int reg_email_address = 0x7f080198;

        public static final int reg_email_address_dont_match_err_msg = 0x7f0801a6;

        public static final int reg_email_address_is_invalid_err_msg = 0x7f0801a5;

        public static final int reg_email_address_is_null_err_msg = 0x7f0801a4;

        public static final int reg_error_title = 0x7f0801a0;

        public static final int reg_first_name = 0x7f080196;

        public static final int reg_first_name_required_err_msg = 0x7f0801a1;

        public static final int reg_last_name = 0x7f080197;

        public static final int reg_password_dont_match_err_msg = 0x7f0801a3;

        public static final int reg_password_invalid_char_err_msg = 0x7f0801a2;

        public static final int reg_set_dob = 0x7f0801b6;

        public static final int reg_ssn_required_err_msg = 0x7f0801b4;

        public static final int reg_success_title = 0x7f08019d;

        public static final int reg_tmo_email_opt_in = 0x7f08019c;

        public static final int registration_failed = 0x7f08019f;

        public static final int registration_intro = 0x7f080195;

        public static final int registration_subtext = 0x7f080194;

        public static final int registration_sucess_pah_set = 0x7f08019e;

        public static final int registration_title = 0x7f080193;

        public static final int remind_me_later = 0x7f0800b6;

        public static final int review_payments_terms_check_message = 0x7f0801d1;

        public static final int review_payments_terms_creditcard_message = 0x7f0801d0;

        public static final int review_payments_terms_debitcard_message = 0x7f0801ce;

        public static final int review_payments_terms_flexpay_message = 0x7f0801dc;

        public static final int review_payments_terms_name = 0x7f0801cb;

        public static final int review_payments_terms_payment_amount = 0x7f0801cc;

        public static final int review_payments_terms_payment_method = 0x7f0801cd;

        public static final int review_payments_terms_read_agree_statement_message = 0x7f0801cf;

        public static final int review_terms_and_conditions = 0x7f080272;

        public static final int save_payment_method = 0x7f080259;

        public static final int save_payment_method_description = 0x7f08025a;

        public static final int search = 0x7f0800b4;

        public static final int server_unavailable = 0x7f0800b5;

        public static final int sms_gw_hsos_body_text = 0x7f0802a1;

        public static final int sms_gw_hsos_ticker_text = 0x7f0802a0;

        public static final int ssn = 0x7f080250;

        public static final int ssn_hint = 0x7f080251;

        public static final int start = 0x7f0800b8;

        public static final int storagebattery_batterylevel = 0x7f08011d;

        public static final int storagedetail_empty = 0x7f08013f;

        public static final int storagedetail_folder = 0x7f08013d;

        public static final int storagedetail_size = 0x7f08013e;

        public static final int storagedetail_title = 0x7f08013c;

        public static final int storageitem_available = 0x7f08011f;

        public static final int storageitem_used = 0x7f08011e;

        public static final int storagelist_item_bar_available = 0x7f080141;

        public static final int storagelist_item_bar_used = 0x7f080140;

        public static final int submit = 0x7f0800b2;

        public static final int submit_payment_error_msg_system_error = 0x7f0801e1;

        public static final int submit_payment_error_msg_temp_connection_problem = 0x7f0801e0;

        public static final int subtitle_alert_settings = 0x7f08000a;

        public static final int subtitle_personalize = 0x7f08000b;

        public static final int subtitle_quicktools = 0x7f08000d;

        public static final int subtitle_storage_battery = 0x7f08000e;

        public static final int subtitle_tips_tricks = 0x7f08000c;

        public static final int support_alert_description = 0x7f080349;

        public static final int support_alert_title = 0x7f080348;

        public static final int survey_caption = 0x7f080216;

        public static final int survey_subtitle = 0x7f080218;

        public static final int survey_title = 0x7f080217;

        public static final int tab_alerts_events = 0x7f080012;

        public static final int tab_billing = 0x7f080010;

        public static final int tab_current_activity = 0x7f08000f;

        public static final int tab_personalize = 0x7f080013;

        public static final int tab_plan = 0x7f080011;

        public static final int tab_quick_tools = 0x7f080014;

        public static final int tab_storage_battery = 0x7f080016;

        public static final int tab_tips_tricks = 0x7f080015;

        public static final int taxes_and_fees = 0x7f08025c;

        public static final int terms_and_conditions = 0x7f0800ae;

        public static final int terms_and_conditions_click_here = 0x7f0800af;

        public static final int throttle_alert = 0x7f0800cb;

        public static final int throttle_upgrade_data_plan = 0x7f0800cd;

        public static final int throttle_upgrade_data_plan_title = 0x7f0800cc;

        public static final int throttle_warning = 0x7f0800ca;

        public static final int title_alert_settings = 0x7f080009;

        public static final int title_billing = 0x7f080004;

        public static final int title_callertunes = 0x7f08014b;

        public static final int title_personalize = 0x7f080005;

        public static final int title_quicktools = 0x7f080006;

        public static final int title_ringtones = 0x7f08014c;

        public static final int title_shop_wallpaper = 0x7f080152;

        public static final int title_storage_battery = 0x7f080008;

        public static final int title_tips_tricks = 0x7f080007;

        public static final int title_wallpaper = 0x7f08014d;

        public static final int tmobile = 0x7f0800a8;

        public static final int top_questions_description = 0x7f08016a;

        public static final int top_questions_summary = 0x7f080169;

        public static final int total_charge = 0x7f08025d;

        public static final int transaction_type = 0x7f080243;

        public static final int transaction_type_payment = 0x7f080244;

        public static final int twitter_description = 0x7f080162;

        public static final int twitter_summary = 0x7f080161;

        public static final int unlimited_data_footnote_msg = 0x7f0800c9;

        public static final int upgrade_callertunes_button = 0x7f0800db;

        public static final int upgrade_callertunes_popup_message = 0x7f0800de;

        public static final int upgrade_callertunes_success = 0x7f0800df;

        public static final int upgrade_feature_now = 0x7f0800d9;

        public static final int upgrade_goto_managecallertune = 0x7f0800da;

        public static final int upgrade_idc_button = 0x7f0800dc;

        public static final int upgrade_idc_success = 0x7f0800e0;

        public static final int upgrade_mexico_idc_button = 0x7f0800dd;

        public static final int upgrade_popup_title_callertune = 0x7f0800d6;

        public static final int upgrade_popup_title_idc = 0x7f0800d7;

        public static final int upgrade_popup_title_mexico_idc = 0x7f0800d8;

        public static final int upsell_idc_alert_caption = 0x7f080073;

        public static final int upsell_idc_mm_alert_caption = 0x7f080077;

        public static final int upsell_idc_mm_reminder_caption = 0x7f080075;

        public static final int upsell_idc_mm_shade_text = 0x7f080076;

        public static final int upsell_idc_reminder_caption = 0x7f080071;

        public static final int upsell_idc_shade_text = 0x7f080072;

        public static final int upsell_remind_again_button = 0x7f080074;

        public static final int usage_alert_caption = 0x7f080023;

        public static final int usage_caption_button_goto = 0x7f080037;

        public static final int usage_messages_reminder_expired = 0x7f08002f;

        public static final int usage_messages_reminder_expired_overage = 0x7f080030;

        public static final int usage_messages_reminder_hard = 0x7f08002d;

        public static final int usage_messages_reminder_hard_caption = 0x7f080033;

        public static final int usage_messages_reminder_hard_overage = 0x7f08002e;

        public static final int usage_messages_reminder_soft = 0x7f080034;

        public static final int usage_messages_reminder_soft_caption = 0x7f08002b;

        public static final int usage_messages_reminder_soft_overage = 0x7f080035;

        public static final int usage_messages_shade_text = 0x7f080031;

        public static final int usage_minutes_reminder_expired = 0x7f080029;

        public static final int usage_minutes_reminder_expired_overage = 0x7f08002a;

        public static final int usage_minutes_reminder_hard = 0x7f080027;

        public static final int usage_minutes_reminder_hard_caption = 0x7f080032;

        public static final int usage_minutes_reminder_hard_overage = 0x7f080028;

        public static final int usage_minutes_reminder_soft = 0x7f080025;

        public static final int usage_minutes_reminder_soft_caption = 0x7f08002c;

        public static final int usage_minutes_reminder_soft_overage = 0x7f080026;

        public static final int usage_minutes_shade_text = 0x7f080036;

        public static final int usage_msg_alert_caption = 0x7f080024;

        public static final int usagedetails_data_roaming = 0x7f0800c8;

        public static final int usagedetails_data_used = 0x7f0800c7;

        public static final int usagedetails_header = 0x7f0800bf;

        public static final int usagedetails_messages_used = 0x7f0800c6;

        public static final int usagedetails_minutes_used = 0x7f0800c0;

        public static final int usagedetails_over = 0x7f0800c3;

        public static final int usagedetails_remaining = 0x7f0800c5;

        public static final int usagedetails_total = 0x7f0800c2;

        public static final int usagedetails_unlimited = 0x7f0800c4;

        public static final int usagedetails_used = 0x7f0800c1;

        public static final int user_guide_description = 0x7f080160;

        public static final int user_guide_summary = 0x7f08015f;

        public static final int vesta_choose_payment_header = 0x7f0801d2;

        public static final int vesta_error_response_1001 = 0x7f0801e3;

        public static final int vesta_error_response_1002 = 0x7f0801e4;

        public static final int vesta_error_response_1003 = 0x7f0801e5;

        public static final int vesta_error_response_1004 = 0x7f0801e6;

        public static final int vesta_error_response_1005_flexpay = 0x7f0801e8;

        public static final int vesta_error_response_1005_prepaid = 0x7f0801e7;

        public static final int vesta_payment_methods_header = 0x7f0801d3;

        public static final int vesta_payment_methods_subheader = 0x7f0801d4;

        public static final int videos_summary = 0x7f08015c;

        public static final int warn_data_roaming_btnchange = 0x7f0801f7;

        public static final int warn_data_roaming_message = 0x7f0801f8;

        public static final int warn_data_roaming_title = 0x7f0801f6;

        public static final int welcome_description1 = 0x7f0802d4;

        public static final int welcome_description2 = 0x7f0802d6;

        public static final int welcome_description3 = 0x7f0802d8;

        public static final int welcome_description4 = 0x7f0802da;

        public static final int welcome_description5 = 0x7f0802dc;

        public static final int welcome_description6 = 0x7f0802de;

        public static final int welcome_dialog_description = 0x7f0802d2;

        public static final int welcome_dialog_title = 0x7f0802d1;

        public static final int welcome_notification_description = 0x7f0802d0;

        public static final int welcome_notification_title = 0x7f0802cf;

        public static final int welcome_title1 = 0x7f0802d3;

        public static final int welcome_title2 = 0x7f0802d5;

        public static final int welcome_title3 = 0x7f0802d7;

        public static final int welcome_title4 = 0x7f0802d9;

        public static final int welcome_title5 = 0x7f0802db;

        public static final int welcome_title6 = 0x7f0802dd;

        public static final int whatsnew = 0x7f0801f9;

        public static final int whatsnew_button = 0x7f0801fb;

        public static final int whatsnew_short = 0x7f0801fa;

        public static final int wificalling_911setup = 0x7f080335;

        public static final int wificalling_message_address = 0x7f080334;

        public static final int wificalling_message_sim = 0x7f080333;

        public static final int wificalling_message_title = 0x7f080330;

        public static final int wificalling_notification_content = 0x7f08032e;

        public static final int wificalling_notification_title = 0x7f08032d;

        public static final int wificalling_popup_title = 0x7f08032f;

        public static final int wificalling_sim_addr_message_title = 0x7f080332;

        public static final int wifierror_caption = 0x7f08014a;

        public static final int wifierror_text = 0x7f080149;

        public static final int wifierror_title = 0x7f080148;

        public static final int yes = 0x7f0800aa;

        public static final int you_must_accept_tc_to_proceed = 0x7f0800b0;

        public static final int you_must_enter_9_digit_routing_number = 0x7f080262;

        public static final int you_must_enter_account_number = 0x7f080261;

        public static final int you_must_enter_bank_account_name = 0x7f08025f;

        public static final int you_must_enter_cvv_number = 0x7f080264;

        public static final int you_must_enter_mm_yy = 0x7f080265;

        public static final int you_must_enter_name = 0x7f08025e;

        public static final int you_must_enter_phone_number = 0x7f080270;

        public static final int you_must_enter_ssn = 0x7f080263;

        public static final int you_must_enter_valid_card_number = 0x7f080260;

        public static final int you_must_enter_zipcode = 0x7f080266;

        public static final int you_must_select_option_to_proceed = 0x7f0800b1;

        public static final int zip_login_error = 0x7f080177;

        public static final int zip_login_intro_1 = 0x7f080174;

        public static final int zip_login_intro_2 = 0x7f080175;

        public static final int zip_password_title = 0x7f080176;
    }

    public static final class style {

        public static final int Theme = 0x7f090028;

        public static final int Theme_TMobile = 0x7f090029;

        public static final int Theme_TMobile_PopupDialog = 0x7f09002a;

        public static final int WhatsNew = 0x7f090026;

        public static final int button = 0x7f090016;

        public static final int checkbox = 0x7f090017;

        public static final int editbox = 0x7f090018;

        public static final int empty_right_arrow = 0x7f090027;

        public static final int expandable_list = 0x7f090013;

        public static final int list = 0x7f090012;

        public static final int list_divider = 0x7f090001;

        public static final int list_divider_margin_bottom = 0x7f090005;

        public static final int list_divider_margin_top = 0x7f090004;

        public static final int list_divider_margins = 0x7f090003;

        public static final int list_item = 0x7f090019;

        public static final int list_item_textview = 0x7f09001a;

        public static final int list_item_textview_small = 0x7f09001b;

        public static final int list_transparent_divider = 0x7f090002;

        public static final int margin_text = 0x7f090006;

        public static final int navbar = 0x7f09001e;

        public static final int navbar_button = 0x7f09001f;

        public static final int popup_text_regular = 0x7f090023;

        public static final int popup_text_title = 0x7f090024;

        public static final int progress_bar = 0x7f090022;

        public static final int radio_button = 0x7f090021;

        public static final int radio_rightside_item = 0x7f090025;

        public static final int scrollview = 0x7f090000;

        public static final int tab_button = 0x7f09001c;

        public static final int text_content_highlighted = 0x7f09000e;

        public static final int text_content_highlighted_large = 0x7f09000f;

        public static final int text_content_regular = 0x7f09000b;

        public static final int text_content_regular_inline = 0x7f09000c;

        public static final int text_content_regular_large = 0x7f09000d;

        public static final int text_header_highlighted_off = 0x7f090011;

        public static final int text_header_highlighted_on = 0x7f090010;

        public static final int text_listview_footer = 0x7f090020;

        public static final int text_mixed_title_main = 0x7f090009;

        public static final int text_title_main = 0x7f090007;

        public static final int text_title_main_nosub = 0x7f090008;

        public static final int text_title_sub = 0x7f09000a;

        public static final int top_bg = 0x7f090015;

        public static final int top_header_bar = 0x7f09001d;

        public static final int top_text_vertical_margin = 0x7f090014;
    }

    public static final class styleable {

        public static final int[] LinearGradientView = {
            0x7f010005
        };

        public static final int LinearGradientView_gradientId = 0x00000000;
    }
}
