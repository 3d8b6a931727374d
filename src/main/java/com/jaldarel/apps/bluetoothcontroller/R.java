package com.jaldarel.apps.bluetoothcontroller;

public final class R {
    private R() {}
    public static final class anim {
        private anim() {}
        public static final int dialog_fab_open = 0x7f01001c;
        public static final int fab_close = 0x7f01001d;
        public static final int fab_open = 0x7f01001e;
        public static final int rotate_backward = 0x7f010022;
        public static final int rotate_forward = 0x7f010023;
    }

    public static final class bool {
        private bool() {}
        public static final int isTablet = 0x7f040006;
    }

    public static final class color {
        private color() {}
        public static final int arduinoBlue1 = 0x7f05001d;
        public static final int arduinoBlue2 = 0x7f05001e;
        public static final int arduinoBlue3 = 0x7f05001f;
        public static final int arduinoBlue4 = 0x7f050020;
        public static final int arduinoBrown1 = 0x7f050021;
        public static final int arduinoGray1 = 0x7f050022;
        public static final int arduinoLightGray1 = 0x7f050023;
        public static final int arduinoOrange1 = 0x7f050024;
        public static final int arduinoOrange2 = 0x7f050025;
        public static final int arduinoYellow1 = 0x7f050026;
        public static final int arduinoYellow2 = 0x7f050027;
        public static final int black = 0x7f05002c;
        public static final int colorAccent = 0x7f05003e;
        public static final int colorPrimary = 0x7f05003f;
        public static final int colorPrimaryDark = 0x7f050040;
        public static final int flatcolor_blue_mariner = 0x7f050078;
        public static final int flatcolor_green_mountainMeadow = 0x7f050079;
        public static final int flatcolor_red_terracotta = 0x7f05007a;
        public static final int flatcolor_yellow_turbo = 0x7f05007b;
        public static final int joystick_background = 0x7f050080;
        public static final int joystick_darker_background = 0x7f050081;
        public static final int joystick_darker_pressed_background = 0x7f050082;
        public static final int joystick_darkest_background = 0x7f050083;
        public static final int joystick_darkest_pressed_background = 0x7f050084;
        public static final int joystick_pressed_background = 0x7f050085;
        public static final int purple_200 = 0x7f0500e5;
        public static final int purple_500 = 0x7f0500e6;
        public static final int purple_700 = 0x7f0500e7;
        public static final int switch_off = 0x7f0500ef;
        public static final int switch_on = 0x7f0500f0;
        public static final int teal_200 = 0x7f0500f7;
        public static final int teal_700 = 0x7f0500f8;
        public static final int tutorial_slide1 = 0x7f0500fd;
        public static final int tutorial_slide2 = 0x7f0500fe;
        public static final int tutorial_slide3 = 0x7f0500ff;
        public static final int white = 0x7f050100;
    }

