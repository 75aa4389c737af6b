package com.app.buyhatke;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * This class will act as a singleton interface to shared pref class and will
 * contain methods to get and set corresponding shared prefs.
 *
 */
public class HatkeSharedPrefManager {
	
	/**
	 * One instance serves the whole process. It is created on the first getInstance call and never
	 * replaced.
	 */
	private static HatkeSharedPrefManager sharedObj;
	private SharedPreferences shared;
	/**
	 * Changing this file name or any key string below leaves earlier saved values unread, so the
	 * getters fall back to their defaults. Each key must always be read and written with the same
	 * type, or SharedPreferences throws ClassCastException on read.
	 */
	private final static String SHARED_NAME = "buyhatke_shared_pref";
	private final static String LAST_MSG_TIME_STAMP = "last_msg_time_stamp";
	private final static String APP_AUTH_ID = "app_auth_id";
	private final static String LAST_NOTIFICATION_ID = "last_notification_id";
	private final static String MUTE_NOTIFICATION = "mute_notification";
	private final static String USER_LAST_MSG = "user_last_msg";
	private final static String USER_NAME = "user_name";
	private final static String USER_EMAIL = "user_email";
	private final static String USER_NUMBER = "user_number";
	private final static String IS_REGISTERED = "is_registered";
	private final static String APP_ID = "app_id";
	private final static String REG_ID = "reg_ID";
	private static final String FRIENDLY_MSG_LENGTH = "friendly_msg_length";
	private static final String GCM_STATUS = "gcm_status";
	private static final String APP_VERSION = "app_version";
	private static final String IS_FIRST_TIME = "is_first_time";
	private static final String ALARM_FOR_ACCESSIBILITY_NOTIFICATION = "alarm_for_accessibility_notification";
	private static final String ACCESSIBILTY_SERVICE = "accessibility_service";
	private static final String APP_OPEN_COUNT = "app_open_count";
	private final static String SHARE_CODE="share_code";
	private final static String REFER_CODE="refer_code";
	private final static String LINK_SHARE="link_share";
	private final static String REFERRAL="referral";
	private static final String LIVE_SUPPORT = "live_support";
	private static final String SERVICE_RUNNING = "service_running";
	private static final String TIMER_RECEIVER_FIRST_TIME = "timer_receiver_first_time";
	private static final String STREAK_DATE_BEGIN = "streak_date_begin";
	private static final String VOICE_ASSIST_SHOWN = "voice_assist_shown";
	private static final String STREAK_DAY_COUNT = "streak_day_count";
	private static final String IS_CODE_APPLIED = "is_code_applied";
	private static final String START_DAY_SEARCH = "start_day_search";
	private static final String NEXT_WEEK_COUNTER = "next_week_counter";
	private static final String LOGIN_POINT_SUM = "login_point_sum";
	private static final String PREVIOUS_LOGIN_POINTS = "previous_login_points";
	private static final String STANDARD_TIME_DIFF = "standard_time_diff";
	private static final String LOGIN_FROM = "login_from";
	private static final String SEARCH_COUNT = "search_count";

	private static final int DEFAULT_MSG_LENGTH_LIMIT = 1000;
	/**
	 * One editor is reused by every setter. Each setter calls apply() right after its put, so no
	 * change is left waiting on this shared editor. A put without apply would be committed by
	 * whichever setter applies next.
	 */
	private SharedPreferences.Editor editor;

	private HatkeSharedPrefManager(Context context) {
		// Private mode keeps the file readable only by this app's own user id.
		shared = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		editor = shared.edit();
	}
	
	/**
	 * This will return the instance of shared pref manager. An object will be
	 * created if not already.
	 */
	public static HatkeSharedPrefManager getInstance(Context mContext) {
		// Only the first caller's context is used to open the preferences. Contexts passed on
		// later calls are ignored.
		if (sharedObj == null) {
			sharedObj = new HatkeSharedPrefManager(mContext);
		}
		return sharedObj;
	}

	/**
	 * This will return the time stamp of the last received message.
	 */
	public long getLastMsgTimeStamp() {
		// 0 means no timestamp has been stored yet.
		return (shared.getLong(LAST_MSG_TIME_STAMP, 0));
	}

	/**
	 * This will set the time stamp of the last received message.
	 */
	public void setLastMsgTimeStamp( long time) {
		// apply() updates the in-memory copy at once and writes to disk in the background, so a
		// getter called right after sees the new value.
		editor.putLong(LAST_MSG_TIME_STAMP, time).apply();
	}

