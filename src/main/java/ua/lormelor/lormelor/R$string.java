/*
 * Defines a fixed table of named int constants, one per string entry name, and nothing else. Every
 * value shares the high 16 bits 0x7f12, and the low 16 bits run from 0x0000 to 0x037e. The class
 * has no state, no methods and no instances, so other code only reads these fields statically.
 * Each field is a static final int with a constant initializer, which makes it a compile-time
 * constant under the Java language rules. Code compiled against a field embeds its value, so a
 * changed value here reaches that code only when it is recompiled. Listing order mostly follows
 * the names in character-code order, and in a few places it follows the numbers instead; those
 * places are noted below.
 */
package ua.lormelor.lormelor;

/**
 * Being final, the class cannot be subclassed, and its only constructor is private, so nothing
 * outside can create an instance. Access is therefore always by class name, as in
 * R$string.app_name. The dollar sign is an ordinary identifier character in Java, so the name is
 * used exactly as written.
 */
public final class R$string {
  /**
   * This is the lowest value in the table, with low part 0x0000. The sixteen uppercase GA_ names
   * from here through GA_EVENT_CATEGORY_TOPPROGRAM take low parts 0x0000 to 0x000f, one step per
   * field. They are listed before every lowercase name because uppercase letters come before
   * lowercase letters in character-code order.
   */
  public static final int GA_EVENT_ACTION_ADD = 0x7f120000;

  public static final int GA_EVENT_ACTION_CLICK = 0x7f120001;

  public static final int GA_EVENT_ACTION_MOVE = 0x7f120002;

  public static final int GA_EVENT_ACTION_NOT_READY = 0x7f120003;

  public static final int GA_EVENT_ACTION_REMOVE = 0x7f120004;

  public static final int GA_EVENT_ACTION_REMOVED = 0x7f120005;

  public static final int GA_EVENT_ACTION_SET = 0x7f120006;

  public static final int GA_EVENT_ACTION_SHOW = 0x7f120007;

  public static final int GA_EVENT_ACTION_START = 0x7f120008;

  public static final int GA_EVENT_ACTION_WANTS_TO_SHOW = 0x7f120009;

  public static final int GA_EVENT_CATEGORY_ADS = 0x7f12000a;

  public static final int GA_EVENT_CATEGORY_EPG_REMINDER = 0x7f12000b;

  public static final int GA_EVENT_CATEGORY_FAVCHANNEL = 0x7f12000c;

  public static final int GA_EVENT_CATEGORY_PLAYBACK = 0x7f12000d;

  public static final int GA_EVENT_CATEGORY_TOPCHANNEL = 0x7f12000e;

  public static final int GA_EVENT_CATEGORY_TOPPROGRAM = 0x7f12000f;

  /**
   * Its low part is 0x0010, which is 16. That equals the number of GA_ fields listed above, so the
   * count carries on without a gap across the case change.
   */
  public static final int abc_action_bar_home_description = 0x7f120010;

  public static final int abc_action_bar_up_description = 0x7f120011;

  public static final int abc_action_menu_overflow_description = 0x7f120012;

  public static final int abc_action_mode_done = 0x7f120013;

  public static final int abc_activity_chooser_view_see_all = 0x7f120014;

  public static final int abc_activitychooserview_choose_application = 0x7f120015;

  public static final int abc_capital_off = 0x7f120016;

  public static final int abc_capital_on = 0x7f120017;

  public static final int abc_menu_alt_shortcut_label = 0x7f120018;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f120019;

  public static final int abc_menu_delete_shortcut_label = 0x7f12001a;

  public static final int abc_menu_enter_shortcut_label = 0x7f12001b;

  public static final int abc_menu_function_shortcut_label = 0x7f12001c;

  public static final int abc_menu_meta_shortcut_label = 0x7f12001d;

  public static final int abc_menu_shift_shortcut_label = 0x7f12001e;

  public static final int abc_menu_space_shortcut_label = 0x7f12001f;

  public static final int abc_menu_sym_shortcut_label = 0x7f120020;

  public static final int abc_prepend_shortcut_label = 0x7f120021;

  public static final int abc_search_hint = 0x7f120022;

  public static final int abc_searchview_description_clear = 0x7f120023;

  public static final int abc_searchview_description_query = 0x7f120024;

  public static final int abc_searchview_description_search = 0x7f120025;

  public static final int abc_searchview_description_submit = 0x7f120026;

  public static final int abc_searchview_description_voice = 0x7f120027;

  public static final int abc_shareactionprovider_share_with = 0x7f120028;

  public static final int abc_shareactionprovider_share_with_application = 0x7f120029;

  public static final int abc_toolbar_collapse_description = 0x7f12002a;

  public static final int about_application = 0x7f12002b;

  public static final int about_version = 0x7f12002c;

  public static final int actors = 0x7f12002d;

  public static final int adult_has_eighteen = 0x7f12002e;

  public static final int all_channels_category_title = 0x7f12002f;

  public static final int all_fields_muts_be_filed = 0x7f120030;

  public static final int androidx_startup = 0x7f120031;

  public static final int app_name = 0x7f120032;

  public static final int appbar_scrolling_view_behavior = 0x7f120033;

  public static final int appearance_group_pref_title = 0x7f120034;

  public static final int application_provider = 0x7f120035;

  public static final int are_you_sure = 0x7f120036;

  public static final int are_you_sure_title = 0x7f120037;

  public static final int auth_on_another_device = 0x7f120038;

  public static final int auth_on_another_device_accept = 0x7f120039;

  public static final int auth_on_another_device_body = 0x7f12003a;

  public static final int auth_to_subscribe_dialog_title = 0x7f12003b;

  public static final int auth_to_use_favorites = 0x7f12003c;

  public static final int auth_to_use_promocode = 0x7f12003d;

  public static final int auth_to_use_subscribe = 0x7f12003e;

  public static final int automatic_payment_emabled = 0x7f12003f;

  public static final int available_channel_category_title = 0x7f120040;

  public static final int bad_connection_message = 0x7f120041;

  public static final int bad_connection_title = 0x7f120042;

  public static final int bad_connection_toast = 0x7f120043;

  public static final int balance_amount = 0x7f120044;

  public static final int balance_amount_zero = 0x7f120045;

  public static final int balance_currency = 0x7f120046;

  public static final int balance_desctiption_1 = 0x7f120047;

  public static final int balance_desctiption_2 = 0x7f120048;

  public static final int balance_geteways = 0x7f120049;

  public static final int balance_pay = 0x7f12004a;

  public static final int balance_top_up = 0x7f12004b;

  public static final int balance_top_up_amount = 0x7f12004c;

  public static final int bottom_sheet_behavior = 0x7f12004d;

  public static final int bottomsheet_action_expand_halfway = 0x7f12004e;

  public static final int button_cancel = 0x7f12004f;

  public static final int button_cancel_subscription = 0x7f120050;

  public static final int button_close = 0x7f120051;

  public static final int button_continue = 0x7f120052;

  public static final int button_detail = 0x7f120053;

  public static final int button_disable = 0x7f120054;

  public static final int button_dont_ask = 0x7f120055;

  public static final int button_enable = 0x7f120056;

  public static final int button_hide_detail = 0x7f120057;

  public static final int button_no = 0x7f120058;

  public static final int button_ok = 0x7f120059;

  public static final int button_rate_later = 0x7f12005a;

  public static final int button_watch = 0x7f12005b;

  public static final int button_yes = 0x7f12005c;

  public static final int cancel_button = 0x7f12005d;

  /**
   * The cast_ names run from 0x5e here to 0x92 at cast_zero_devices_learn_more_description. Worked
   * out, 0x92 minus 0x5e plus 1 is 53, and that matches the 53 cast_ fields listed. The run
   * therefore has no holes or repeats.
   */
  public static final int cast_ad_label = 0x7f12005e;

