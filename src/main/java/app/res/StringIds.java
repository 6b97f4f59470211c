/*
 * Gathers named int identifier constants in one holder so other code can refer to each value by
 * name instead of by a bare literal. No method reads or changes them, and loading the class does
 * nothing beyond assigning the constants.
 */
package app.res;

/**
 * Being final, the class cannot be subclassed, and because it declares no constructor Java
 * supplies a public no-argument one, so instances can be created but carry no state.
 */
public final class StringIds
{
  /**
   * Every value shares the upper half 0x7f0d, and the lower halves run from 0x0000 to 0x0048 with
   * gaps (nothing between 0x002e and 0x0046), so code must not loop over them as a contiguous
   * range. Each field is a static final int with a constant initializer, so the compiler copies
   * its value into each using class, and an edited value takes effect there only after
   * recompiling. Every value is below 0x80000000, so the hex literals remain positive ints.
   */
  public static final int local_service_started = 0x7f0d002d, service_name = 0x7f0d0047, hello = 0x7f0d002c, app_name = 0x7f0d002a, local_service_stopped = 0x7f0d002e, search_menu_title = 0x7f0d0046, status_bar_notification_info_overflow = 0x7f0d0048, abc_action_bar_home_description = 0x7f0d000f, abc_action_bar_up_description = 0x7f0d0010, abc_action_menu_overflow_description = 0x7f0d0011, abc_action_mode_done = 0x7f0d0012, abc_activity_chooser_view_see_all = 0x7f0d0013, abc_activitychooserview_choose_application = 0x7f0d0014, abc_capital_off = 0x7f0d0015, abc_capital_on = 0x7f0d0016, abc_menu_alt_shortcut_label = 0x7f0d0017, abc_menu_ctrl_shortcut_label = 0x7f0d0018, abc_menu_delete_shortcut_label = 0x7f0d0019, abc_menu_enter_shortcut_label = 0x7f0d001a, abc_menu_function_shortcut_label = 0x7f0d001b, abc_menu_meta_shortcut_label = 0x7f0d001c, abc_menu_shift_shortcut_label = 0x7f0d001d, abc_menu_space_shortcut_label = 0x7f0d001e, abc_menu_sym_shortcut_label = 0x7f0d001f, abc_prepend_shortcut_label = 0x7f0d0020, abc_search_hint = 0x7f0d0021, abc_searchview_description_clear = 0x7f0d0022, abc_searchview_description_query = 0x7f0d0023, abc_searchview_description_search = 0x7f0d0024, abc_searchview_description_submit = 0x7f0d0025, abc_searchview_description_voice = 0x7f0d0026, abc_shareactionprovider_share_with = 0x7f0d0027, abc_shareactionprovider_share_with_application = 0x7f0d0028, abc_toolbar_collapse_description = 0x7f0d0029, dlg_msg_payment_success = 0x7f0d002b, IDS_SAPPS_BODY_WAITING_ING = 0x7f0d0000, IDS_SAPPS_HEADER_ITEM_PURCHASED = 0x7f0d0001, IDS_SAPPS_POP_ALREADY_PURCHASED = 0x7f0d0002, IDS_SAPPS_POP_AN_ERROR_OCCURRED_WHILE_RESETTING_SAMSUNG_IN_APP_PURCHASE = 0x7f0d0003, IDS_SAPPS_POP_AN_INVALID_VALUE_HAS_BEEN_PROVIDED_FOR_SAMSUNG_IN_APP_PURCHASE = 0x7f0d0004, IDS_SAPPS_POP_AN_UNEXPECTED_ERROR_HAS_OCCURRED_SAMSUNG_ACCOUNT_AUTHENTICATION_HAS_BEEN_CANCELLED = 0x7f0d0005, IDS_SAPPS_POP_A_NEW_VERSION_OF_SAMSUNG_IN_APP_PURCHASE_IS_AVAILABLE_UPDATE_Q = 0x7f0d0006, IDS_SAPPS_POP_NETWORK_UNAVAILABLE = 0x7f0d0007, IDS_SAPPS_POP_PAYMENT_CANCELLED = 0x7f0d0008, IDS_SAPPS_POP_PRODUCT_DOES_NOT_EXIST_IN_THIS_STORE = 0x7f0d0009, IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE = 0x7f0d000a, IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE_NEEDS_TO_BE_UPDATED = 0x7f0d000b, IDS_SAPPS_POP_TO_PURCHASE_ITEMS_YOU_NEED_TO_INSTALL_SAMSUNG_IN_APP_PURCHASE_INSTALL_Q = 0x7f0d000c, IDS_SAPPS_POP_UNKNOWN_ERROR_OCCURRED = 0x7f0d000d, IDS_SAPPS_POP_YOUR_PURCHASE_VIA_SAMSUNG_IN_APP_PURCHASE_IS_INVALID_A_FAKE_APPLICATION_HAS_BEEN_DETECTED_CHECK_THE_APP_MSG = 0x7f0d000e;
}