    public static final class drawable {
        private drawable() {}
        public static final int baseline_bubble_chart_48 = 0x7f070062;
        public static final int baseline_coffee_24 = 0x7f070063;
        public static final int baseline_local_mall_24 = 0x7f070064;
        public static final int baseline_send_48 = 0x7f070065;
        public static final int content_copy_24px = 0x7f070081;
        public static final int data_object_24px = 0x7f070082;
        public static final int developer = 0x7f070088;
        public static final int gamepad_config_down = 0x7f070089;
        public static final int gamepad_config_left = 0x7f07008a;
        public static final int gamepad_config_right = 0x7f07008b;
        public static final int gamepad_config_up = 0x7f07008c;
        public static final int ic_application_brackets_black_48dp = 0x7f07008f;
        public static final int ic_arduino_hc06 = 0x7f070090;
        public static final int ic_brightness_1_black_48dp = 0x7f070091;
        public static final int ic_change_history_white_24dp = 0x7f070092;
        public static final int ic_chevron_left_white_24dp = 0x7f070093;
        public static final int ic_chevron_right_white_24dp = 0x7f070094;
        public static final int ic_clear_white_24dp = 0x7f070095;
        public static final int ic_connection_black_48dp = 0x7f070097;
        public static final int ic_crop_din_white_24dp = 0x7f070098;
        public static final int ic_devices_other_black_24dp = 0x7f070099;
        public static final int ic_expand_less_white_24dp = 0x7f07009a;
        public static final int ic_expand_more_white_24dp = 0x7f07009b;
        public static final int ic_fiber_manual_record_black_24dp = 0x7f07009c;
        public static final int ic_folder_open_white_24dp = 0x7f07009d;
        public static final int ic_gamepad_square_black_48dp = 0x7f07009e;
        public static final int ic_googleplay = 0x7f07009f;
        public static final int ic_keyboard_black_48dp = 0x7f0700a1;
        public static final int ic_label_black_48dp_down = 0x7f0700a2;
        public static final int ic_label_black_48dp_left = 0x7f0700a3;
        public static final int ic_label_black_48dp_right = 0x7f0700a4;
        public static final int ic_label_black_48dp_up = 0x7f0700a5;
        public static final int ic_laptop_black_24dp = 0x7f0700a6;
        public static final int ic_launcher_background = 0x7f0700a7;
        public static final int ic_launcher_foreground = 0x7f0700a8;
        public static final int ic_lightbulb_on_black_48dp = 0x7f0700a9;
        public static final int ic_lightbulb_outline_black_36dp = 0x7f0700aa;
        public static final int ic_lock_black_48dp = 0x7f0700ab;
        public static final int ic_lock_open_check_grey600_48dp = 0x7f0700ac;
        public static final int ic_lock_open_check_outline_black_48dp = 0x7f0700ad;
        public static final int ic_more_vert_white_24dp = 0x7f0700ae;
        public static final int ic_panorama_fish_eye_white_24dp = 0x7f0700b3;
        public static final int ic_phone_android_black_24dp = 0x7f0700b4;
        public static final int ic_power_black_48dp = 0x7f0700b5;
        public static final int ic_power_settings_new_black_48dp = 0x7f0700b6;
        public static final int ic_power_settings_new_white_24dp = 0x7f0700b7;
        public static final int ic_power_white_24dp = 0x7f0700b8;
        public static final int ic_search_white_24dp = 0x7f0700b9;
        public static final int ic_settings_white_24dp = 0x7f0700ba;
        public static final int ic_share_black_36dp = 0x7f0700bb;
        public static final int ic_speaker_phone_black_48dp = 0x7f0700bc;
        public static final int ic_toggle_switch_black_48dp = 0x7f0700bd;
        public static final int ic_toggle_switch_off_black_48dp = 0x7f0700be;
        public static final int ic_trash_can_outline_black_18dp = 0x7f0700bf;
        public static final int ic_trash_can_outline_black_36dp = 0x7f0700c0;
        public static final int ic_tune_black_48dp = 0x7f0700c1;
        public static final int ic_video_input_component_black_48dp = 0x7f0700c2;
        public static final int ic_videogame_asset_black_48dp = 0x7f0700c3;
        public static final int ic_videogame_asset_white_24dp = 0x7f0700c4;
        public static final int ic_view_dashboard_edit_outline_black_48dp = 0x7f0700c5;
        public static final int outline_change_history_black_48 = 0x7f0700e9;
        public static final int outline_circle_black_48 = 0x7f0700ea;
        public static final int outline_clear_black_48 = 0x7f0700eb;
        public static final int outline_crop_square_black_48 = 0x7f0700ec;
        public static final int outline_shop_two_24 = 0x7f0700ed;
        public static final int slide01 = 0x7f0700ee;
        public static final int slide02 = 0x7f0700ef;
        public static final int slide03 = 0x7f0700f0;
        public static final int verified_user_24px = 0x7f0700f4;
    }

