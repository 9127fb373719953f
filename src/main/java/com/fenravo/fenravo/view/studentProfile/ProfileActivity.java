/*
 * Shows the signed-in student's profile, first from the locally stored user and then from two
 * server calls: a profile request, which fills profession, certificate and call preferences, and
 * an RxJava student-preferences request. The base class hooks split the work: initViews wires the
 * views, setViewsData builds the id-to-name lookup lists before it asks for the profile, and
 * initViewModelListeners reacts to each LiveData state. Changing the avatar is a chain: pick an
 * image, press save, get a signed upload URL, upload the file, send the update, save the returned
 * user and open Main2Activity with the back stack cleared. The edit screens open through one
 * result launcher, and a RESULT_OK return reloads both the profile and the stored user.
 */
package com.fenravo.fenravo.view.studentProfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hbb20.CountryCodePicker;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.networking.RetrofitExceptionHandler;
import com.fenravo.common.utils.ChooseImageController;
import com.fenravo.common.utils.PlanEnums;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.FilterModel;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.Model.getStudentPreferance;
import com.fenravo.fenravo.Model.profile.StudentCallPreference;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.ZoomImageActivity;
import com.fenravo.fenravo.view.plan.while_call.CallPreferencesActivity;
import com.fenravo.fenravo.viewModel.EditProfileViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import timber.log.Timber;

/**
 * The viewModel used throughout is supplied by BaseMVVMActivity and is typed to
 * EditProfileViewModel by getViewModelClass.
 */
public class ProfileActivity extends BaseMVVMActivity<EditProfileViewModel> {
    /**
     * Each list holds id/name pairs built from string arrays by index, and the profile observer
     * uses it to turn an id from the response into a display name.
     */
    private final ArrayList<FilterModel> universityDegList = new ArrayList<>();
    private final ArrayList<FilterModel> professionalStatusDegList = new ArrayList<>();
    private CircleImageView civProfileImage;
    TextViewUniqueLight tvMobile;
    private CountryCodePicker countryCodePicker;
    private Button btDeleteAccount;
    private TextViewUniqueLight tv_reading_type, tv_session, tv_how_to_reply, tv_email
            , tv_professional, tv_education, tv_gender, tv_name, tv_country, tv_language
            , tv_age_group1, tv_path, tv_use_fenravo, tv_saved_amount, tv_city, tv_address;
    /**
     * Holds the running student-preferences subscription, so getData can cancel the earlier one
     * and onDestroy can cancel the last.
     */
    private Disposable disposable;
    /**
     * These three are copies taken from the stored user in initOnCreate; they stay at 0 and empty
     * strings when no user is stored.
     */
    private Float rateValue = 0f;
    private String userImage = "", assignValue = "";
    /**
     * Created lazily when an image is first picked, or on a permission or activity result that
     * arrives while it is null.
     */
    private ChooseImageController chooseImageController;
    /**
     * The save action is revealed by onActivityResult once an image has been picked.
     */
    TextView saveImageIv;
    /**
     * Shared by the account details row, the session row and the edit menu item; its callback is
     * set up in registerActivityResults.
     */
    ActivityResultLauncher<Intent> editProfileActivityResultLauncher;
    /**
     * Re-read from AccountPreference by onCreate and setData; requestUpdate sends nothing while it
     * is null.
     */
    User user;


