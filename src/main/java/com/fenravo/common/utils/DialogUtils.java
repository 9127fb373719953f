/*
 * Static helpers build the app's dialogs: SweetAlertDialog prompts for a plain message, a
 * voice-or-video choice and a single confirmation, plus AlertDialog views inflated from layouts
 * for a cancel-with-reason form and a list picker. The SweetAlert helpers show the dialog at once,
 * then look up its buttons by the library's button ids and restyle or hide them. The two
 * AlertDialog builders return a dialog that is not yet shown, so the caller must call show()
 * itself. A choice reaches the caller only through the listener that was passed in.
 */
package com.fenravo.common.utils;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenravo.common.Adapters.TextItemAdapter;
import com.fenravo.common.R;
import com.fenravo.common.callBacks.CallTypeListeners;
import com.fenravo.common.callBacks.CancelClickedListener;
import com.fenravo.common.callBacks.ConfirmationListener;
import com.fenravo.common.callBacks.SelectedITemClicks;
import com.fenravo.common.view.widget.EditTextUniqueLight;
import com.fenravo.common.view.widget.TextViewCalibriBold;

import java.util.ArrayList;
import java.util.List;

public class DialogUtils {

    /**
     * Shows a title and a message with both library buttons hidden, so the only way out is
     * cancelling, which setCancelable(true) allows, for example with the back key.
     */
    public static void showTitleMessageDialog(Context context, String title, String message) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setCancelable(true);
        dialog.show();
        // The buttons are looked up only after show(), and each one is null-checked, so a missing
        // id leaves that button as it is instead of throwing.
        Button confirmButton = dialog.findViewById(R.id.confirm_button);
        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        if (confirmButton != null) {
            confirmButton.setVisibility(View.GONE);

        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
    }


