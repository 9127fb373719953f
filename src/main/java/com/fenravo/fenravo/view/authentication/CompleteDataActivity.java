/*
 * Collects the remaining profile data after a social sign-in and submits it to complete
 * registration. onCreate takes a map of provider values from the "data" extra, prefills name and
 * email from it, and wires the gender, terms and sign-up controls. Sign-up runs Validate, shows a
 * progress dialog and calls requestCompleteData, which merges the form fields, provider values and
 * any pending invitation code into one request map. A status 200 reply stores the returned user
 * with its access token and hands off through moveToNext. A 401 reply restarts at LoginActivity in
 * a fresh task.
 */
package com.fenravo.fenravo.view.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.fenravo.common.Constants;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.callBacks.ValidationClicked;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.ButtonUniqueLight;
import com.fenravo.common.view.widget.EditTextUniqueLight;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Helper;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.Utils.ValidationUtils;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.WebViewActivity;
import com.fenravo.fenravo.worker.WorkerHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;

import retrofit2.Response;

import timber.log.Timber;

public class CompleteDataActivity extends BaseActivity {

    private EditTextUniqueLight et_fullname, et_email, et_phone;
    private TextInputLayout fullnamelayout, emaillayout, phonetextInputLayout;

    TextViewUniqueLight tv_terms;
    CheckBox terms;
    private RadioGroup gender;
    /**
     * Set only by the gender group's listener and sent as the gender value: "male" for the male
     * button, "female" for any other checked id.
     */
    private String gen;
    RadioButton male, female;
    ButtonUniqueLight btn_sign_up;
    private CountryCodePicker phoneCodePicker;
    private AlertDialog alertDialog;
    private Disposable completeDataDisposable;
    /**
     * Provider values from the launching intent, kept so requestCompleteData can copy
     * providerType, providerToken, avatarUrl and providerUserId; stays null when no "data" map was
     * passed.
     */
    HashMap<String, String> mapSm = null;
    /**
     * Sent as isAuthEmail. It stays true unless InitData finds an email key whose value is blank,
     * which leaves the user to type the email.
     */
    private boolean isAuthEmail=true;
    /**
     * Target for Main2Activity, created in onCreate and given isNew and freeMin on success before
     * moveToNext passes it to Helper.getDeepLinkIntent.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_complete_signup_social);
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.completing_data));
        Timber.v("suggested username ,%s",getIntent().getStringExtra("USER_NAME"));

        et_fullname = findViewById(R.id.et_fullname);
        et_email = findViewById(R.id.et_email);
        et_phone = findViewById(R.id.et_phone);
        fullnamelayout = findViewById(R.id.fullnamelayout);
        emaillayout = findViewById(R.id.emaillayout);
        phonetextInputLayout = findViewById(R.id.phonetextInputLayout);
        tv_terms = findViewById(R.id.tv_terms);
        terms = findViewById(R.id.terms);
        gender = findViewById(R.id.gender);
        male = findViewById(R.id.male);
        female = findViewById(R.id.female);
        btn_sign_up = findViewById(R.id.btn_sign_up);
        phoneCodePicker = findViewById(R.id.countryCodePicker);
        alertDialog = Perference.ShowProgress(this);
        // Binding the picker to the phone field lets isValidFullNumber and getFullNumberWithPlus
        // read the typed digits together with the selected country code.
        phoneCodePicker.registerCarrierNumberEditText(et_phone);

        Bundle bundle = getIntent().getExtras();
        intent = new Intent(this, Main2Activity.class);

        if (bundle != null) {
            // The extra is cast to a map of strings; a missing bundle or map skips prefilling and
            // leaves mapSm null.
            HashMap<String, String> map = (HashMap<String, String>) bundle.getSerializable("data");
            if (map != null) {
                InitData(map);
            }
        }

        gender.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.male) {
                gen = "male";
            } else {
                gen = "female";
            }
        });
        tv_terms.setOnClickListener(v -> {
            WebViewActivity.start(CompleteDataActivity.this, Constants.TERMS_Student,
                    getResources().getString(R.string.terms_and_conditions));
        });
        btn_sign_up.setOnClickListener(v -> {

            // The dialog is shown only after validation passes, and both onSuccess and onError
            // dismiss it first thing.
            if (Validate()) {
                alertDialog.show();
                requestCompleteData();
            }
        });

        // All three fields share validationClicked, so the whole form is revalidated whenever any
        // of them reports 1.
        Utils.removeValidation(fullnamelayout.getEditText(), validationClicked);
        Utils.removeValidation(emaillayout.getEditText(), validationClicked);
        Utils.removeValidation(phonetextInputLayout.getEditText(), validationClicked);
    }

    /**
     * Callback handed to Utils.removeValidation; any value other than 1 is ignored.
     */
    ValidationClicked validationClicked = i -> {
        if (i == 1) {
            Validate();
        }
    };

