/*
 * Immutable event carrying an int fragmentNumber that selects a navigation drawer fragment.
 */
package com.app.buyhatke.utils.otto;

public class ShowNavigationDrawerFragmentEvent {
    public final int fragmentNumber;

    public ShowNavigationDrawerFragmentEvent(int fragmentNumber) {
        this.fragmentNumber = fragmentNumber;
    }
}