	/**
	 * This will return the authentication id of the app.
	 */
	public String getAppAuthId() {
		// Returns null until an id has been stored, so callers must check for null.
		return (shared.getString(APP_AUTH_ID, null));

	}

	/**
	 * This will set the authentication id of the app.
	 */
	public void setAppAuthId(String app_auth_id) {
		editor.putString(APP_AUTH_ID, app_auth_id).apply();
	}

	/**
	 * This will return the id of the last received notification.
	 */
	public String getLastNotificationId() {
		return (shared.getString(LAST_NOTIFICATION_ID, null));
	}

	/**
	 * This will set the id of the last received notification.
	 */
	public void setLastNotificationId( String last_notification_id) {
		editor.putString(LAST_NOTIFICATION_ID, last_notification_id).apply();
	}

	/**
	 * This will return the mute status of notification. True if mute is set.
	 */
	public boolean getNotificationStatus() {
		return (shared.getBoolean(MUTE_NOTIFICATION, false));
	}

	/**
	 * This will set the mute status of notification.
	 */
	public void setNotificationStatus( boolean status) {
		editor.putBoolean(MUTE_NOTIFICATION, status).apply();
	}

	/**
	 * This will return the text of last sent message.
	 */
	public String getUserLastMsg() {
		// Defaults to an empty string rather than null, unlike the other string getters.
		return (shared.getString(USER_LAST_MSG, ""));
	}

	/**
	 * This will set the text of last sent message.
	 */
	public void setUserLastMsg(String user_last_msg) {
		editor.putString(USER_LAST_MSG, user_last_msg).apply();
	}

	/**
	 * This will return the mobile number of the app user.
	 */
	public String getUserNumber() {
		// The default is the literal text "mobile_number", not null. An unset number cannot be
		// detected with a null check.
		return (shared.getString(USER_NUMBER, "mobile_number"));
	}

	/**
	 * This will set the mobile number of the app user.
	 */
	public void setUserNumber(String userNumber) {
		editor.putString(USER_NUMBER, userNumber).apply();
	}

	/**
	 * This will return the name of the app user.
	 */
	public String getUserName() {
		return (shared.getString(USER_NAME, null));
	}

	/**
	 * This will set the name of the app user.
	 */
	public void setUserName( String userName) {
		editor.putString(USER_NAME, userName).apply();
	}

	/**
	 * This will return the email of the app user.
	 */
	public String getUserEmail() {
		return (shared.getString(USER_EMAIL, null));
	}

	/**
	 * This will set the email address of the app user.
	 */
	public void setUserEmail(String userEmail) {
		editor.putString(USER_EMAIL, userEmail).apply();
	}

	/**
	 * This will return the registration status of the app user.
	 */
	public String getIsRegistered() {
		// Registration status is kept as a String, not a boolean, and is null when never set.
		return (shared.getString(IS_REGISTERED, null));
	}

	/**
	 * This will set the registration status of the app user.
	 */
	public void setIsRegistered(String userIsRegistered) {
		editor.putString(IS_REGISTERED, userIsRegistered).apply();
	}

	/**
	 * This will return the app id of the app user.
	 */
	public String getAppId() {
		return (shared.getString(APP_ID, null));
	}

	/**
	 * This will set the app id of the app user.
	 */
	public void setAppId(String appId) {
		editor.putString(APP_ID, appId).apply();
	}

	/**
	 * This will return the reg id of the app.
	 */
	public String getRegId() {

		return (shared.getString(REG_ID, null));

	}

	/**
	 * This will set the reg id of the app.
	 */
	public void setRegId(String regId) {

		editor.putString(REG_ID, regId).apply();

	}

	/**
	 * This will return the maximum length of a message to be shown in
	 * notification bar.
	 */
	public int getFriendlyMsgLength() {
		// Falls back to DEFAULT_MSG_LENGTH_LIMIT (1000) until a length is stored.
		return (shared.getInt(FRIENDLY_MSG_LENGTH, DEFAULT_MSG_LENGTH_LIMIT));
	}

	/**
	 * This will set the maximum length of a message to be shown in
	 * notification bar.
	 */
	public void setFriendlyMsgLength( int msgLength) {
		editor.putInt(FRIENDLY_MSG_LENGTH, msgLength).apply();

	}

