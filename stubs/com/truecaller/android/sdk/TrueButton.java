// Stand-in for the Truecaller SDK's TrueButton (truecaller-sdk, not served here). The Truecaller app is
// absent on this host, so the button is never usable.
package com.truecaller.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TrueButton extends Button {
    public TrueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isUsable() {
        return false;
    }
}