    public static final class id {
        private id() {}
        public static final int about = 0x7f08000e;
        public static final int adBannerContainer_arduinoSketch = 0x7f080044;
        public static final int adBannerContainer_dimmer = 0x7f080045;
        public static final int adBannerContainer_gamepad = 0x7f080046;
        public static final int adBannerContainer_switch = 0x7f080047;
        public static final int adBannerContainer_terminal = 0x7f080048;
        public static final int ads_privacyTextView = 0x7f08004c;
        public static final int ads_privacy_icon = 0x7f08004d;
        public static final int ads_privacy_item = 0x7f08004e;
        public static final int ads_privacy_item_separator = 0x7f08004f;
        public static final int appbar = 0x7f080056;
        public static final int arduinoSampleCodeTextView = 0x7f080058;
        public static final int arduinoSampleCode_icon = 0x7f080059;
        public static final int arduinoSampleCode_item = 0x7f08005a;
        public static final int arduinoSketch = 0x7f08005b;
        public static final int arduinoSketchHeader = 0x7f08005c;
        public static final int arrowDOWN = 0x7f08005d;
        public static final int arrowLEFT = 0x7f08005e;
        public static final int arrowRIGHT = 0x7f08005f;
        public static final int arrowUP = 0x7f080060;
        public static final int availableDeviceSubtitle = 0x7f080067;
        public static final int availableDeviceTitle = 0x7f080068;
        public static final int availableDevicesHeader = 0x7f080069;
        public static final int availableDevicesRecyclerView = 0x7f08006a;
        public static final int availableDevicesTextView = 0x7f08006b;
        public static final int backdrop = 0x7f08006c;
        public static final int banner_ad_view_arduino = 0x7f08006d;
        public static final int banner_ad_view_dimmer = 0x7f08006e;
        public static final int banner_ad_view_gamepad = 0x7f08006f;
        public static final int banner_ad_view_switch = 0x7f080070;
        public static final int banner_ad_view_terminal = 0x7f080071;
        public static final int blueSeekbar = 0x7f080077;
        public static final int bottom_sheet = 0x7f080079;
        public static final int bt_scan_fab = 0x7f080080;
        public static final int build_version_subtitle = 0x7f080081;
        public static final int build_version_title = 0x7f080082;
        public static final int buttonDOWN = 0x7f080083;
        public static final int buttonLEFT = 0x7f080084;
        public static final int buttonRIGHT = 0x7f080086;
        public static final int buttonUP = 0x7f080087;
        public static final int collapsing_toolbar = 0x7f08009c;
        public static final int config_gamepad_header = 0x7f08009d;
        public static final int config_gamepad_hold_button = 0x7f08009e;
        public static final int config_gamepad_hold_button_message = 0x7f08009f;
        public static final int config_gamepad_hold_button_picker = 0x7f0800a0;
        public static final int config_gamepad_hold_button_switch = 0x7f0800a1;
        public static final int config_gamepad_leftcontrols_down = 0x7f0800a2;
        public static final int config_gamepad_leftcontrols_down_command = 0x7f0800a3;
        public static final int config_gamepad_leftcontrols_down_commandEditText = 0x7f0800a4;
        public static final int config_gamepad_leftcontrols_left = 0x7f0800a5;
        public static final int config_gamepad_leftcontrols_left_command = 0x7f0800a6;
        public static final int config_gamepad_leftcontrols_left_commandEditText = 0x7f0800a7;
        public static final int config_gamepad_leftcontrols_right = 0x7f0800a8;
        public static final int config_gamepad_leftcontrols_right_command = 0x7f0800a9;
        public static final int config_gamepad_leftcontrols_right_commandEditText = 0x7f0800aa;
        public static final int config_gamepad_leftcontrols_up = 0x7f0800ab;
        public static final int config_gamepad_leftcontrols_up_command = 0x7f0800ac;
        public static final int config_gamepad_leftcontrols_up_commandEditText = 0x7f0800ad;
        public static final int config_gamepad_reset_button = 0x7f0800ae;
        public static final int config_gamepad_rightcontrols_down = 0x7f0800af;
        public static final int config_gamepad_rightcontrols_down_command = 0x7f0800b0;
        public static final int config_gamepad_rightcontrols_down_commandEditText = 0x7f0800b1;
        public static final int config_gamepad_rightcontrols_left = 0x7f0800b2;
        public static final int config_gamepad_rightcontrols_left_command = 0x7f0800b3;
        public static final int config_gamepad_rightcontrols_left_commandEditText = 0x7f0800b4;
        public static final int config_gamepad_rightcontrols_right = 0x7f0800b5;
        public static final int config_gamepad_rightcontrols_right_command = 0x7f0800b6;
        public static final int config_gamepad_rightcontrols_right_commandEditText = 0x7f0800b7;
        public static final int config_gamepad_rightcontrols_up = 0x7f0800b8;
        public static final int config_gamepad_rightcontrols_up_command = 0x7f0800b9;
        public static final int config_gamepad_rightcontrols_up_commandEditText = 0x7f0800ba;
        public static final int config_gamepad_scroll = 0x7f0800bb;
        public static final int config_off = 0x7f0800bc;
        public static final int config_off_command = 0x7f0800bd;
        public static final int config_off_commandEditText = 0x7f0800be;
        public static final int config_on = 0x7f0800bf;
        public static final int config_on_command = 0x7f0800c0;
        public static final int config_on_commandEditText = 0x7f0800c1;
        public static final int config_switch_header = 0x7f0800c2;
        public static final int configurationconfigure = 0x7f0800c3;
        public static final int connectionModeImage = 0x7f0800c5;
        public static final int connectionModeLockImage = 0x7f0800c6;
        public static final int connectionModeSubtitle = 0x7f0800c7;
        public static final int connectionModeTitle = 0x7f0800c8;
        public static final int connectionModesRecyclerView = 0x7f0800c9;
        public static final int consoleEditText = 0x7f0800ca;
        public static final int consoleFooter = 0x7f0800cb;
        public static final int consoleScrollView = 0x7f0800cc;
        public static final int consoleTextView = 0x7f0800cd;
        public static final int deleteImageButton = 0x7f0800de;
        public static final int developerTipTextView = 0x7f0800e5;
        public static final int developerTip_footnote = 0x7f0800e6;
        public static final int developerTip_headline = 0x7f0800e7;
        public static final int developerTip_icon = 0x7f0800e8;
        public static final int developerTip_item = 0x7f0800e9;
        public static final int developerTip_progress = 0x7f0800ea;
        public static final int developerTip_purchaseButton = 0x7f0800eb;
        public static final int developerTip_title = 0x7f0800ec;
        public static final int developertTip_subheadline = 0x7f0800ed;
        public static final int deviceIcon = 0x7f0800ee;
        public static final int devicesScanProgress = 0x7f0800ef;
        public static final int dimmerMaxPicker = 0x7f0800f2;
        public static final int dimmerSeekbar = 0x7f0800f3;
        public static final int dimmerValue = 0x7f0800f4;
        public static final int google_play_icon = 0x7f08011a;
        public static final int google_play_item = 0x7f08011b;
        public static final int google_play_rate = 0x7f08011c;
        public static final int greenSeekbar = 0x7f08011f;
        public static final int inAppPurchaseLockImage = 0x7f08012f;
        public static final int inAppPurchasePrice = 0x7f080130;
        public static final int inAppPurchaseSubtitle = 0x7f080131;
        public static final int inAppPurchaseTitle = 0x7f080132;
        public static final int inAppPurchasesMainImage = 0x7f080133;
        public static final int inAppPurchasesRecyclerView = 0x7f080134;
        public static final int inAppPurchasesTitleTextView = 0x7f080135;
        public static final int left_control_down_configuration = 0x7f080141;
        public static final int left_control_left_configuration = 0x7f080142;
        public static final int left_control_right_configuration = 0x7f080143;
        public static final int left_control_up_configuration = 0x7f080144;
        public static final int mainScrollview = 0x7f08014b;
        public static final int messageText = 0x7f080161;
        public static final int offConfiguration = 0x7f080190;
        public static final int onConfiguration = 0x7f080195;
        public static final int pairedDeviceSubtitle = 0x7f080199;
        public static final int pairedDeviceTitle = 0x7f08019a;
        public static final int pairedDevicesRecyclerView = 0x7f08019b;
        public static final int pairedDevicesTextView = 0x7f08019c;
        public static final int pairedSeparator = 0x7f08019d;
        public static final int progressBar = 0x7f0801ab;
        public static final int progressBarText = 0x7f0801ac;
        public static final int redSeekbar = 0x7f0801b2;
        public static final int right_control_down_configuration = 0x7f0801b6;
        public static final int right_control_left_configuration = 0x7f0801b7;
        public static final int right_control_right_configuration = 0x7f0801b8;
        public static final int right_control_up_configuration = 0x7f0801b9;
        public static final int sendButton = 0x7f0801d5;
        public static final int shareTextView = 0x7f0801d6;
        public static final int share_icon = 0x7f0801d7;
        public static final int share_item = 0x7f0801d8;
        public static final int simpleSwitch = 0x7f0801dd;
        public static final int sketchAction = 0x7f0801df;
        public static final int slideImage = 0x7f0801e2;
        public static final int slideSubtitle = 0x7f0801e3;
        public static final int slideTitle = 0x7f0801e4;
        public static final int toolbar = 0x7f080224;
        public static final int tutorialLinearContainer = 0x7f080230;
        public static final int tutorialOkButton = 0x7f080231;
        public static final int tutorialTextView = 0x7f080232;
        public static final int tutorialViewPager = 0x7f080233;
        public static final int tutorial_icon = 0x7f080234;
        public static final int tutorial_item = 0x7f080235;
        public static final int unpair = 0x7f080239;
        public static final int unpairImage = 0x7f08023a;
        public static final int unpairText = 0x7f08023b;
        public static final int viewPagerDots = 0x7f08023e;
    }

