/*
 * Drives the sign-up, login, social-login and password-reset requests by building parameter maps
 * and handing each request, with its own SingleLiveEvent, to the base class's executeCall. Two
 * flows keep state between calls. setFirstStepData stores name and phone in user, and
 * completeSignUp later reads them, so it must come second. signInWithSocial saves its map in
 * socialMap, and completeSocialLogin resends that map with a gender added. handleLoggedUser copies
 * token and status flags from a login response onto the student and saves it through
 * AccountPreference.
 */
package com.fenravo.fenravo.viewModel;

import android.content.Context;

import com.fenravo.common.Constants;
import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiCalls.AuthenticationCalls;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.Utils.ValidationUtils;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.worker.WorkerHelper;

import java.util.HashMap;
import java.util.Objects;

public class AutViewModel extends BaseViewModel {
    /**
     * One event per request kind, so each screen observes only the result of the call it made.
     */
    SingleLiveEvent<IViewState<ResponseModel>> signUpPhoneStatusObserver = new SingleLiveEvent<>(), resetPasswordObserver = new SingleLiveEvent<>(),
            completeSignUpObserver = new SingleLiveEvent<>(), loginObserver = new SingleLiveEvent<>(), loginWithSocialObserver = new SingleLiveEvent<>();

    User user = new User();

    /**
     * Kept after signInWithSocial so completeSocialLogin can resend the same fields; it is empty
     * until then.
     */
    HashMap<String, String> socialMap = new HashMap<>();
    private AuthenticationCalls autCalls = new ApiManager().getAuthenticationCalls(false, false);

    public SingleLiveEvent<IViewState<ResponseModel>> getResetPasswordObserver() {
        return resetPasswordObserver;
    }

    public SingleLiveEvent<IViewState<ResponseModel>> getLoginWithSocialObserver() {
        return loginWithSocialObserver;
    }

    public SingleLiveEvent<IViewState<ResponseModel>> getSignUpPhoneStatus() {
        return signUpPhoneStatusObserver;
    }

    public SingleLiveEvent<IViewState<ResponseModel>> getCompleteSignUpObserver() {
        return completeSignUpObserver;
    }

    public SingleLiveEvent<IViewState<ResponseModel>> getLoginObserver() {
        return loginObserver;
    }

