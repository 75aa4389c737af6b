/*
 * Constants shared by the logging code: upper-case names are event types and lower-case strings
 * are parameter keys inside a log entry. Two fields give the entry kind, and PLATFORM is a value
 * sent with the platform key, not a key.
 */
package com.app.buyhatke.utils;

public class AppLogEvents {
    //Store all the events here. Will be addressed by the Strings in both
    //Title & Attributes and Params.

    public static final String POS_PARAM = "webPos";
    public static final String URL_PARAM = "url";
    /**
     * Not final, so any class can reassign it and change the log type sent from then on.
     */
    public static String LOG_TYPE = "log";
    public static final String ALERT_ADD = "ALERT_ADD";
    public static final String ALERT_SHARED = "ALERT_SHARED";
    public static final String INSTALL_ACTIVE = "INSTALL_ACTIVE";
    public static final String POSSIBLE_EMAIL_PARAM = "possible_emails";
    public static final String APP_ID_PARAM = "app_id";
    public static final String CLIENT_ID_PARAM = "client_id";
    public static final String ADVERTISEMENT_ID_PARAM = "adv_id";
    public static final String ALERT_CLICK = "ALERT_CLICK";
    public static final String ALERT_VIEW_PREFERRED = "ALERT_VIEW_PREFERRED";
    public static final String EMAIL_PARAM = "email";
    public static final String SEARCH_VIEW_PREFERRED = "SEARCH_VIEW_PREFERRED";
    public static final String DEVICE_PARAM = "device";
    public static final String APP_VERSION_PARAM = "appV";
    public static final String LOGIN = "LOGIN";
    public static final String COMPARE_ITEM_CLICK = "COMPARE_ITEM_CLICK";
    public static final String BANNER_CLICK = "BANNER_CLICK";
    public static final String SEARCH_ITEM_CLICK = "SEARCH_ITEM_CLICK";
    public static final String DEAL_CATEGORY_VIEWED = "DEAL_CATEGORY_VIEWED";
    /**
     * The string sent for this event is DEAL_TEXT_USED, not the field's name.
     */
    public static final String DEAL_TEXT_CLICK = "DEAL_TEXT_USED";
    public static final String COUPON_CATEGORY_CLICK = "COUPON_CATEGORY_CLICK";
    public static final String DEAL_ITEM_CLICK = "DEAL_ITEM_CLICK";
    public static final String COUPON_ID_CLICK = "COUPON_ID_CLICK";
    public static final String COUPON_STORE_CLICK = "COUPON_STORE_CLICK";
    public static final String OS_VERSION_PARAM = "osV";
    public static final String PRICE_PARAM = "price";
    public static final String OPERATOR_PARAM = "operator";
    public static final String TYPE_PARAM = "type";
    public static final String SEARCH_HISTORY_CLICK = "SEARCH_HISTORY_CLICK";
    public static final String SOURCE_PARAM = "src";
    public static final String DAILYAPPOPEN = "DAILYAPPOPEN";
    public static final String GRAPH_ITEM_CLICK = "GRAPH_ITEM_CLICK";
    public static final String DATE_PARAM = "date";
    public static final String ACTION_PARAM = "action";
    public static final String VALUE_PARAM = "value";
    public static final String IMEI_PARAM = "imei";
    public static final String PLATFORM_PARAM = "platform";
    /**
     * Sends WEBVIEW_ACTION_ITEM_CLICK, which differs from the constant's name.
     */
    public static final String WEBVIEW_MENU_ITEM_CLICK = "WEBVIEW_ACTION_ITEM_CLICK";
    public static final String HOME_STORE_POSITION_CLICKED = "HOME_STORE_POSITION_CLICKED";
    public static final String LOCALPUSHAGMANAGER = "LOCALPUSHAGMANAGER";
    public static final String UPDATE_DATA = "UPDATE_DATA";
    public static final String NOTIFICATION_RECEIVED = "NOTIFICATION_RECEIVED";
    public static final String NOTIFICATION_CLICK = "NOTIFICATION_CLICK";
    /**
     * Value meant for PLATFORM_PARAM, identifying this app as the source of the log.
     */
    public static final String PLATFORM = "main_app";
    public static final String RELATED_DEALS_CLICK = "RELATED_DEALS_CLICK";
    public static final String RELATED_ITEM_CLICK = "RELATED_ITEM_CLICK";


    /**
     * Like LOG_TYPE, not final and so open to reassignment at runtime.
     */
    public static String INFO_TYPE = "info";
    public static final String CATEGORY_PARAM="category";
    public static final String COUPON_PARAM = "coupon";
}
