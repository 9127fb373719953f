/*
 * Fills the form from the stored user, then asks the server for the profile so the profession and
 * education spinners can be preset. Save checks the name, builds a string map from the fields and
 * sends it through the view model; the edit observer ends the screen on a 200 answer. Each spinner
 * and its id list are built together in getSpinnerAdapter and share indexes, so a spinner position
 * maps straight to the id that is sent. countryChanged is raised only by the picker listener,
 * which is registered after the stored country is applied.
 */
package com.fenravo.fenravo.view.studentProfile;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.viewModel.AutViewModel;
import com.fenravo.fenravo.viewModel.EditProfileViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Edits the signed-in student's profile: name, type, country, city, address, profession and
 * education. Started by ProfileActivity for a result; after a successful save the stored user is
 * replaced and RESULT_OK is returned.
 */
public class EditProfileActivity extends BaseMVVMActivity<EditProfileViewModel> {
    private TextInputLayout fullNameLayout, cityLayout, addressLayout;
    private RadioGroup typeRG;
    private CountryCodePicker ccpCountry;
    private AppCompatSpinner spProfession, spEducation;
    /**
     * Ids sent for each spinner position. Position 0 is the empty choice.
     */
    private final ArrayList<String> professionIds = new ArrayList<>();
    /**
     * Built the same way as professionIds. Both lists are only appended to, so running
     * getSpinnerAdapter twice on one list would shift ids against names.
     */
    private final ArrayList<String> educationIds = new ArrayList<>();
    /**
     * Stays false until the student picks a country in the picker. setViewsData explains why
     * applying the stored country doesn't raise it.
     */
    private boolean countryChanged = false;
    /**
     * Read in setViewsData. When it is null the form starts empty, and a country is sent only if
     * the student picks one.
     */
    private User user;

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_edit_profile;
    }

    @Override
    protected Class<EditProfileViewModel> getViewModelClass() {
        return EditProfileViewModel.class;
    }

    @Override
    protected void initViews() {
        Logger.logEvent(this, "editMyProfile");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.profile_edit_profile));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);

        fullNameLayout = findViewById(R.id.fullnamelayout);
        cityLayout = findViewById(R.id.citylayout);
        addressLayout = findViewById(R.id.addresslayout);
        typeRG = findViewById(R.id.type_rg);
        ccpCountry = findViewById(R.id.ccp_country);
        spProfession = findViewById(R.id.sp_profession);
        spEducation = findViewById(R.id.sp_education);
        ButtonCalibriBold btnSave = findViewById(R.id.btn_save);

        // The id lists are filled here, before any profile arrives, so the server's ids can later
        // be matched to spinner positions.
        spProfession.setAdapter(getSpinnerAdapter(R.array.professional_statusDegList_ids_s, R.array.professional_statusDegList_s, professionIds));
        spEducation.setAdapter(getSpinnerAdapter(R.array.university_degrees_ids_s, R.array.university_degrees_s, educationIds));

        btnSave.setOnClickListener(v -> {
            // Nothing is sent while the name is blank; the error stays shown on the name field.
            if (validateInputs())
                viewModel.requestUpdate(getUpdateBody());
        });
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void setViewsData() {
        user = AccountPreference.getUser();
        if (user != null) {
            fullNameLayout.getEditText().setText(user.getFullName());
            cityLayout.getEditText().setText(user.getCity());
            addressLayout.getEditText().setText(user.getAddress());
            checkGender(user.getGender());
            // A missing or empty stored country leaves the picker on its default.
            if (user.getCountry() != null && !user.getCountry().isEmpty())
                ccpCountry.setCountryForNameCode(user.getCountry());
        }
        // Set after the stored country, so only the student's own choice counts as a change.
        ccpCountry.setOnCountryChangeListener(() -> countryChanged = true);
        // Profession and education are read from the server profile.
        viewModel.requestProfile();
    }

    @Override
    protected void initViewModelListeners() {
        viewModel.getGetProfileObserver().observe(this, state -> {
            switch (state.whichState()) {
                case LOADING:
                    if (state.isLoading()) showAlertDialog();
                    else hideAlertDialog();
                    break;
                case SUCCESS:
                    if (state.fetchData().getStatusCode() == 200 && state.fetchData().getStudent() != null) {
                        // indexOf gives -1 for an id that is not listed, including null, and
                        // Math.max turns that into 0, the empty choice. For example, an unknown
                        // profession id leaves the spinner blank.
                        spProfession.setSelection(Math.max(0, professionIds.indexOf(state.fetchData().getStudent().getProfession())));
                        spEducation.setSelection(Math.max(0, educationIds.indexOf(state.fetchData().getStudent().getCertificate())));
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
        // The server message is shown for every answer. On 200 the stored user becomes the
        // returned student with the returned token, and the caller is told to refresh.
        viewModel.getEditProfileObserver().observe(this, state -> {
            switch (state.whichState()) {
                case LOADING:
                    if (state.isLoading()) showAlertDialog();
                    else hideAlertDialog();
                    break;
                case SUCCESS:
                    Toast.makeText(this, state.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    if (state.fetchData().getStatusCode() == 200 && state.fetchData().getStudent() != null) {
                        User updatedUser = state.fetchData().getStudent();
                        // The token arrives beside the student in the response, so it is copied
                        // onto the student before the student is stored.
                        updatedUser.setAccessToken(state.fetchData().getaccessToken());
                        AccountPreference.registerData(updatedUser);
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    /**
     * The name is required.
     */
    private boolean validateInputs() {
        // Clears any earlier error first, so a name that has been fixed stops showing it.
        fullNameLayout.setError(null);
        if (fullNameLayout.getEditText().getText().toString().trim().isEmpty()) {
            fullNameLayout.setError(getString(R.string.full_name_required));
            fullNameLayout.setErrorEnabled(true);
            return false;
        }
        fullNameLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * The type is sent only when one is checked, and the country only when the student has one
     * or picked one here.
     */
    private HashMap<String, String> getUpdateBody() {
        HashMap<String, String> body = new HashMap<>();
        body.put("fullName", fullNameLayout.getEditText().getText().toString().trim());
        // A null result means no type is sent: the key is left out rather than sent empty.
        String gender = AutViewModel.getGenderType(typeRG.getCheckedRadioButtonId());
        if (gender != null)
            body.put("gender", gender);
        // A student who already has a stored country always sends the picker's value, changed or
        // not. Without a stored country, the picker's default is sent only after a pick.
        if (countryChanged || (user != null && user.getCountry() != null && !user.getCountry().isEmpty()))
            body.put("country", ccpCountry.getSelectedCountryNameCode());
        body.put("city", cityLayout.getEditText().getText().toString().trim());
        body.put("address", addressLayout.getEditText().getText().toString().trim());
        // Position 0 sends an empty id for this key rather than leaving the key out; the same
        // holds for certificate below.
        body.put("profession", professionIds.get(spProfession.getSelectedItemPosition()));
        body.put("certificate", educationIds.get(spEducation.getSelectedItemPosition()));
        body.put("lang", Perference.getLang(this));
        return body;
    }

    /**
     * Any value other than these four leaves the group as it is.
     */
    private void checkGender(String gender) {
        if ("male".equals(gender))
            typeRG.check(R.id.male_rb);
        else if ("female".equals(gender))
            typeRG.check(R.id.female_rb);
        else if ("boy".equals(gender))
            typeRG.check(R.id.boy_rb);
        else if ("girl".equals(gender))
            typeRG.check(R.id.girl_rb);
    }

    /**
     * Names paired with ids by index, after an empty first choice.
     */
    private ArrayAdapter<String> getSpinnerAdapter(int idsArray, int namesArray, ArrayList<String> ids) {
        // The empty entry goes into both lists to keep them aligned. For example, item 0 of each
        // resource array lands at position 1 in ids and in names. This only holds if the two
        // resource arrays have the same length and order.
        ids.add("");
        ids.addAll(Arrays.asList(getResources().getStringArray(idsArray)));
        ArrayList<String> names = new ArrayList<>();
        names.add("");
        names.addAll(Arrays.asList(getResources().getStringArray(namesArray)));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