  public static final int cast_casting_to_device = 0x7f12005f;

  public static final int cast_closed_captions = 0x7f120060;

  public static final int cast_closed_captions_unavailable = 0x7f120061;

  public static final int cast_connecting_to_device = 0x7f120062;

  public static final int cast_device_chooser_searching_for_devices = 0x7f120063;

  public static final int cast_device_chooser_title = 0x7f120064;

  public static final int cast_device_name = 0x7f120065;

  public static final int cast_disconnect = 0x7f120066;

  public static final int cast_dynamic_group_name_format = 0x7f120067;

  public static final int cast_expanded_controller_ad_image_description = 0x7f120068;

  public static final int cast_expanded_controller_ad_in_progress = 0x7f120069;

  public static final int cast_expanded_controller_background_image = 0x7f12006a;

  public static final int cast_expanded_controller_live_head_description = 0x7f12006b;

  public static final int cast_expanded_controller_live_stream_indicator = 0x7f12006c;

  public static final int cast_expanded_controller_loading = 0x7f12006d;

  public static final int cast_expanded_controller_skip_ad_label = 0x7f12006e;

  public static final int cast_expanded_controller_skip_ad_text = 0x7f12006f;

  public static final int cast_forward = 0x7f120070;

  public static final int cast_forward_10 = 0x7f120071;

  public static final int cast_forward_30 = 0x7f120072;

  public static final int cast_intro_overlay_button_text = 0x7f120073;

  public static final int cast_invalid_stream_duration_text = 0x7f120074;

  public static final int cast_invalid_stream_position_text = 0x7f120075;

  public static final int cast_live_label = 0x7f120076;

  public static final int cast_mute = 0x7f120077;

  public static final int cast_notification_connected_message = 0x7f120078;

  public static final int cast_notification_connecting_message = 0x7f120079;

  public static final int cast_notification_default_channel_name = 0x7f12007a;

  public static final int cast_notification_disconnect = 0x7f12007b;

  public static final int cast_pause = 0x7f12007c;

  public static final int cast_play = 0x7f12007d;

  public static final int cast_rewind = 0x7f12007e;

  public static final int cast_rewind_10 = 0x7f12007f;

  public static final int cast_rewind_30 = 0x7f120080;

  public static final int cast_seek_bar = 0x7f120081;

  public static final int cast_skip_next = 0x7f120082;

  public static final int cast_skip_prev = 0x7f120083;

  public static final int cast_stop = 0x7f120084;

  public static final int cast_stop_live_stream = 0x7f120085;

  public static final int cast_tracks_chooser_dialog_audio = 0x7f120086;

  public static final int cast_tracks_chooser_dialog_cancel = 0x7f120087;

  public static final int cast_tracks_chooser_dialog_closed_captions = 0x7f120088;

  public static final int cast_tracks_chooser_dialog_default_track_name = 0x7f120089;

  public static final int cast_tracks_chooser_dialog_none = 0x7f12008a;

  public static final int cast_tracks_chooser_dialog_ok = 0x7f12008b;

  public static final int cast_tracks_chooser_dialog_subtitles = 0x7f12008c;

  public static final int cast_unmute = 0x7f12008d;

  public static final int cast_wifi_warning_description = 0x7f12008e;

  public static final int cast_wifi_warning_title = 0x7f12008f;

  public static final int cast_zero_devices_found = 0x7f120090;

  public static final int cast_zero_devices_found_done_button_label = 0x7f120091;

  public static final int cast_zero_devices_learn_more_description = 0x7f120092;

  /**
   * The count carries on at 0x93, which is one past the last cast_ value, so the lowercase names
   * keep an unbroken sequence here.
   */
  public static final int change_settings_message = 0x7f120093;

  public static final int change_settings_title = 0x7f120094;

  public static final int channel_unavailable = 0x7f120095;

  public static final int channels_group_pref_title = 0x7f120096;

  public static final int character_counter_content_description = 0x7f120097;

  public static final int character_counter_overflowed_content_description = 0x7f120098;

  public static final int character_counter_pattern = 0x7f120099;

  public static final int chip_text = 0x7f12009a;

  public static final int choose = 0x7f12009b;

  public static final int cinema = 0x7f12009c;

  public static final int clear = 0x7f12009d;

  public static final int clear_cache = 0x7f12009e;

  public static final int clear_history = 0x7f12009f;

  public static final int clear_text_end_icon_content_description = 0x7f1200a0;

  /**
   * At 0x7f1200a1 this is the last value before the listing leaves plain ascending order. The next
   * field listed holds 0x7f1200a3, and 0x7f1200a2 appears further down.
   */
  public static final int close = 0x7f1200a1;

  /**
   * The com_facebook_ names take 0xa3 through 0xb9. That is 0xb9 minus 0xa3 plus 1, or 23 values,
   * matching the 23 such fields listed. Their numbering starts one later than name order alone
   * would give, because the value in between belongs to a field listed after this run.
   */
  public static final int com_facebook_device_auth_instructions = 0x7f1200a3;

  public static final int com_facebook_image_download_unknown_error = 0x7f1200a4;

  public static final int com_facebook_internet_permission_error_message = 0x7f1200a5;

  public static final int com_facebook_internet_permission_error_title = 0x7f1200a6;

  public static final int com_facebook_like_button_liked = 0x7f1200a7;

  public static final int com_facebook_like_button_not_liked = 0x7f1200a8;

  public static final int com_facebook_loading = 0x7f1200a9;

  public static final int com_facebook_loginview_cancel_action = 0x7f1200aa;

  public static final int com_facebook_loginview_log_in_button = 0x7f1200ab;

  public static final int com_facebook_loginview_log_in_button_continue = 0x7f1200ac;

  public static final int com_facebook_loginview_log_in_button_long = 0x7f1200ad;

  public static final int com_facebook_loginview_log_out_action = 0x7f1200ae;

  public static final int com_facebook_loginview_log_out_button = 0x7f1200af;

  public static final int com_facebook_loginview_logged_in_as = 0x7f1200b0;

  public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f1200b1;

  public static final int com_facebook_send_button_text = 0x7f1200b2;

  public static final int com_facebook_share_button_text = 0x7f1200b3;

  public static final int com_facebook_smart_device_instructions = 0x7f1200b4;

  public static final int com_facebook_smart_device_instructions_or = 0x7f1200b5;

  public static final int com_facebook_smart_login_confirmation_cancel = 0x7f1200b6;

  public static final int com_facebook_smart_login_confirmation_continue_as = 0x7f1200b7;

  public static final int com_facebook_smart_login_confirmation_title = 0x7f1200b8;

  public static final int com_facebook_tooltip_default = 0x7f1200b9;

  /**
   * This field holds 0x7f1200a2, the gap left between close at 0xa1 and the first com_facebook_
   * value at 0xa3. It is listed here because com_google sorts after com_facebook by name, while
   * its number sorts before them. Values and listing order therefore disagree at this spot, and
   * reading the table as a sorted list of numbers would misplace this one.
   */
  public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f1200a2;

  /**
   * Numbering resumes at 0xba, one past the last com_facebook_ value at 0xb9. The
   * common_google_play_services_ names fill 0xba through 0xc8, which is 15 values for the 15
   * fields listed.
   */
  public static final int common_google_play_services_enable_button = 0x7f1200ba;

  public static final int common_google_play_services_enable_text = 0x7f1200bb;

  public static final int common_google_play_services_enable_title = 0x7f1200bc;

  public static final int common_google_play_services_install_button = 0x7f1200bd;

  public static final int common_google_play_services_install_text = 0x7f1200be;

  public static final int common_google_play_services_install_title = 0x7f1200bf;

  public static final int common_google_play_services_notification_channel_name = 0x7f1200c0;

