/*
 * The store link is built from the running app's package name, so it points at whichever build is
 * installed. "Later" only dismisses and records nothing.
 */
package com.fenravo.fenravo.view;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenravo.fenravo.R;

/**
 * Asks the student to rate the app; "rate now" opens the app's store page.
 */
public class RatingDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_app_now, (dialog, which) -> openStorePage())
                .setNegativeButton(R.string.rate_app_later, (dialog, which) -> dismiss())
                .create();
    }

    private void openStorePage() {
        // The market link needs an installed app that handles it; startActivity throws
        // ActivityNotFoundException when none does.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().getPackageName())));
    }
}