    public static final class layout {
        private layout() {}
        public static final int activity_arduino_sample_code = 0x7f0b001c;
        public static final int activity_developer_tip = 0x7f0b001d;
        public static final int activity_dimmer = 0x7f0b001e;
        public static final int activity_dimmer_configuration = 0x7f0b001f;
        public static final int activity_fullycustom = 0x7f0b0020;
        public static final int activity_gamepad = 0x7f0b0021;
        public static final int activity_gamepad_configuration = 0x7f0b0022;
        public static final int activity_inapp_purchases_products_list = 0x7f0b0023;
        public static final int activity_main = 0x7f0b0024;
        public static final int activity_rgbcontroller = 0x7f0b0025;
        public static final int activity_splash = 0x7f0b0026;
        public static final int activity_switch = 0x7f0b0027;
        public static final int activity_switch_configuration = 0x7f0b0028;
        public static final int activity_terminal = 0x7f0b0029;
        public static final int activity_tutorial = 0x7f0b002a;
        public static final int bottom_sheets_main = 0x7f0b002c;
        public static final int dialog_connection_mode = 0x7f0b003f;
        public static final int dialog_unpair_device = 0x7f0b0040;
        public static final int fragment_tutorial_slide = 0x7f0b0041;
        public static final int item_available_device = 0x7f0b0042;
        public static final int item_connection_mode = 0x7f0b0043;
        public static final int item_inapp_purchase = 0x7f0b0044;
        public static final int item_paired_device = 0x7f0b0045;
        public static final int progress_dialog = 0x7f0b0078;
    }