	/**
	 * This will return the gcm status.
	 */
	public boolean getGcmStatus() {
		return (shared.getBoolean(GCM_STATUS, false));
	}

	/**
	 * This will set the gcm status.
	 */
	public void setGcmStatus( boolean gcmStatus) {
		editor.putBoolean(GCM_STATUS, gcmStatus).apply();
	}

	/**
	 * This will return the app version.
	 */
	public int getAppVersion() {
		// Integer.MIN_VALUE is returned when no version was ever stored, so any real version
		// number compares as different.
		return (shared.getInt(APP_VERSION, Integer.MIN_VALUE));
	}

	/**
	 * This will set the app version.
	 */
	public void setAppVersion( int app_version) {
		editor.putInt(APP_VERSION, app_version).apply();
	}

	/**
	 * This will return the status of first time launch of app.
	 */
	public boolean isFirstTime() {
		// Reads true until setFirstTimeDone has run once.
		return shared.getBoolean(IS_FIRST_TIME, true);
	}

	/**
	 * This will mark first time launch as false.
	 */
	public void setFirstTimeDone() {
		// Only ever writes false. This class offers no way to set the flag back to true.
		editor.putBoolean(IS_FIRST_TIME, false).apply();
	}

	/**
	 * This will return if an alarm is set for accessibility notification or
	 * not.
	 */
	public boolean isAlarmSetForAccessibilityNotification() {
		return shared.getBoolean(ALARM_FOR_ACCESSIBILITY_NOTIFICATION, false);
	}

	/**
	 * This will mark if an alarm is set for accessibility notification or not.
	 */
	public void setAlarmStatusForAccessibilityNotification(boolean alarmSet) {
		editor.putBoolean(ALARM_FOR_ACCESSIBILITY_NOTIFICATION, alarmSet).apply();
	}

	/**
	 * This will return the check value for accessibility service.
	 */

	public boolean isAccessibilityServiceRunning() {
		return (shared.getBoolean(ACCESSIBILTY_SERVICE, false));
	}

	/**
	 * This will set the value for accessibility service that got started.
	 */

	public void setAccessibiltyServiceStatus( boolean accessibilityService) {
		editor.putBoolean(ACCESSIBILTY_SERVICE, accessibilityService).apply();
	}

	/**
	 * This will return the app open count value.
	 */

	public int getAppOpenCount() {
		return (shared.getInt(APP_OPEN_COUNT,0));
	}

	/**
	 * This will set the app open count value.
	 */

	public void setAppOpenCount( int appOpenCount) {
		editor.putInt(APP_OPEN_COUNT, appOpenCount).apply();
	}

	/**
	 * This will return the share code for the refer app..
	 */

	public String getShareCode() {

		return (shared.getString(SHARE_CODE, null));

	}

	/**
	 * This will set the share code string.
	 */
	public void setShareCode(String shareCode) {

		editor.putString(SHARE_CODE, shareCode).apply();
	}

	/**
	 * This will return the refer code for the refer app..
	 */

	public String getReferCode() {

		return (shared.getString(REFER_CODE, null));

	}

	/**
	 * This will set the refer code string.
	 */
	public void setReferCode( String referCode) {

		editor.putString(REFER_CODE, referCode).apply();

	}

	/**
	 * This will return the link share for the refer app..
	 */

	public String getLinkShare() {
		return (shared.getString(LINK_SHARE, null));

	}

	/**
	 * This will set the link share string.
	 */
	public void setLinkShare( String linkShare) {

		editor.putString(LINK_SHARE, linkShare).apply();

	}



	/**
	 * This will return the referral for the refer app..
	 */

	public String getReferral() {
		return (shared.getString(REFERRAL, null));
	}

	/**
	 * This will set the referral string.
	 */
	public void setReferral( String referral) {
		editor.putString(REFERRAL, referral).apply();
	}



	/**
	 * Set live support status.
	 *
	 */

	public void setLiveSupportStatus(boolean status){
		editor.putBoolean(LIVE_SUPPORT, status).apply();
	}

	/**
	 * Get live support status.
	 *
	 */

	public boolean getLiveSupportStatus(){
		return shared.getBoolean(LIVE_SUPPORT, false);
	}


	/**
	 * Set service running status.
	 */

	public void setServiceRunningStatus(boolean status){
		editor.putBoolean(SERVICE_RUNNING, status).apply();
	}

	/**
	 * get service status.*/

	public boolean isServiceRunning(){
		return shared.getBoolean(SERVICE_RUNNING, false);
	}

