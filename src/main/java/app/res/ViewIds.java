/*
 * Collects named int constants for view identifiers in one declaration so that any class can read
 * them without creating an instance. Because they are compile-time constants, they can also serve
 * directly as case labels in a switch over an identifier value.
 */
package app.res;

/**
 * Being final, the class cannot be extended; with no declared constructor Java adds a public
 * no-argument one, but an instance holds nothing, since every member is static.
 */
public final class ViewIds
{
  /**
   * Every value begins with 0x7f07, and the low 16 bits run from 0x0003 to 0x00b9 while skipping
   * many numbers, for example 0x0004 through 0x0006 and 0x003d, so no id should be derived from
   * another by arithmetic. The first nine constants are out of numeric order, and the
   * accessibility_custom_action entries follow text order of their names rather than numeric order
   * of their suffixes: accessibility_custom_action_10 is 0x7f07000a while
   * accessibility_custom_action_2 is 0x7f070014, so a suffix cannot be computed from a value or
   * the reverse. Each constant is inlined into using classes when they compile, so changing a
   * value here requires recompiling them. All values stay below 0x80000000, keeping them positive
   * ints.
   */
  public static final int linearlayout_root = 0x7f07006e, tabcontroller_tabhost = 0x7f0700a0, text = 0x7f0700a9, icon = 0x7f070062, text2 = 0x7f0700aa, icon2 = 0x7f070063, textview_header = 0x7f0700ad, ratingbar = 0x7f070080, LinearLayout01 = 0x7f070003,
    accessibility_action_clickable_span = 0x7f070007, accessibility_custom_action_0 = 0x7f070008, accessibility_custom_action_1 = 0x7f070009, accessibility_custom_action_10 = 0x7f07000a,
    accessibility_custom_action_11 = 0x7f07000b, accessibility_custom_action_12 = 0x7f07000c, accessibility_custom_action_13 = 0x7f07000d, accessibility_custom_action_14 = 0x7f07000e,
    accessibility_custom_action_15 = 0x7f07000f, accessibility_custom_action_16 = 0x7f070010, accessibility_custom_action_17 = 0x7f070011, accessibility_custom_action_18 = 0x7f070012,
    accessibility_custom_action_19 = 0x7f070013, accessibility_custom_action_2 = 0x7f070014, accessibility_custom_action_20 = 0x7f070015, accessibility_custom_action_21 = 0x7f070016,
    accessibility_custom_action_22 = 0x7f070017, accessibility_custom_action_23 = 0x7f070018, accessibility_custom_action_24 = 0x7f070019, accessibility_custom_action_25 = 0x7f07001a,
    accessibility_custom_action_26 = 0x7f07001b, accessibility_custom_action_27 = 0x7f07001c, accessibility_custom_action_28 = 0x7f07001d, accessibility_custom_action_29 = 0x7f07001e,
    accessibility_custom_action_3 = 0x7f07001f, accessibility_custom_action_30 = 0x7f070020, accessibility_custom_action_31 = 0x7f070021, accessibility_custom_action_4 = 0x7f070022,
    accessibility_custom_action_5 = 0x7f070023, accessibility_custom_action_6 = 0x7f070024, accessibility_custom_action_7 = 0x7f070025, accessibility_custom_action_8 = 0x7f070026,
    accessibility_custom_action_9 = 0x7f070027, action_bar = 0x7f070028, action_bar_activity_content = 0x7f070029, action_bar_container = 0x7f07002a, action_bar_root = 0x7f07002b,
    action_bar_spinner = 0x7f07002c, action_bar_subtitle = 0x7f07002d, action_bar_title = 0x7f07002e, action_container = 0x7f07002f, action_context_bar = 0x7f070030, action_divider = 0x7f070031,
    action_image = 0x7f070032, action_menu_divider = 0x7f070033, action_menu_presenter = 0x7f070034, action_mode_bar = 0x7f070035, action_mode_bar_stub = 0x7f070036,
    action_mode_close_button = 0x7f070037, action_text = 0x7f070038, actions = 0x7f070039, activity_chooser_view_content = 0x7f07003a, add = 0x7f07003b, alertTitle = 0x7f07003c, async = 0x7f07003e,
    blocking = 0x7f070040, body = 0x7f070041, buttonPanel = 0x7f070043, checkbox = 0x7f070047, checked = 0x7f070048, chronometer = 0x7f070049, content = 0x7f07004d, contentPanel = 0x7f07004e,
    custom = 0x7f07004f, customPanel = 0x7f070050, decor_content_parent = 0x7f070051, default_activity_button = 0x7f070052, dialog_button = 0x7f070053, drawer = 0x7f070055, edit_query = 0x7f070056,
    expand_activities_button = 0x7f070058, expanded_menu = 0x7f070059, forever = 0x7f07005d, group_divider = 0x7f07005e, handle = 0x7f07005f, home = 0x7f070060, icon_group = 0x7f070064,
    image = 0x7f070066, info = 0x7f070067, italic = 0x7f07006a, line1 = 0x7f07006c, line3 = 0x7f07006d, listMode = 0x7f07006f, list_item = 0x7f070070, message = 0x7f070071, multiply = 0x7f070073,
    none = 0x7f070075, normal = 0x7f070076, notification_background = 0x7f070077, notification_main_column = 0x7f070078, notification_main_column_container = 0x7f070079, off = 0x7f07007a, on = 0x7f07007b,
    parentPanel = 0x7f07007c, progress_circular = 0x7f07007d, progress_horizontal = 0x7f07007e, radio = 0x7f07007f, right_icon = 0x7f070082, right_side = 0x7f070083, screen = 0x7f070084,
    scrollIndicatorDown = 0x7f070085, scrollIndicatorUp = 0x7f070086, scrollView = 0x7f070087, search_badge = 0x7f070088, search_bar = 0x7f070089, search_button = 0x7f07008a,
    search_close_btn = 0x7f07008b, search_edit_frame = 0x7f07008c, search_go_btn = 0x7f07008d, search_mag_icon = 0x7f07008e, search_plate = 0x7f07008f, search_src_text = 0x7f070090,
    search_voice_btn = 0x7f070091, select_dialog_listview = 0x7f070092, shortcut = 0x7f070093, spacer = 0x7f070097, split_action_bar = 0x7f070098, src_atop = 0x7f070099, src_in = 0x7f07009a,
    src_over = 0x7f07009b, submenuarrow = 0x7f07009d, submit_area = 0x7f07009e, tabMode = 0x7f07009f, tag_accessibility_actions = 0x7f0700a1, tag_accessibility_clickable_spans = 0x7f0700a2,
    tag_accessibility_heading = 0x7f0700a3, tag_accessibility_pane_title = 0x7f0700a4, tag_screen_reader_focusable = 0x7f0700a5, tag_transition_group = 0x7f0700a6, tag_unhandled_key_event_manager = 0x7f0700a7,
    tag_unhandled_key_listeners = 0x7f0700a8, textSpacerNoButtons = 0x7f0700ab, textSpacerNoTitle = 0x7f0700ac, time = 0x7f0700ae, title = 0x7f0700af, titleDividerNoCustom = 0x7f0700b0, title_template = 0x7f0700b1,
    topPanel = 0x7f0700b3, unchecked = 0x7f0700b4, uniform = 0x7f0700b5, up = 0x7f0700b6, wrap_content = 0x7f0700b9;
}