    public static final class menu {
        private menu() {}
        public static final int arduino_sketch = 0x7f0c0000;
        public static final int configurationconfigure = 0x7f0c0001;
        public static final int main = 0x7f0c0002;
    }

    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 0x7f0d0000;
        public static final int ic_launcher_round = 0x7f0d0001;
    }

    public static final class string {
        private string() {}
        public static final int action_about = 0x7f10001b;
        public static final int action_retry = 0x7f10001c;
        public static final int action_unpair = 0x7f10001d;
        public static final int appVersionTitle = 0x7f10001f;
        public static final int app_name = 0x7f100020;
        public static final int arduino_sample_code = 0x7f100022;
        public static final int available_device_found = 0x7f100023;
        public static final int available_devices = 0x7f100024;
        public static final int bluetooth_disabled = 0x7f100025;
        public static final int bluetooth_grant_denied = 0x7f100026;
        public static final int bluetooth_unsupported = 0x7f100027;
        public static final int config_gamepad_header_message = 0x7f100041;
        public static final int config_switch_header_message = 0x7f100042;
        public static final int configuration_configure = 0x7f100043;
        public static final int configuration_dimmer_missing = 0x7f100044;
        public static final int configuration_gamepad_clear_buttons_setup = 0x7f100045;
        public static final int configuration_gamepad_header_hold = 0x7f100046;
        public static final int configuration_gamepad_header_left_controls = 0x7f100047;
        public static final int configuration_gamepad_header_right_controls = 0x7f100048;
        public static final int configuration_gamepad_hold_enabling_message = 0x7f100049;
        public static final int configuration_gamepad_missing = 0x7f10004a;
        public static final int configuration_switch_missing = 0x7f10004b;
        public static final int connecting_ble = 0x7f10004c;
        public static final int connecting_error = 0x7f10004d;
        public static final int connection_mode_custom_subtitle = 0x7f10004e;
        public static final int connection_mode_custom_title = 0x7f10004f;
        public static final int connection_mode_dimmer_subtitle = 0x7f100050;
        public static final int connection_mode_dimmer_title = 0x7f100051;
        public static final int connection_mode_gamepad_subtitle = 0x7f100052;
        public static final int connection_mode_gamepad_title = 0x7f100053;
        public static final int connection_mode_message = 0x7f100054;
        public static final int connection_mode_rgb_subtitle = 0x7f100055;
        public static final int connection_mode_rgb_title = 0x7f100056;
        public static final int connection_mode_switch_subtitle = 0x7f100057;
        public static final int connection_mode_switch_title = 0x7f100058;
        public static final int connection_mode_terminal_subtitle = 0x7f100059;
        public static final int connection_mode_terminal_title = 0x7f10005a;
        public static final int controller_command_not_set = 0x7f10005b;
        public static final int device_connection_failed = 0x7f10005d;
        public static final int device_disconnection = 0x7f10005e;
        public static final int device_not_connected = 0x7f10005f;
        public static final int device_paired = 0x7f1000b5;
        public static final int device_type_unknown = 0x7f100060;
        public static final int location_grant_denied = 0x7f10006b;
        public static final int network_connection_missing = 0x7f1000a6;
        public static final int no_paired_devices = 0x7f1000a7;
        public static final int paired_devices = 0x7f1000b3;
        public static final int pairing = 0x7f1000b4;
        public static final int pairing_canceled = 0x7f1000b6;
        public static final int privacy_ads = 0x7f1000ba;
        public static final int purchases_inapp_purchases = 0x7f1000bb;
        public static final int purchases_no_inapp_purchases_found_message = 0x7f1000bc;
        public static final int rateUs = 0x7f1000bd;
        public static final int share = 0x7f1000c6;
        public static final int sketch_header = 0x7f1000c7;
        public static final int support_tip = 0x7f1000c9;
        public static final int thanks = 0x7f1000ca;
        public static final int tip_footnote = 0x7f1000cb;
        public static final int tip_headline = 0x7f1000cc;
        public static final int tip_purchase = 0x7f1000cd;
        public static final int tip_purchased = 0x7f1000ce;
        public static final int tip_subheadline = 0x7f1000cf;
        public static final int tip_title = 0x7f1000d0;
        public static final int tutorial = 0x7f1000d1;
        public static final int tutorial_slide1_subtitle = 0x7f1000d2;
        public static final int tutorial_slide1_title = 0x7f1000d3;
        public static final int tutorial_slide2_subtitle = 0x7f1000d4;
        public static final int tutorial_slide2_title = 0x7f1000d5;
        public static final int tutorial_slide3_subtitle = 0x7f1000d6;
        public static final int tutorial_slide3_title = 0x7f1000d7;
    }

    public static final class style {
        private style() {}
        public static final int AppTheme = 0x7f110008;
        public static final int AppThemeActionBar = 0x7f110009;
        public static final int MyButton = 0x7f1100f4;
        public static final int MyDialogFabButton = 0x7f1100f5;
        public static final int MyJoystickButton = 0x7f1100f6;
        public static final int NoActionBar_FullScreen = 0x7f1100f7;
        public static final int Theme_ArduinoBluetoothController = 0x7f1101a1;
        public static final int floating_action_button = 0x7f1102d9;
    }

    public static final class xml {
        private xml() {}
        public static final int backup_rules = 0x7f130000;
        public static final int data_extraction_rules = 0x7f130002;
    }
}
