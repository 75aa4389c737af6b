/*
 * Runs ExpandViewAnimation by hand, without a frame clock. Both animations get a 1000 ms duration
 * starting at time 0, and each getTransformation call at a chosen time sets the view's layout
 * height. Halfway through expanding to 200 the height is 100; at the end it is 200 when expanding
 * and 0 when collapsing.
 */
package com.app.buyhatke.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExpandViewAnimationTest {

    @Test
    public void growsOrShrinksTheViewsHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        ExpandViewAnimation down = new ExpandViewAnimation(view, 200, true), up = new ExpandViewAnimation(view, 200, false);
        for (ExpandViewAnimation animation : Arrays.asList(down, up)) {
            animation.setDuration(1000);
            animation.setStartTime(0);
            animation.initialize(100, 0, 480, 800);
        }
        assertTrue(down.willChangeBounds());
        // At 500 ms of 1000 the default interpolation gives a fraction of 0.5, so the height is
        // 0.5 × 200 = 100.
        down.getTransformation(500, new Transformation());
        assertEquals(100, view.getLayoutParams().height);
        down.getTransformation(1000, new Transformation());
        assertEquals(200, view.getLayoutParams().height);
        up.getTransformation(1000, new Transformation());
        assertEquals(0, view.getLayoutParams().height);
    }
}