    private void InitData(HashMap<String, String> map) {

        this.mapSm = map;
        if (mapSm.containsKey("email")) {

            et_email.setText(mapSm.get("email"));
            if (mapSm.get("email").trim().isEmpty()){
                emaillayout.setVisibility(View.VISIBLE);
                isAuthEmail=false;
            }else{
                emaillayout.setVisibility(View.GONE);
            }

        } else {
            emaillayout.setVisibility(View.VISIBLE);

        }
        if (mapSm.containsKey("fullName")) {
            et_fullname.setText(mapSm.get("fullName"));
        }
    }

    /**
     * Checks run top to bottom and return false at the first failure, so later fields keep
     * whatever error state they had. For example, an empty name returns at once without touching
     * the email, phone, gender or terms errors.
     */
    public boolean Validate() {
        if (et_fullname.getText().toString().trim().isEmpty()) {

            fullnamelayout.setError(getResources().getString(R.string.full_name_required));
            fullnamelayout.setErrorEnabled(true);
            return false;
        } else {
            fullnamelayout.setErrorEnabled(false);
        }
        // Runs even when the email layout is hidden, so an email prefilled from the provider must
        // also pass ValidationUtils.isEmailValid.
        if (!ValidationUtils.isEmailValid(et_email.getText().toString())) {
            emaillayout.setError(getResources().getString(R.string.email_invalid));
            emaillayout.setErrorEnabled(true);
            return false;
        } else {
            emaillayout.setErrorEnabled(false);
        }

        // A blank field is rejected before the picker's full-number check is consulted.
        if (et_phone.getText().toString().trim().isEmpty()
                || !phoneCodePicker.isValidFullNumber()) {
            phonetextInputLayout.setError(getResources().getString(R.string.valid_number));
            phonetextInputLayout.setErrorEnabled(true);
            return false;
        } else {
            phonetextInputLayout.setErrorEnabled(false);
        }
        // The error is put on both buttons since either one satisfies the rule; checking either
        // clears both on the next run.
        if (!male.isChecked() && !female.isChecked()) {
            male.setError(getResources().getString(R.string.requierd));
            female.setError(getResources().getString(R.string.requierd));
            return false;
        }else{
            male.setError(null);
            female.setError(null);
        }
            if (!terms.isChecked()) {
                terms.setError(getResources().getString(R.string.requierd));
                return false;
            }else{
                terms.setError(null);
            }

        return true;
    }

