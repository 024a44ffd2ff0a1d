/*
 * Maps layout resource ids to constants that library code inflates by these names. Snake_case
 * names are kept as they are, while camelCase constants stand for the snake_case layout written on
 * the right, so the layout file name must be read from the right-hand side.
 */
package com.xiaomi.channel.common;

import com.xiaomi.channel_mface.R;

/**
 * Layout resource ids used by the common library.
 */
public final class LayoutIds {
    /**
     * This first block is ordered by constant name, ignoring case, so new entries belong at their
     * alphabetical place here.
     */
    public static final int ab = R.layout.ab;
    public static final int account_dropdown_item = R.layout.account_dropdown_item;
    public static final int activity_area_code = R.layout.activity_area_code;
    public static final int activity_change_password = R.layout.activity_change_password;
    public static final int activity_hand_write = R.layout.activity_hand_write;
    public static final int aE = R.layout.a_e;
    public static final int anim_emoji_panel = R.layout.anim_emoji_panel;
    public static final int animatedImageSwitcher = R.layout.animated_image_switcher;
    public static final int animemojiRow = R.layout.animemoji_row;
    public static final int area_code_item = R.layout.area_code_item;
    public static final int backgroundItem = R.layout.background_item;
    public static final int backgroundSelect = R.layout.background_select;
    public static final int bind_access = R.layout.bind_access;
    public static final int bind_access_phone = R.layout.bind_access_phone;
    public static final int bind_info_item = R.layout.bind_info_item;
    public static final int captureActivity = R.layout.capture_activity;
    public static final int cityListItem = R.layout.city_list_item;
    public static final int common_friend_activity = R.layout.common_friend_activity;
    public static final int common_friend_footer = R.layout.common_friend_footer;
    public static final int complete_details_info = R.layout.complete_details_info;
    public static final int country_code_item = R.layout.country_code_item;
    public static final int debug_activity = R.layout.debug_activity;
    public static final int departmentItem = R.layout.department_item;
    public static final int find_city = R.layout.find_city;
    public static final int find_pwd_input = R.layout.find_pwd_input;
    public static final int find_pwd_input_from_phone = R.layout.find_pwd_input_from_phone;
    public static final int float_input_dialog = R.layout.float_input_dialog;
    public static final int fragment_tabs_pager = R.layout.fragment_tabs_pager;
    public static final int gif_recorder = R.layout.gif_recorder;
    public static final int gif_recorder_tall = R.layout.gif_recorder_tall;
    public static final int gifManagementGridItem = R.layout.gif_management_grid_item;
    public static final int guide_choose_enter_year = R.layout.guide_choose_enter_year;
    public static final int guide_find_blur = R.layout.guide_find_blur;
    public static final int guide_find_blur_header = R.layout.guide_find_blur_header;
    public static final int guide_find_department = R.layout.guide_find_department;
    public static final int guide_find_university = R.layout.guide_find_university;
    public static final int guide_find_university_header = R.layout.guide_find_university_header;
    public static final int handWriteEntranceItem = R.layout.hand_write_entrance_item;
    public static final int hd_avatar_view = R.layout.hd_avatar_view;
    public static final int input_name = R.layout.input_name;
    public static final int input_phone = R.layout.input_phone;
    public static final int install_dialog = R.layout.install_dialog;
    public static final int localeManagement = R.layout.locale_management;
    public static final int login_activity = R.layout.login_activity;
    public static final int miid_bind_info_activity = R.layout.miid_bind_info_activity;
    public static final int mycard_theme_item = R.layout.mycard_theme_item;
    public static final int name_card_divider = R.layout.name_card_divider;
    public static final int name_card_header = R.layout.name_card_header;
    public static final int name_card_item = R.layout.name_card_item;
    public static final int name_card_item_multiline = R.layout.name_card_item_multiline;
    public static final int namecard_add_item = R.layout.namecard_add_item;
    public static final int namecard_footer_space = R.layout.namecard_footer_space;
    public static final int namecard_grid_row = R.layout.namecard_grid_row;
    public static final int namecard_header = R.layout.namecard_header;
    public static final int namecard_info_item = R.layout.namecard_info_item;
    public static final int namecard_info_item_long = R.layout.namecard_info_item_long;
    public static final int namecard_progress_item = R.layout.namecard_progress_item;
    public static final int namecard_section_header = R.layout.namecard_section_header;
    public static final int namecard_sns_item = R.layout.namecard_sns_item;
    public static final int pagingPage = R.layout.paging_page;
    public static final int phone_contact_item = R.layout.phone_contact_item;
    public static final int preview_background_page = R.layout.preview_background_page;
    public static final int pull_down_refresh_header = R.layout.pull_down_refresh_header;
    public static final int register_succeed_activity = R.layout.register_succeed_activity;
    public static final int reset_password_activity = R.layout.reset_password_activity;
    public static final int s = R.layout.s;
    public static final int searchResultItem = R.layout.search_result_item;
    public static final int set_name_activity = R.layout.set_name_activity;
    public static final int set_password_activity = R.layout.set_password_activity;
    public static final int set_phone_activity = R.layout.set_phone_activity;
    public static final int sina_authenticate_activity = R.layout.sina_authenticate_activity;
    public static final int smiley_dialog = R.layout.smiley_dialog;
    public static final int smiley_grid_item = R.layout.smiley_grid_item;
    public static final int smiley_picker = R.layout.smiley_picker;
    public static final int sns_settings = R.layout.sns_settings;
    public static final int titleBarCommon = R.layout.title_bar_common;
    public static final int V = R.layout.v;
    public static final int verification_code_activity = R.layout.verification_code_activity;
    public static final int webShareActivity = R.layout.web_share_activity;

    /**
     * A separate block, not merged into the alphabetical list above.
     */
    public static final int phone_contacts_list = R.layout.phone_contacts_list;
    public static final int smiley_panel = R.layout.smiley_panel;
    public static final int sns_bind_item = R.layout.sns_bind_item;
    public static final int sns_bind_settings = R.layout.sns_bind_settings;
    public static final int sns_oauth_and_bind_activity = R.layout.sns_oauth_and_bind_activity;
    public static final int sns_profile_web_view = R.layout.sns_profile_web_view;

    /**
     * Another separate block, kept apart from the lists above.
     */
    public static final int mycard_activity = R.layout.mycard_activity;
    public static final int mycard_choose_theme = R.layout.mycard_choose_theme;
    public static final int preview_background = R.layout.preview_background;
}
