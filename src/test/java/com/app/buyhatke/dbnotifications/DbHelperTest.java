/*
 * Round-trips price-drop records through DbHelper. createPriceDrop returns the new row's id as a
 * long, and getPriceDrop and deletePriceDrop take it back as an int. getAllPriceDropNotifications
 * lists the rows newest first, so the second insert heads the list until it is deleted.
 */
package com.app.buyhatke.dbnotifications;

import static org.junit.Assert.assertEquals;

import com.app.buyhatke.models.NotificationPriceDrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void storesReadsListsNewestFirstAndDeletesPriceDrops() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        long older = db.createPriceDrop(new NotificationPriceDrop(0, "10:00", "http://icons.example/a.png", "Nova X2", "14999", "15999", "6"));
        long newer = db.createPriceDrop(new NotificationPriceDrop(0, "11:00", "http://icons.example/b.png", "Aero 15", "47990", "50490", "5"));

        // The long row id is narrowed to int because the read and delete methods take int ids; the
        // first rows of a fresh table have small ids.
        NotificationPriceDrop read = db.getPriceDrop((int) older);
        assertEquals("Nova X2", read.getProductName());
        assertEquals("14999", read.getCurrentPrice());
        assertEquals("15999", read.getSetPrice());
        assertEquals("6", read.getPriceDrop());
        assertEquals("http://icons.example/a.png", read.getWebIconUrl());

        // Two inserts give two rows, and the list ordering shows which insert is treated as
        // newest.
        List<NotificationPriceDrop> all = db.getAllPriceDropNotifications();
        assertEquals(2, all.size());
        assertEquals(newer, all.get(0).getId());
        assertEquals("Aero 15", all.get(0).getProductName());

        // Deleting the newer row leaves only the older one, which then heads the list.
        db.deletePriceDrop((int) newer);
        all = db.getAllPriceDropNotifications();
        assertEquals(1, all.size());
        assertEquals(older, all.get(0).getId());
        // closeDB releases the helper's database handle at the end of the test.
        db.closeDB();
    }
}