	/**
	 * Set Timer Receiver firstTime status*/

	public void setTimerReceiverFirstTime(boolean status){
		editor.putBoolean(TIMER_RECEIVER_FIRST_TIME, status).apply();
	}

	/**
	 * get Timer Receiver firstTime status.
	 */

	public boolean getTimerRecieverFirstTime(){
		// Defaults to true, the opposite of the other status flags, which default to false.
		return shared.getBoolean(TIMER_RECEIVER_FIRST_TIME, true);
	}

	/**
	 * Set Streak Date begin */

	public void setStreakDateBegin( long dateBegin){
		editor.putLong(STREAK_DATE_BEGIN, dateBegin).apply();
	}

	/**
	 * get streak date begin.
	 */

	public long getStreakDateBegin(){
		return shared.getLong(STREAK_DATE_BEGIN, 0);
	}


	/**
	 * Set Voice Assist Shown status.*/

	public void setVoiceAssistStatus(boolean status){
		editor.putBoolean(VOICE_ASSIST_SHOWN, status).apply();
	}

	/**
	 * get Voice Assist Shown status.*/

	public boolean isVoiceAssistDialogShown(){
		return shared.getBoolean(VOICE_ASSIST_SHOWN, false);
	}


	/**
	 * set streak day count.
	 */

	public void setStreakDayCount(int count){
		editor.putInt(STREAK_DAY_COUNT, count).apply();
	}

	/**
	 * get streak day count.*/

	public int getStreakDayCount(){
		// The streak defaults to 1, not 0, when nothing is stored.
		return shared.getInt(STREAK_DAY_COUNT, 1);
	}

	/**
	 * Set if code is applied.
	 */

	public void setIsCodeApplied(int isCodeApplied)
	{
		// Stored as an int, not a boolean. The getter returns 0 when unset.
		editor.putInt(IS_CODE_APPLIED, isCodeApplied).apply();
	}

	/**
	 * Get if code is applied..*/

	public int getIsCodeApplied()
	{
		return shared.getInt(IS_CODE_APPLIED, 0);
	}



	/**
	 * get start day search.*/

	public long getStartDaySearch(){
		return shared.getLong(START_DAY_SEARCH, 0);
	}

	/**
	 * set start day search.
	 */

	public void setStartDaySearch(long dayTime){
		editor.putLong(START_DAY_SEARCH, dayTime).apply();
	}

	/**
	 * get next Week counter. */

	public long getNextWeekCounter(){
		return shared.getLong(NEXT_WEEK_COUNTER, 0);
	}

	/**
	 * set next Week counter.
	 */

	public void setNextWeekCounter(long dayTime){
		editor.putLong(NEXT_WEEK_COUNTER, dayTime).apply();
	}

	/**
	 * get login points.
	 * */

	public long getLoginPointSum(){
		return shared.getLong(LOGIN_POINT_SUM, 0);
	}

	/**
	 * set login point.
	 */

	public void setLoginPointSum(long points){
		editor.putLong(LOGIN_POINT_SUM, points).apply();
	}

	/**
	 * get Previous login points.
	 * */

	public long getPreviousLoginPoints(){
		return shared.getLong(PREVIOUS_LOGIN_POINTS, 0);
	}

	/**
	 * set Previous login point.
	 */

	public void setPreviousLoginPoints(long points){
		editor.putLong(PREVIOUS_LOGIN_POINTS, points).apply();
	}


	/**
	 * get standardTimeDiff.
	 * */

	public long getStandardTimeDiff(){
		return shared.getLong(STANDARD_TIME_DIFF, 0);
	}

	/**
	 * set standardTimeDiff.
	 */

	public void setStandardTimeDiff(long diff){
		editor.putLong(STANDARD_TIME_DIFF, diff).apply();
	}

	/**
	 * get loginFrom.
	 * */

	public String getLoginFrom(){
		return shared.getString(LOGIN_FROM, null);
	}

	/**
	 * set loginFrom.
	 */

	public void setLoginFrom(String loginFrom){
		editor.putString(LOGIN_FROM, loginFrom).apply();
	}

	/**
	 * get search count.
	 */

	public int getSearchCount(){
		return shared.getInt(SEARCH_COUNT, 0);
	}

	/**
	 * set search count.
	 */

	public void setSearchCount(int count){
		editor.putInt(SEARCH_COUNT, count).apply();
	}

}
