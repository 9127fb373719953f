package com.fenravo.common.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

/**
 * Base of the app's screens: the app language through LocalizationActivity, one progress dialog
 * and a toast helper. It sets no content view itself, so subclasses may call setContentView
 * before or after super.onCreate.
 */
public abstract class BaseActivity extends LocalizationActivity {

    private AlertDialog progressDialog;

    /**
     * Shows the progress dialog, creating it on first use. Nothing happens while the screen is
     * finishing or when the dialog already shows.
     */
    public void showAlertDialog() {
        if (isFinishing()) return;
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(this)
                    .setView(new ProgressBar(this))
                    .setCancelable(false)
                    .create();
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideAlertDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        hideAlertDialog();
        super.onDestroy();
    }
}