  public static final int common_google_play_services_notification_ticker = 0x7f1200c1;

  public static final int common_google_play_services_unknown_issue = 0x7f1200c2;

  public static final int common_google_play_services_unsupported_text = 0x7f1200c3;

  public static final int common_google_play_services_update_button = 0x7f1200c4;

  public static final int common_google_play_services_update_text = 0x7f1200c5;

  public static final int common_google_play_services_update_title = 0x7f1200c6;

  public static final int common_google_play_services_updating_text = 0x7f1200c7;

  public static final int common_google_play_services_wear_update_text = 0x7f1200c8;

  public static final int common_open_on_phone = 0x7f1200c9;

  public static final int common_signin_button_text = 0x7f1200ca;

  public static final int common_signin_button_text_long = 0x7f1200cb;

  public static final int confirm_account_message = 0x7f1200cc;

  public static final int confirm_account_title = 0x7f1200cd;

  public static final int connecting = 0x7f1200ce;

  public static final int contact_validation_error = 0x7f1200cf;

  public static final int continue_button = 0x7f1200d0;

  public static final int continue_in_sec = 0x7f1200d1;

  public static final int continue_watching = 0x7f1200d2;

  public static final int copied = 0x7f1200d3;

  public static final int copy = 0x7f1200d4;

  public static final int copy_toast_msg = 0x7f1200d5;

  public static final int credentials_sent = 0x7f1200d6;

  public static final int data_load_error = 0x7f1200d7;

  /**
   * The date_diff_ names sort by character code, so 2days_after and 2days_before come before
   * today, tomorrow and yesterday. Their values rise by one in that same order, from 0xd8 to 0xdc.
   */
  public static final int date_diff_2days_after = 0x7f1200d8;

  public static final int date_diff_2days_before = 0x7f1200d9;

  public static final int date_diff_today = 0x7f1200da;

  public static final int date_diff_tomorrow = 0x7f1200db;

  public static final int date_diff_yesterday = 0x7f1200dc;

  public static final int default_icon = 0x7f1200dd;

  public static final int default_web_client_id = 0x7f1200de;

  public static final int define_AndroidIconics = 0x7f1200df;

  public static final int define_FontAwesome = 0x7f1200e0;

  public static final int define_GoogleMaterialDesignIcons = 0x7f1200e1;

  public static final int define_fastadapter = 0x7f1200e2;

  public static final int define_font_GoogleMaterial = 0x7f1200e3;

  public static final int define_font_fontawesome = 0x7f1200e4;

  public static final int define_materialdrawer = 0x7f1200e5;

  public static final int define_materialize = 0x7f1200e6;

  public static final int define_roundedimageview = 0x7f1200e7;

  public static final int delete = 0x7f1200e8;

  public static final int delete_all = 0x7f1200e9;

  public static final int delete_current_device = 0x7f1200ea;

  public static final int delete_fav_channels = 0x7f1200eb;

  public static final int delete_fav_movies = 0x7f1200ec;

  public static final int device_deleted_failed = 0x7f1200ed;

  public static final int device_deleted_success = 0x7f1200ee;

  public static final int device_ip = 0x7f1200ef;

  public static final int device_last_active = 0x7f1200f0;

  public static final int device_model = 0x7f1200f1;

  public static final int device_not_used_yed = 0x7f1200f2;

  public static final int device_os = 0x7f1200f3;

  public static final int device_platform = 0x7f1200f4;

  public static final int device_uuid = 0x7f1200f5;

  public static final int device_uuid_title = 0x7f1200f6;

  public static final int dialog_auth = 0x7f1200f7;

  public static final int dialog_confirm_logout = 0x7f1200f8;

  public static final int dialog_first_reminder_set_instructions = 0x7f1200f9;

  public static final int dialog_first_reminder_set_title = 0x7f1200fa;

  public static final int dialog_please_wait = 0x7f1200fb;

  public static final int done = 0x7f1200fc;

  public static final int download_lormelor_share_text_footer = 0x7f1200fd;

  public static final int email_input_hint = 0x7f1200fe;

  public static final int email_support = 0x7f1200ff;

  public static final int email_validation_error = 0x7f120100;

  public static final int empty = 0x7f120101;

  public static final int empty_favorites_instructions = 0x7f120102;

  public static final int empty_search = 0x7f120103;

  public static final int enter_promocode_button = 0x7f120104;

  public static final int enter_your_contact = 0x7f120105;

  public static final int enter_your_contact_empty = 0x7f120106;

  public static final int enter_your_email = 0x7f120107;

  public static final int enter_your_email_error = 0x7f120108;

  public static final int error = 0x7f120109;

  public static final int error_cant_connect_to_server = 0x7f12010a;

  public static final int error_channel_not_available = 0x7f12010b;

  public static final int error_channel_not_available_in_time = 0x7f12010c;

  public static final int error_detail_message = 0x7f12010d;

  public static final int error_detail_message_min_10 = 0x7f12010e;

  public static final int error_detail_message_nint = 0x7f12010f;

  public static final int error_icon_content_description = 0x7f120110;

  public static final int error_no_network = 0x7f120111;

  public static final int error_program_not_available = 0x7f120112;

  public static final int error_service_unavailable = 0x7f120113;

  public static final int error_try_later_text = 0x7f120114;

  public static final int eula_auth_notice = 0x7f120115;

  public static final int eula_auth_notice_sub = 0x7f120116;

  public static final int eula_title = 0x7f120117;

  /**
   * The exo_ names occupy 0x118 through 0x14d. Worked out, 0x14d minus 0x118 plus 1 is 0x36, which
   * is 54, and that matches the 54 exo_ fields listed.
   */
  public static final int exo_controls_cc_disabled_description = 0x7f120118;

  public static final int exo_controls_cc_enabled_description = 0x7f120119;

  public static final int exo_controls_custom_playback_speed = 0x7f12011a;

  public static final int exo_controls_fastforward_description = 0x7f12011b;

  public static final int exo_controls_fullscreen_enter_description = 0x7f12011c;

  public static final int exo_controls_fullscreen_exit_description = 0x7f12011d;

  public static final int exo_controls_hide = 0x7f12011e;

  public static final int exo_controls_next_description = 0x7f12011f;

  public static final int exo_controls_overflow_hide_description = 0x7f120120;

  public static final int exo_controls_overflow_show_description = 0x7f120121;

  public static final int exo_controls_pause_description = 0x7f120122;

  public static final int exo_controls_play_description = 0x7f120123;

  public static final int exo_controls_playback_speed = 0x7f120124;

  public static final int exo_controls_playback_speed_normal = 0x7f120125;

  public static final int exo_controls_previous_description = 0x7f120126;

  public static final int exo_controls_repeat_all_description = 0x7f120127;

  public static final int exo_controls_repeat_off_description = 0x7f120128;

  public static final int exo_controls_repeat_one_description = 0x7f120129;

  public static final int exo_controls_rewind_description = 0x7f12012a;

  public static final int exo_controls_seek_bar_description = 0x7f12012b;

  public static final int exo_controls_settings_description = 0x7f12012c;

  public static final int exo_controls_show = 0x7f12012d;

  public static final int exo_controls_shuffle_off_description = 0x7f12012e;

  public static final int exo_controls_shuffle_on_description = 0x7f12012f;

  public static final int exo_controls_stop_description = 0x7f120130;

  public static final int exo_controls_time_placeholder = 0x7f120131;

  public static final int exo_controls_vr_description = 0x7f120132;

  public static final int exo_download_completed = 0x7f120133;

  public static final int exo_download_description = 0x7f120134;

  public static final int exo_download_downloading = 0x7f120135;

  public static final int exo_download_failed = 0x7f120136;

  public static final int exo_download_notification_channel_name = 0x7f120137;

