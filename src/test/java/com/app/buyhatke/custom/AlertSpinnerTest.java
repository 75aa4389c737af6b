/*
 * Checks that AlertSpinner reports a selection to its listener even when the chosen position is
 * the one already selected, which a stock Spinner stays silent about. The test builds a real
 * activity, shows the spinner in it and lets the main looper settle, so the selection made by the
 * first layout is reported and then cleared. It then selects position 0 again and expects exactly
 * one callback, carrying that position.
 */
package com.app.buyhatke.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertSpinnerTest {

    @Test
    public void choosingTheSameOptionAgainFiresTheListenerAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertSpinner spinner = new AlertSpinner(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item,
                new String[]{"Newest", "Biggest drop"}));
        // Every callback's position is recorded in order, so both the count and the value can be
        // checked.
        final List<Integer> fired = new ArrayList<>();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fired.add(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        activity.setContentView(spinner);
        // Idling runs the first layout pass, whose own selection callback would otherwise be
        // counted below.
        shadowOf(Looper.getMainLooper()).idle();
        fired.clear();

        // Position 0 is already the current selection here, so only a repeat-aware spinner reports
        // it; false turns off the selection animation.
        spinner.setSelection(0, false);
        assertEquals(1, fired.size());
        assertEquals(Integer.valueOf(0), fired.get(0));
    }
}
