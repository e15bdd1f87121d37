/*
 * Maps named constants to fixed string ids for buttons, input fields, dialogs, menu states and
 * screen layouts. The constants are grouped by the area of the app they belong to. Most ids are
 * dot-separated paths, such as welcome.login_btn, that start with that area. They end with a part
 * naming the kind of element, like _btn, _input or layout.
 */
package cz.garrolix.android.common.testing

/**
 * id is the string each constant stands for. The enum offers no lookup from an id back to its
 * constant.
 */
enum class TestingTag(val id: String) {
    // onboarding
    LOGIN_BUTTON_WELCOME_SCREEN("welcome.login_btn"),
    NO_ACCOUNT_BUTTON_WELCOME_SCREEN("welcome.no_account_btn"),
    /**
     * The welcome and login screens each have their own login button, told apart by the id prefix.
     */
    LOGIN_BUTTON_LOGIN_SCREEN("login.sign_in_btn"),
    LOGIN_USERNAME_INPUT_FIELD("login.username_input"),
    LOGIN_PASSWORD_INPUT_FIELD("login.password_input"),

    // profiles
    PROFILE_CREATE_NEW("profile.create_btn"),
    PROFILE_EDIT("profile.edit_btn"),
    PROFILE_EDIT_SAVE("profile.edit.save_btn"),
    PROFILE_EDIT_CANCEL("profile.edit.cancel_btn"),
    PROFILE_EDIT_DELETE("profile.edit.delete_btn"),
    /**
     * Both dialog buttons share the profile.delete.dialogue prefix: one confirms the deletion and
     * the other keeps the profile.
     */
    PROFILE_DELETE_DELETE_DIALOG("profile.delete.dialogue.delete_btn"),
    PROFILE_DELETE_KEEP_DIALOG("profile.delete.dialogue.keep_btn"),
    PROFILE_CREATE_CREATE("profile.create.create_btn"),
    PROFILE_CREATE_CANCEL("profile.create.cancel_btn"),
    PROFILE_FAVORITE_CHANNELS_SAVE("profile.create.save_favorite_channels_btn"),
    PROFILE_FAVORITE_CHANNELS_SKIP("profile.create.skip_favorite_channels_btn"),

    // detail
    DETAIL_PLAY("detail.play_btn"),
    DETAIL_PLAY_LIVE("detail.play_live_btn"),
    DETAIL_EPISODES("detail.episodes_btn"),
    DETAIL_MORE_INFO_PROGRAM("detail.more_about_program_btn"),
    DETAIL_MORE_INFO_MOVIE("detail.more_about_movie_btn"),
    DETAIL_MORE_INFO_SERIES("detail.more_about_series_btn"),
    DETAIL_RECORD_SERIES("detail.record_series_btn"),
    DETAIL_RECORD("detail.record_event_btn"),
    DETAIL_STOP_RECORDING("detail.stop_recording_btn"),
    DETAIL_REMOVE_RECORDED("detail.remove_recorded_btn"),
    /**
     * Despite the series names, these ids are the plain detail.yes_btn and detail.no_btn.
     */
    DETAIL_REMOVE_SERIES_YES("detail.yes_btn"),
    DETAIL_REMOVE_SERIES_NO("detail.no_btn"),
    DETAIL_DELETE_EPISODE("detail.delete_episode_btn"),
    DETAIL_RECORD_EPISODE("detail.record_episode_btn"),
    DETAIL_ADD_TO_FAVORITES("detail.add_to_favorites_btn"),
    DETAIL_REMOVE_FROM_FAVORITES("detail.remove_from_favorites_btn"),

    // settings
    SETTINGS_SORT_TV_SAVE("settings.sort_channel_save_btn"),
    SETTINGS_SORT_RADIO_SAVE("settings.sort_radio_save_btn"),

    // menu state
    STATE_MENU_CLOSED("menu.container_closed"),
    STATE_MENU_OPENED("menu.container_opened"),

    // login options
    LOGIN_MORE_OPTIONS("login.more_login_options_btn"),
    LOGIN_PAIR_WITH_LINK("login.pair_with_link_btn"),
    LOGIN_FACEBOOK("login.pair_with_facebook_btn"),
    LOGIN_GOOGLE("login.pair_with_google_btn"),

    // menu
    MENU_TV("menu.tv_btn"),
    MENU_RADIO("menu.radio_btn"),
    MENU_VOD("menu.vod_btn"),
    MENU_PVR("menu.pvr_btn"),

    // EPG
    EPG_PREVIOUS_DAY("epg.previous_day_btn"),
    EPG_NEXT_DAY("epg.next_day_btn"),
    EPG_CLOSE("epg.close_btn"),

    // PVR drawer
    PVR_MORE_OPTIONS_MOVIE("pvr_drawer_movie_more_options_btn"),
    PVR_MORE_OPTIONS_SERIES("pvr_drawer.series_more_options_btn"),
    PVR_MORE_OPTIONS_EPISODES("pvr_drawer.episodes_more_options_btn"),

    // screen tags
    SCREEN_HOME("home.layout"),
    SCREEN_VOD("vod.layout"),
    SCREEN_EPG("epg.layout"),
    SCREEN_MARKETING_MESSAGES("notifications.layout"),
    LOCAL_EPG_CONTAINER("player.local_epg_container"),
    /**
     * Unlike STATE_MENU_OPENED and STATE_MENU_CLOSED, these name the hamburger button in its
     * opened or closed form.
     */
    MENU_OPENED("menu.opened_hamburger_btn"),
    MENU_CLOSED("menu.closed_hamburger_btn"),
    PRIVACY_POLICY_LINK("more_options.app.privacy_policy_link"),
    PLAYER_CONTAINER("player.container"),

    // toolbar menu
    TOOLBAR_MENU_ITEM_PROFILES("menu.more_options.profiles_btn"),
    TOOLBAR_MENU_ITEM_ABOUT("menu.more_options.about_app_btn"),
    TOOLBAR_MENU_ITEM_SETTINGS("menu.more_options.settings_btn"),
    TOOLBAR_MENU_ITEM_ADD_DEVICE("menu.more_options.add_device_btn"),
    TOOLBAR_MENU_ITEM_VOUCHER("menu.more_options.activate_voucher_btn"),
    TOOLBAR_MENU_ITEM_LOG_OUT("menu.more_options.log_out_btn"),
    TOOLBAR_MENU_ITEM_DEBUG("menu.more_options.debug_btn"),
    TOOLBAR_MENU_ITEM_MARKETING_MESSAGES("menu.more_options.marketing_messages_btn"),
    TOOLBAR_MENU_ITEM_SHARE("menu.more_options.share_btn"),
}