  public static final int exo_download_paused = 0x7f120138;

  public static final int exo_download_paused_for_network = 0x7f120139;

  public static final int exo_download_paused_for_wifi = 0x7f12013a;

  public static final int exo_download_removing = 0x7f12013b;

  public static final int exo_item_list = 0x7f12013c;

  public static final int exo_track_bitrate = 0x7f12013d;

  public static final int exo_track_mono = 0x7f12013e;

  public static final int exo_track_resolution = 0x7f12013f;

  public static final int exo_track_role_alternate = 0x7f120140;

  public static final int exo_track_role_closed_captions = 0x7f120141;

  public static final int exo_track_role_commentary = 0x7f120142;

  public static final int exo_track_role_supplementary = 0x7f120143;

  public static final int exo_track_selection_auto = 0x7f120144;

  public static final int exo_track_selection_none = 0x7f120145;

  public static final int exo_track_selection_title_audio = 0x7f120146;

  public static final int exo_track_selection_title_text = 0x7f120147;

  public static final int exo_track_selection_title_video = 0x7f120148;

  public static final int exo_track_stereo = 0x7f120149;

  public static final int exo_track_surround = 0x7f12014a;

  public static final int exo_track_surround_5_point_1 = 0x7f12014b;

  public static final int exo_track_surround_7_point_1 = 0x7f12014c;

  public static final int exo_track_unknown = 0x7f12014d;

  public static final int expand_button_title = 0x7f12014e;

  public static final int exposed_dropdown_menu_content_description = 0x7f12014f;

  public static final int fab_transformation_scrim_behavior = 0x7f120150;

  public static final int fab_transformation_sheet_behavior = 0x7f120151;

  public static final int facebook_app_id = 0x7f120152;

  /**
   * This field holds 0x153 and the next holds 0x154, so the values still rise. By name, however,
   * facebook_lormelor_link would sort before facebook_page_link_title. Here the listing follows
   * the numbers rather than the names.
   */
  public static final int facebook_page_link_title = 0x7f120153;

  public static final int facebook_lormelor_link = 0x7f120154;

  public static final int fallback_menu_item_copy_link = 0x7f120155;

  public static final int fallback_menu_item_open_in_browser = 0x7f120156;

  public static final int fallback_menu_item_share_link = 0x7f120157;

  public static final int fastadapter_lib_version = 0x7f120158;

  public static final int favorite_channels_category_title = 0x7f120159;

  public static final int favorite_video = 0x7f12015a;

  public static final int fb_login_protocol_scheme = 0x7f12015b;

  public static final int feedback_subject = 0x7f12015c;

  public static final int feedback_text = 0x7f12015d;

  /**
   * The filter_year_ suffixes sort as text, not as numbers: "00" comes before "10_15", which comes
   * before "16_19", then "60", "70", "80" and "90". The values rise one step each in that order,
   * from 0x15e to 0x164.
   */
  public static final int filter_year_00 = 0x7f12015e;

  public static final int filter_year_10_15 = 0x7f12015f;

  public static final int filter_year_16_19 = 0x7f120160;

  public static final int filter_year_60 = 0x7f120161;

  public static final int filter_year_70 = 0x7f120162;

  public static final int filter_year_80 = 0x7f120163;

  public static final int filter_year_90 = 0x7f120164;

  public static final int filters = 0x7f120165;

  public static final int filters_unavailable_message = 0x7f120166;

  public static final int forgot_password_button = 0x7f120167;

  public static final int gcm_defaultSenderId = 0x7f120168;

  public static final int gesture_bri = 0x7f120169;

  public static final int gesture_forward = 0x7f12016a;

  public static final int gesture_next_ch = 0x7f12016b;

  public static final int gesture_prev_ch = 0x7f12016c;

  public static final int gesture_rewind = 0x7f12016d;

  public static final int gesture_scale = 0x7f12016e;

  public static final int gesture_title = 0x7f12016f;

  public static final int gesture_vol = 0x7f120170;

  public static final int google_api_key = 0x7f120171;

  public static final int google_app_id = 0x7f120172;

  public static final int google_auth_error = 0x7f120173;

  public static final int google_crash_reporting_api_key = 0x7f120174;

  public static final int google_server_client_id = 0x7f120175;

  public static final int google_storage_bucket = 0x7f120176;

  public static final int grant = 0x7f120177;

  public static final int have_account_login = 0x7f120178;

  public static final int help_pref_title = 0x7f120179;

  public static final int hide_adult_channels_pref_title = 0x7f12017a;

  public static final int hide_bottom_view_on_scroll_behavior = 0x7f12017b;

  public static final int high_connection_quality = 0x7f12017c;

  public static final int history_clear_message = 0x7f12017d;

  public static final int history_of_watching = 0x7f12017e;

  public static final int i_accept = 0x7f12017f;

  public static final int icon_content_description = 0x7f120180;

  public static final int important = 0x7f120181;

  public static final int in_recording = 0x7f120182;

  public static final int item_view_role_description = 0x7f120183;

  public static final int label = 0x7f120184;

  public static final int language_group_pref_title = 0x7f120185;

  public static final int language_pref_title = 0x7f120186;

  public static final int later = 0x7f120187;

  /**
   * The library_ names span 0x188 through 0x1cf. Worked out, 0x1cf minus 0x188 plus 1 is 0x48,
   * which is 72, and that matches the 72 library_ fields listed. Each group of names with a shared
   * middle part, such as library_AndroidIconics_, has its own number of fields, so the groups do
   * not line up on a fixed stride.
   */
  public static final int library_AndroidIconics_author = 0x7f120188;

  public static final int library_AndroidIconics_authorWebsite = 0x7f120189;

  public static final int library_AndroidIconics_isOpenSource = 0x7f12018a;

  public static final int library_AndroidIconics_libraryDescription = 0x7f12018b;

  public static final int library_AndroidIconics_libraryName = 0x7f12018c;

  public static final int library_AndroidIconics_libraryVersion = 0x7f12018d;

  public static final int library_AndroidIconics_libraryWebsite = 0x7f12018e;

  public static final int library_AndroidIconics_licenseId = 0x7f12018f;

  public static final int library_AndroidIconics_owner = 0x7f120190;

  public static final int library_AndroidIconics_repositoryLink = 0x7f120191;

  public static final int library_AndroidIconics_year = 0x7f120192;

  public static final int library_FontAwesome_author = 0x7f120193;

  public static final int library_FontAwesome_authorWebsite = 0x7f120194;

  public static final int library_FontAwesome_isOpenSource = 0x7f120195;

  public static final int library_FontAwesome_libraryDescription = 0x7f120196;

  public static final int library_FontAwesome_libraryName = 0x7f120197;

  public static final int library_FontAwesome_libraryVersion = 0x7f120198;

  public static final int library_FontAwesome_libraryWebsite = 0x7f120199;

  public static final int library_FontAwesome_licenseId = 0x7f12019a;

  public static final int library_FontAwesome_repositoryLink = 0x7f12019b;

  public static final int library_FontAwesome_year = 0x7f12019c;

  public static final int library_GoogleMaterialDesignIcons_author = 0x7f12019d;

  public static final int library_GoogleMaterialDesignIcons_authorWebsite = 0x7f12019e;

  public static final int library_GoogleMaterialDesignIcons_isOpenSource = 0x7f12019f;

  public static final int library_GoogleMaterialDesignIcons_libraryDescription = 0x7f1201a0;

  public static final int library_GoogleMaterialDesignIcons_libraryName = 0x7f1201a1;

  public static final int library_GoogleMaterialDesignIcons_libraryVersion = 0x7f1201a2;

  public static final int library_GoogleMaterialDesignIcons_libraryWebsite = 0x7f1201a3;

  public static final int library_GoogleMaterialDesignIcons_licenseId = 0x7f1201a4;

