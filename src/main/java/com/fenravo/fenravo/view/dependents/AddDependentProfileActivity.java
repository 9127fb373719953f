/*
 * Creates a dependent account from a full name, username, password, a gender picked in a radio
 * group, and an optional avatar. On confirm the fields are validated. With no picked image,
 * createDependent is sent straight away; with one, the view model is first asked for a signed
 * upload URL. The file-URL observer then stores the final image URL and uploads the file, and the
 * upload observer calls createDependent. A 200 or 201 reply sets RESULT_OK and finishes. Image
 * picking goes through ChooseImageController: permission results reopen its dialog, and activity
 * results store the chosen file in the view model.
 */
package com.fenravo.fenravo.view.dependents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.callBacks.ValidationClicked;
import com.fenravo.common.utils.ChooseImageController;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.ValidationUtils;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.viewModel.AutViewModel;
import com.fenravo.fenravo.viewModel.DependentProfileViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public class AddDependentProfileActivity extends BaseMVVMActivity<DependentProfileViewModel> {
    private CircleImageView civProfileImage;
    private CircleImageView civRemoveImage;
    private TextInputLayout fullNameLayout ,userNameLayout;
    private TextInputLayout passwordLayout;

    /**
     * Created in initViews and set to null in onDestroy.
     */
    private ChooseImageController chooseImageController;
    private TextViewUniqueLight typeErrorTv;
    private RadioGroup typeRG;

    /**
     * The screen is launched with plain startActivity, so the RESULT_OK set on success only
     * reaches a caller that starts it for a result some other way.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, AddDependentProfileActivity.class));
    }

    @Override
    protected Class<DependentProfileViewModel> getViewModelClass() {
        return DependentProfileViewModel.class;
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews() {
        chooseImageController = new ChooseImageController(AddDependentProfileActivity.this);
        // Logged each time initViews runs.
        Logger.logEvent(this, "addDependent");
        civProfileImage = findViewById(R.id.civ_profile_image);
        ImageView iv_back = findViewById(R.id.iv_back);
        civRemoveImage = findViewById(R.id.civ_remove_image);
        ImageView iv_confirm = findViewById(R.id.iv_confirm);
        typeErrorTv = findViewById(R.id.type_error_tv);
        fullNameLayout = findViewById(R.id.fullnamelayout) ;
        userNameLayout = findViewById(R.id.textInputLayout) ;
        passwordLayout = findViewById(R.id.textInputLayout2);
        typeRG = findViewById(R.id.type_rg);
        // Any change of gender clears the gender error text.
        typeRG.setOnCheckedChangeListener((radioGroup, i) -> typeErrorTv.setText(""));

        iv_back.setOnClickListener(v -> onBackPressed());

        // Whether an image file is held decides between sending directly and uploading first; the
        // upload chain ends in createDependent as well.
        iv_confirm.setOnClickListener(v -> {
            if (validateInputs()) {
                if (viewModel.getProfileImage() == null) {
                    createDependent();

                } else {
                    viewModel.getSignedUploadURLRequest();
                }
            }

        });

        // Clearing both the file and the URL means createDependent sends an empty avatarUrl
        // afterwards.
        civRemoveImage.setOnClickListener(v -> {
            viewModel.setProfileImage(null);
            viewModel.setImageUrl("");
            Utils.loadAvatar(this, "", civProfileImage);
            civRemoveImage.setVisibility(View.GONE);
        });

        ImageView iv_edit_image = findViewById(R.id.iv_edit_image);
        iv_edit_image.setOnClickListener(v -> chooseImageController.showChooseDialog());
        // The same callback is handed to all three fields; when it reports code 1, the whole form
        // is validated again.
        Utils.removeValidation(fullNameLayout.getEditText(), validationClicked);
        Utils.removeValidation(userNameLayout.getEditText(), validationClicked);
        Utils.removeValidation(passwordLayout.getEditText(), validationClicked);
    }

    /**
     * Any code other than 1 is ignored.
     */
    ValidationClicked validationClicked = code -> {
        if (code == 1) {
            validateInputs();
        }
    };

    @Override
    protected void setViewsData() {

    }

    @Override
    protected void initViewModelListeners() {
        // On a 200 the final file URL is stored before the upload starts, so createDependent,
        // called once the upload succeeds, can send it. Any other status shows a server error.
        viewModel.getGetFileURLObserver().observe(AddDependentProfileActivity.this, r -> {
                    switch (r.whichState()) {
                        case LOADING:
                            if (r.isLoading()) {
                                showAlertDialog();
                            } else {
                                hideAlertDialog();
                            }
                            break;
                        case SUCCESS:
                            if (r.fetchData().getStatusCode() == 200) {
                                viewModel.setImageUrl(r.fetchData().getFileUrl());
                                viewModel.uploadImageFileRequest(r.fetchData().getUploadURL());
                            } else {
                                Toast.makeText(this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                            }
                            break;
                        case ERROR:
                            Toast.makeText(this, getString(r.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
        );

        // Any non-null upload reply counts as success and goes on to create the dependent.
        viewModel.getUploadFileURLObserver().observe(AddDependentProfileActivity.this, r -> {
                    switch (r.whichState()) {
                        case LOADING:
                            if (r.isLoading()) {
                                showAlertDialog();
                            } else {
                                hideAlertDialog();
                            }
                            break;
                        case SUCCESS:
                            if (r.fetchData() != null) {
                                createDependent();
                            } else {
                                Toast.makeText(this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                            }
                            break;
                        case ERROR:
                            Toast.makeText(this, getString(r.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
        );

        // The server message is toasted on every success reply; only a 200 or 201 sets the result
        // and closes the screen.
        viewModel.getDependentObserver().observe(AddDependentProfileActivity.this, r -> {
                    switch (r.whichState()) {
                        case LOADING:
                            if (r.isLoading()) {
                                showAlertDialog();
                            } else {
                                hideAlertDialog();
                            }
                            break;
                        case SUCCESS:
                            Toast.makeText(this, r.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                            if (r.fetchData().getStatusCode() == 200 || r.fetchData().getStatusCode() == 201) {
                                setResult(RESULT_OK);
                                finish();
                            }
                            break;
                        case ERROR:
                            Toast.makeText(this, getString(r.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
        );
    }

    /**
     * All three field errors are cleared first, then the checks run in order and stop at the first
     * failure: name, username, password, gender. A name of only spaces fails at once, and no later
     * field gets an error.
     */
    public boolean validateInputs() {
        fullNameLayout.setError(null);
        userNameLayout.setError(null);
        passwordLayout.setError(null);

        if (fullNameLayout.getEditText().getText().toString().trim().isEmpty()) {
            fullNameLayout.setError(getResources().getString(R.string.typeDepFullname));
            fullNameLayout.setErrorEnabled(true);
            return false;
        } else {
            fullNameLayout.setErrorEnabled(false);
        }

        // The username is checked untrimmed, but createDependent sends it trimmed.
        if (!ValidationUtils.validusername(userNameLayout.getEditText().getText().toString())) {
            userNameLayout.setError(getResources().getString(R.string.depUsernameNotValid));
            userNameLayout.setErrorEnabled(true);
            return false;
        } else {
            userNameLayout.setErrorEnabled(false);
        }

        // The 8-character minimum counts the trimmed text, as createDependent sends it.
        if (passwordLayout.getEditText().getText().toString().trim().length()<8) {
            passwordLayout.setError(getResources().getString(R.string.password_restrictions));
            passwordLayout.setErrorEnabled(true);
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
        }

        // RadioGroup returns -1 when no button is checked.
        if (typeRG.getCheckedRadioButtonId() == -1) {
            typeErrorTv.setText(getResources().getString(R.string.type_required));
            return false;
        }

        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // storage permission request
        if (requestCode == ChooseImageController.PERMISSION_REQUEST_CODE) {
            // The chooser reopens only if the permission is granted now; a refusal does nothing.
            if (chooseImageController.checkMediaStorePermission()) {
                chooseImageController.showChooseDialog();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing. If the request code matches neither branch, the image
        // already held is just shown again.
        if (resultCode == RESULT_OK) {
            // 789: image picked from gallery, 456: image taken with camera
            if (requestCode == ChooseImageController.GALLERY_REQUEST_CODE && data != null && data.getData() != null) {
                viewModel.setProfileImage(chooseImageController.getImageFile(data.getData()));
            } else if (requestCode == ChooseImageController.CAMERA_REQUEST_CODE && chooseImageController.uri != null) {
                viewModel.setProfileImage(chooseImageController.getImageFile(chooseImageController.uri));
            }
            Utils.loadStaticImageFile(this, viewModel.getProfileImage(), civProfileImage);
            // The remove button is shown only once a file is held; removal hides it again.
            if (viewModel.getProfileImage() != null) civRemoveImage.setVisibility(View.VISIBLE);
        }
    }

    private void createDependent() {
        HashMap<String, String> params = new HashMap<>();
        params.put("fullName", fullNameLayout.getEditText().getText().toString().trim());
        // The gender value comes from AutViewModel.getGenderType, applied to the checked button
        // id.
        params.put("gender", AutViewModel.getGenderType(typeRG.getCheckedRadioButtonId()));
        params.put("username", userNameLayout.getEditText().getText().toString().trim());
        params.put("password", passwordLayout.getEditText().getText().toString().trim());
        // The avatarUrl key is always present; it holds the stored URL or an empty string.
        if (!viewModel.getImageUrl().equals("")) {
            params.put("avatarUrl", viewModel.getImageUrl());
        } else {
            params.put("avatarUrl", "");
        }
        viewModel.createDependent(params);
    }

    @Override
    protected void onDestroy() {
        // The controller is dropped before super.onDestroy.
        chooseImageController = null;
        super.onDestroy();
    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_add_dependent_profile;
    }
}
