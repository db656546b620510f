/*
 * Holds named int identifiers as compile-time constants, arranged the same way as DrawableIds. The
 * literal values rise with the names in ASCII order, no two are equal, and the numbering has gaps.
 * Callers get the numbers inlined when they compile, so an edit here reaches them only once they
 * are rebuilt.
 */
package app.resources;

/**
 * The range runs from 2131492864 to 2131492969, which lies entirely above every DrawableIds value,
 * so the two tables never share a number.
 */
public final class LayoutIds {
    /**
     * The first 28 entries, all abc_, run without a break from 2131492864 to 2131492891.
     */
    public static final int abc_action_bar_title_item = 2131492864;
    public static final int abc_action_bar_up_container = 2131492865;
    public static final int abc_action_menu_item_layout = 2131492866;
    public static final int abc_action_menu_layout = 2131492867;
    public static final int abc_action_mode_bar = 2131492868;
    public static final int abc_action_mode_close_item_material = 2131492869;
    public static final int abc_activity_chooser_view = 2131492870;
    public static final int abc_activity_chooser_view_list_item = 2131492871;
    public static final int abc_alert_dialog_button_bar_material = 2131492872;
    public static final int abc_alert_dialog_material = 2131492873;
    public static final int abc_alert_dialog_title_material = 2131492874;
    public static final int abc_cascading_menu_item_layout = 2131492875;
    public static final int abc_dialog_title_material = 2131492876;
    public static final int abc_expanded_menu_layout = 2131492877;
    public static final int abc_list_menu_item_checkbox = 2131492878;
    public static final int abc_list_menu_item_icon = 2131492879;
    public static final int abc_list_menu_item_layout = 2131492880;
    public static final int abc_list_menu_item_radio = 2131492881;
    public static final int abc_popup_menu_header_item_layout = 2131492882;
    public static final int abc_popup_menu_item_layout = 2131492883;
    public static final int abc_screen_content_include = 2131492884;
    public static final int abc_screen_simple = 2131492885;
    public static final int abc_screen_simple_overlay_action_mode = 2131492886;
    public static final int abc_screen_toolbar = 2131492887;
    public static final int abc_search_dropdown_item_icons_2line = 2131492888;
    public static final int abc_search_view = 2131492889;
    public static final int abc_select_dialog_material = 2131492890;
    public static final int abc_tooltip = 2131492891;
    /**
     * The sparse part of the table starts here. From this point the values skip; for example, the
     * step from 2131492898 to the next entry, 2131492947, is 49.
     */
    public static final int custom_dialog = 2131492898;
    public static final int notification_action = 2131492947;
    public static final int notification_action_tombstone = 2131492948;
    /**
     * This entry follows notification_action_tombstone after a gap of seven, from 2131492948 to
     * 2131492955.
     */
    public static final int notification_template_custom_big = 2131492955;
    public static final int notification_template_icon_group = 2131492956;
    public static final int notification_template_part_chronometer = 2131492960;
    public static final int notification_template_part_time = 2131492961;
    public static final int select_dialog_item_material = 2131492964;
    public static final int select_dialog_multichoice_material = 2131492965;
    public static final int select_dialog_singlechoice_material = 2131492966;
    /**
     * This is the last and largest value, 2131492969, three above
     * select_dialog_singlechoice_material at 2131492966.
     */
    public static final int support_simple_spinner_dropdown_item = 2131492969;
}