  public static final int library_GoogleMaterialDesignIcons_repositoryLink = 0x7f1201a5;

  public static final int library_fastadapter_author = 0x7f1201a6;

  public static final int library_fastadapter_authorWebsite = 0x7f1201a7;

  public static final int library_fastadapter_isOpenSource = 0x7f1201a8;

  public static final int library_fastadapter_libraryDescription = 0x7f1201a9;

  public static final int library_fastadapter_libraryName = 0x7f1201aa;

  public static final int library_fastadapter_libraryVersion = 0x7f1201ab;

  public static final int library_fastadapter_libraryWebsite = 0x7f1201ac;

  public static final int library_fastadapter_licenseId = 0x7f1201ad;

  public static final int library_fastadapter_owner = 0x7f1201ae;

  public static final int library_fastadapter_repositoryLink = 0x7f1201af;

  public static final int library_fastadapter_year = 0x7f1201b0;

  public static final int library_materialdrawer_author = 0x7f1201b1;

  public static final int library_materialdrawer_authorWebsite = 0x7f1201b2;

  public static final int library_materialdrawer_isOpenSource = 0x7f1201b3;

  public static final int library_materialdrawer_libraryDescription = 0x7f1201b4;

  public static final int library_materialdrawer_libraryName = 0x7f1201b5;

  public static final int library_materialdrawer_libraryVersion = 0x7f1201b6;

  public static final int library_materialdrawer_libraryWebsite = 0x7f1201b7;

  public static final int library_materialdrawer_licenseId = 0x7f1201b8;

  public static final int library_materialdrawer_owner = 0x7f1201b9;

  public static final int library_materialdrawer_repositoryLink = 0x7f1201ba;

  public static final int library_materialdrawer_year = 0x7f1201bb;

  public static final int library_materialize_author = 0x7f1201bc;

  public static final int library_materialize_authorWebsite = 0x7f1201bd;

  public static final int library_materialize_isOpenSource = 0x7f1201be;

  public static final int library_materialize_libraryDescription = 0x7f1201bf;

  public static final int library_materialize_libraryName = 0x7f1201c0;

  public static final int library_materialize_libraryVersion = 0x7f1201c1;

  public static final int library_materialize_libraryWebsite = 0x7f1201c2;

  public static final int library_materialize_licenseId = 0x7f1201c3;

  public static final int library_materialize_owner = 0x7f1201c4;

  public static final int library_materialize_repositoryLink = 0x7f1201c5;

  public static final int library_materialize_year = 0x7f1201c6;

  public static final int library_roundedimageview_author = 0x7f1201c7;

  public static final int library_roundedimageview_authorWebsite = 0x7f1201c8;

  public static final int library_roundedimageview_isOpenSource = 0x7f1201c9;

  public static final int library_roundedimageview_libraryDescription = 0x7f1201ca;

  public static final int library_roundedimageview_libraryName = 0x7f1201cb;

  public static final int library_roundedimageview_libraryVersion = 0x7f1201cc;

  public static final int library_roundedimageview_libraryWebsite = 0x7f1201cd;

  public static final int library_roundedimageview_licenseId = 0x7f1201ce;

  public static final int library_roundedimageview_repositoryLink = 0x7f1201cf;

  /**
   * The count carries on at 0x1d0, directly after the last library_ value at 0x1cf.
   */
  public static final int local_reminders_notification_channel_name = 0x7f1201d0;

  public static final int login_action_button = 0x7f1201d1;

  public static final int login_button = 0x7f1201d2;

  public static final int login_error = 0x7f1201d3;

  public static final int login_failed_toast = 0x7f1201d4;

  public static final int login_or_signup = 0x7f1201d5;

  public static final int login_with_facebook = 0x7f1201d6;

  public static final int login_with_google = 0x7f1201d7;

  public static final int login_with_phone = 0x7f1201d8;

  public static final int login_with_vkontakte = 0x7f1201d9;

  public static final int login_with_you_tv = 0x7f1201da;

  public static final int low_connection_quality = 0x7f1201db;

  public static final int m3_ref_typeface_brand_medium = 0x7f1201dc;

  public static final int m3_ref_typeface_brand_regular = 0x7f1201dd;

  public static final int m3_ref_typeface_plain_medium = 0x7f1201de;

  public static final int m3_ref_typeface_plain_regular = 0x7f1201df;

  public static final int m3_sys_motion_easing_emphasized = 0x7f1201e0;

  public static final int m3_sys_motion_easing_emphasized_accelerate = 0x7f1201e1;

  public static final int m3_sys_motion_easing_emphasized_decelerate = 0x7f1201e2;

  public static final int m3_sys_motion_easing_emphasized_path_data = 0x7f1201e3;

  public static final int m3_sys_motion_easing_legacy = 0x7f1201e4;

  public static final int m3_sys_motion_easing_legacy_accelerate = 0x7f1201e5;

  public static final int m3_sys_motion_easing_legacy_decelerate = 0x7f1201e6;

  public static final int m3_sys_motion_easing_linear = 0x7f1201e7;

  public static final int m3_sys_motion_easing_standard = 0x7f1201e8;

  public static final int m3_sys_motion_easing_standard_accelerate = 0x7f1201e9;

  public static final int m3_sys_motion_easing_standard_decelerate = 0x7f1201ea;

  public static final int main_page = 0x7f1201eb;

  public static final int main_page_cinema = 0x7f1201ec;

  public static final int main_page_tv = 0x7f1201ed;

  public static final int material_clock_display_divider = 0x7f1201ee;

  public static final int material_clock_toggle_content_description = 0x7f1201ef;

  public static final int material_drawer_close = 0x7f1201f0;

  public static final int material_drawer_open = 0x7f1201f1;

  public static final int material_hour_selection = 0x7f1201f2;

  public static final int material_hour_suffix = 0x7f1201f3;

  public static final int material_minute_selection = 0x7f1201f4;

  public static final int material_minute_suffix = 0x7f1201f5;

  public static final int material_motion_easing_accelerated = 0x7f1201f6;

  public static final int material_motion_easing_decelerated = 0x7f1201f7;

  public static final int material_motion_easing_emphasized = 0x7f1201f8;

  public static final int material_motion_easing_linear = 0x7f1201f9;

  public static final int material_motion_easing_standard = 0x7f1201fa;

  public static final int material_slider_range_end = 0x7f1201fb;

  public static final int material_slider_range_start = 0x7f1201fc;

  public static final int material_timepicker_am = 0x7f1201fd;

  public static final int material_timepicker_clock_mode_description = 0x7f1201fe;

  public static final int material_timepicker_hour = 0x7f1201ff;

  public static final int material_timepicker_minute = 0x7f120200;

  public static final int material_timepicker_pm = 0x7f120201;

  public static final int material_timepicker_select_time = 0x7f120202;

  public static final int material_timepicker_text_input_mode_description = 0x7f120203;

  public static final int materialdrawer_lib_version = 0x7f120204;

  public static final int media_notification_channel_name = 0x7f120205;

  public static final int media_route_menu_title = 0x7f120206;

  public static final int messenger_send_button_text = 0x7f120207;

  public static final int mr_button_content_description = 0x7f120208;

  public static final int mr_cast_button_connected = 0x7f120209;

  public static final int mr_cast_button_connecting = 0x7f12020a;

  public static final int mr_cast_button_disconnected = 0x7f12020b;

  public static final int mr_cast_dialog_title_view_placeholder = 0x7f12020c;

  public static final int mr_chooser_searching = 0x7f12020d;

  public static final int mr_chooser_title = 0x7f12020e;

  public static final int mr_controller_album_art = 0x7f12020f;

  public static final int mr_controller_casting_screen = 0x7f120210;

  public static final int mr_controller_close_description = 0x7f120211;

