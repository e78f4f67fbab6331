package cn.renridor.android;

/**
 * 资源索引。
 */
public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int add_circle_fill = 0x7f040000;
        public static int arrow_down_s_line = 0x7f040001;
        public static int arrow_down_s_line_gray = 0x7f040002;
        public static int arrow_left_line = 0x7f040003;
        public static int arrow_left_right_line = 0x7f040004;
        public static int arrow_right_s_line = 0x7f040005;
        public static int book_fill_gray = 0x7f040006;
        public static int calculator_line = 0x7f040007;
        public static int checkbox_circle_fill = 0x7f040008;
        public static int checkbox_circle_fill_white = 0x7f040009;
        public static int chess_line = 0x7f04000a;
        public static int close_line = 0x7f04000b;
        public static int close_line_white = 0x7f04000c;
        public static int companion_product = 0x7f040020;
        public static int companion_product_transparent = 0x7f040021;
        public static int customer_service_2_line = 0x7f040022;
        public static int delete_bin_line_gray = 0x7f040023;
        public static int delete_bin_line_red = 0x7f040024;
        public static int delete_bin_line_white = 0x7f040025;
        public static int edit_fill_orange = 0x7f040026;
        public static int edit_line = 0x7f040027;
        public static int edit_line_gray = 0x7f040028;
        public static int edit_line_white = 0x7f040029;
        public static int eye_fill = 0x7f04002a;
        public static int eye_off_fill = 0x7f04002b;
        public static int feedback_line = 0x7f04002c;
        public static int feedback_line_white = 0x7f04002d;
        public static int gender_female = 0x7f04002e;
        public static int gender_male = 0x7f04002f;
        public static int gender_unknown = 0x7f040030;
        public static int gift_line_white = 0x7f040031;
        public static int group_3_fill = 0x7f040034;
        public static int group_3_line_purple = 0x7f040035;
        public static int group_fill = 0x7f040036;
        public static int group_fill_white = 0x7f040037;
        public static int group_line = 0x7f040038;
        public static int group_line_gold = 0x7f040039;
        public static int group_line_gray = 0x7f04003a;
        public static int group_line_white = 0x7f04003b;
        public static int header_add_circle = 0x7f04003c;
        public static int ic_copy_outline = 0x7f040043;
        public static int ic_device_rename = 0x7f040044;
        public static int ic_external_link = 0x7f040045;
        public static int ic_notification = 0x7f040046;
        public static int ic_stand_update = 0x7f040047;
        public static int incubation_egg = 0x7f040048;
        public static int information_line = 0x7f040049;
        public static int key_2_line = 0x7f04004a;
        public static int lightbulb_line = 0x7f04004b;
        public static int lock_fill = 0x7f04004c;
        public static int login_hero_parrot = 0x7f04004d;
        public static int logo = 0x7f04004e;
        public static int logout_box_line = 0x7f04004f;
        public static int logout_box_line_red = 0x7f040050;
        public static int magic_line_white = 0x7f040051;
        public static int men_line = 0x7f040052;
        public static int navigation_fill = 0x7f040053;
        public static int news_line_white = 0x7f040054;
        public static int notification_3_line = 0x7f040055;
        public static int profile_edit_white = 0x7f040063;
        public static int question_mark = 0x7f040064;
        public static int quick_action_add_parrot = 0x7f040065;
        public static int quick_action_breeding = 0x7f040066;
        public static int quick_action_cleaning = 0x7f040067;
        public static int quick_action_expense = 0x7f040068;
        public static int quick_action_expense_mgmt = 0x7f040069;
        public static int quick_action_feeding = 0x7f04006a;
        public static int quick_action_health = 0x7f04006b;
        public static int quick_action_pairing = 0x7f04006c;
        public static int ri_add_fill_emerald = 0x7f04006d;
        public static int ri_add_line = 0x7f04006e;
        public static int ri_arrow_down_s_fill_gray = 0x7f04006f;
        public static int ri_arrow_right_s_fill_gray = 0x7f040070;
        public static int ri_bar_chart_fill_orange = 0x7f040071;
        public static int ri_book_fill_green = 0x7f040072;
        public static int ri_book_fill_orange = 0x7f040073;
        public static int ri_book_line = 0x7f040074;
        public static int ri_calendar_fill_blue = 0x7f040075;
        public static int ri_calendar_fill_white = 0x7f040076;
        public static int ri_camera = 0x7f040077;
        public static int ri_camera_fill_pink = 0x7f040078;
        public static int ri_camera_line_gray = 0x7f040079;
        public static int ri_heart_fill_emerald = 0x7f04007a;
        public static int ri_heart_fill_gray = 0x7f04007b;
        public static int ri_heart_fill_green = 0x7f04007c;
        public static int ri_heart_fill_purple = 0x7f04007d;
        public static int ri_heart_fill_red = 0x7f04007e;
        public static int ri_heart_fill_white = 0x7f04007f;
        public static int ri_home_5_fill_green = 0x7f040080;
        public static int ri_information_fill_amber = 0x7f040081;
        public static int ri_information_fill_blue = 0x7f040082;
        public static int ri_information_fill_green = 0x7f040083;
        public static int ri_information_fill_red = 0x7f040084;
        public static int ri_information_fill_white = 0x7f040085;
        public static int ri_line_chart_fill_gray = 0x7f040086;
        public static int ri_line_chart_fill_purple = 0x7f040087;
        public static int ri_money_dollar_circle_fill_blue = 0x7f040088;
        public static int ri_money_dollar_circle_fill_green = 0x7f040089;
        public static int ri_money_dollar_circle_fill_purple = 0x7f04008a;
        public static int ri_notification_3_line_white = 0x7f04008b;
        public static int ri_nurse_line_purple = 0x7f04008c;
        public static int ri_pie_chart_2_fill_blue = 0x7f04008d;
        public static int ri_restaurant_fill_gray = 0x7f04008e;
        public static int ri_restaurant_fill_orange = 0x7f04008f;
        public static int ri_restaurant_fill_white = 0x7f040090;
        public static int ri_scales_fill_green = 0x7f040091;
        public static int ri_scales_fill_white = 0x7f040092;
        public static int ri_search_line_gray = 0x7f040093;
        public static int ri_shield_check_fill_blue = 0x7f040094;
        public static int ri_shield_check_fill_green = 0x7f040095;
        public static int ri_shield_check_fill_white = 0x7f040096;
        public static int ri_shopping_bag_fill_blue = 0x7f040097;
        public static int ri_time_line = 0x7f040098;
        public static int ri_user_fill = 0x7f040099;
        public static int ri_user_fill_emerald = 0x7f04009a;
        public static int ri_wallet_fill_purple = 0x7f04009b;
        public static int scale_product = 0x7f04009c;
        public static int scale_product_transparent = 0x7f04009d;
        public static int service_line = 0x7f04009e;
        public static int settings_3_line = 0x7f04009f;
        public static int settings_3_line_white = 0x7f0400a0;
        public static int share_forward_line = 0x7f0400a1;
        public static int shopping_bag_fill_red = 0x7f0400a2;
        public static int skip_up_fill_white = 0x7f0400a3;
        public static int stand_product = 0x7f0400a4;
        public static int stand_product_photo = 0x7f0400a5;
        public static int stand_ui_assistant = 0x7f0400a6;
        public static int stand_ui_auto_weight = 0x7f0400a7;
        public static int stand_ui_feeding = 0x7f0400a8;
        public static int stand_ui_hero = 0x7f0400a9;
        public static int stand_ui_update = 0x7f0400aa;
        public static int stand_ui_voice = 0x7f0400ab;
        public static int stand_ui_weighing = 0x7f0400ac;
        public static int stand_ui_weighing_bird = 0x7f0400ad;
        public static int tab_add_circle = 0x7f0400ae;
        public static int tab_devices = 0x7f0400af;
        public static int tab_devices_active = 0x7f0400b0;
        public static int tab_home = 0x7f0400b1;
        public static int tab_home_active = 0x7f0400b2;
        public static int tab_parrot = 0x7f0400b3;
        public static int tab_parrot_active = 0x7f0400b4;
        public static int tab_profile = 0x7f0400b5;
        public static int tab_profile_active = 0x7f0400b6;
        public static int tab_statistics = 0x7f0400b7;
        public static int tab_statistics_active = 0x7f0400b8;
        public static int temp_hot_line = 0x7f0400b9;
        public static int toggle_line = 0x7f0400ba;
        public static int trim_bird = 0x7f0400bb;
        public static int trim_hand = 0x7f0400bc;
        public static int trim_pause = 0x7f0400bd;
        public static int trim_scale = 0x7f0400be;
        public static int trim_stand = 0x7f0400bf;
        public static int trophy_line = 0x7f0400c0;
        public static int trophy_line_orange = 0x7f0400c1;
        public static int user_fill = 0x7f0400c2;
        public static int user_line = 0x7f0400c3;
        public static int user_line_gray = 0x7f0400c4;
        public static int user_line_white = 0x7f0400c5;
        public static int vip_crown_line_white = 0x7f0400c6;
        public static int voice_female = 0x7f0400c7;
        public static int voice_male = 0x7f0400c8;
        public static int voice_microphone = 0x7f0400c9;
        public static int wallet_fill_orange = 0x7f0400ca;
        public static int water_percent_line = 0x7f0400cb;
        public static int webcam_line = 0x7f0400cc;
        public static int women_line = 0x7f0400cd;
    }

    public static final class id {
        private id() {
        }

        public static int device_qr_close = 0x7f050031;
        public static int zxing_barcode_scanner = 0x7f050066;
    }

    public static final class layout {
        private layout() {
        }

        public static int device_qr_capture = 0x7f070001;
    }

    public static final class string {
        private string() {
        }

        public static int app_filing_number = 0x7f090001;
        public static int app_filing_query_url = 0x7f090002;
        public static int app_name = 0x7f090003;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_RenriDor = 0x7f0a000a;
    }

    public static final class xml {
        private xml() {
        }

        public static int file_paths = 0x7f0c0000;
    }
}