    public static void start(Context context) {
        Intent intent = new Intent(context, ProfileActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_profile;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set here before super.onCreate, and getContentResourceID names the same
        // layout.
        setContentView(R.layout.activity_profile);
        super.onCreate(savedInstanceState);
        Logger.logEvent(this, "myProfile");

        // Rating, assignment value and avatar come from the stored user; the zoom click reads the
        // avatar URL again at click time, so it shows whatever is stored then.
        user = AccountPreference.getUser();
        if (user != null) {
            Utils.loadAvatar(this, user.getAvatarurl(), civProfileImage);
            civProfileImage.setOnClickListener(view -> ZoomImageActivity.start(this
                    , AccountPreference.getUser().getAvatarurl()));
            MaterialRatingBar ratingBar = findViewById(R.id.ratingBar);
            TextViewUniqueLight assign = findViewById(R.id.assign);
            assign.setText(String.valueOf(user.getAssignmentValue()));
            ratingBar.setRating(user.getRate());
            setData();
        }
        // Both this method and initOnCreate start the preferences request, but getData disposes
        // the previous subscription, so only the latest one stays live.
        getData(false);

    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
        // The local user shadows the field here; setData then refreshes the field itself from
        // AccountPreference.
        User user = AccountPreference.getUser();
        if (user != null) {
            MaterialRatingBar ratingBar = findViewById(R.id.ratingBar);
            TextViewUniqueLight assign = findViewById(R.id.assign);
            rateValue = user.getRate();
            userImage = user.getAvatarurl();
            assignValue = String.valueOf(user.getAssignmentValue());

            Utils.loadAvatar(this, userImage, civProfileImage);
            civProfileImage.setOnClickListener(view -> ZoomImageActivity.start(this
                    , AccountPreference.getUser().getAvatarurl()));
            assign.setText(assignValue);
            ratingBar.setRating(rateValue);
            setData();
        }
        getData(false);
    }

    @Override
    protected Class<EditProfileViewModel> getViewModelClass() {
        return EditProfileViewModel.class;
    }

    @Override
    protected void initViews() {
        tv_language = findViewById(R.id.tv_language);
        tv_education = findViewById(R.id.tv_education);
        tv_professional = findViewById(R.id.tv_professional);
        tv_session = findViewById(R.id.tv_session);
        tv_reading_type = findViewById(R.id.tv_reading_type);
        tv_how_to_reply = findViewById(R.id.tv_how_to_reply);
        civProfileImage = findViewById(R.id.civ_profile_image);
        tv_email = findViewById(R.id.tv_email);
        countryCodePicker = findViewById(R.id.et_country);
        tv_gender = findViewById(R.id.tv_gender);
        tv_name = findViewById(R.id.tv_name);
        tv_country = findViewById(R.id.tv_country);
        tv_city = findViewById(R.id.tv_city);
        tvMobile = findViewById(R.id.tv_phone);
        tv_address = findViewById(R.id.tv_address);
        tv_age_group1 = findViewById(R.id.tv_age_group1);
        tv_path = findViewById(R.id.tv_path);
        tv_use_fenravo = findViewById(R.id.tv_use_fenravo);
        tv_saved_amount = findViewById(R.id.tv_saved_amount);
        btDeleteAccount = findViewById(R.id.btDeleteAccount);
        saveImageIv = findViewById(R.id.save_image_tx);

        // Account deletion opens its own screen and returns no result to this one.
        btDeleteAccount.setOnClickListener(view -> openDeleteAccountScreen());
        // The session row opens call preferences through the shared launcher, so a RESULT_OK
        // return refetches the profile, including the call preference texts.
        tv_session.setOnClickListener(view -> editProfileActivityResultLauncher.launch(new Intent(this, CallPreferencesActivity.class)));
        saveImageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save acts only after an image has been picked; clearing the image URL first
                // means the update carries an avatarUrl only if the signed-URL response sets a new
                // one.
                if (viewModel.getProfileImage() != null) {
                    viewModel.setImageUrl("");
                    viewModel.getSignedUploadURLRequest();
                }
            }
        });
        findViewById(R.id.account_details).setOnClickListener(view -> {
            Intent intent = new Intent(ProfileActivity.this, EditProfileActivity.class);
            editProfileActivityResultLauncher.launch(intent);
        });

        ImageView iv_edit_image = findViewById(R.id.iv_edit_image);
        // The controller is built on first use and reused for later picks.
        iv_edit_image.setOnClickListener(view -> {
            if (chooseImageController == null)
                chooseImageController = new ChooseImageController(ProfileActivity.this);
            chooseImageController.showChooseDialog();
        });

        // The label reflects the stored language code: exactly "ar" shows the Arabic label, and
        // any other value shows English.
        if (Perference.getLang(ProfileActivity.this).equals("ar")) {
            tv_language.setText(getString(R.string.arabic));
        } else {
            tv_language.setText(getString(R.string.english));
        }
    }

    /**
     * Builds the update body. "avatarUrl" is sent only when the view model holds a non-empty URL,
     * which the file-URL success branch sets, and "lang" is always sent. For example, after an
     * upload with file URL X and language "en", the map is {avatarUrl: X, lang: "en"}.
     */
    private void requestUpdate() {
        if (user == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        if (!viewModel.getImageUrl().equals(""))
            map.put("avatarUrl", viewModel.getImageUrl());
        map.put("lang", Perference.getLang(this));
        viewModel.requestUpdate(map);
    }

    private void openDeleteAccountScreen() {
        startActivity(new Intent(getApplicationContext(), DeleteActivity.class));
    }

    @Override
    protected void setViewsData() {
        // Both lists must be filled before the profile response arrives, because its ids are
        // looked up in them.
        getProfessionalStatuses();
        // Each list is filled from resources at once, so both are ready before requestProfile is
        // issued on the next line.
        getUniversityDegrees();

        viewModel.requestProfile();
    }

    @Override
    protected void initViewModelListeners() {
        // On a 200 response, profession and certificate are each matched against their lookup list
        // by id; the first match sets the text and stops the scan, and no match leaves the text as
        // it was. For example, profession "2" with "2" at index 1 of the ids shows the name at
        // index 1.
        viewModel.getGetProfileObserver().observe(this, getProfileResponseIViewState -> {
            switch (getProfileResponseIViewState.whichState()) {
                case LOADING:
                    if (getProfileResponseIViewState.isLoading())
                        showAlertDialog();
                    else
                        hideAlertDialog();
                    break;
                case SUCCESS:
                    if (getProfileResponseIViewState.fetchData().getStatusCode() == 200) {
                        // An empty profession id skips the lookup, so the text keeps what the
                        // layout gave it.
                        if (!getProfileResponseIViewState.fetchData().getStudent().getProfession().isEmpty()) {
                            for (int i = 0; i < professionalStatusDegList.size(); i++) {
                                if (getProfileResponseIViewState.fetchData().getStudent().getProfession().equals(professionalStatusDegList.get(i).getId())) {
                                    tv_professional.setText(professionalStatusDegList.get(i).getName());
                                    break;
                                }
                            }
                        }
                        if (!getProfileResponseIViewState.fetchData().getStudent().getCertificate().isEmpty()) {
                            for (int i = 0; i < universityDegList.size(); i++) {
                                if (getProfileResponseIViewState.fetchData().getStudent().getCertificate().equals(universityDegList.get(i).getId())) {
                                    tv_education.setText(universityDegList.get(i).getName());
                                    break;
                                }
                            }
                        }
                        // The call preference fields are filled only when the response includes
                        // that object.
                        if (getProfileResponseIViewState.fetchData().getStudentCallPreference() != null)
                            getCallPreferenceData(getProfileResponseIViewState.fetchData().getStudentCallPreference());
                    }
                    break;
                case ERROR:
                    // Errors carry a string resource id, which is resolved here for the toast.
                    Toast.makeText(this, getString(getProfileResponseIViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        });
        // The server message is shown on every success. Only on a 200 with a user already stored
        // is that user replaced by the response's student, and the app then moves to the main
        // screen.
        viewModel.getEditProfileObserver().observe(this, editProfileResponseIViewState -> {
            switch (editProfileResponseIViewState.whichState()) {
                case LOADING:
                    if (editProfileResponseIViewState.isLoading())
                        showAlertDialog();
                    else
                        hideAlertDialog();
                    break;
                case SUCCESS:
                    Toast.makeText(this, editProfileResponseIViewState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    if (editProfileResponseIViewState.fetchData().getStatusCode() == 200) {
                        User user = AccountPreference.getUser();
                        if (user != null) {
                            user = editProfileResponseIViewState.fetchData().getStudent();
                            // The student from the response gets this response's access token
                            // before it is saved, so the stored user holds that token.
                            user.setAccessToken(editProfileResponseIViewState.fetchData().getaccessToken());
                            AccountPreference.registerData(user);
                            Intent intent = new Intent(this, Main2Activity.class);
                            // NEW_TASK with CLEAR_TOP puts Main2Activity on top and clears the
                            // screens above it, this profile screen among them.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getString(editProfileResponseIViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        });
        // This is the second step of the avatar flow. On a 200, the public file URL is kept for
        // requestUpdate and the picked file goes to the signed upload URL. Any other status shows
        // a server error and stops the chain.
        viewModel.getGetFileURLObserver().observe(this, fileURLResponseIViewState -> {
            switch (fileURLResponseIViewState.whichState()) {
                case LOADING:
                    if (fileURLResponseIViewState.isLoading())
                        showAlertDialog();
                    else
                        hideAlertDialog();
                    break;
                case SUCCESS:
                    if (fileURLResponseIViewState.fetchData().getStatusCode() == 200) {
                        viewModel.setImageUrl(fileURLResponseIViewState.fetchData().getFileUrl());
                        viewModel.uploadImageFileRequest(fileURLResponseIViewState.fetchData().getUploadURL());
                    } else {
                        Toast.makeText(this, getResources()
                                .getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getString(
                            fileURLResponseIViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        });
        // This is the last step before the update. Any non-null upload result triggers
        // requestUpdate, while a null result shows a server error and sends no update.
        viewModel.getUploadFileURLObserver().observe(this, uploadfileResponseIViewState -> {
            switch (uploadfileResponseIViewState.whichState()) {
                case LOADING:
                    if (uploadfileResponseIViewState.isLoading())
                        showAlertDialog();
                    else
                        hideAlertDialog();
                    break;
                case SUCCESS:
                    if (uploadfileResponseIViewState.fetchData() != null) {
                        requestUpdate();
                    } else {
                        Toast.makeText(this, getResources()
                                .getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getString(
                            uploadfileResponseIViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Name and phone are overwritten only when present, so missing values keep the earlier text.
     * An email is shown only if it is non-empty and does not contain the "a_dependent_" marker.
     * The country name code sets the picker, and the shown name is read back from it.
     */
    private void setData() {
        user = AccountPreference.getUser();
        if (user != null) {
            tv_gender.setText(getGenderMapping(user));
            if (user.getFullName() != null)
                tv_name.setText(user.getFullName());
            tv_address.setText(user.getAddress());
            tv_city.setText(user.getCity());

            if (user.getPhone() != null && !user.getPhone().isEmpty())
                tvMobile.setText(user.getPhone());
        }
        if (user.getEmail() != null && !user.getEmail().isEmpty())

            if (!user.getEmail().contains("a_dependent_"))
                tv_email.setText(user.getEmail());
        Utils.loadAvatar(this, user.getAvatarurl(), civProfileImage);

        if (user.getCountry() != null && !user.getCountry().isEmpty()) {
            countryCodePicker.setCountryForNameCode(user.getCountry());
            tv_country.setText(countryCodePicker.getSelectedCountryName());

        }
    }

    /**
     * A fixed Arabic label is returned only when the language is "ar" and the gender is one of
     * four known values. Every other case returns the raw value, so "female" with "en" gives
     * "female".
     */
    private String getGenderMapping(User user) {

        if (Perference.getLang(ProfileActivity.this).equals("ar")) {
            if (user.getGender().equals("male")) {
                return "ذكر";
            } else if (user.getGender().equals("female"))
                return "انثى";
            else if (user.getGender().equals("boy"))
                return "طفل";
            else if (user.getGender().equals("girl"))
                return "طفله";
        }

        return user.getGender();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The edit_profile menu supplies the edit_menu item handled below.
        getMenuInflater().inflate(R.menu.edit_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // This does the same as tapping the account details row.
            case R.id.edit_menu:
                Intent intent = new Intent(ProfileActivity.this, EditProfileActivity.class);
                editProfileActivityResultLauncher.launch(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * AndroidX allows registerForActivityResult only before the activity is STARTED. On RESULT_OK
     * the profile is refetched for server-driven fields, and setData re-reads the stored user; any
     * other result code is ignored.
     */
    @Override
    public void registerActivityResults() {
        super.registerActivityResults();
        editProfileActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        viewModel.requestProfile();
                        setData();
                    }
                });
    }

    /**
     * Each of the three fields is set only when it is non-null and non-empty, and PlanEnums maps
     * its raw value to a label; absent fields keep their earlier text.
     */
    private void getCallPreferenceData(StudentCallPreference preferance) {
        if (preferance.getTeacherResponseType() != null && !preferance.getTeacherResponseType().isEmpty()) {
            tv_how_to_reply.setText(PlanEnums.ReplyTeacher(getApplicationContext(), preferance.getTeacherResponseType()));
        }

        if (preferance.getReadingType() != null && !preferance.getReadingType().isEmpty()) {
            Timber.i("getCallPreferenceData: " + preferance.getReadingType());
            tv_reading_type.setText(PlanEnums.getPreferenceReadingType(getApplicationContext(), preferance.getReadingType()));
        }

        if (preferance.getType() != null && !preferance.getType().isEmpty()) {
            tv_session.setText(PlanEnums.getSessionType(getApplicationContext(), preferance.getType()));

        }

    }

    /**
     * The request runs on the io scheduler, and results come back on the main thread, where
     * showPreferences and the error toast touch views. RetrofitExceptionHandler turns any error
     * into a message resource id.
     */
    private void getData(boolean check) {
        ApiManager manager = new ApiManager();

            // A newer request replaces the one before it.
            if (disposable != null) disposable.dispose();
            disposable = manager.getPlansCalls(true).getStudentPreferences()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(preferance -> showPreferences(preferance.getData()), error -> {
                        Toast.makeText(getApplicationContext(), getString(RetrofitExceptionHandler
                                        .handleError(error).fetchError().getMessageResourceId())
                                , Toast.LENGTH_LONG).show();
                    });


    }

    /**
     * A null preferences object changes nothing. The reading path is shown only for a non-empty
     * list, and parts memorized only when above zero, so 3 shows "3", two spaces, then the part
     * label.
     */
    private void showPreferences(getStudentPreferance.StudentPreferance preferance) {
        if (preferance != null) {
            if (preferance.getPathPreferance() != null && preferance.getPathPreferance().size() != 0) {
                tv_path.setText(PlanEnums.getReadingPathLabels(getApplicationContext(), preferance.getPathPreferance()));
            }
            preferance.getEducationLevelPreferance();
            if (preferance.getPartsMemorized() > 0) {
                tv_saved_amount.setText(preferance.getPartsMemorized() + "  " + getResources().getString(R.string.part));
            }

            // Only the five StudentAge values are shown, as the raw value itself; any other value
            // leaves the age text unchanged.
            if (preferance.getAgePreferance() != null && !preferance.getAgePreferance().isEmpty()) {
                if (preferance.getAgePreferance().equals(PlanEnums.StudentAge.age_5_12.value)) {
                    tv_age_group1.setText(PlanEnums.StudentAge.age_5_12.value);
                } else if (preferance.getAgePreferance().equals(PlanEnums.StudentAge.age_13_19.value)) {
                    tv_age_group1.setText(PlanEnums.StudentAge.age_13_19.value);
                } else if (preferance.getAgePreferance().equals(PlanEnums.StudentAge.age_20_39.value)) {
                    tv_age_group1.setText(PlanEnums.StudentAge.age_20_39.value);
                } else if (preferance.getAgePreferance().equals(PlanEnums.StudentAge.age_40_59.value)) {
                    tv_age_group1.setText(PlanEnums.StudentAge.age_40_59.value);
                } else if (preferance.getAgePreferance().equals(PlanEnums.StudentAge.age_60.value)) {
                    tv_age_group1.setText(PlanEnums.StudentAge.age_60.value);
                }
            }

            // The three known usage values map to string resources, and an unmatched value leaves
            // the text unchanged.
            if (preferance.getUseAppFor() != null && !preferance.getUseAppFor().isEmpty()) {
                if (preferance.getUseAppFor().equals(PlanEnums.UseAppFor.Myself.value)) {
                    tv_use_fenravo.setText(getString(R.string.AppUsage_myself));
                } else if (preferance.getUseAppFor().equals(PlanEnums.UseAppFor.MyChild.value)) {
                    tv_use_fenravo.setText(getString(R.string.AppUsage_myChild));

                } else if (preferance.getUseAppFor().equals(PlanEnums.UseAppFor.Both.value)) {
                    tv_use_fenravo.setText(getString(R.string.AppUsage_both));
                }
            }
        }
    }

    /**
     * Ids and names are paired by index, and the id array's length drives the loop, so the names
     * array must be at least as long.
     */
    private void getUniversityDegrees() {
        String[] id = getResources().getStringArray(R.array.university_degrees_ids_s);
        String[] name = getResources().getStringArray(R.array.university_degrees_s);

        for (int i = 0; i < id.length; i++) {
            FilterModel deg = new FilterModel();
            deg.setId(id[i]);
            deg.setName(name[i]);
            universityDegList.add(deg);
        }

    }

    /**
     * This builds the same index pairing as getUniversityDegrees, but for professional statuses.
     */
    private void getProfessionalStatuses() {
        String[] id = getResources().getStringArray(R.array.professional_statusDegList_ids_s);
        String[] name = getResources().getStringArray(R.array.professional_statusDegList_s);
        for (int i = 0; i < id.length; i++) {
            FilterModel deg = new FilterModel();
            deg.setId(id[i]);
            deg.setName(name[i]);
            professionalStatusDegList.add(deg);
        }
    }

    /**
     * Only the image controller's permission request code is handled; other codes fall to the base
     * class call above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case ChooseImageController.PERMISSION_REQUEST_CODE:
                // After permission request 122, the chooser reopens only if
                // checkMediaStorePermission now passes. A screen re-created meanwhile has no
                // controller yet.
                if (chooseImageController == null)
                    chooseImageController = new ChooseImageController(ProfileActivity.this);
                if (chooseImageController.checkMediaStorePermission())
                    chooseImageController.showChooseDialog();
            default:
                break;
        }
    }

    /**
     * On RESULT_OK a gallery pick uses the returned URI, and a camera shot uses the URI the
     * controller kept. If neither branch matches, the save action and preview still update with
     * whatever image the view model already holds.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (chooseImageController == null)
                chooseImageController = new ChooseImageController(ProfileActivity.this);
            if (requestCode == ChooseImageController.GALLERY_REQUEST_CODE
                    && data != null && data.getData() != null) {
                //gallery
                viewModel.setProfileImage(chooseImageController.getImageFile(data.getData()));
            } else if (requestCode == ChooseImageController.CAMERA_REQUEST_CODE
                    && chooseImageController.uri != null) {
                //camera
                viewModel.setProfileImage(chooseImageController.getImageFile(chooseImageController.uri));
            }
            // Showing save here lets the user confirm the picked image, and only that press starts
            // the upload chain.
            saveImageIv.setVisibility(View.VISIBLE);
            Utils.loadStaticImageFile(this, viewModel.getProfileImage(), civProfileImage);
        }

    }

    @Override
    protected void onDestroy() {
        // Dropping the controller releases its reference to this activity, and the preferences
        // request no longer reaches it.
        chooseImageController = null;
        if (disposable != null) disposable.dispose();
        super.onDestroy();
    }

}
