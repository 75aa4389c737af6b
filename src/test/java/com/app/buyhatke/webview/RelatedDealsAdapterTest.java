/*
 * Binds two deals parsed by Gson into RelatedDealsAdapter inside a RecyclerView. It then checks
 * the second row's text, the strike-through on its MRP, and the position passed to the click
 * callback. Idling the main looper lets the RecyclerView lay out its rows, so getChildAt can
 * return them.
 */
package com.app.buyhatke.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.buyhatke.R;
import com.app.buyhatke.models.RelatedDatum;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RelatedDealsAdapterTest {

    @Test
    public void rowsShowTheDealAndATapReportsItsPosition() {
        // The shape of everyThing2.php's dealsData.
        RelatedDatum[] data = new Gson().fromJson("[{\"prod\":\"Lumo LED Desk Lamp\",\"mrp\":\"1499\",\"price\":\"799\",\"perDrop\":\"47\",\"image\":\"\",\"link\":\"l1\"},"
                + "{\"prod\":\"Glide Wireless Mouse\",\"mrp\":\"899\",\"price\":\"449\",\"perDrop\":\"50\",\"image\":\"\",\"link\":\"l2\"}]", RelatedDatum[].class);
        final List<Integer> tapped = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RelatedDealsAdapter(Arrays.asList(data), (v, position) -> tapped.add(position)));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // Child 1 is the second deal, Glide Wireless Mouse, since both rows are laid out in order.
        View row = list.getChildAt(1);
        TextView mrp = row.findViewById(R.id.product_price);
        assertEquals("Glide Wireless Mouse", ((TextView) row.findViewById(R.id.product_title)).getText());
        // The mrp "899" appears as ₹899.0, a parsed decimal, while the price "449" appears as
        // given.
        assertEquals("\u20B9899.0", mrp.getText());
        // The flag is tested with a bitwise AND because other paint flags may also be set.
        assertTrue((mrp.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("\u20B9449", ((TextView) row.findViewById(R.id.shipping_price)).getText());
        assertEquals("Drop: 50%", ((TextView) row.findViewById(R.id.shipping_time)).getText());
        row.performClick();
        // Tapping the second row reports position 1, counted from zero.
        assertEquals(Arrays.asList(1), tapped);
    }
}
