/*
 * Shared constants: intent extra and action names, notification id and timer values,
 * shared-preference keys, store icons with tracked links, service endpoints, and two enums that
 * name request kinds and deal tabs. All are static and can be read without an instance.
 */
package com.app.buyhatke.utils;

public class Constants {

    //    Server Addressed Are Here
    public static final String EXTRA_MESSAGE = "com.app.buyhatke.EXTRA_MESSAGE";
    /**
     * Extras and actions are prefixed with the app's package name so they cannot collide with
     * other apps' intent strings.
     */
    public static final String EXTRA_TIMER = "com.app.buyhatke.EXTRA_TIMER";

    public static final String ACTION_DISMISS = "com.app.buyhatke.ACTION_DISMISS";
    public static final String ACTION_SNOOZE = "com.app.buyhatke.ACTION_SNOOZE";
    public static final String ACTION_PING = "com.app.buyhatke.ACTION_PING";

    /**
     * Fixed id, so posting another notification with it replaces the one already shown rather than
     * stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final String DEBUG_TAG = "PingMe";
    /**
     * Timer and snooze defaults; the snooze value is twice the timer value.
     */
    public static final int DEFAULT_TIMER_DURATION = 10000;
    public static final int SNOOZE_DURATION = 20000;
    public static final String SHARED_NAME = "sharedName";
    public static final String SHARED_NAME_BACK = "back_shared";
    /**
     * Each store has an icon address and a link that goes through a tracking endpoint, where the
     * pos parameter differs per store and the link parameter holds the percent-encoded
     * destination.
     */
    public static final String JABONG_ICON = "https://compare.buyhatke.com/images/site_icons_m/jabong1.png";
    public static final String JABONG_URL = "http://tracking.buyhatke.com/Navigation/?pos=50&source=win&ext1=browseHome&ext2=1&link=http%3A%2F%2Fwww.jabong.com%2F";
    public static final String AMAZON_ICON = "https://compare.buyhatke.com/images/site_icons_m/amazon.png";
    public static final String AMAZON_URL = "http://tracking.buyhatke.com/Navigation/?pos=63&source=win&ext1=browseHome&ext2=1&link=http%3A%2F%2Fwww.amazon.in%2F";
    public static final String EBAY_ICON = "https://compare.buyhatke.com/images/site_icons_m/ebay2.png";
    public static final String EBAY_URL = "http://tracking.buyhatke.com/Navigation/?pos=1&source=win&ext1=browseHome&ext2=1&link=http%3A%2F%2Fwww.ebay.in%2F";
    public static final String FLIPKART_ICON = "https://compare.buyhatke.com/images/site_icons_m/flipkart1.png";
    public static final String FLIPKART_URL = "http://tracking.buyhatke.com/Navigation/?pos=2&source=win&ext1=browseHome&ext2=1&link=http%3A%2F%2Fwww.flipkart.com%2F";
    public static final String EMAIL = "EMAIL";
    public static final String PROFILE_PIC = "PROFILE_PIC";
    public static final String COVER_PIC = "COVER_PIC";
    public static final String NAME = "NAME";
    public static final String SNAPDEAL_ICON = "https://compare.buyhatke.com/images/site_icons_m/snapdeal.png";
    public static final String SNAPDEAL_URL = "http://tracking.buyhatke.com/Navigation/?pos=129&source=win&ext1=browseHome&ext2=1&link=http%3A%2F%2Fwww.snapdeal.com%2F";
    public static final String MYNTRA_ICON = "https://compare.buyhatke.com/images/site_icons_m/myntra1.png";
    public static final String MYNTRA_URL = "http://tracking.buyhatke.com/Navigation/?pos=111&source=win&ext1=browseHome&ext2=1&link=http%3A%2F%2Fwww.myntra.com%2F";
    public static final String GO_BACK_SHARED = "goBack";
    public static final String SHARED_VAR_COUNT_APP_OPEN = "sharedVarCountAppOpen";
    public static final String SHARED_VAR_NEXT_WEEK = "sharedVarNextWeek";
    /**
     * Query values are fixed inside the string, so every use sends the same parameters unless the
     * caller edits it.
     */
    public static final String ACCESSIBILITY_STATUS = "https://compare.buyhatke.com/appAPI/pushData.php?app_id=123&dev_name=htc%20m9&platform=android&status=1";
    /**
     * Not final, so screens may change the title at runtime and every reader then sees the new
     * value.
     */
    public static String HomeTitle = "BuyHatke";
    /**
     * Ends with "?" so callers append the query string directly.
     */
    public final static String SEARCH_URL = "https://compare.buyhatke.com/searchEngine2.php?";
    public final static String DEAL_URL = "https://compare.buyhatke.com/dealsAPI/homePage.php";
    /**
     * Carries its platform, app id and auth parameters inside the constant itself.
     */
    public final static String STORES_URL = "https://compare.buyhatke.com/application/browseHome.php?platform=win&app_id=1&app_auth=APP_AUTH_PLACEHOLDER";
    public final static String SITE_API = "https://compare.buyhatke.com/siteAPI.php";
    public static final String GET_STATUS = "https://compare.buyhatke.com/appAPI/referWin/curStatus.php";
    public static final String GET_CODE = "https://compare.buyhatke.com/appAPI/referWin/getCode.php";
    public static final String APPLY_REFER_CODE = "https://compare.buyhatke.com/appAPI/referWin/applyCode.php";
    /*Code Bigbilliondaysale*/
    public static final String BBD_SALE = "https://compare.buyhatke.com/appAPI/referWin/register.php";
    /**
     * Base address for sending log entries built with the AppLogEvents keys.
     */
    public static final String SEND_LOG_TO_BACKEND = "https://tracking.buyhatke.com/universalLog/";

    public static final String REMOVE_ALERT_URL = "https://compare.buyhatke.com/application/cancelAlert.php";
    public static final String REG_EMAIL_URL="https://compare.buyhatke.com/application/addEmail.php";
    public static final String REG_EMAIL_BYPASS_URL="https://compare.buyhatke.com/appAPI/secureChange.php";
    public static final String IS_EMAIL_VERIFIED_CHECK="https://compare.buyhatke.com/application/isVerified.php";
    public static final String REGISTER_URL="https://compare.buyhatke.com/application/registerApp.php?platform=android";
    public static final String OFFERPOST_URL="https://buyhatke.com/ebYOf/submitGlobal.php";

    /**
     * Names the kinds of network request the app issues, from registration through to setting an
     * alert.
     */
    public enum NetworkRequestType {
        AppRegister, GcmRegister, Search, EmailRegister, SetAlert
    }

    /**
     * Picks which deals tab is being shown or loaded.
     */
    public enum DealsTabType {
        TopDeals, HotDeals
    }


}
