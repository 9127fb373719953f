/*
 * Holds the sign-in handling shared by LoginActivity and the registration entry screens. The
 * Google button launches Google's sign-in intent through googleLauncher; a successful result
 * becomes a social sign-in request, and the provider's data is kept in socialData. The social
 * observer saves a returned account and moves on through moveToNext, or sends a new user to
 * CompleteDataActivity with socialData. Subclasses also use moveToNext after their own sign-in and
 * ChangeLang for the language switch.
 */
package com.fenravo.fenravo.view.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.utils.SharedPrefUtil;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Helper;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.viewModel.AutViewModel;
import com.fenravo.fenravo.worker.WorkerHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

/**
 * Base of the sign-in and registration entry screens: the AutViewModel, the language switch and
 * the social sign-in button. Subclasses give the layout and call super.initViews() and
 * super.initViewModelListeners().
 */
public abstract class SocialMedialActivity extends BaseMVVMActivity<AutViewModel> {

    private ActivityResultLauncher<Intent> googleLauncher;
    // What the provider gave, handed to CompleteDataActivity when the server asks for the rest.
    private HashMap<String, String> socialData;

    @Override
    protected void registerActivityResults() {
        // A cancelled or failed Google sign-in gives an unsuccessful task and is dropped with no
        // message.
        googleLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
            if (task.isSuccessful())
                signInWithSocial(task.getResult());
        });
    }

    private void signInWithSocial(GoogleSignInAccount account) {
        // The provider may have no photo; an empty string is sent then.
        String avatarUrl = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
        // Rebuilt on each attempt, so CompleteDataActivity always receives the account of the
        // latest sign-in.
        socialData = new HashMap<>();
        socialData.put("email", account.getEmail());
        socialData.put("fullName", account.getDisplayName());
        socialData.put("providerType", "Google");
        socialData.put("providerToken", account.getIdToken());
        socialData.put("avatarUrl", avatarUrl);
        socialData.put("providerUserId", account.getId());
        // The same values stored in socialData go to the server together with the current
        // language; the answer arrives on getLoginWithSocialObserver.
        viewModel.signInWithSocial(account.getEmail(), account.getDisplayName(), account.getId(), null, avatarUrl,
                "Google", account.getIdToken(), Perference.getLang(this));
    }

    @Override
    protected Class<AutViewModel> getViewModelClass() {
        return AutViewModel.class;
    }

    @Override
    protected void initViews() {
        // requestEmail is needed for account.getEmail() to be filled in.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        findViewById(R.id.btn_google).setOnClickListener(v ->
                googleLauncher.launch(GoogleSignIn.getClient(this, options).getSignInIntent()));
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void setViewsData() {
    }

    @Override
    protected void initViewModelListeners() {
        // Subclasses call this through super and then add their own observers.
        viewModel.getLoginWithSocialObserver().observe(this, state -> {
            switch (state.whichState()) {
                case LOADING:
                    if (state.isLoading())
                        showAlertDialog();
                    else hideAlertDialog();
                    break;
                case SUCCESS:
                    ResponseModel response = state.fetchData();
                    if (response == null) {
                        Toast.makeText(this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    } else if (response.getStatusCode() == 200 && response.getStudent() != null) {
                        // Stored as the e-mail sign-in does: the previous account's preferences go,
                        // the language choice stays.
                        SharedPrefUtil.getSharedPref(getApplicationContext()).clear();
                        SharedPrefUtil.getSharedPref(getApplicationContext()).write("isSelectLang", true);
                        viewModel.handleLoggedUser(response);
                        // Unlike the e-mail sign-in in LoginActivity, no phone or e-mail
                        // verification step comes before the home screen here.
                        moveToNext(response);
                    } else if (response.isNewUser()) {
                        // No account yet: the rest of the data is asked for.
                        Intent intent = new Intent(this, CompleteDataActivity.class);
                        // The HashMap travels as a Serializable extra under "data".
                        intent.putExtra("data", socialData);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getResources().getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    protected void moveToNext(ResponseModel response) {
        // Background work from an earlier session is cancelled before the new account's home
        // screen opens.
        WorkerHelper.cancelAllWorks(getApplicationContext());
        Intent intent = new Intent(this, Main2Activity.class);
        // isNew and the free minutes from the response go to Main2Activity as "isNew" and
        // "freeMin".
        intent.putExtra("isNew", response.isNewUser());
        intent.putExtra("freeMin", response.getFreeMinutes());
        // A new task, so Back does not return to this screen or to the home screen of another
        // account.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent intentDeeplink = Helper.getDeepLinkIntent(this, intent);
        // When no intent comes back, nothing is started and this screen stays open.
        if (intentDeeplink != null) {
            // The socket of the earlier session is closed just before the new task starts.
            SocketClientListener.closeSocket();
            startActivity(intentDeeplink);
            finish();
        }
    }

    /**
     * Switches between Arabic and English, stores the choice, then opens the given screen and
     * finishes this one, so it shows in the new language.
     */
    public void ChangeLang(Intent intent) {
        // Any stored value other than "en" switches to "en": "en" becomes "ar", and "ar" becomes
        // "en".
        String lang = Perference.getLang(this).equals("en") ? "ar" : "en";
        // The locale is applied and stored before the screen starts, so the new screen inflates in
        // the new language.
        setLanguageWithoutNotification(lang);
        Perference.setLang(this, lang);
        startActivity(intent);
        finish();
    }
}
