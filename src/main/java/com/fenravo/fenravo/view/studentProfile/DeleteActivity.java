/*
 * Shows the signed-in user's avatar, assignment value and rating, and lets them delete their
 * account after entering their password. Tapping the delete button first checks that the password
 * field is not blank, then asks for confirmation in a warning dialog. Confirming sends the trimmed
 * password through DeleteAccountCall. On success the server message is shown and all local session
 * data is wiped before returning to the splash screen; on failure only the message is shown.
 */
package com.fenravo.fenravo.view.studentProfile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.fenravo.common.utils.SharedPrefUtil;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.QuranInstance;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.view.SplashActivity;
import com.fenravo.fenravo.view.ZoomImageActivity;
import com.fenravo.fenravo.viewModel.DeleteAccountCall;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class DeleteActivity extends AppCompatActivity {
    private CircleImageView civProfileImage;
    private TextInputLayout passwordLayout;
    MaterialRatingBar ratingBar;
    TextViewUniqueLight assign_text;
    /**
     * Read once in onCreate and may be null, in which case setUserData leaves the profile views
     * untouched.
     */
    User user;
    Button confirmButton;
    /**
     * Built only when the confirmation dialog is shown; the delete-call callbacks dismiss it
     * again.
     */
    SweetAlertDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_delete);
        super.onCreate(savedInstanceState);
        user= AccountPreference.getUser();
        civProfileImage =  findViewById(R.id.civ_profile_image);
        ratingBar = findViewById(R.id.ratingBar);
        assign_text = findViewById(R.id.assign);
        confirmButton =  findViewById(R.id.deleteBtn);
        passwordLayout =  findViewById(R.id.passwordLayout);
        // Starts the password field without an error so only a failed check later shows one.
        clearvalidation();
        setUserData();
        confirmDeletion();
    }

    private void clearvalidation() {
        passwordLayout.setError("");
        passwordLayout.setErrorEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void confirmDeletion() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValidInputs()){
                    showDeleteAccountDialog();

                }

            }
        });
    }

    private void setUserData(){
        if (user != null){
            Utils.loadAvatar(this, user.getAvatarurl(), civProfileImage);
            // Reads the user again from AccountPreference at click time rather than using the
            // cached field.
            civProfileImage.setOnClickListener(view -> ZoomImageActivity.start(this, AccountPreference.getUser().getAvatarurl()));
            // Converted to a string so setText shows the value as text; an int passed directly
            // would be taken as a resource id.
            assign_text.setText(String.valueOf(user.getAssignmentValue()));
            ratingBar.setRating(user.getRate());

        }
    }
    private void showDeleteAccountDialog() {

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText(getResources().getString(R.string.are_you_sure_to_delete_the_account));
        // Not cancelable, so only the yes or no buttons close it.
        pDialog.setCancelable(false);
        pDialog.setConfirmText(getResources().getString(R.string.yes1));
        pDialog.setCancelText(getResources().getString(R.string.no1));
        pDialog.setCancelClickListener(sweetAlertDialog -> pDialog.dismissWithAnimation());
        pDialog.setConfirmClickListener(sweetAlertDialog -> {
            deleteAccountCall();
            pDialog.dismissWithAnimation();
        });
        // Showing a dialog on an activity that is finishing would fail, so it is skipped then.
        if (!isFinishing()) {
            pDialog.show();
            Utils.changeSweetAlertDialogStyle(pDialog, this);
        }
    }

    private boolean isValidInputs() {
        // Clears any earlier error first so a now-filled field stops showing it.
        clearvalidation();
        // Trimming makes whitespace-only input count as empty, e.g. "   " fails.
        if (passwordLayout.getEditText().getText().toString().trim().isEmpty()) {
            passwordLayout.setError(getResources().getString(R.string.requierd));
            passwordLayout.setErrorEnabled(true);
            passwordLayout.requestFocus();
            return false;
        } else
            return true;
    }

    private void deleteAccountCall() {
        Map<String, Object> body = new HashMap<>();
        // Sends the same trimmed text that isValidInputs checked.
        body.put("password",passwordLayout.getEditText().getText().toString().trim());

        // The first lambda handles success and the second failure; both return Unit.INSTANCE
        // because Kotlin function types must return a value when called from Java.
        DeleteAccountCall.INSTANCE.deleteAccount(body, message -> {
            pDialog.dismiss();
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            // Local data is cleared only on success; on failure the user stays here to retry.
            logOut();
                    return Unit.INSTANCE;
                }
                , message -> {
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            return Unit.INSTANCE;
        }
        );
    }

    /**
     * Wipes everything tied to the deleted account (Realm data, socket, shared preferences, stored
     * user and account, and the QuranInstance session), then opens the splash screen.
     */
    private void logOut() {

       Logger.logEvent(this, "StudentLogout");
        Realm realm = Realm.getDefaultInstance();
        // Realm only allows deleteAll inside a write transaction.
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        realm.close();
        SocketClientListener.closeSocket();
        SharedPrefUtil.getSharedPref(getApplicationContext()).clear();
        // Written back after clear(), because clearing the preferences would otherwise drop this
        // flag.
        SharedPrefUtil.getSharedPref(getApplicationContext()).write("isSelectLang", true);
        AccountPreference.removeCurrentLoggedUser();
        AccountPreference.removeCurrentAccount();
        QuranInstance.INSTANCE.logout();
        SplashActivity.start(getApplicationContext());
    }
}