    /**
     * Provider keys are copied only when present in mapSm, so a provider that gave no avatarUrl,
     * for example, sends no avatarUrl key at all rather than a null.
     */
    private void requestCompleteData() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("email", et_email.getText().toString().trim());
        if (getIntent().getStringExtra("USER_NAME") != null) {
            map.put("username", getIntent().getStringExtra("USER_NAME"));
        }
        map.put("fullName", et_fullname.getText().toString().trim());
        // Sends the picker's country code with a leading plus followed by the digits typed in the
        // phone field.
        map.put("phone", phoneCodePicker.getFullNumberWithPlus());
        map.put("gender", gen);
        map.put("isAuthEmail", isAuthEmail);
        map.put("deviceUUID", Perference.getUUID());
        if (mapSm != null) {
            if (mapSm.containsKey("providerType")) {
                map.put("providerType", mapSm.get("providerType"));
            }
            if (mapSm.containsKey("providerToken")) {
                map.put("providerToken", mapSm.get("providerToken"));
            }
            if (mapSm.containsKey("avatarUrl")) {
                map.put("avatarUrl", mapSm.get("avatarUrl"));
            }
            if (mapSm.containsKey("providerUserId")) {
                map.put("providerUserId", mapSm.get("providerUserId"));
            }

        }
        // invitationCode takes precedence over invitingID; both go under the same invitingCode key
        // and are both cleared after a 200 reply.
        if (Constants.invitationCode != null) {
            map.put("invitingCode", Constants.invitationCode);
        }else if(Constants.invitingID!=null){
            map.put("invitingCode",Constants.invitingID);
        }

        // the provider token is kept out of the log
        HashMap<String, Object> loggedMap = new HashMap<>(map);
        loggedMap.remove("providerToken");
        Log.e("CompleteData_request",new Gson().toJson(loggedMap));

        ApiManager apiManager = new ApiManager();

        // The request runs on the io scheduler, and results come back on the main thread, because
        // the callbacks touch the dialog, Toasts and activities. It is kept so that onDestroy can
        // stop it.
        completeDataDisposable = apiManager.getUserCalls(false)
                .StudentCompleteDateWithSocial(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<ResponseModel>>() {
                    @Override
                    public void onSuccess(Response<ResponseModel> response) {
                        alertDialog.dismiss();
                        // A failed HTTP response or an empty body gets the generic server error; a
                        // successful HTTP response still carries its own status code in the body,
                        // checked below.
                        if (response.isSuccessful() && response.body() != null) {
                            // The server message is shown before the body status is examined, so
                            // it appears whatever that status is.
                            Toast.makeText(CompleteDataActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                            if (response.body().getStatusCode() == 200) {
                                Constants.invitingID=null;
                                Constants.invitationCode=null;
                                User studentModel = response.body().getStudent();
                                // If the body holds no student, nothing is stored and the screen
                                // stays open.
                                if (studentModel != null){
                                    studentModel.setLogged_in(true);
                                    // Token and dependent-manager flag are set on the model before
                                    // registerData so the stored account carries them.
                                    studentModel.setAccessToken(response.body().getaccessToken());
                                    studentModel.setDependentManager(response.body().isDependentManager());
                                    AccountPreference.registerData(studentModel);
                                    intent.putExtra("isNew", response.body().isNewUser());
                                    intent.putExtra("freeMin", response.body().getFreeMinutes());
                                    moveToNext();
                                }

                            } else if (response.body().getStatusCode() == 401) {
                                // CLEAR_TASK together with NEW_TASK drops the whole back stack, so
                                // Back cannot return to this form; LoginActivity receives the
                                // register extra.
                                Intent intent = new Intent(CompleteDataActivity.this, LoginActivity.class);
                                intent.putExtra("register", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(CompleteDataActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(CompleteDataActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        alertDialog.dismiss();
                        Log.e("exception", e.toString());
                        // Other errors are only logged; the dialog is already dismissed, so the
                        // form stays editable for another try.
                        if (e instanceof ConnectException || e instanceof UnknownHostException) {
                            Toast.makeText(CompleteDataActivity.this, getResources().getString(R.string.internetConnectionError), Toast.LENGTH_LONG)
                                    .show();
                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // A request still running no longer reaches this screen, so its progress goes with it.
        if (completeDataDisposable != null) completeDataDisposable.dispose();
        alertDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Background work is cancelled before leaving. The socket is closed and the next screen
     * started only when Helper.getDeepLinkIntent returns an intent; otherwise this screen stays as
     * it is.
     */
    private void moveToNext() {
        WorkerHelper.cancelAllWorks(getApplicationContext());
        Intent i = Helper.getDeepLinkIntent(this, intent);
        if (i != null) {
            SocketClientListener.closeSocket();
            startActivity(i);
        }
    }


}
