package com.grid.client;

public final class R {
    public static final class anim {
        public static final int cycle = 0x7f040000;
        public static final int push_left_in = 0x7f040001;
        public static final int push_left_out = 0x7f040002;
        public static final int shake = 0x7f040003;
    }
    public static final class array {
        public static final int groups = 0x7f060000;
        public static final int house = 0x7f060003;
        public static final int large_place = 0x7f060002;
        public static final int small_place = 0x7f060001;
        public static final int village = 0x7f060004;
    }
    public static final class attr {
        public static final int duration = 0x7f010003;
        public static final int indicatoractive = 0x7f010007;
        public static final int indicatornormal = 0x7f010006;
        public static final int indicatorspace = 0x7f010008;
        public static final int marginTop = 0x7f010005;
        public static final int moveunit = 0x7f010002;
        public static final int paddingtop = 0x7f010004;
        public static final int tabpicpadding = 0x7f010001;
        public static final int tabpictrue = 0x7f010000;
    }
    public static final class color {
        public static final int banner_text_color = 0x7f070008;
        public static final int black = 0x7f070003;
        public static final int blue = 0x7f070005;
        public static final int bottom_text_color = 0x7f07001d;
        public static final int communicate_job = 0x7f070011;
        public static final int communicate_name = 0x7f070010;
        public static final int download_item_length_text_color_normal = 0x7f07000d;
        public static final int glass = 0x7f070000;
        public static final int gray = 0x7f070006;
        public static final int green = 0x7f070004;
        public static final int group_name_color = 0x7f07001f;
        public static final int group_name_highlight_color = 0x7f070020;
        public static final int index_item_title_text_color = 0x7f070009;
        public static final int item_text_des_color = 0x7f07001c;
        public static final int item_text_title_color = 0x7f07001b;
        public static final int light_gray = 0x7f070022;
        public static final int lightgrayblue = 0x7f07000f;
        public static final int login_checkbox_text_color = 0x7f07000c;
        public static final int login_edit_text_color = 0x7f07000b;
        public static final int login_title_text_color = 0x7f07000a;
        public static final int meeting_item_actor_text_color = 0x7f07001a;
        public static final int meeting_item_title_text_color = 0x7f070019;
        public static final int possible_result_points = 0x7f070018;
        public static final int red = 0x7f070002;
        public static final int result_points = 0x7f070015;
        public static final int result_text = 0x7f070016;
        public static final int result_view = 0x7f070017;
        public static final int time_color = 0x7f070021;
        public static final int title_text_color = 0x7f070007;
        public static final int transpant = 0x7f07000e;
        public static final int transparent_background = 0x7f07001e;
        public static final int viewfinder_frame = 0x7f070012;
        public static final int viewfinder_laser = 0x7f070013;
        public static final int viewfinder_mask = 0x7f070014;
        public static final int white = 0x7f070001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f090005;
        public static final int activity_vertical_margin = 0x7f090006;
        public static final int image_width = 0x7f090004;
        public static final int min_Height = 0x7f090003;
        public static final int share_expand_list_height = 0x7f090000;
        public static final int share_expand_list_padding = 0x7f090002;
        public static final int share_expand_list_padding_group = 0x7f090001;
    }
    public static final class drawable {
        public static final int account = 0x7f020000;
        public static final int address_add = 0x7f020001;
        public static final int address_add_a = 0x7f020002;
        public static final int admin_bg_btn_delete_disable = 0x7f020003;
        public static final int admin_bg_btn_delete_enable = 0x7f020004;
        public static final int admin_bg_btn_edit_disable = 0x7f020005;
        public static final int admin_bg_btn_edit_enable = 0x7f020006;
        public static final int admin_bg_btn_save = 0x7f020007;
        public static final int admin_bg_text = 0x7f020008;
        public static final int admin_bg_text_with_timer2 = 0x7f020009;
        public static final int admin_bg_textarea = 0x7f02000a;
        public static final int admin_btn_create_meeting_selector = 0x7f02000b;
        public static final int admin_btn_delete_selector = 0x7f02000c;
        public static final int admin_btn_edit_selector = 0x7f02000d;
        public static final int admin_icon_arror_right_enable = 0x7f02000e;
        public static final int admin_list_back_blue = 0x7f02000f;
        public static final int admin_list_back_grey = 0x7f020010;
        public static final int admin_list_selector = 0x7f020011;
        public static final int admin_meeting_manage_bg_btn_create_disable = 0x7f020012;
        public static final int admin_meeting_manage_bg_btn_create_enable = 0x7f020013;
        public static final int back_a = 0x7f020014;
        public static final int back_n = 0x7f020015;
        public static final int banner_desc_bg = 0x7f020016;
        public static final int banner_page_cur = 0x7f020017;
        public static final int banner_page_normal = 0x7f020018;
        public static final int bg = 0x7f020019;
        public static final int bnt_pop_normal = 0x7f02001a;
        public static final int bnt_pop_normal1 = 0x7f02001b;
        public static final int bnt_search = 0x7f02001c;
        public static final int bnt_search1 = 0x7f02001d;
        public static final int bottom = 0x7f02001e;
        public static final int bottom_bg = 0x7f02001f;
        public static final int button_contacts_normal = 0x7f020020;
        public static final int button_contacts_pressed = 0x7f020021;
        public static final int button_down = 0x7f020022;
        public static final int button_login_normal = 0x7f020023;
        public static final int button_login_pressed = 0x7f020024;
        public static final int button_on = 0x7f020025;
        public static final int button_style = 0x7f020026;
        public static final int call = 0x7f020027;
        public static final int call_n = 0x7f020028;
        public static final int call_s = 0x7f020029;
        public static final int card_detail_bg = 0x7f02002a;
        public static final int circle = 0x7f02002b;
        public static final int com_bg = 0x7f02002c;
        public static final int comm_post = 0x7f02002d;
        public static final int common_btn_n = 0x7f02002e;
        public static final int common_btn_s = 0x7f02002f;
        public static final int common_extend = 0x7f020030;
        public static final int common_extend2 = 0x7f020031;
        public static final int common_list_clicked = 0x7f020032;
        public static final int common_title_add_button_a = 0x7f020033;
        public static final int common_title_add_button_s = 0x7f020034;
        public static final int common_title_edit_button_n = 0x7f020035;
        public static final int common_title_edit_button_s = 0x7f020036;
        public static final int common_title_finish_button_n = 0x7f020037;
        public static final int common_title_finish_button_s = 0x7f020038;
        public static final int communicate_item_bg = 0x7f020039;
        public static final int cur_btn_s = 0x7f02003a;
        public static final int download_manager_a = 0x7f02003b;
        public static final int download_manager_s = 0x7f02003c;
        public static final int drawable_expand_close = 0x7f02003d;
        public static final int drawable_expand_open = 0x7f02003e;
        public static final int edit_text_focus = 0x7f02003f;
        public static final int edit_text_normal = 0x7f020040;
        public static final int edittext_selector = 0x7f020041;
        public static final int expand_indicator_close = 0x7f020042;
        public static final int expand_indicator_open = 0x7f020043;
        public static final int expander_floder = 0x7f020044;
        public static final int filled_box = 0x7f020045;
        public static final int ic_launcher = 0x7f020046;
        public static final int ic_pulltorefresh_arrow = 0x7f020047;
        public static final int ic_pulltorefresh_arrow1 = 0x7f020048;
        public static final int ic_security = 0x7f020049;
        public static final int ic_spinner1 = 0x7f02004a;
        public static final int ic_spinner2 = 0x7f02004b;
        public static final int ic_spinner3 = 0x7f02004c;
        public static final int ic_spinner4 = 0x7f02004d;
        public static final int ic_spinner5 = 0x7f02004e;
        public static final int ic_spinner6 = 0x7f02004f;
        public static final int ic_spinner7 = 0x7f020050;
        public static final int ic_spinner8 = 0x7f020051;
        public static final int icon_01 = 0x7f020052;
        public static final int icon_02 = 0x7f020053;
        public static final int icon_03 = 0x7f020054;
        public static final int icon_04 = 0x7f020055;
        public static final int icon_05 = 0x7f020056;
        public static final int icon_06 = 0x7f020057;
        public static final int icon_07 = 0x7f020058;
        public static final int icon_08 = 0x7f020059;
        public static final int icon_09 = 0x7f02005a;
        public static final int icon_10 = 0x7f02005b;
        public static final int icon_11 = 0x7f02005c;
        public static final int icon_geo = 0x7f02005d;
        public static final int icon_ren_wu_gai_kuang = 0x7f02005e;
        public static final int icon_ren_wu_xiang_qing = 0x7f02005f;
        public static final int input = 0x7f020060;
        public static final int left = 0x7f020061;
        public static final int left_radio_shape = 0x7f020062;
        public static final int line_divider = 0x7f020063;
        public static final int list_bg = 0x7f020064;
        public static final int listitem_bg = 0x7f020065;
        public static final int location = 0x7f020066;
        public static final int login_bg = 0x7f020067;
        public static final int login_btn = 0x7f020068;
        public static final int login_button_n = 0x7f020069;
        public static final int login_button_s = 0x7f02006a;
        public static final int login_edittext_focused = 0x7f02006b;
        public static final int login_edittext_normal = 0x7f02006c;
        public static final int main_activity_bg_btn_bottom = 0x7f02006d;
        public static final int main_activity_bg_btn_on_bottom = 0x7f02006e;
        public static final int main_activity_bg_btn_on_top = 0x7f02006f;
        public static final int main_activity_bg_btn_top = 0x7f020070;
        public static final int main_activity_button_selector_bottom = 0x7f020071;
        public static final int main_activity_button_selector_top = 0x7f020072;
        public static final int message_clear_n = 0x7f020073;
        public static final int message_clear_s = 0x7f020074;
        public static final int message_delete_a = 0x7f020075;
        public static final int message_delete_n = 0x7f020076;
        public static final int message_edit_n = 0x7f020077;
        public static final int middle_radio_shape = 0x7f020078;
        public static final int password = 0x7f020079;
        public static final int pop = 0x7f02007a;
        public static final int popup = 0x7f02007b;
        public static final int popup_down = 0x7f02007c;
        public static final int popup_left = 0x7f02007d;
        public static final int popup_middle = 0x7f02007e;
        public static final int popup_right = 0x7f02007f;
        public static final int popup_side = 0x7f020080;
        public static final int progress = 0x7f020081;
        public static final int progress_bar = 0x7f020082;
        public static final int pull_to_refresh_header_background = 0x7f020083;
        public static final int register_ok = 0x7f020084;
        public static final int register_ok1 = 0x7f020085;
        public static final int register_pop = 0x7f020086;
        public static final int report_fire = 0x7f020087;
        public static final int right = 0x7f020088;
        public static final int right_radio_shape = 0x7f020089;
        public static final int selector_delete_photo = 0x7f02008a;
        public static final int shape_common_btn = 0x7f02008b;
        public static final int shape_custom_edittext = 0x7f02008c;
        public static final int shape_get_location = 0x7f02008d;
        public static final int shape_get_location2 = 0x7f02008e;
        public static final int shape_login_border = 0x7f02008f;
        public static final int shape_login_btn = 0x7f020090;
        public static final int shape_task_list_title = 0x7f020091;
        public static final int tab_bg = 0x7f020092;
        public static final int tab_btn_select_bg = 0x7f020093;
        public static final int tab_download_bg = 0x7f020094;
        public static final int tab_focus = 0x7f020095;
        public static final int tab_selector = 0x7f020096;
        public static final int take_photo = 0x7f020097;
        public static final int title = 0x7f020098;
        public static final int title_bg = 0x7f020099;
        public static final int title_shadow = 0x7f02009a;
    }
    public static final class id {
        public static final int action_settings = 0x7f0c00f1;
        public static final int add_dept_buildingArea = 0x7f0c0010;
        public static final int add_dept_buildingHeight = 0x7f0c000f;
        public static final int add_dept_deptaddress = 0x7f0c0006;
        public static final int add_dept_deptname = 0x7f0c0005;
        public static final int add_dept_floorNum = 0x7f0c000e;
        public static final int add_dept_managername = 0x7f0c0007;
        public static final int add_dept_mobileNumber = 0x7f0c0008;
        public static final int add_dept_note = 0x7f0c0012;
        public static final int add_dept_place_type = 0x7f0c0011;
        public static final int add_dept_telphoneNumber = 0x7f0c0009;
        public static final int add_keycomponent_date = 0x7f0c0017;
        public static final int add_keycomponent_person = 0x7f0c0018;
        public static final int add_keycomponent_placeInfo = 0x7f0c001a;
        public static final int add_keycomponent_status = 0x7f0c0014;
        public static final int add_keycomponent_type = 0x7f0c0013;
        public static final int admin_small_inspection_photo_image = 0x7f0c00ef;
        public static final int admin_small_inspection_photo_title = 0x7f0c00ee;
        public static final int bmapView = 0x7f0c0001;
        public static final int bottom = 0x7f0c0079;
        public static final int btn_delte_photo = 0x7f0c005c;
        public static final int button1 = 0x7f0c0002;
        public static final int change_pwd_btn_cancel = 0x7f0c00a9;
        public static final int change_pwd_btn_ok = 0x7f0c00a8;
        public static final int change_pwd_et_new_pwd = 0x7f0c00a6;
        public static final int change_pwd_et_old_pwd = 0x7f0c00a5;
        public static final int change_pwd_et_valid_pwd = 0x7f0c00a7;
        public static final int checkbox_publicitycontent_1 = 0x7f0c009b;
        public static final int checkbox_publicitycontent_2 = 0x7f0c009c;
        public static final int checkbox_publicitycontent_3 = 0x7f0c009d;
        public static final int checkbox_publicitycontent_4 = 0x7f0c009e;
        public static final int checkbox_rectificationopinions_1 = 0x7f0c0099;
        public static final int checkbox_rectificationopinions_2 = 0x7f0c009a;
        public static final int checkbox_securitythreat_1 = 0x7f0c0034;
        public static final int checkbox_securitythreat_10 = 0x7f0c003d;
        public static final int checkbox_securitythreat_11 = 0x7f0c0041;
        public static final int checkbox_securitythreat_110 = 0x7f0c004a;
        public static final int checkbox_securitythreat_111 = 0x7f0c004d;
        public static final int checkbox_securitythreat_112 = 0x7f0c004e;
        public static final int checkbox_securitythreat_12 = 0x7f0c0042;
        public static final int checkbox_securitythreat_13 = 0x7f0c0043;
        public static final int checkbox_securitythreat_14 = 0x7f0c0044;
        public static final int checkbox_securitythreat_15 = 0x7f0c0045;
        public static final int checkbox_securitythreat_16 = 0x7f0c0046;
        public static final int checkbox_securitythreat_17 = 0x7f0c0047;
        public static final int checkbox_securitythreat_18 = 0x7f0c0048;
        public static final int checkbox_securitythreat_19 = 0x7f0c0049;
        public static final int checkbox_securitythreat_2 = 0x7f0c0035;
        public static final int checkbox_securitythreat_3 = 0x7f0c0036;
        public static final int checkbox_securitythreat_4 = 0x7f0c0037;
        public static final int checkbox_securitythreat_5 = 0x7f0c0038;
        public static final int checkbox_securitythreat_6 = 0x7f0c0039;
        public static final int checkbox_securitythreat_7 = 0x7f0c003a;
        public static final int checkbox_securitythreat_8 = 0x7f0c003b;
        public static final int checkbox_securitythreat_9 = 0x7f0c003c;
        public static final int comm_content = 0x7f0c001f;
        public static final int comm_job = 0x7f0c001d;
        public static final int comm_name = 0x7f0c001c;
        public static final int comm_time = 0x7f0c001e;
        public static final int common_dialog_ok_cancel_cancel_btn = 0x7f0c0027;
        public static final int common_dialog_ok_cancel_message = 0x7f0c0024;
        public static final int common_dialog_ok_cancel_ok_btn = 0x7f0c0026;
        public static final int common_dialog_ok_cancel_title = 0x7f0c0023;
        public static final int common_dialog_ok_message = 0x7f0c0021;
        public static final int common_dialog_ok_ok = 0x7f0c0022;
        public static final int common_dialog_ok_title = 0x7f0c0020;
        public static final int dept_name_feedback = 0x7f0c003e;
        public static final int dissmenate_title = 0x7f0c0081;
        public static final int download_downloaded = 0x7f0c00ac;
        public static final int download_downloading = 0x7f0c00ad;
        public static final int feedback_dept = 0x7f0c00a0;
        public static final int feedback_state = 0x7f0c00a2;
        public static final int feedback_time = 0x7f0c00a1;
        public static final int fire_alarm_img_report = 0x7f0c00b4;
        public static final int fire_alarm_location = 0x7f0c00b5;
        public static final int fire_alarm_txt_team_name = 0x7f0c00b1;
        public static final int fire_alarm_txt_team_person = 0x7f0c00b2;
        public static final int fire_alarm_txt_team_tel = 0x7f0c00b3;
        public static final int group_name = 0x7f0c0052;
        public static final int ic_list = 0x7f0c00c2;
        public static final int imageView1 = 0x7f0c00c8;
        public static final int imageView_location = 0x7f0c0019;
        public static final int imageview_thumbnail = 0x7f0c005d;
        public static final int img_layout = 0x7f0c005f;
        public static final int include1 = 0x7f0c0000;
        public static final int include2 = 0x7f0c00aa;
        public static final int input_dialog_et = 0x7f0c0054;
        public static final int input_dialog_et1 = 0x7f0c0056;
        public static final int input_dialog_et2 = 0x7f0c0058;
        public static final int input_dialog_tv = 0x7f0c0053;
        public static final int input_dialog_tv1 = 0x7f0c0055;
        public static final int input_dialog_tv2 = 0x7f0c0057;
        public static final int inspectionTime = 0x7f0c0040;
        public static final int inspection_time = 0x7f0c0098;
        public static final int inspection_title = 0x7f0c0080;
        public static final int inspectioner = 0x7f0c003f;
        public static final int isAuto = 0x7f0c000a;
        public static final int isTrue = 0x7f0c004c;
        public static final int item_downloaded_delete_img = 0x7f0c0067;
        public static final int item_downloaded_des = 0x7f0c0064;
        public static final int item_downloaded_frame = 0x7f0c005e;
        public static final int item_downloaded_img = 0x7f0c0060;
        public static final int item_downloaded_open_img = 0x7f0c0066;
        public static final int item_downloaded_title = 0x7f0c0063;
        public static final int item_downloading_delete = 0x7f0c0073;
        public static final int item_downloading_des = 0x7f0c006f;
        public static final int item_downloading_download = 0x7f0c0071;
        public static final int item_downloading_frame = 0x7f0c0068;
        public static final int item_downloading_img = 0x7f0c0069;
        public static final int item_downloading_pause = 0x7f0c0072;
        public static final int item_downloading_percentage = 0x7f0c0074;
        public static final int item_downloading_progress_bar = 0x7f0c0076;
        public static final int item_downloading_status = 0x7f0c0070;
        public static final int item_downloading_title = 0x7f0c006d;
        public static final int item_name = 0x7f0c001b;
        public static final int linearLayout1 = 0x7f0c0025;
        public static final int linearLayout2 = 0x7f0c006a;
        public static final int linearLayout32 = 0x7f0c006c;
        public static final int linearLayout34 = 0x7f0c006b;
        public static final int linearLayout4 = 0x7f0c006e;
        public static final int loading_prompt = 0x7f0c00c3;
        public static final int login = 0x7f0c00c4;
        public static final int login_btn_login = 0x7f0c00c5;
        public static final int login_et_code = 0x7f0c00c6;
        public static final int login_et_pwd = 0x7f0c00c7;
        public static final int lvDownloaded = 0x7f0c00ae;
        public static final int lvDownloading = 0x7f0c00af;
        public static final int main_gridview_menu = 0x7f0c007b;
        public static final int main_view_top_title = 0x7f0c0078;
        public static final int main_view_version = 0x7f0c007a;
        public static final int middleLayout = 0x7f0c0061;
        public static final int node_name = 0x7f0c0065;
        public static final int note = 0x7f0c0050;
        public static final int penalSum = 0x7f0c004f;
        public static final int place_type_list = 0x7f0c0051;
        public static final int policeName = 0x7f0c004b;
        public static final int pop_photo = 0x7f0c008b;
        public static final int popdown = 0x7f0c002d;
        public static final int popinfo = 0x7f0c002b;
        public static final int popleft = 0x7f0c002a;
        public static final int popright = 0x7f0c002e;
        public static final int publicity_task_photo = 0x7f0c0059;
        public static final int pull_to_refresh_image = 0x7f0c0091;
        public static final int pull_to_refresh_image_footer = 0x7f0c008d;
        public static final int pull_to_refresh_progress = 0x7f0c0090;
        public static final int pull_to_refresh_progress_footer = 0x7f0c008c;
        public static final int pull_to_refresh_text = 0x7f0c0092;
        public static final int pull_to_refresh_text_footer = 0x7f0c008e;
        public static final int pull_to_refresh_updated_at = 0x7f0c0093;
        public static final int pull_to_refresh_updated_at_footer = 0x7f0c008f;
        public static final int radioButton1 = 0x7f0c000c;
        public static final int radioButton2 = 0x7f0c000d;
        public static final int radioGroup_tasklist_title = 0x7f0c0087;
        public static final int radio_dissimenate = 0x7f0c0089;
        public static final int radio_gridunit = 0x7f0c008a;
        public static final int radio_inspection = 0x7f0c0088;
        public static final int relativeLayout1 = 0x7f0c0075;
        public static final int renwuqingkuang_listview = 0x7f0c0096;
        public static final int rightLayout = 0x7f0c0062;
        public static final int scrollView = 0x7f0c00b0;
        public static final int scrollView1 = 0x7f0c00b6;
        public static final int small_inspaction_box_item1 = 0x7f0c00df;
        public static final int small_inspaction_box_item10 = 0x7f0c00e4;
        public static final int small_inspaction_box_item11 = 0x7f0c00e5;
        public static final int small_inspaction_box_item12 = 0x7f0c00e6;
        public static final int small_inspaction_box_item13 = 0x7f0c00e7;
        public static final int small_inspaction_box_item2 = 0x7f0c00e0;
        public static final int small_inspaction_box_item3 = 0x7f0c00e1;
        public static final int small_inspaction_box_item4 = 0x7f0c00e2;
        public static final int small_inspaction_box_item5 = 0x7f0c00e3;
        public static final int small_inspaction_box_item6 = 0x7f0c00e9;
        public static final int small_inspaction_box_item7 = 0x7f0c00ea;
        public static final int small_inspaction_box_item9 = 0x7f0c00e8;
        public static final int small_inspaction_et_check_date = 0x7f0c00de;
        public static final int small_inspaction_layout_advice = 0x7f0c00d7;
        public static final int small_inspaction_sp_dept = 0x7f0c00dd;
        public static final int small_inspaction_tv_change_date = 0x7f0c00cb;
        public static final int small_inspaction_tv_check_date = 0x7f0c00ca;
        public static final int small_inspaction_tv_create_time = 0x7f0c00cc;
        public static final int small_inspaction_tv_dept = 0x7f0c00c9;
        public static final int small_inspaction_tv_item1 = 0x7f0c00cd;
        public static final int small_inspaction_tv_item10 = 0x7f0c00d2;
        public static final int small_inspaction_tv_item11 = 0x7f0c00d3;
        public static final int small_inspaction_tv_item12 = 0x7f0c00d4;
        public static final int small_inspaction_tv_item13 = 0x7f0c00d5;
        public static final int small_inspaction_tv_item2 = 0x7f0c00ce;
        public static final int small_inspaction_tv_item3 = 0x7f0c00cf;
        public static final int small_inspaction_tv_item4 = 0x7f0c00d0;
        public static final int small_inspaction_tv_item5 = 0x7f0c00d1;
        public static final int small_inspaction_tv_item6 = 0x7f0c00d8;
        public static final int small_inspaction_tv_item7 = 0x7f0c00d9;
        public static final int small_inspaction_tv_item9 = 0x7f0c00d6;
        public static final int small_inspection_detail_btn_delete = 0x7f0c00dc;
        public static final int small_inspection_detail_btn_edit = 0x7f0c00db;
        public static final int small_inspection_detail_photo_layout = 0x7f0c00da;
        public static final int small_inspection_list = 0x7f0c00eb;
        public static final int small_inspection_list_deptname = 0x7f0c00ec;
        public static final int small_inspection_photo_img_show = 0x7f0c00f0;
        public static final int small_inspection_photo_list = 0x7f0c00ed;
        public static final int state_1 = 0x7f0c002f;
        public static final int state_2 = 0x7f0c0031;
        public static final int state_3 = 0x7f0c0032;
        public static final int state_4 = 0x7f0c0033;
        public static final int status_broken = 0x7f0c0016;
        public static final int status_normal = 0x7f0c0015;
        public static final int tab_download_bg_ll = 0x7f0c00ab;
        public static final int take_photo = 0x7f0c005b;
        public static final int task = 0x7f0c0082;
        public static final int task_gridunit = 0x7f0c0085;
        public static final int task_inspection = 0x7f0c0086;
        public static final int task_place_inspection = 0x7f0c0097;
        public static final int task_publicity = 0x7f0c0083;
        public static final int tasklocation = 0x7f0c00a3;
        public static final int tasktime = 0x7f0c00a4;
        public static final int textView1 = 0x7f0c000b;
        public static final int textView2 = 0x7f0c0030;
        public static final int text_other = 0x7f0c009f;
        public static final int textcache = 0x7f0c002c;
        public static final int tips_take_photo = 0x7f0c005a;
        public static final int title_center_txt = 0x7f0c0003;
        public static final int title_leftButton = 0x7f0c0028;
        public static final int title_rightButton = 0x7f0c0029;
        public static final int top = 0x7f0c0077;
        public static final int vPager = 0x7f0c0084;
        public static final int view_app_item_img_icon = 0x7f0c007c;
        public static final int view_app_item_task_bg = 0x7f0c007d;
        public static final int view_app_item_task_num = 0x7f0c007e;
        public static final int view_app_item_txt_title = 0x7f0c007f;
        public static final int view_grid_unit_area_catalog = 0x7f0c00bd;
        public static final int view_grid_unit_area_type = 0x7f0c00be;
        public static final int view_grid_unit_list = 0x7f0c00c0;
        public static final int view_grid_unit_list_unitname = 0x7f0c00c1;
        public static final int view_grid_unit_tv_address = 0x7f0c00b8;
        public static final int view_grid_unit_tv_auto_device = 0x7f0c00ba;
        public static final int view_grid_unit_tv_boss = 0x7f0c00bb;
        public static final int view_grid_unit_tv_building = 0x7f0c00b9;
        public static final int view_grid_unit_tv_dept = 0x7f0c00b7;
        public static final int view_grid_unit_tv_memo = 0x7f0c00bf;
        public static final int view_grid_unit_tv_tel = 0x7f0c00bc;
        public static final int view_pager = 0x7f0c0004;
        public static final int wanchenglv = 0x7f0c0095;
        public static final int zhidui = 0x7f0c0094;
    }
    public static final class layout {
        public static final int activity_locationoverlay = 0x7f030000;
        public static final int activity_ren_wu_qing_kuang = 0x7f030001;
        public static final int activity_ren_wu_xiang_qing = 0x7f030002;
        public static final int add_dept = 0x7f030003;
        public static final int addkeycomponent = 0x7f030004;
        public static final int auto_activity_login = 0x7f030005;
        public static final int child_item_layout = 0x7f030006;
        public static final int comment_item = 0x7f030007;
        public static final int common_bottom = 0x7f030008;
        public static final int common_dialog_ok = 0x7f030009;
        public static final int common_dialog_ok_cancel = 0x7f03000a;
        public static final int common_title = 0x7f03000b;
        public static final int common_title_add = 0x7f03000c;
        public static final int custom_text_view = 0x7f03000d;
        public static final int feedback_inspection_details = 0x7f03000e;
        public static final int get_place_type = 0x7f03000f;
        public static final int group_item_layout = 0x7f030010;
        public static final int input_dialog = 0x7f030011;
        public static final int input_dialog2 = 0x7f030012;
        public static final int layout_take_photo = 0x7f030013;
        public static final int list_item_downloaded = 0x7f030014;
        public static final int list_item_downloading = 0x7f030015;
        public static final int main = 0x7f030016;
        public static final int main_menu_item = 0x7f030017;
        public static final int my_feedback_inspection_task_main = 0x7f030018;
        public static final int my_publicity_task_main = 0x7f030019;
        public static final int my_task_main = 0x7f03001a;
        public static final int my_task_main_gridunit = 0x7f03001b;
        public static final int my_task_main_inspeciton = 0x7f03001c;
        public static final int my_task_main_publicity = 0x7f03001d;
        public static final int my_task_title = 0x7f03001e;
        public static final int pop_photo = 0x7f03001f;
        public static final int public_pull_to_refresh_footer = 0x7f030020;
        public static final int public_pull_to_refresh_footer_xx = 0x7f030021;
        public static final int public_pull_to_refresh_header = 0x7f030022;
        public static final int pull_to_refresh_header = 0x7f030023;
        public static final int renwuqingkuang_list = 0x7f030024;
        public static final int renwuqingkuang_listview_item = 0x7f030025;
        public static final int renwuqingkuang_title = 0x7f030026;
        public static final int renwuxiangqing_list = 0x7f030027;
        public static final int renwuxiangqing_title = 0x7f030028;
        public static final int submit_task_inspection = 0x7f030029;
        public static final int submit_task_publicity = 0x7f03002a;
        public static final int task_list_item_feedback_inspection = 0x7f03002b;
        public static final int task_list_item_inspection = 0x7f03002c;
        public static final int task_list_item_publicity = 0x7f03002d;
        public static final int view_change_password = 0x7f03002e;
        public static final int view_download = 0x7f03002f;
        public static final int view_fire_alarm = 0x7f030030;
        public static final int view_grid_unit_detail = 0x7f030031;
        public static final int view_grid_unit_list = 0x7f030032;
        public static final int view_grid_unit_list_item = 0x7f030033;
        public static final int view_important_component_list = 0x7f030034;
        public static final int view_loading = 0x7f030035;
        public static final int view_login = 0x7f030036;
        public static final int view_small_inspection_detail = 0x7f030037;
        public static final int view_small_inspection_info = 0x7f030038;
        public static final int view_small_inspection_list = 0x7f030039;
        public static final int view_small_inspection_list_item = 0x7f03003a;
        public static final int view_small_inspection_photo_list = 0x7f03003b;
        public static final int view_small_inspection_photo_list_item = 0x7f03003c;
        public static final int view_small_inspection_photo_show = 0x7f03003d;
    }
    public static final class menu {
        public static final int da_dui_ren_wu_qing_kuang = 0x7f0b0000;
        public static final int ren_wu_xiang_qing = 0x7f0b0001;
        public static final int zong_dui_ren_wu_qing_kuang = 0x7f0b0002;
    }
    public static final class string {
        public static final int action_settings = 0x7f0a002e;
        public static final int app_name = 0x7f0a0000;
        public static final int back = 0x7f0a000a;
        public static final int buildingArea = 0x7f0a002b;
        public static final int buildingheight = 0x7f0a002a;
        public static final int change_password = 0x7f0a0024;
        public static final int downloading = 0x7f0a0008;
        public static final int exit_prompt = 0x7f0a0006;
        public static final int fire_alarm = 0x7f0a0027;
        public static final int floorNum = 0x7f0a002c;
        public static final int get_json_fail = 0x7f0a0009;
        public static final int hello_world = 0x7f0a002f;
        public static final int list_my_small_inspections = 0x7f0a0026;
        public static final int loading_text = 0x7f0a0007;
        public static final int login_title = 0x7f0a0023;
        public static final int menu_item_title_1 = 0x7f0a0018;
        public static final int menu_item_title_10 = 0x7f0a0022;
        public static final int menu_item_title_11 = 0x7f0a0021;
        public static final int menu_item_title_2 = 0x7f0a0019;
        public static final int menu_item_title_3 = 0x7f0a001a;
        public static final int menu_item_title_4 = 0x7f0a001b;
        public static final int menu_item_title_5 = 0x7f0a001c;
        public static final int menu_item_title_6 = 0x7f0a001d;
        public static final int menu_item_title_7 = 0x7f0a001e;
        public static final int menu_item_title_8 = 0x7f0a001f;
        public static final int menu_item_title_9 = 0x7f0a0020;
        public static final int menu_item_title_ren_wu_gai_kuang = 0x7f0a0031;
        public static final int menu_item_title_ren_wu_xiang_qing = 0x7f0a0032;
        public static final int menu_item_title_test = 0x7f0a0030;
        public static final int messagedialog_cancel = 0x7f0a0002;
        public static final int messagedialog_ok = 0x7f0a0001;
        public static final int messagedialog_retry = 0x7f0a0005;
        public static final int messagedialog_title = 0x7f0a0003;
        public static final int messagedialog_title1 = 0x7f0a0004;
        public static final int no_data = 0x7f0a000b;
        public static final int phone = 0x7f0a0028;
        public static final int pull_to_refresh_down = 0x7f0a000f;
        public static final int pull_to_refresh_first = 0x7f0a0013;
        public static final int pull_to_refresh_footer_text = 0x7f0a0017;
        public static final int pull_to_refresh_last = 0x7f0a0014;
        public static final int pull_to_refresh_page = 0x7f0a0016;
        public static final int pull_to_refresh_pull_label = 0x7f0a000c;
        public static final int pull_to_refresh_refreshing_label = 0x7f0a0015;
        public static final int pull_to_refresh_release_down = 0x7f0a0011;
        public static final int pull_to_refresh_release_label = 0x7f0a000d;
        public static final int pull_to_refresh_release_up = 0x7f0a0012;
        public static final int pull_to_refresh_tap_label = 0x7f0a000e;
        public static final int pull_to_refresh_up = 0x7f0a0010;
        public static final int submit_small_inspection = 0x7f0a0025;
        public static final int tel = 0x7f0a0029;
        public static final int title_activity_da_dui_ren_wu_qing_kuang = 0x7f0a0034;
        public static final int title_activity_ren_wu_xiang_qing = 0x7f0a0033;
        public static final int title_activity_zhi_dui_ren_wu_qing_kuang = 0x7f0a002d;
    }
    public static final class style {
        public static final int Theme_CustomDialog = 0x7f080000;
        public static final int Theme_CustomDialog2 = 0x7f080001;
        public static final int login_edittext_sytle = 0x7f080002;
        public static final int SIGN_POP_STYLE = 0x7f080003;
        public static final int progressBarHorizontal = 0x7f080004;
        public static final int TransparentActivity = 0x7f080005;
        public static final int edittext_style = 0x7f080006;
    }
    public static final class styleable {
        /** Attributes that can be used with a ScrcoolLayout.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ScrcoolLayout_marginTop com.grid.client:marginTop}</code></td><td></td></tr>
           </table>
           @see #ScrcoolLayout_marginTop
         */
        public static final int[] ScrcoolLayout = {
            0x7f010005
        };
        /**
          <p>This symbol is the offset where the {@link com.grid.client.R.attr#marginTop}
          attribute's value can be found in the {@link #ScrcoolLayout} array.
          
          @attr name com.grid.client:marginTop
          @see #ScrcoolLayout
        */
        public static final int ScrcoolLayout_marginTop = 0;
        /** Attributes that can be used with a ScrcoolLayoutIndicator.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ScrcoolLayoutIndicator_indicatornormal com.grid.client:indicatornormal}</code></td><td></td></tr>
           <tr><td><code>{@link #ScrcoolLayoutIndicator_indicatoractive com.grid.client:indicatoractive}</code></td><td></td></tr>
           <tr><td><code>{@link #ScrcoolLayoutIndicator_indicatorspace com.grid.client:indicatorspace}</code></td><td></td></tr>
           </table>
           @see #ScrcoolLayoutIndicator_indicatoractive
           @see #ScrcoolLayoutIndicator_indicatornormal
           @see #ScrcoolLayoutIndicator_indicatorspace
         */
        public static final int[] ScrcoolLayoutIndicator = {
            0x7f010006, 0x7f010007, 0x7f010008
        };
        /**
          <p>This symbol is the offset where the {@link com.grid.client.R.attr#indicatoractive}
          attribute's value can be found in the {@link #ScrcoolLayoutIndicator} array.
          
          @attr name com.grid.client:indicatoractive
          @see #ScrcoolLayoutIndicator
        */
        public static final int ScrcoolLayoutIndicator_indicatoractive = 1;
        /**
          <p>This symbol is the offset where the {@link com.grid.client.R.attr#indicatornormal}
          attribute's value can be found in the {@link #ScrcoolLayoutIndicator} array.
          
          @attr name com.grid.client:indicatornormal
          @see #ScrcoolLayoutIndicator
        */
        public static final int ScrcoolLayoutIndicator_indicatornormal = 0;
        /**
          <p>This symbol is the offset where the {@link com.grid.client.R.attr#indicatorspace}
          attribute's value can be found in the {@link #ScrcoolLayoutIndicator} array.
          
          @attr name com.grid.client:indicatorspace
          @see #ScrcoolLayoutIndicator
        */
        public static final int ScrcoolLayoutIndicator_indicatorspace = 2;
        /** Attributes that can be used with a ScrcoolTab.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ScrcoolTab_duration com.grid.client:duration}</code></td><td></td></tr>
           <tr><td><code>{@link #ScrcoolTab_tabpicpadding com.grid.client:tabpicpadding}</code></td><td></td></tr>
           <tr><td><code>{@link #ScrcoolTab_tabpictrue com.grid.client:tabpictrue}</code></td><td></td></tr>
           <tr><td><code>{@link #ScrcoolTab_moveunit com.grid.client:moveunit}</code></td><td></td></tr>
           <tr><td><code>{@link #ScrcoolTab_paddingtop com.grid.client:paddingtop}</code></td><td></td></tr>
           </table>
           @see #ScrcoolTab_duration
           @see #ScrcoolTab_moveunit
           @see #ScrcoolTab_paddingtop
           @see #ScrcoolTab_tabpicpadding
           @see #ScrcoolTab_tabpictrue
         */
        public static final int[] ScrcoolTab = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004
        };
        /**
          <p>This symbol is the offset where the {@link com.grid.client.R.attr#duration}
          attribute's value can be found in the {@link #ScrcoolTab} array.
          
          @attr name com.grid.client:duration
          @see #ScrcoolTab
        */
        public static final int ScrcoolTab_duration = 3;
        /**
          <p>This symbol is the offset where the {@link com.grid.client.R.attr#tabpicpadding}
          attribute's value can be found in the {@link #ScrcoolTab} array.
          
          @attr name com.grid.client:tabpicpadding
          @see #ScrcoolTab
        */
        public static final int ScrcoolTab_tabpicpadding = 1;
        /**
          <p>This symbol is the offset where the {@link com.grid.client.R.attr#tabpictrue}
          attribute's value can be found in the {@link #ScrcoolTab} array.
          
          @attr name com.grid.client:tabpictrue
          @see #ScrcoolTab
        */
        public static final int ScrcoolTab_tabpictrue = 0;
        /**
          <p>This symbol is the offset where the {@link com.grid.client.R.attr#moveunit}
          attribute's value can be found in the {@link #ScrcoolTab} array.
          
          @attr name com.grid.client:moveunit
          @see #ScrcoolTab
        */
        public static final int ScrcoolTab_moveunit = 2;
        /**
          <p>This symbol is the offset where the {@link com.grid.client.R.attr#paddingtop}
          attribute's value can be found in the {@link #ScrcoolTab} array.
          
          @attr name com.grid.client:paddingtop
          @see #ScrcoolTab
        */
        public static final int ScrcoolTab_paddingtop = 4;
    };
    public static final class xml {
        public static final int provider_paths = 0x7f050000;
    };
}