  public static final int mr_controller_collapse_group = 0x7f120212;

  public static final int mr_controller_disconnect = 0x7f120213;

  public static final int mr_controller_expand_group = 0x7f120214;

  public static final int mr_controller_no_info_available = 0x7f120215;

  public static final int mr_controller_no_media_selected = 0x7f120216;

  public static final int mr_controller_pause = 0x7f120217;

  public static final int mr_controller_play = 0x7f120218;

  public static final int mr_controller_stop = 0x7f120219;

  public static final int mr_controller_stop_casting = 0x7f12021a;

  public static final int mr_controller_volume_slider = 0x7f12021b;

  public static final int mr_dialog_default_group_name = 0x7f12021c;

  public static final int mr_dialog_groupable_header = 0x7f12021d;

  public static final int mr_dialog_transferable_header = 0x7f12021e;

  public static final int mr_system_route_name = 0x7f12021f;

  public static final int mr_user_route_category_name = 0x7f120220;

  /**
   * The mtrl_ names run from 0x221 to 0x244. Worked out, that is 0x24, or 36 values, for the 36
   * mtrl_ fields listed.
   */
  public static final int mtrl_badge_numberless_content_description = 0x7f120221;

  public static final int mtrl_chip_close_icon_content_description = 0x7f120222;

  public static final int mtrl_exceed_max_badge_number_content_description = 0x7f120223;

  public static final int mtrl_exceed_max_badge_number_suffix = 0x7f120224;

  public static final int mtrl_picker_a11y_next_month = 0x7f120225;

  public static final int mtrl_picker_a11y_prev_month = 0x7f120226;

  public static final int mtrl_picker_announce_current_selection = 0x7f120227;

  public static final int mtrl_picker_cancel = 0x7f120228;

  public static final int mtrl_picker_confirm = 0x7f120229;

  public static final int mtrl_picker_date_header_selected = 0x7f12022a;

  public static final int mtrl_picker_date_header_title = 0x7f12022b;

  public static final int mtrl_picker_date_header_unselected = 0x7f12022c;

  public static final int mtrl_picker_day_of_week_column_header = 0x7f12022d;

  public static final int mtrl_picker_invalid_format = 0x7f12022e;

  public static final int mtrl_picker_invalid_format_example = 0x7f12022f;

  public static final int mtrl_picker_invalid_format_use = 0x7f120230;

  public static final int mtrl_picker_invalid_range = 0x7f120231;

  public static final int mtrl_picker_navigate_to_year_description = 0x7f120232;

  public static final int mtrl_picker_out_of_range = 0x7f120233;

  public static final int mtrl_picker_range_header_only_end_selected = 0x7f120234;

  public static final int mtrl_picker_range_header_only_start_selected = 0x7f120235;

  public static final int mtrl_picker_range_header_selected = 0x7f120236;

  public static final int mtrl_picker_range_header_title = 0x7f120237;

  public static final int mtrl_picker_range_header_unselected = 0x7f120238;

  public static final int mtrl_picker_save = 0x7f120239;

  public static final int mtrl_picker_text_input_date_hint = 0x7f12023a;

  public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f12023b;

  public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f12023c;

  public static final int mtrl_picker_text_input_day_abbr = 0x7f12023d;

  public static final int mtrl_picker_text_input_month_abbr = 0x7f12023e;

  public static final int mtrl_picker_text_input_year_abbr = 0x7f12023f;

  public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f120240;

  public static final int mtrl_picker_toggle_to_day_selection = 0x7f120241;

  public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f120242;

  public static final int mtrl_picker_toggle_to_year_selection = 0x7f120243;

  public static final int mtrl_timepicker_confirm = 0x7f120244;

  public static final int must_logged_in = 0x7f120245;

  public static final int my_devices = 0x7f120246;

  public static final int new_password_set_dialog = 0x7f120247;

  public static final int next = 0x7f120248;

  public static final int no_account_yet_create_one = 0x7f120249;

  public static final int no_addition_paymen = 0x7f12024a;

  public static final int no_available_movies = 0x7f12024b;

  public static final int no_favorite_channels = 0x7f12024c;

  public static final int no_program_for_channel = 0x7f12024d;

  public static final int no_update_available = 0x7f12024e;

  public static final int not_set = 0x7f12024f;

  public static final int not_supported_format = 0x7f120250;

  public static final int on_air = 0x7f120251;

  /**
   * Among the onb_ names, a shorter name sorts before a longer one that starts with it. So onb_3_2
   * at 0x25c comes before onb_3_2_1 at 0x25d, and onb_3_3 at 0x25e comes before onb_3_3_1 and
   * onb_3_3_2.
   */
  public static final int onb_1_1 = 0x7f120252;

  public static final int onb_1_2 = 0x7f120253;

  public static final int onb_1_3 = 0x7f120254;

  public static final int onb_1_4 = 0x7f120255;

  public static final int onb_1_5 = 0x7f120256;

  public static final int onb_2_1 = 0x7f120257;

  public static final int onb_2_2 = 0x7f120258;

  public static final int onb_2_3 = 0x7f120259;

  public static final int onb_2_4 = 0x7f12025a;

  public static final int onb_3_1 = 0x7f12025b;

  public static final int onb_3_2 = 0x7f12025c;

  public static final int onb_3_2_1 = 0x7f12025d;

  public static final int onb_3_3 = 0x7f12025e;

  public static final int onb_3_3_1 = 0x7f12025f;

  public static final int onb_3_3_2 = 0x7f120260;

  public static final int onb_3_4 = 0x7f120261;

  public static final int onb_3_4_1 = 0x7f120262;

  public static final int onb_skip = 0x7f120263;

  public static final int onb_start = 0x7f120264;

  public static final int online_channel_rate = 0x7f120265;

  public static final int other = 0x7f120266;

  public static final int override_app_name = 0x7f120267;

  public static final int package_sheduled = 0x7f120268;

  public static final int parent_control_adult = 0x7f120269;

  public static final int parent_control_disabled = 0x7f12026a;

  public static final int parent_control_enabled = 0x7f12026b;

  public static final int password_confirmation_input_hint = 0x7f12026c;

  public static final int password_input_hint = 0x7f12026d;

  public static final int password_reset_error = 0x7f12026e;

  public static final int password_reset_instructions_sent_toast = 0x7f12026f;

  public static final int password_restore_note = 0x7f120270;

  public static final int password_restore_note_phone = 0x7f120271;

  public static final int password_toggle_content_description = 0x7f120272;

  public static final int password_validation_at_least_six = 0x7f120273;

  public static final int password_validation_doesnot_match = 0x7f120274;

  public static final int path_password_eye = 0x7f120275;

  public static final int path_password_eye_mask_strike_through = 0x7f120276;

  public static final int path_password_eye_mask_visible = 0x7f120277;

  public static final int path_password_strike_through = 0x7f120278;

  public static final int personal_data = 0x7f120279;

  public static final int personal_recommendation = 0x7f12027a;

  public static final int phone_input_hint = 0x7f12027b;

  public static final int phone_support = 0x7f12027c;

  public static final int phone_validation_error = 0x7f12027d;

  public static final int play = 0x7f12027e;

  public static final int play_next_episode_message = 0x7f12027f;

  public static final int play_next_episode_title = 0x7f120280;

  public static final int playback_group_pref_title = 0x7f120281;

  public static final int please_wait = 0x7f120282;

  public static final int preference_copied = 0x7f120283;

  public static final int prefs_key = 0x7f120284;

  public static final int profile = 0x7f120285;

  public static final int profile_add_device = 0x7f120286;

  public static final int profile_add_device_message = 0x7f120287;

  public static final int profile_auth_error = 0x7f120288;

  public static final int profile_balance = 0x7f120289;

