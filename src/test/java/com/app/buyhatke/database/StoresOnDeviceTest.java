/*
 * Exercises the two SQLite helpers that keep data on the device: DBHelper for recent search terms
 * and DbNotifications for saved notifications. Each test opens its helper on the Robolectric
 * application context and fills it through the helper's own add methods. The tests pin down
 * newest-first listing, how a repeated search term is handled, in-place update, and the row counts
 * returned by update and delete-all. They also check that every field of a notification survives a
 * read by id.
 */
package com.app.buyhatke.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.app.buyhatke.models.RecentSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoresOnDeviceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void recentSearchesAreListedNewestFirstAndDeleted() {
        DBHelper db = new DBHelper(context);
        db.addSearchHistoryElements(new RecentSearch("phone"));
        db.addSearchHistoryElements(new RecentSearch("shoes"));
        // A repeated term is not stored twice, and it does not move to the front either: the list
        // stays shoes, then phone.
        db.addSearchHistoryElements(new RecentSearch("phone"));
        List<RecentSearch> all = db.getAllSearches();
        assertEquals(2, all.size());
        assertEquals("shoes", all.get(0).getRecent());

        db.deleteSearch(new RecentSearch("shoes"));
        all = db.getAllSearches();
        assertEquals(1, all.size());
        assertEquals("phone", all.get(0).getRecent());

        // deleteAllSearch returns the number of rows removed, here the single remaining "phone"
        // row.
        assertEquals(1, db.deleteAllSearch());
        assertEquals(0, db.getAllSearches().size());
    }

    @Test
    public void aListedSearchIsUpdatedInPlace() {
        DBHelper db = new DBHelper(context);
        db.addSearchHistoryElements(new RecentSearch("phone"));
        db.addSearchHistoryElements(new RecentSearch("shoes"));
        // Index 1 is the older "phone" row, because the list is newest first; the object read back
        // from the table is what updateSearch is given.
        RecentSearch phone = db.getAllSearches().get(1);
        phone.setRecent("phone case");

        // One row is changed, and the position checks below show the row keeps its place instead
        // of coming back as the newest.
        assertEquals(1, db.updateSearch(phone));
        List<RecentSearch> all = db.getAllSearches();
        assertEquals("phone case", all.get(1).getRecent());
        assertEquals("shoes", all.get(0).getRecent());
    }

    @Test
    public void savedNotificationsAreListedNewestFirstAndDeleted() {
        DbNotifications db = new DbNotifications(context);
        // The time string contains a newline, and the last test shows it is read back unchanged.
        db.addNotification(new NotificationType("Sale", "Half price", "http://shop.example/a", "2026-12-01\n 10:00:00"));
        db.addNotification(new NotificationType("Deal", "New deal", "http://shop.example/b", "2026-12-02\n 10:00:00"));
        List<NotificationType> all = db.getAllNotifications();
        assertEquals(2, db.getNotificationCount());
        assertEquals("Deal", all.get(0).getTitle());
        assertEquals("http://shop.example/a", all.get(1).getLink());

        // The object passed in is the newest entry, "Deal", taken from the listing.
        db.deleteNotification(all.get(0));
        all = db.getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("Sale", all.get(0).getTitle());
    }

    @Test
    public void aSavedNotificationIsReadBackById() {
        DbNotifications db = new DbNotifications(context);
        db.addNotification(new NotificationType("Sale", "Half price", "http://shop.example/a", "2026-12-01\n 10:00:00"));
        // The id is assigned by the database on insert, so it is taken from the listing rather
        // than assumed.
        int id = db.getAllNotifications().get(0).getId();

        NotificationType read = db.getNotification(id);
        assertEquals(id, read.getId());
        assertEquals("Sale", read.getTitle());
        assertEquals("Half price", read.getContent());
        assertEquals("http://shop.example/a", read.getLink());
        assertEquals("2026-12-01\n 10:00:00", read.getNotificationTime());
    }
}
