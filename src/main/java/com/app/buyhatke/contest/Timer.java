package com.app.buyhatke.contest;

import android.app.Activity;
import android.content.Context;

import com.app.buyhatke.HatkeSharedPrefManager;

import java.util.Calendar;

/**
 * Contest counters that UserContest shows.
 * Login streak: a streak starts on streak_date_begin (a local day) and runs streak_day_count
 * consecutive days. A launch on the day after the streak's last day extends it; the n-th day of a
 * streak earns n points. A missed day starts a new streak at day 1 and keeps the points earned so
 * far in previous_login_points. login_point_sum = previous_login_points + points of the current
 * streak (1 + 2 + ... + n).
 * Searches: every search adds one to search_count.
 */
public class Timer {

    private static final long DAY_IN_MSEC = 24 * 60 * 60 * 1000L;

    private static long today() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static void app_continuous_login_streak(Context context) {
        HatkeSharedPrefManager sharedPref = HatkeSharedPrefManager.getInstance(context);
        long today = today();
        long begin = sharedPref.getStreakDateBegin();
        int days = sharedPref.getStreakDayCount();
        if (begin == 0) {
            days = 1;
            sharedPref.setStreakDateBegin(today);
        } else {
            long daysSinceBegin = Math.round((today - begin) / (double) DAY_IN_MSEC);
            if (daysSinceBegin == days) {
                days++;
            } else if (daysSinceBegin != days - 1) {
                sharedPref.setPreviousLoginPoints(sharedPref.getLoginPointSum());
                sharedPref.setStreakDateBegin(today);
                days = 1;
            }
        }
        sharedPref.setStreakDayCount(days);
        sharedPref.setLoginPointSum(sharedPref.getPreviousLoginPoints() + (long) days * (days + 1) / 2);
    }

    public static void searchPointsUpdate(Activity activity) {
        HatkeSharedPrefManager sharedPref = HatkeSharedPrefManager.getInstance(activity);
        sharedPref.setSearchCount(sharedPref.getSearchCount() + 1);
    }
}
