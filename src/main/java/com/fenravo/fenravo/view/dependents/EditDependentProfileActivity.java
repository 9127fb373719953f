/*
 * Edits a dependent that already exists. setViewsData reads the Gson JSON from the intent and
 * fills the fields and the type radio group. The confirm button validates and then either sends
 * the update at once or runs three requests in order: signed URL, upload, update. Each request's
 * observer in initViewModelListeners starts the next step. The chosen image file and the uploaded
 * image URL are kept in DependentProfileViewModel, and newPassword is set when
 * ChangePasswordDialog returns. The image comes from ChooseImageController through the permission
 * and activity-result callbacks.
 */
package com.fenravo.fenravo.view.dependents;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.utils.ChooseImageController;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Model.Dependent;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.ValidationUtils;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.viewModel.AutViewModel;
import com.fenravo.fenravo.viewModel.DependentProfileViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

/**
 * Edits a dependent: name, user name, type, avatar and, through ChangePasswordDialog, the
 * password. Receives "DEPENDENT_MODEL" (Gson JSON of Dependent) and, after a successful save,
 * returns RESULT_OK with "DEPENDENT_MODEL" holding the updated dependent.
 */
public class EditDependentProfileActivity extends BaseMVVMActivity<DependentProfileViewModel> {
    private CircleImageView civProfileImage;
    private TextInputLayout fullNameLayout, userNameLayout;
    private TextViewUniqueLight typeErrorTv;
    private RadioGroup typeRG;
    /**
     * Opens the gallery or camera; set to null in onDestroy.
     */
    private ChooseImageController chooseImageController;
    private ActivityResultLauncher<Intent> changePasswordResultLauncher;
    /**
     * Parsed once in setViewsData; its id is used by updateDependent, and the whole object is the
     * base of the JSON returned to the caller.
     */
    private Dependent dependentModel;
    /**
     * Set by ChangePasswordDialog and sent with the next save.
     */
    private String newPassword;

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_edit_dependent_profile;
    }

    @Override
    protected Class<DependentProfileViewModel> getViewModelClass() {
        return DependentProfileViewModel.class;
    }

    @Override
    protected void registerActivityResults() {
        changePasswordResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled dialog leaves newPassword as it was, so a password changed
                    // earlier in this session is still sent.
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        newPassword = result.getData().getStringExtra("PASSWORD");
                        Toast.makeText(this, getString(R.string.profile_password_changed), Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected void initViews() {
        Logger.logEvent(this, "editDependent");
        chooseImageController = new ChooseImageController(this);
        civProfileImage = findViewById(R.id.civ_profile_image);
        fullNameLayout = findViewById(R.id.fullnamelayout);
        userNameLayout = findViewById(R.id.textInputLayout);
        typeErrorTv = findViewById(R.id.type_error_tv);
        typeRG = findViewById(R.id.type_rg);
        ImageView ivBack = findViewById(R.id.iv_back);
        ImageView ivConfirm = findViewById(R.id.iv_confirm);
        ImageView ivEditImage = findViewById(R.id.iv_edit_image);
        ButtonCalibriBold btnChangePassword = findViewById(R.id.btn_change_password);

        // Choosing any type clears the "type required" message.
        typeRG.setOnCheckedChangeListener((radioGroup, i) -> typeErrorTv.setText(""));
        ivBack.setOnClickListener(v -> onBackPressed());
        ivEditImage.setOnClickListener(v -> chooseImageController.showChooseDialog());
        btnChangePassword.setOnClickListener(v ->
                changePasswordResultLauncher.launch(new Intent(this, ChangePasswordDialog.class)));

        // Without a new image the dependent is updated at once. With one, the signed URL is
        // requested, the file uploaded, and the update sent from the upload observer.
        ivConfirm.setOnClickListener(v -> {
            if (validateInputs()) {
                // No profile image in the view model means no new picture was chosen on this
                // screen.
                if (viewModel.getProfileImage() == null)
                    updateDependent();
                else
                    viewModel.getSignedUploadURLRequest();
            }
        });
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void setViewsData() {
        String json = getIntent().getStringExtra("DEPENDENT_MODEL");
        // Without the extra the screen closes with no result set, so the caller gets
        // RESULT_CANCELED.
        if (json == null) {
            finish();
            return;
        }
        dependentModel = new Gson().fromJson(json, Dependent.class);
        User dependent = dependentModel.getDependent();
        fullNameLayout.getEditText().setText(dependent.getFullName());
        userNameLayout.getEditText().setText(dependent.getUserName());
        Utils.loadAvatar(this, dependent.getAvatarurl(), civProfileImage);
        // Any other gender value leaves no radio button checked, so validateInputs then asks for a
        // type before saving.
        if ("male".equals(dependent.getGender()))
            typeRG.check(R.id.male_rb);
        else if ("female".equals(dependent.getGender()))
            typeRG.check(R.id.female_rb);
        else if ("boy".equals(dependent.getGender()))
            typeRG.check(R.id.boy_rb);
        else if ("girl".equals(dependent.getGender()))
            typeRG.check(R.id.girl_rb);
    }

    @Override
    protected void initViewModelListeners() {
        // Step one of the image path: on 200 the file URL is stored first, so the later
        // updateDependent can send it, and then the file is uploaded to the signed URL.
        viewModel.getGetFileURLObserver().observe(this, r -> {
            switch (r.whichState()) {
                case LOADING:
                    if (r.isLoading()) showAlertDialog();
                    else hideAlertDialog();
                    break;
                case SUCCESS:
                    if (r.fetchData().getStatusCode() == 200) {
                        viewModel.setImageUrl(r.fetchData().getFileUrl());
                        viewModel.uploadImageFileRequest(r.fetchData().getUploadURL());
                    } else {
                        Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getString(r.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });

        // Step two: a non-null answer from the upload goes on to the update; a null one stops with
        // a server error.
        viewModel.getUploadFileURLObserver().observe(this, r -> {
            switch (r.whichState()) {
                case LOADING:
                    if (r.isLoading()) showAlertDialog();
                    else hideAlertDialog();
                    break;
                case SUCCESS:
                    if (r.fetchData() != null) {
                        updateDependent();
                    } else {
                        Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getString(r.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });

        // The server message is shown on every answer. On 200 the returned dependent replaces the
        // one received, keeping its minutes, and goes back to the caller.
        viewModel.getDependentObserver().observe(this, r -> {
            switch (r.whichState()) {
                case LOADING:
                    if (r.isLoading()) showAlertDialog();
                    else hideAlertDialog();
                    break;
                case SUCCESS:
                    // The toast comes before the status check, so failures also show the server's
                    // text and keep the screen open for another try.
                    Toast.makeText(this, r.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    if (r.fetchData().getStatusCode() == 200) {
                        Gson gson = new Gson();
                        JsonObject updated = gson.toJsonTree(dependentModel).getAsJsonObject();
                        // With no student in the answer, the received dependent goes back
                        // unchanged.
                        if (r.fetchData().getStudent() != null)
                            updated.add("dependent", gson.toJsonTree(r.fetchData().getStudent()));
                        Intent intent = new Intent();
                        intent.putExtra("DEPENDENT_MODEL", updated.toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getString(r.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    /**
     * The same checks as when the dependent was added, the password aside. At most one error
     * shows at a time.
     */
    private boolean validateInputs() {
        // Old errors are cleared first, so a fixed field loses its message.
        fullNameLayout.setError(null);
        userNameLayout.setError(null);
        // Trimmed, so a name of only spaces counts as empty. Checks stop at the first failure: an
        // empty name and a bad user name show only the name error.
        if (fullNameLayout.getEditText().getText().toString().trim().isEmpty()) {
            fullNameLayout.setError(getString(R.string.typeDepFullname));
            fullNameLayout.setErrorEnabled(true);
            return false;
        }
        fullNameLayout.setErrorEnabled(false);
        if (!ValidationUtils.validusername(userNameLayout.getEditText().getText().toString())) {
            userNameLayout.setError(getString(R.string.depUsernameNotValid));
            userNameLayout.setErrorEnabled(true);
            return false;
        }
        userNameLayout.setErrorEnabled(false);
        // -1 is the RadioGroup value for no checked button.
        if (typeRG.getCheckedRadioButtonId() == -1) {
            typeErrorTv.setText(getString(R.string.type_required));
            return false;
        }
        return true;
    }

    /**
     * The avatar is sent only when a new one was uploaded, and the password only when it was
     * changed.
     */
    private void updateDependent() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", dependentModel.getDependent().getId());
        params.put("fullName", fullNameLayout.getEditText().getText().toString().trim());
        params.put("username", userNameLayout.getEditText().getText().toString().trim());
        // The checked radio id is turned into the gender string the server expects by
        // AutViewModel.getGenderType.
        params.put("gender", AutViewModel.getGenderType(typeRG.getCheckedRadioButtonId()));
        // The avatar URL is present only when the signed-URL step stored a non-empty URL.
        if (!viewModel.getImageUrl().equals(""))
            params.put("avatarUrl", viewModel.getImageUrl());
        if (newPassword != null)
            params.put("password", newPassword);
        viewModel.updateDependent(params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // storage permission request
        if (requestCode == ChooseImageController.PERMISSION_REQUEST_CODE && chooseImageController.checkMediaStorePermission())
            chooseImageController.showChooseDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or photo leaves any image chosen earlier.
        if (resultCode == RESULT_OK) {
            // 789: image picked from gallery, 456: image taken with camera
            if (requestCode == ChooseImageController.GALLERY_REQUEST_CODE && data != null && data.getData() != null) {
                viewModel.setProfileImage(chooseImageController.getImageFile(data.getData()));
            } else if (requestCode == ChooseImageController.CAMERA_REQUEST_CODE && chooseImageController.uri != null) {
                viewModel.setProfileImage(chooseImageController.getImageFile(chooseImageController.uri));
            }
            // The preview shows the picked file before it is uploaded.
            if (viewModel.getProfileImage() != null)
                Utils.loadStaticImageFile(this, viewModel.getProfileImage(), civProfileImage);
        }
    }

    @Override
    protected void onDestroy() {
        // Dropped so the controller, which was created with this activity, is not kept after the
        // screen is destroyed.
        chooseImageController = null;
        super.onDestroy();
    }
}