    public void signUpCheckPhoneIfExists(String mobileNumber) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", mobileNumber);
        executeCall(autCalls.checkIfPhoneExists(hashMap), signUpPhoneStatusObserver);
    }

    public void setupRegistrationWorkers(Context context) {
        // Existing work is cancelled before the registration workers are scheduled, so only the
        // new "sign_up" set stays queued.
        WorkerHelper.cancelWorks(context);
        WorkerHelper.createRegistrationsWorkManagers(context, "sign_up");
        Perference.setCompleteLoginOrInterSignUp(context);
    }

    public void setFirstStepData(String phone, String name) {
        user.setFullName(name);
        user.setPhone(phone);
    }

    /**
     * Name and phone come from user, so setFirstStepData must run first or both values are null.
     */
    public void completeSignUp(String gender, String password, String email) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("fullName", user.getFullName());
        hashMap.put("phone", user.getPhone());
        hashMap.put("gender", gender);
        hashMap.put("password", password);
        hashMap.put("email", email);
        hashMap.put("deviceUUID", Perference.getUUID());
        hashMap.put("idfa", AccountPreference.getStringKeyValue("googleId"));
        // An invitation code takes priority over an inviting id; with both null, the map has no
        // invitingCode key.
        if (Constants.invitationCode != null)
            hashMap.put("invitingCode", Constants.invitationCode);
        else if (Constants.invitingID != null)
            hashMap.put("invitingCode", Constants.invitingID);
        executeCall(autCalls.completeSignUp(hashMap), completeSignUpObserver);
    }

    /**
     * Maps a checked radio-button id to the gender string the API expects; any other id, such as
     * no selection, yields null.
     */
    public static String getGenderType(int genderId) {
        if (genderId == R.id.male_rb)
            return "male";
        else if (genderId == R.id.female_rb)
            return "female";
        else if (genderId == R.id.boy_rb)
            return "boy";
        else if (genderId == R.id.girl_rb)
            return "girl";
        return null;
    }

    public void signInWithMailAndPassword(String mail, String password, String language, String deviceUUID) {
        HashMap<String, String> hashMap = new HashMap<>();
        // The trimmed input decides between the email and username keys, but the untrimmed text is
        // what is sent.
        if (ValidationUtils.isEmailValid(mail.trim())) {
            hashMap.put("email", mail);
        } else hashMap.put("username", mail);
        hashMap.put("password", password);
        hashMap.put("deviceUUID", deviceUUID);
        hashMap.put("lang", language);
        executeCall(autCalls.studentLogin(hashMap), loginObserver);
    }

    public void handleLoggedUser(ResponseModel response) {
        // This local user is the response's student, not the field used during sign-up.
        User user = response.getStudent();
        user.setAccessToken(response.getaccessToken());
        user.setDependentManager(response.isDependentManager());
        user.setMailActivated(response.isEmailValidate());
        user.setMobileActivated(response.isPhoneValidate());
        AccountPreference.registerData(user);

    }

    public void signInWithSocial(String email, String fullName, String providerUserId, String gender, String avatarUrl, String providerType, String providerToken, String language) {
        // A new map replaces the previous one, so fields from an earlier social attempt don't leak
        // into this request.
        this.socialMap = new HashMap<>();
        // Email, gender and avatar are left out when null or empty; the other fields are always
        // put, even when null.
        if (email != null && email.length() != 0)
            socialMap.put("email", email);
        socialMap.put("fullName", fullName);
        socialMap.put("providerUserId", providerUserId);
        if (gender != null && gender.length() != 0)
            socialMap.put("gender", gender);
        if (avatarUrl != null && avatarUrl.length() != 0)
            socialMap.put("avatarUrl", avatarUrl);
        socialMap.put("providerType", providerType);
        socialMap.put("providerToken", providerToken);
        socialMap.put("lang", language);
        socialMap.put("deviceUUID", Perference.getUUID());
        if (Constants.invitationCode != null)
            socialMap.put("invitingCode", Constants.invitationCode);
        else if (Constants.invitingID != null)
            socialMap.put("invitingCode", Constants.invitingID);
        executeCall(autCalls.studentLoginWithSocial(socialMap), loginWithSocialObserver);
    }

    public void completeSocialLogin(String gender, Context context) {
        // Overwrites or adds gender and resends every field saved by the last signInWithSocial
        // call.
        socialMap.put("gender", gender);
        executeCall(autCalls.studentLoginWithSocial(socialMap), loginWithSocialObserver);
        // The analytics event depends only on the saved provider type, not on the request's
        // result; an unlisted provider logs nothing.
        if (socialMap.containsKey("providerType"))
            if (Objects.equals(socialMap.get("providerType"), "Facebook"))
                Logger.logEvent(context, "RegisterWithFacebook");
            else if (Objects.equals(socialMap.get("providerType"), "Twitter"))
                Logger.logEvent(context, "RegisterWithTwitter");
            else if (Objects.equals(socialMap.get("providerType"), "Google"))
                Logger.logEvent(context, "RegisterWithGoogle");
            else if (Objects.equals(socialMap.get("providerType"), "Huawei"))
                Logger.logEvent(context, "Huawei");
    }

    public void requestResetPassword(String resetPassword) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("password", resetPassword);
        // Uses a new AuthenticationCalls built with the stored user's access token, unlike the
        // shared autCalls, which is created without one.
        executeCall(new ApiManager().getAuthenticationCalls(true, true, AccountPreference.user.getAccessToken()).resetPassword(hashMap), resetPasswordObserver);
    }
}
