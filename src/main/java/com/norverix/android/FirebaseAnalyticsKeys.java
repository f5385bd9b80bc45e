/*
 * Holds the event name strings that the analytics sender pairs with each user action.
 */
package com.norverix.android;

public class FirebaseAnalyticsKeys {
    //Events
    public static final String SELECT_CONTENT = "select_content";

    /**
     * Wayfinding entry and exit events are sent with no item values, only the name.
     */
    public static final String ENTER_WAYFINDING = "enter_wayfinding";
    public static final String EXIT_WAYFINDING = "exit_wayfinding";

    public static final String VIEW_CONTENT = "view_content";
    public static final String SELECT_WF_LOCATION = "select_wf_location";
    public static final String ADD_WF_LOCATION = "add_wf_location";
    public static final String CHANGE_LEVEL = "change_level";
    /**
     * Sent with the accessibility on/off state as the item name, "true" or "false".
     */
    public static final String ACTIVATE_ACCESSIBILITY = "activate_accessibility";

    /**
     * Unlike the snake_case event names, this and WAY_FINDING are capitalized words.
     */
    public static final String VIEW_FINDER = "Viewfinder";
    public static final String SELECT_VF_LOCATION = "select_vf_location";
    public static final String SELECT_FILTER = "select_filter";
    public static final String EXIT_VIEW_FINDER = "exit_viewfinder";

    public static final String WAY_FINDING = "Wayfinding";
    public static final String VIEW_ITEM_LIST = "view_item_list";
    public static final String VIEW_WEBSITE = "view_website";
    public static final String BUY_TICKETS = "buy_tickets";
}
