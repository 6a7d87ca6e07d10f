package com.velnorel.car;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int pop_gone = 0x7f010018;
        public static final int pop_in = 0x7f010019;

        private anim() {}
    }

    public static final class color {
        public static final int colorAccent = 0x7f05002e;
        public static final int colorPrimary = 0x7f05002f;
        public static final int colorPrimaryDark = 0x7f050030;
        public static final int red = 0x7f05005f;
        public static final int translucence = 0x7f050075;
        public static final int yellow = 0x7f050076;

        private color() {}
    }

    public static final class drawable {
        public static final int activity_photo_next = 0x7f070058;
        public static final int activity_photo_open_by_other_app = 0x7f070059;
        public static final int activity_photo_previous = 0x7f07005a;
        public static final int activity_video_pause = 0x7f07005b;
        public static final int activity_video_play = 0x7f07005c;
        public static final int activity_video_speed_down = 0x7f07005d;
        public static final int activity_video_speed_up = 0x7f07005e;
        public static final int control_background = 0x7f070069;
        public static final int control_bar_album = 0x7f07006a;
        public static final int control_bar_album_normal = 0x7f07006b;
        public static final int control_bar_album_pressed = 0x7f07006c;
        public static final int control_bar_back_button = 0x7f07006d;
        public static final int control_bar_back_button_normal = 0x7f07006e;
        public static final int control_bar_back_button_pressed = 0x7f07006f;
        public static final int control_bar_car_voice = 0x7f070070;
        public static final int control_bar_car_voice_checked = 0x7f070071;
        public static final int control_bar_car_voice_normal = 0x7f070072;
        public static final int control_bar_close = 0x7f070073;
        public static final int control_bar_close_normal = 0x7f070074;
        public static final int control_bar_cool_video = 0x7f070075;
        public static final int control_bar_cool_video_checked = 0x7f070076;
        public static final int control_bar_cool_video_normal = 0x7f070077;
        public static final int control_bar_edit_music = 0x7f070078;
        public static final int control_bar_edit_music_normal = 0x7f070079;
        public static final int control_bar_filter = 0x7f07007a;
        public static final int control_bar_filter_checked = 0x7f07007b;
        public static final int control_bar_filter_normal = 0x7f07007c;
        public static final int control_bar_fire = 0x7f07007d;
        public static final int control_bar_fire_normal = 0x7f07007e;
        public static final int control_bar_fire_pressed = 0x7f07007f;
        public static final int control_bar_gesture = 0x7f070080;
        public static final int control_bar_gesture_checked = 0x7f070081;
        public static final int control_bar_gesture_normal = 0x7f070082;
        public static final int control_bar_humanoid_follower = 0x7f070083;
        public static final int control_bar_humanoid_follower_checked = 0x7f070084;
        public static final int control_bar_humanoid_follower_normal = 0x7f070085;
        public static final int control_bar_magnify = 0x7f070086;
        public static final int control_bar_magnify_checked = 0x7f070087;
        public static final int control_bar_magnify_normal = 0x7f070088;
        public static final int control_bar_memu = 0x7f070089;
        public static final int control_bar_memu_checked = 0x7f07008a;
        public static final int control_bar_memu_normal = 0x7f07008b;
        public static final int control_bar_music = 0x7f07008c;
        public static final int control_bar_music_list = 0x7f07008d;
        public static final int control_bar_music_list_normal = 0x7f07008e;
        public static final int control_bar_music_list_pressed = 0x7f07008f;
        public static final int control_bar_music_normal = 0x7f070090;
        public static final int control_bar_music_pressed = 0x7f070091;
        public static final int control_bar_record_video = 0x7f070092;
        public static final int control_bar_record_video_checked = 0x7f070093;
        public static final int control_bar_record_video_normal = 0x7f070094;
        public static final int control_bar_record_video_sdcard = 0x7f070095;
        public static final int control_bar_record_video_sdcard_checked = 0x7f070096;
        public static final int control_bar_remove = 0x7f070097;
        public static final int control_bar_remove_effect = 0x7f070098;
        public static final int control_bar_rev = 0x7f070099;
        public static final int control_bar_rev_normal = 0x7f07009a;
        public static final int control_bar_rev_pressed = 0x7f07009b;
        public static final int control_bar_rocker = 0x7f07009c;
        public static final int control_bar_rocker_checked = 0x7f07009d;
        public static final int control_bar_rocker_normal = 0x7f07009e;
        public static final int control_bar_rotate = 0x7f07009f;
        public static final int control_bar_rotate_checked = 0x7f0700a0;
        public static final int control_bar_rotate_normal = 0x7f0700a1;
        public static final int control_bar_scale = 0x7f0700a2;
        public static final int control_bar_scale_checked = 0x7f0700a3;
        public static final int control_bar_scale_normal = 0x7f0700a4;
        public static final int control_bar_sensor_control = 0x7f0700a5;
        public static final int control_bar_sensor_control_checked = 0x7f0700a6;
        public static final int control_bar_sensor_control_normal = 0x7f0700a7;
        public static final int control_bar_speak_normal = 0x7f0700a8;
        public static final int control_bar_speed = 0x7f0700a9;
        public static final int control_bar_speed_100 = 0x7f0700aa;
        public static final int control_bar_speed_25 = 0x7f0700ab;
        public static final int control_bar_speed_40 = 0x7f0700ac;
        public static final int control_bar_speed_50 = 0x7f0700ad;
        public static final int control_bar_speed_75 = 0x7f0700ae;
        public static final int control_bar_speed_level_3 = 0x7f0700af;
        public static final int control_bar_take_picture = 0x7f0700b0;
        public static final int control_bar_take_picture_normal = 0x7f0700b1;
        public static final int control_bar_take_picture_pressed = 0x7f0700b2;
        public static final int control_bar_track = 0x7f0700b3;
        public static final int control_bar_track_checked = 0x7f0700b4;
        public static final int control_bar_track_normal = 0x7f0700b5;
        public static final int control_bar_trumpet = 0x7f0700b6;
        public static final int control_bar_trumpet_normal = 0x7f0700b7;
        public static final int control_bar_trumpet_pressed = 0x7f0700b8;
        public static final int control_bar_voice_control = 0x7f0700b9;
        public static final int control_bar_voice_control_checked = 0x7f0700ba;
        public static final int control_bar_voice_control_normal = 0x7f0700bb;
        public static final int control_bar_vr_mode = 0x7f0700bc;
        public static final int control_bar_vr_mode_checked = 0x7f0700bd;
        public static final int control_bar_vr_mode_normal = 0x7f0700be;
        public static final int horizontal_slider_arrow_left = 0x7f07011b;
        public static final int horizontal_slider_arrow_right = 0x7f07011c;
        public static final int horizontal_slider_background = 0x7f07011d;
        public static final int horizontal_slider_midpoint = 0x7f07011e;
        public static final int ic_launcher_background = 0x7f07011f;
        public static final int instruction_indicator_normal = 0x7f070121;
        public static final int instruction_indicator_select = 0x7f070122;
        public static final int introduction_01 = 0x7f070123;
        public static final int introduction_02 = 0x7f070124;
        public static final int introduction_03 = 0x7f070125;
        public static final int introduction_04 = 0x7f070126;
        public static final int media_file_file_img = 0x7f07012a;
        public static final int media_file_video_img = 0x7f07012b;
        public static final int media_save_btn = 0x7f07012c;
        public static final int media_select_back_btn = 0x7f07012d;
        public static final int media_select_photo = 0x7f07012e;
        public static final int media_select_remote_video = 0x7f07012f;
        public static final int media_select_video = 0x7f070130;
        public static final int play_background = 0x7f07014b;
        public static final int play_btn_play_normal = 0x7f07014c;
        public static final int play_btn_play_pressed = 0x7f07014d;
        public static final int play_help_btn = 0x7f07014e;
        public static final int play_setting_btn = 0x7f070150;
        public static final int remote_record_delete = 0x7f070151;
        public static final int remote_record_download = 0x7f070152;
        public static final int setting_back_btn = 0x7f07015c;
        public static final int setting_btn_item_bg = 0x7f07015d;
        public static final int setting_item_bg = 0x7f07015e;
        public static final int shut_down = 0x7f070161;
        public static final int steering_wheel_control_panel_acc_backward = 0x7f070164;
        public static final int steering_wheel_control_panel_acc_forward = 0x7f070166;
        public static final int steering_wheel_control_panel_acc_normal = 0x7f070167;
        public static final int steering_wheel_control_panel_acc_wheel = 0x7f070168;
        public static final int vertical_slider_arrow_down = 0x7f070172;
        public static final int vertical_slider_arrow_up = 0x7f070173;
        public static final int vertical_slider_background = 0x7f070174;
        public static final int vertical_slider_midpoint = 0x7f070175;

        private drawable() {}
    }

    public static final class id {
        public static final int activity_video_back = 0x7f090049;
        public static final int activity_video_control_container = 0x7f09004a;
        public static final int activity_video_current_time = 0x7f09004b;
        public static final int activity_video_play_btn = 0x7f09004c;
        public static final int activity_video_play_speed_down = 0x7f09004d;
        public static final int activity_video_play_speed_up = 0x7f09004e;
        public static final int activity_video_progress = 0x7f09004f;
        public static final int activity_video_speed = 0x7f090050;
        public static final int activity_video_stop_time = 0x7f090051;
        public static final int back_btn = 0x7f090065;
        public static final int btn_back = 0x7f090074;
        public static final int btn_close = 0x7f090075;
        public static final int btn_delete = 0x7f090076;
        public static final int btn_edit = 0x7f090077;
        public static final int btn_save_photo = 0x7f090078;
        public static final int btn_save_video = 0x7f090079;
        public static final int btn_select_all = 0x7f09007a;
        public static final int camera_slider = 0x7f09007f;
        public static final int choose_box = 0x7f09008a;
        public static final int control_background = 0x7f090094;
        public static final int control_bar_album = 0x7f090095;
        public static final int control_bar_back_button = 0x7f090096;
        public static final int control_bar_car_voice = 0x7f090097;
        public static final int control_bar_close = 0x7f090098;
        public static final int control_bar_cool_video = 0x7f090099;
        public static final int control_bar_default = 0x7f09009a;
        public static final int control_bar_filter = 0x7f09009b;
        public static final int control_bar_fire = 0x7f09009c;
        public static final int control_bar_gesture = 0x7f09009d;
        public static final int control_bar_humanoid_follower = 0x7f09009e;
        public static final int control_bar_magnify = 0x7f09009f;
        public static final int control_bar_music_list = 0x7f0900a0;
        public static final int control_bar_music_name = 0x7f0900a1;
        public static final int control_bar_mv_album = 0x7f0900a2;
        public static final int control_bar_mv_filter = 0x7f0900a3;
        public static final int control_bar_mv_group = 0x7f0900a4;
        public static final int control_bar_mv_record_time_text = 0x7f0900a5;
        public static final int control_bar_mv_record_video = 0x7f0900a6;
        public static final int control_bar_mv_scale = 0x7f0900a7;
        public static final int control_bar_mv_take_picture = 0x7f0900a8;
        public static final int control_bar_record_time_text = 0x7f0900a9;
        public static final int control_bar_record_video = 0x7f0900aa;
        public static final int control_bar_rev = 0x7f0900ab;
        public static final int control_bar_rocker = 0x7f0900ac;
        public static final int control_bar_rocker_extra = 0x7f0900ad;
        public static final int control_bar_sensor_control = 0x7f0900ae;
        public static final int control_bar_speak = 0x7f0900af;
        public static final int control_bar_speed = 0x7f0900b0;
        public static final int control_bar_take_picture = 0x7f0900b1;
        public static final int control_bar_track = 0x7f0900b2;
        public static final int control_bar_trumpet_btn = 0x7f0900b3;
        public static final int control_bar_vr_mode = 0x7f0900b4;
        public static final int control_bar_vr_mode_extra = 0x7f0900b5;
        public static final int delete_record_btn = 0x7f0900c7;
        public static final int download_record_btn = 0x7f0900d4;
        public static final int file_list_view = 0x7f09011a;
        public static final int group_title = 0x7f09012a;
        public static final int help_btn = 0x7f09012d;
        public static final int high_definition_switch = 0x7f09012e;
        public static final int high_definition_text = 0x7f09012f;
        public static final int horizontal_slider = 0x7f090135;
        public static final int ijkVideoView = 0x7f09013b;
        public static final int ijk_video_view = 0x7f09013c;
        public static final int item_content = 0x7f090144;
        public static final int magnify_seekbar = 0x7f090153;
        public static final int media_file_modified = 0x7f090158;
        public static final int media_file_name = 0x7f090159;
        public static final int media_file_size = 0x7f09015a;
        public static final int media_img = 0x7f09015b;
        public static final int next_photo = 0x7f090170;
        public static final int open_by_other_app = 0x7f09017e;
        public static final int pager = 0x7f090182;
        public static final int photo_btn = 0x7f09018b;
        public static final int play_btn = 0x7f09018c;
        public static final int play_tips_text = 0x7f09018f;
        public static final int previous_photo = 0x7f090192;
        public static final int receive_img = 0x7f090199;
        public static final int receive_img_container = 0x7f09019a;
        public static final int receive_img_progress = 0x7f09019b;
        public static final int refresh_view = 0x7f09019e;
        public static final int remote_file_name = 0x7f09019f;
        public static final int remote_video_btn = 0x7f0901a0;
        public static final int rocker_control_panel = 0x7f0901a7;
        public static final int setting_btn = 0x7f0901be;
        public static final int settings_back = 0x7f0901bf;
        public static final int slider_arrow_down = 0x7f0901cd;
        public static final int slider_arrow_up = 0x7f0901ce;
        public static final int slider_background = 0x7f0901cf;
        public static final int slider_midpoint = 0x7f0901d0;
        public static final int textView1 = 0x7f0901fa;
        public static final int textView2 = 0x7f0901fb;
        public static final int video_btn = 0x7f090211;
        public static final int video_view = 0x7f090213;
        public static final int webView = 0x7f090216;
        public static final int xbanner = 0x7f09021f;

        private id() {}
    }

    public static final class layout {
        public static final int activity_control = 0x7f0c001c;
        public static final int activity_exo_video = 0x7f0c001d;
        public static final int activity_instruction_video = 0x7f0c001e;
        public static final int activity_introduction = 0x7f0c001f;
        public static final int activity_media_file = 0x7f0c0020;
        public static final int activity_media_select = 0x7f0c0021;
        public static final int activity_pdf_help = 0x7f0c0024;
        public static final int activity_photo = 0x7f0c0025;
        public static final int activity_play = 0x7f0c0026;
        public static final int activity_remote_video = 0x7f0c0028;
        public static final int activity_remote_video_list = 0x7f0c0029;
        public static final int activity_setting = 0x7f0c002a;
        public static final int activity_video = 0x7f0c002b;
        public static final int control_bar_default = 0x7f0c002f;
        public static final int control_bar_mv = 0x7f0c0030;
        public static final int list_view_remote_record_file_list = 0x7f0c0042;
        public static final int recycle_view_media_file_list = 0x7f0c0055;
        public static final int slider_horizontal = 0x7f0c005d;
        public static final int slider_vertical = 0x7f0c005e;

        private layout() {}
    }

    public static final class mipmap {
        public static final int app_ic_launcher = 0x7f0d0000;

        private mipmap() {}
    }

    public static final class raw {
        public static final int fire = 0x7f0f0005;
        public static final int instruction = 0x7f0f0006;
        public static final int press_key = 0x7f0f0009;
        public static final int shutter = 0x7f0f000a;
        public static final int trumpet_g711 = 0x7f0f000d;

        private raw() {}
    }

    public static final class string {
        public static final int activity_media_file_delete = 0x7f100033;
        public static final int activity_media_file_edit = 0x7f100034;
        public static final int activity_media_file_list = 0x7f100035;
        public static final int activity_media_file_select_all = 0x7f100036;
        public static final int activity_setting_1080p_preview = 0x7f100041;
        public static final int activity_setting_720p_preview = 0x7f100042;
        public static final int activity_setting_auto_upgrade = 0x7f100043;
        public static final int activity_setting_automatically_save_parameters = 0x7f100044;
        public static final int activity_setting_firmware_upgrade = 0x7f100045;
        public static final int activity_setting_flight_parameters = 0x7f100046;
        public static final int activity_setting_gravity_sensing_rotating_screen = 0x7f100047;
        public static final int activity_setting_image_flip = 0x7f100048;
        public static final int activity_setting_reset_parameters = 0x7f100049;
        public static final int activity_setting_right_hand_mode = 0x7f10004a;
        public static final int activity_setting_set_up = 0x7f10004b;
        public static final int activity_setting_surface_parameters = 0x7f10004c;
        public static final int app_name = 0x7f10004d;
        public static final int back = 0x7f100050;
        public static final int cancel = 0x7f100054;
        public static final int devices_not_connect = 0x7f100064;
        public static final int exit_humanoid_follower = 0x7f100066;
        public static final int gesture_tips = 0x7f10009d;
        public static final int hold_to_talk = 0x7f10009f;
        public static final int humanoid_follower_tips_content = 0x7f1000a0;
        public static final int interface_setting = 0x7f1000a2;
        public static final int lose_track_target_please_rechoose = 0x7f1000aa;
        public static final int make_sure_delete = 0x7f1000ab;
        public static final int make_sure_you_are_currently_outdoors_and_waiting_for_the_location = 0x7f1000ac;
        public static final int network_helper = 0x7f1000d4;
        public static final int network_load_failed = 0x7f1000d5;
        public static final int new_guidelines = 0x7f1000d6;
        public static final int ok = 0x7f1000da;
        public static final int open_location = 0x7f1000dc;
        public static final int play_error_please_reset_bgm = 0x7f1000df;
        public static final int please_choose_bgm = 0x7f1000e0;
        public static final int please_close_gesture_recognition = 0x7f1000e1;
        public static final int please_close_humanoid_follower_mode = 0x7f1000e2;
        public static final int please_wait = 0x7f1000e3;
        public static final int record_fail = 0x7f100110;
        public static final int retry = 0x7f100111;
        public static final int take_photo_fail = 0x7f10011b;
        public static final int take_photo_success = 0x7f10011c;
        public static final int the_current_signal_is_weak_please_control_the_aircraft_to_return = 0x7f10011e;
        public static final int the_file_has_been_saved_to_the_album = 0x7f10011f;
        public static final int tips = 0x7f100121;
        public static final int we_need_to_known_the_devices_you_connectting_to = 0x7f100129;
        public static final int you_are_using_mobile_data_now_go_network_setting = 0x7f10012b;

        private string() {}
    }

    public static final class style {
        public static final int AppTheme = 0x7f110005;
        public static final int control_bar_btn_size = 0x7f11018b;
        public static final int setting_text_style = 0x7f11018c;

        private style() {}
    }

    public static final class xml {
        public static final int filepaths = 0x7f130000;

        private xml() {}
    }
}