  public static final int profile_balance_current = 0x7f12028a;

  public static final int profile_login_other_account_button = 0x7f12028b;

  public static final int profile_logout_all_accounts_button = 0x7f12028c;

  public static final int profile_manage_subscriptions = 0x7f12028d;

  public static final int profile_parent_control = 0x7f12028e;

  public static final int profile_parent_control_disable_pin = 0x7f12028f;

  public static final int profile_parent_control_enter_pin = 0x7f120290;

  public static final int profile_parent_control_enter_pin_message = 0x7f120291;

  public static final int profile_parent_control_enter_pin_message_2 = 0x7f120292;

  public static final int profile_parent_control_hide_adult = 0x7f120293;

  public static final int profile_parent_control_input_pin_hint = 0x7f120294;

  public static final int profile_parent_control_invalid_pin = 0x7f120295;

  public static final int profile_parent_control_pin_message = 0x7f120296;

  public static final int profile_parent_control_pin_title = 0x7f120297;

  public static final int profile_parent_control_set_pin = 0x7f120298;

  public static final int profile_parent_control_unpin_message = 0x7f120299;

  public static final int profile_parent_control_unpin_title = 0x7f12029a;

  public static final int profile_parent_pin_disabled = 0x7f12029b;

  public static final int profile_parent_pin_enabled = 0x7f12029c;

  public static final int profile_parent_pin_lenght = 0x7f12029d;

  public static final int profile_rate_app = 0x7f12029e;

  public static final int profile_recommended_balance = 0x7f12029f;

  public static final int profile_selection_hint = 0x7f1202a0;

  public static final int profile_selection_title = 0x7f1202a1;

  public static final int profile_support = 0x7f1202a2;

  public static final int profile_support_email_address = 0x7f1202a3;

  public static final int profile_support_facebook_link = 0x7f1202a4;

  public static final int profile_support_phone_num = 0x7f1202a5;

  public static final int profile_support_website_link = 0x7f1202a6;

  public static final int profile_theme_main = 0x7f1202a7;

  public static final int profile_user_email = 0x7f1202a8;

  public static final int profile_user_id = 0x7f1202a9;

  public static final int profile_user_manage_subscriptions_hint = 0x7f1202aa;

  public static final int profile_user_name = 0x7f1202ab;

  public static final int profile_user_phone = 0x7f1202ac;

  public static final int profile_your_active_subscriptions_category = 0x7f1202ad;

  public static final int project_id = 0x7f1202ae;

  public static final int promocode_error = 0x7f1202af;

  public static final int promocode_error_title = 0x7f1202b0;

  public static final int promocode_input_hint = 0x7f1202b1;

  public static final int promocode_not_found = 0x7f1202b2;

  public static final int promocode_to_many_request = 0x7f1202b3;

  public static final int promocode_unacceptably = 0x7f1202b4;

  public static final int promocode_used = 0x7f1202b5;

  public static final int prostotv_eula_url = 0x7f1202b6;

  public static final int radio_channel_description = 0x7f1202b7;

  public static final int radio_channel_name = 0x7f1202b8;

  public static final int rate_message = 0x7f1202b9;

  public static final int rate_title = 0x7f1202ba;

  public static final int refresh = 0x7f1202bb;

  public static final int register_error = 0x7f1202bc;

  public static final int register_verify_phone_error = 0x7f1202bd;

  public static final int register_verify_phone_hint = 0x7f1202be;

  public static final int register_verify_phone_message = 0x7f1202bf;

  public static final int register_verify_phone_resend = 0x7f1202c0;

  /**
   * The register_ names end at 0x2c1, and the regular_ names start at 0x2c2. reqular_refresh_cards
   * sorts by its own spelling, after remember_last_channel_pref_title, and takes 0x2e2.
   */
  public static final int register_verify_phone_title = 0x7f1202c1;

  public static final int regular_active_subscribtion = 0x7f1202c2;

  public static final int regular_add_card = 0x7f1202c3;

  public static final int regular_amount = 0x7f1202c4;

  public static final int regular_amount_too_large = 0x7f1202c5;

  public static final int regular_amount_zero = 0x7f1202c6;

  public static final int regular_card_active = 0x7f1202c7;

  public static final int regular_card_delete_message = 0x7f1202c8;

  public static final int regular_card_expired = 0x7f1202c9;

  public static final int regular_card_policy = 0x7f1202ca;

  public static final int regular_cards_message = 0x7f1202cb;

  public static final int regular_cards_title = 0x7f1202cc;

  public static final int regular_disable = 0x7f1202cd;

  public static final int regular_disable_message = 0x7f1202ce;

  public static final int regular_enable = 0x7f1202cf;

  public static final int regular_message = 0x7f1202d0;

  public static final int regular_message_2 = 0x7f1202d1;

  public static final int regular_offero = 0x7f1202d2;

  public static final int regular_offero_button_message = 0x7f1202d3;

  public static final int regular_offero_click = 0x7f1202d4;

  public static final int regular_offero_read = 0x7f1202d5;

  public static final int regular_open_web = 0x7f1202d6;

  public static final int regular_qr_message = 0x7f1202d7;

  public static final int regular_select_card = 0x7f1202d8;

  public static final int regular_select_payment = 0x7f1202d9;

  public static final int regular_set = 0x7f1202da;

  public static final int regular_success = 0x7f1202db;

  public static final int regular_title = 0x7f1202dc;

  public static final int regular_unsubscribe = 0x7f1202dd;

  public static final int regular_unsubscribe_message = 0x7f1202de;

  public static final int regular_use_qr = 0x7f1202df;

  public static final int reload = 0x7f1202e0;

  public static final int remember_last_channel_pref_title = 0x7f1202e1;

  public static final int reqular_refresh_cards = 0x7f1202e2;

  public static final int restore_password_button = 0x7f1202e3;

  public static final int retry = 0x7f1202e4;

  public static final int rotted_message = 0x7f1202e5;

  public static final int save_mobile_data_pref_summary = 0x7f1202e6;

  public static final int save_mobile_data_pref_title = 0x7f1202e7;

  public static final int screen_locked = 0x7f1202e8;

  public static final int search = 0x7f1202e9;

  public static final int search_channels = 0x7f1202ea;

  public static final int search_menu_title = 0x7f1202eb;

  public static final int search_person = 0x7f1202ec;

  public static final int search_videos = 0x7f1202ed;

  public static final int sec = 0x7f1202ee;

  public static final int select_payment_method = 0x7f1202ef;

  public static final int send = 0x7f1202f0;

  public static final int set_new_password_button = 0x7f1202f1;

  public static final int settings = 0x7f1202f2;

  public static final int share = 0x7f1202f3;

  public static final int share_intent_title = 0x7f1202f4;

  public static final int show_channels_count_pref_summary = 0x7f1202f5;

  public static final int show_channels_count_pref_title = 0x7f1202f6;

  public static final int signout_button = 0x7f1202f7;

  public static final int signup_button = 0x7f1202f8;

  public static final int sing_in_failed = 0x7f1202f9;

  public static final int sing_in_failed_message = 0x7f1202fa;

  public static final int something_went_wrong = 0x7f1202fb;

  public static final int speedtest = 0x7f1202fc;

  public static final int speedtest_enough_hd = 0x7f1202fd;

  public static final int speedtest_not_enough_hd = 0x7f1202fe;

  public static final int speedtest_start = 0x7f1202ff;

  public static final int speedtest_your_result = 0x7f120300;

  public static final int starting_category_pref_title = 0x7f120301;

  public static final int status_bar_notification_info_overflow = 0x7f120302;

  public static final int subscribe_action_button = 0x7f120303;

  public static final int subscribe_activity_default_title = 0x7f120304;

  public static final int subscribe_drawer_menu_item = 0x7f120305;

