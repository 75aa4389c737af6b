package com.app.buyhatke.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.app.buyhatke.R;

/**
 * Three choices: positive opens the Play Store listing, while negative and neutral both open the
 * in-app feedback form.
 */
public class FeedbackAlertDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured as final so the click handlers can still start activities after the dialog is
        // dismissed.
        final Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Null parent, because AlertDialog supplies the container through setView.
        View inflatedView = inflater.inflate(R.layout.dialog_feedback, null);
        // The format string has no placeholder, so the package name argument has no effect and the
        // store id is fixed.
        inflatedView.findViewById(R.id.positive_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss current dialog.
                FeedbackAlertDialog.this.dismiss();
                // Show Google Play store screen for this app using intent.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        String.format("market://details?id=com.app.buyhatke&referrer=app_user", context.getPackageName()))));
            }
        });
        inflatedView.findViewById(R.id.negative_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss current dialog.
                FeedbackAlertDialog.this.dismiss();
                // Open the in-app feedback form.
                Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
                context.startActivity(feedbackIntent);
            }
        });
        inflatedView.findViewById(R.id.neutral_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss current dialog.
                FeedbackAlertDialog.this.dismiss();

                Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
                context.startActivity(feedbackIntent);
            }
        });
        builder.setView(inflatedView).setTitle(getResources().getString(R.string.feedback_title));

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
