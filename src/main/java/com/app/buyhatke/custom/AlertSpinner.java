/*
 * A Spinner that also reports re-selection: when setSelection targets the position already
 * selected, it calls the item-selected listener itself, because the base Spinner only notifies
 * when the selection changes.
 */
package com.app.buyhatke.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class AlertSpinner extends Spinner {

	public AlertSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public AlertSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlertSpinner(Context context) {
		super(context);
	}


	@Override
	public void setSelection(int position) {
		// Checked before the super call, since afterwards the position already matches and the
		// check would say nothing.
		boolean sameSelected = position == getSelectedItemPosition();
		super.setSelection(position);
		if (sameSelected) {
			// A listener must be set before re-selecting the current item; with none, this call
			// throws NullPointerException.
			getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
		}
	}

	@Override
	public void setSelection(int position, boolean animate) {
		boolean sameSelected = position == getSelectedItemPosition();
		super.setSelection(position, animate);
		if (sameSelected) {
			getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
		}
	}

}