  public static final int subscription_autopay_disabled = 0x7f120306;

  public static final int subscription_not_recurrent = 0x7f120307;

  public static final int subscription_purchased_successfully = 0x7f120308;

  public static final int subscriptoin_details_body = 0x7f120309;

  public static final int successful = 0x7f12030a;

  public static final int summary_collapsed_preference_list = 0x7f12030b;

  public static final int support_email_address = 0x7f12030c;

  public static final int support_format_4k = 0x7f12030d;

  public static final int support_format_8k = 0x7f12030e;

  public static final int support_format_hdr = 0x7f12030f;

  public static final int support_format_uhd = 0x7f120310;

  public static final int support_phone = 0x7f120311;

  public static final int tap_to_unlock = 0x7f120312;

  public static final int theme = 0x7f120313;

  public static final int title_set_new_password = 0x7f120314;

  public static final int to_air = 0x7f120315;

  public static final int to_air_message = 0x7f120316;

  public static final int token_expired_message = 0x7f120317;

  public static final int token_expired_title = 0x7f120318;

  public static final int top_channel_category_title = 0x7f120319;

  public static final int trial_channels = 0x7f12031a;

  public static final int trial_channels_description = 0x7f12031b;

  public static final int trial_choose = 0x7f12031c;

  public static final int trial_choose_trial = 0x7f12031d;

  public static final int trial_enjoy = 0x7f12031e;

  public static final int trial_five_device = 0x7f12031f;

  public static final int trial_promo = 0x7f120320;

  public static final int trial_seven = 0x7f120321;

  public static final int trial_seven_over = 0x7f120322;

  public static final int trial_skip = 0x7f120323;

  public static final int trial_thirty = 0x7f120324;

  public static final int tv_channels = 0x7f120325;

  public static final int tv_online = 0x7f120326;

  public static final int ua_audio = 0x7f120327;

  public static final int unknown_contact_confirm = 0x7f120328;

  public static final int unknown_contact_message = 0x7f120329;

  public static final int unknown_contact_sing_up = 0x7f12032a;

  public static final int unknown_contact_title = 0x7f12032b;

  public static final int use_dark_theme_pref_title = 0x7f12032c;

  public static final int use_pip_pref_summary = 0x7f12032d;

  public static final int use_pip_pref_title = 0x7f12032e;

  public static final int use_promocode_button = 0x7f12032f;

  public static final int use_promocode_hint = 0x7f120330;

  public static final int user_geo = 0x7f120331;

  public static final int user_id = 0x7f120332;

  public static final int user_ip = 0x7f120333;

  public static final int v7_preference_off = 0x7f120334;

  public static final int v7_preference_on = 0x7f120335;

  public static final int video_bandwidth = 0x7f120336;

  public static final int video_settings = 0x7f120337;

  public static final int video_settings_audio = 0x7f120338;

  public static final int video_settings_auto = 0x7f120339;

  public static final int video_settings_default = 0x7f12033a;

  public static final int video_settings_video = 0x7f12033b;

  public static final int video_size = 0x7f12033c;

  public static final int videos = 0x7f12033d;

  /**
   * The vod_ names run from 0x33e to 0x371. Worked out, 0x371 minus 0x33e plus 1 is 0x34, which is
   * 52, and that matches the 52 vod_ fields listed.
   */
  public static final int vod_actors = 0x7f12033e;

  public static final int vod_audio = 0x7f12033f;

  public static final int vod_category_all = 0x7f120340;

  public static final int vod_collection_loading_error = 0x7f120341;

  public static final int vod_config_error = 0x7f120342;

  public static final int vod_description = 0x7f120343;

  public static final int vod_episodes_play_next_title = 0x7f120344;

  public static final int vod_fav_empty_message = 0x7f120345;

  public static final int vod_fav_empty_title = 0x7f120346;

  public static final int vod_fav_loading_error = 0x7f120347;

  public static final int vod_favorites = 0x7f120348;

  public static final int vod_filters = 0x7f120349;

  public static final int vod_filters_all = 0x7f12034a;

  public static final int vod_filters_apply = 0x7f12034b;

  public static final int vod_filters_audio = 0x7f12034c;

  public static final int vod_filters_audio_all = 0x7f12034d;

  public static final int vod_filters_category = 0x7f12034e;

  public static final int vod_filters_category_all = 0x7f12034f;

  public static final int vod_filters_clear = 0x7f120350;

  public static final int vod_filters_countries = 0x7f120351;

  public static final int vod_filters_countries_all = 0x7f120352;

  public static final int vod_filters_genres = 0x7f120353;

  public static final int vod_filters_genres_all = 0x7f120354;

  public static final int vod_filters_show_result = 0x7f120355;

  public static final int vod_filters_sign = 0x7f120356;

  public static final int vod_filters_sign_with = 0x7f120357;

  public static final int vod_filters_sign_without = 0x7f120358;

  public static final int vod_filters_sort = 0x7f120359;

  public static final int vod_filters_subtitles = 0x7f12035a;

  public static final int vod_filters_subtitles_all = 0x7f12035b;

  public static final int vod_filters_typhlo = 0x7f12035c;

  public static final int vod_filters_typhlo_with = 0x7f12035d;

  public static final int vod_filters_typhlo_without = 0x7f12035e;

  public static final int vod_filters_years = 0x7f12035f;

  public static final int vod_filters_years_all = 0x7f120360;

  public static final int vod_person_biography = 0x7f120361;

  public static final int vod_person_video = 0x7f120362;

  public static final int vod_playback_error = 0x7f120363;

  public static final int vod_playback_error_empty_stream = 0x7f120364;

  public static final int vod_recommended = 0x7f120365;

  public static final int vod_screenshots = 0x7f120366;

  public static final int vod_subtitle = 0x7f120367;

  public static final int vod_trailer = 0x7f120368;

  public static final int vod_video_duration = 0x7f120369;

  public static final int vod_video_settings_audio = 0x7f12036a;

  public static final int vod_video_settings_quality = 0x7f12036b;

  public static final int vod_video_settings_subtitles = 0x7f12036c;

  public static final int vod_video_settings_subtitles_disabled = 0x7f12036d;

  public static final int vod_video_settings_title = 0x7f12036e;

  public static final int vod_video_settions_auto = 0x7f12036f;

  public static final int vod_video_subtitles = 0x7f120370;

  public static final int vod_you_watch = 0x7f120371;

  public static final int waiting_for_channel_share_text = 0x7f120372;

  public static final int want_to_onair = 0x7f120373;

  public static final int watching_channel_share_text = 0x7f120374;

  public static final int watching_program_on_channel_share_text = 0x7f120375;

  public static final int website_link_title = 0x7f120376;

  public static final int website_lormelor_link = 0x7f120377;

  public static final int write_to_support = 0x7f120378;

  public static final int wrong_date_time_settings_msg = 0x7f120379;

  public static final int you_already_on_air = 0x7f12037a;

  public static final int you_are_on_air = 0x7f12037b;

  /**
   * At 0x37c this is the last value given out in name order, since your_devices sorts last among
   * the lowercase names.
   */
  public static final int your_devices = 0x7f12037c;

  /**
   * Holding 0x37d, this field is listed after your_devices even though its name would sort among
   * the l names by character code. As at facebook_lormelor_link, the listing here follows the
   * value rather than the name.
   */
  public static final int lormelor_logo_res_description = 0x7f12037d;

  /**
   * This is the highest value, with low part 0x037e, which is 894. The low parts from 0 through
   * 894 make 895 possible values, the same as the 895 fields declared in this class.
   */
  public static final int zoom_preference_file_key = 0x7f12037e;

  /**
   * Declaring this private constructor stops Java from adding a public default one. Combined with
   * the final class, it leaves the static fields as the only way to use this type.
   */
  private R$string() {}
}