    /**
     * Builds, but does not show, a dialog that asks for a cancellation reason. "Cancel now" passes
     * the trimmed reason to the listener and closes the dialog, while "cancel later" only closes
     * it and never calls the listener.
     */
    public static AlertDialog showCancelDialog(Context context, CancelClickedListener cancelClickedListener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.commet_dialog, null, false);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, R.style.CustomDialog);

        builder.setView(dialogView);
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();

        TextViewCalibriBold cancelNowTv = dialogView.findViewById(R.id.cancel_now_tv);
        TextViewCalibriBold cancelLaterTv = dialogView.findViewById(R.id.cancel_later);
        EditTextUniqueLight cancelReasonEt = dialogView.findViewById(R.id.cancel_reason_et);

        cancelLaterTv.setOnClickListener((v) -> alertDialog.dismiss());
        cancelNowTv.setOnClickListener((v) -> {
                    // A blank or whitespace-only reason shows a toast and leaves the dialog open.
                    // For example, "  " trims to "" and is refused, while " late " reaches the
                    // listener as "late".
                    if (cancelReasonEt.getText().toString().trim().isEmpty()) {
                        Toast.makeText(context, context.getResources().getString(R.string.reason_is_required), Toast.LENGTH_LONG).show();
                    } else {
                        cancelClickedListener.onCancelClicked(cancelReasonEt.getText().toString().trim());
                        alertDialog.dismiss();
                    }
                }
        );

        return alertDialog;
    }

    /**
     * Gives minute labels in steps of five, padded to two digits. i runs 0, 5, …, 55 and the bound
     * 59 stops it before 60, so the list holds 12 entries from "00" to "55"; the 60 is only the
     * initial capacity.
     */
    protected static ArrayList<String> getMinutesList() {
        ArrayList<String> minutes = new ArrayList<>(60);
        for (int i = 0; i < 59; i += 5) {
            if (i < 10) {
                minutes.add("0" + i);
            } else {
                minutes.add(String.valueOf(i));
            }
        }
        return minutes;
    }

    /**
     * Gives hour labels from startIndex up to 12 inclusive, with a leading zero below 10.
     * getHours(1) yields the 12 entries "01" to "12", and a startIndex above 12 yields an empty
     * list.
     */
    protected static ArrayList<String> getHours(int startIndex) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = startIndex; i <= 12; i++) {
            if (i < 10) {
                arrayList.add("0" + i);
            } else {
                arrayList.add(String.valueOf(i));
            }
        }
        return arrayList;
    }

    /**
     * Asks whether to place a voice or a video call. The confirm button is voice and calls
     * audioCallSelected, and the cancel button is video and calls videoCallSelected, each after
     * starting the dismiss animation. language must not be null, because it is compared with
     * equals.
     */
    public static void showCallTypeAlertDialog(Context context, String language, CallTypeListeners callTypeListeners) {

        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
        dialog.setTitleText(context.getResources().getString(R.string.call_type));
        dialog.setCancelable(true);
        dialog.setConfirmText(context.getResources().getString(R.string.voice));
        dialog.setCancelText(context.getResources().getString(R.string.video));
        dialog.setConfirmClickListener(sDialog -> {
            dialog.dismissWithAnimation();
            callTypeListeners.audioCallSelected();
        });
        dialog.setCancelClickListener(sDialog -> {
            dialog.dismissWithAnimation();
            callTypeListeners.videoCallSelected();
        });
        dialog.show();
        Button confirmButton = dialog.findViewById(R.id.confirm_button);
        Button cancelButton = dialog.findViewById(R.id.cancel_button);

        // Both buttons get the primary color as their background and, on API 21 and above, as
        // their tint. With language "ar" the icon goes in the right slot of
        // setCompoundDrawablesWithIntrinsicBounds (left, top, right, bottom); any other language
        // puts it in the left slot.
        if (confirmButton != null) {
            confirmButton.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                confirmButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorPrimary));
            }
            if (language.equals("ar")) {
                confirmButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_call_white_24dp, 0);
            } else {
                confirmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_white_24dp, 0, 0, 0);
            }

        }
        if (cancelButton != null) {
            cancelButton.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cancelButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorPrimary));
            }
            if (language.equals("ar")) {
                cancelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_videocam, 0);
            } else {
                cancelButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_videocam, 0, 0, 0);
            }
        }

    }

    /**
     * Shows one confirm button labelled buttonTitle, and pressing it dismisses the dialog with
     * animation and then calls onConfirmClicked. Cancelling, when isCancelable allows it, closes
     * the dialog without any callback.
     */
    public static void showTitleAndConfirmDialog(Context context, @NonNull String title, String message,
                                                 String buttonTitle, boolean isCancelable, ConfirmationListener clicks) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
        dialog.setTitleText(title);
        dialog.setCancelable(isCancelable);
        // A null or empty message leaves the content text unset, so only the title and the button
        // show.
        if (message != null && !message.isEmpty())
            dialog.setContentText(message);
        dialog.setConfirmText(buttonTitle);
        dialog.setConfirmClickListener(sDialog -> {
            dialog.dismissWithAnimation();
            clicks.onConfirmClicked();
        });
        dialog.show();
        Button confirmButton = dialog.findViewById(R.id.confirm_button);
        Button cancelButton = dialog.findViewById(R.id.cancel_button);


        // setButtonBackground checks for null itself, so confirmButton is passed without a check
        // here.
        setButtonBackground(context, confirmButton, R.color.colorPrimary, R.drawable.custom_primary_bac);

        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Restyles a button when it is not null: it sets the color and, on API 21 and above, the tint
     * from colorBackGround, then the drawable as the background, then 14 dp text.
     */
    public static void setButtonBackground(Context context, Button button, @ColorRes int colorBackGround, @DrawableRes int drawable) {
        if (button != null) {
            button.setBackgroundColor(ContextCompat.getColor(context, colorBackGround));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                button.setBackgroundTintList(ContextCompat.getColorStateList(context, colorBackGround));
            }
            // This replaces the plain color background set above with the drawable resource; the
            // tint list set earlier stays on the view.
            button.setBackgroundResource(drawable);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    }

    /**
     * Builds, but does not show, a dialog with a title and a RecyclerView that lists the items
     * through a TextItemAdapter, and the adapter is handed the click listener.
     */
    public static AlertDialog getTextItemSelectionDialog(Context context, String title,
                                                         List<Object> items, SelectedITemClicks clicks) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogView = layoutInflater.inflate(R.layout.text_item_selection_layout, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
        TextView titleTv = dialogView.findViewById(R.id.title_tv);
        titleTv.setText(title);
        builder.setView(dialogView);
        builder.setCancelable(true);
        RecyclerView recyclerView = dialogView.findViewById(R.id.items_rv);
        recyclerView.setAdapter(new TextItemAdapter(items, clicks));
        return builder.create();
    }
}
