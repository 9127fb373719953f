/*
 * Collects an account type from a radio group, a password and an email on this registration
 * screen, validates them, and asks the shared AutViewModel to complete sign-up. The view model's
 * completeSignUp observer drives the rest. It toggles the host's loading dialog. On a 200 response
 * that carries a student, it stores the login and builds the Main2Activity intent into the intent
 * field. It then either opens a biometric approval dialog or calls moveToNext directly. The
 * anonymous FingerBiometricAuthenticator also calls back into moveToNext, so intent must be set
 * before that dialog is shown, which the SUCCESS branch does.
 */
package com.fenravo.fenravo.view.authentication;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.fenravo.common.Constants;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.callBacks.ValidationClicked;
import com.fenravo.common.utils.SharedPrefUtil;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Helper;
import com.fenravo.fenravo.Utils.ValidationUtils;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.viewModel.AutViewModel;
import com.fenravo.fenravo.worker.WorkerHelper;

public class RegisterStep3Fragment extends BaseMVVMFragment<AutViewModel> {
    private TextInputLayout emailLayout;
    private TextInputLayout passwordTil;
    RadioGroup typeRG;
    TextViewUniqueLight genderErrorTv;
    FingerBiometricAuthenticator fingerBiometricAuthenticator;
    Intent intent;

    @Override
    public void initViews() {
        Logger.logEvent(requireContext(),"registerFirstStep");
        ButtonCalibriBold nextButton = fragmentView.findViewById(R.id.btn_next);
        ButtonCalibriBold prevButton = fragmentView.findViewById(R.id.btn_prev);

        passwordTil = fragmentView.findViewById(R.id.password_til);
        genderErrorTv = fragmentView.findViewById(R.id.type_error_tv);
        typeRG = fragmentView.findViewById(R.id.type_rg);
        emailLayout = fragmentView.findViewById(R.id.email_til);

        prevButton.setOnClickListener(view -> requireActivity().onBackPressed());

        nextButton.setOnClickListener(view -> {
            if (validateInputs()) {
                // The password is sent exactly as typed while the email is trimmed; validateInputs
                // checks the trimmed password length but the untrimmed email.
                viewModel.completeSignUp(AutViewModel.getGenderType(typeRG.getCheckedRadioButtonId()), passwordTil.getEditText().getText().toString(), emailLayout.getEditText().getText().toString().trim());
            }
            // These run after every click, whether or not validation passed, and hand over
            // validationClicked so that action 1 reruns validateInputs.
            Utils.removeValidation(emailLayout.getEditText(), validationClicked);
            Utils.removeValidation(passwordTil.getEditText(), validationClicked);
        });
        initFingerBiometricAuthenticator();

        // Picking any type clears the type error at once instead of waiting for the next click.
        typeRG.setOnCheckedChangeListener((group, checkedId) -> genderErrorTv.setText(""));
    }

    /**
     * Binds the authenticator's callbacks to this fragment; getContext and getHostActivity use the
     * require variants, so they throw if called while the fragment is detached.
     */
    private void initFingerBiometricAuthenticator() {
        fingerBiometricAuthenticator = new FingerBiometricAuthenticator() {
            @Override
            void moveToNext() {
                RegisterStep3Fragment.this.moveToNext();
            }

            @Override
            Context getContext() {
                return RegisterStep3Fragment.this.requireContext();
            }

            @Override
            FragmentActivity getHostActivity() {
                return RegisterStep3Fragment.this.requireActivity();
            }

            @Override
            void setAccountData(String email, String password) {
            }
        };
        fingerBiometricAuthenticator.initFingerAuth();
    }

    /**
     * All three checks are computed and every error is cleared first, then each failing field gets
     * its own message, so one click shows every problem rather than only the first. Example: no
     * type chosen, password "abc1234" (trimmed length 7, below 8) and a valid email set the type
     * and password errors and return false.
     */
    private boolean validateInputs() {
        boolean isValid = true;
        // RadioGroup reports -1 when no button is checked.
        boolean typeValidation = typeRG.getCheckedRadioButtonId() == -1;
        boolean passValidation = passwordTil.getEditText().getText().toString().trim().length() < 8;
        boolean emailValidation = !ValidationUtils.isEmailValid(emailLayout.getEditText().getText().toString());


        passwordTil.setError(null);
        genderErrorTv.setText("");
        emailLayout.setError(null);

        if (typeValidation) {
            genderErrorTv.setText(R.string.type_required);
        }

        if (passValidation) {
            passwordTil.setError(getResources().getString(R.string.password_restrictions));
            passwordTil.setErrorEnabled(true);
        } else {
            passwordTil.setErrorEnabled(false);
        }


        if (emailValidation) {
            emailLayout.setError(getResources().getString(R.string.email_invalid));
            emailLayout.setErrorEnabled(true);
        } else {
            emailLayout.setErrorEnabled(false);
        }

        if (typeValidation || emailValidation || passValidation) {
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void initViewModelListeners() {
        // Observing with the view lifecycle owner stops these callbacks once the fragment's view
        // is destroyed.
        viewModel.getCompleteSignUpObserver().observe(getViewLifecycleOwner(), completeSignUpStatus -> {
            switch (completeSignUpStatus.whichState()) {
                case LOADING:
                    // The cast assumes the host activity extends BaseActivity.
                    if (completeSignUpStatus.isLoading()) {
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    } else {
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    }
                    break;

                case SUCCESS:
                    if (completeSignUpStatus.fetchData() != null) {
                        if (completeSignUpStatus.fetchData().getStatusCode() == 200) {
                            // Pending invitation data is dropped on any 200 response, even when no
                            // student comes back.
                            Constants.invitationCode = null;
                            Constants.invitingID = null;
                            if (completeSignUpStatus.fetchData().getStudent() != null) {
                                // Shared preferences are cleared before handleLoggedUser runs, so
                                // the clear cannot remove anything that call saves.
                                SharedPrefUtil.getSharedPref(requireContext()).clear();
                                viewModel.handleLoggedUser(completeSignUpStatus.fetchData());
                                intent = new Intent(requireContext(), Main2Activity.class);
                                intent.putExtra("isNew", completeSignUpStatus.fetchData().isNewUser());
                                intent.putExtra("freeMin", completeSignUpStatus.fetchData().getFreeMinutes());

                                // With biometrics available, the dialog takes over and moveToNext
                                // runs only if the authenticator calls it back; otherwise the flow
                                // continues immediately.
                                if (fingerBiometricAuthenticator.canAuthenticate()){
                                    fingerBiometricAuthenticator.showDialogForApproveRegisterAccount(emailLayout.getEditText().getText().toString().trim(), passwordTil.getEditText().getText().toString());
                                }else {
                                    moveToNext();
                                }
                            }
                        } else {
                            // Non-200 responses show the server message and stay silent when it is
                            // null or empty.
                            if (completeSignUpStatus.fetchData().getMessage() != null && !completeSignUpStatus.fetchData().getMessage().isEmpty()) {
                                Toast.makeText(requireContext(), completeSignUpStatus.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;

                case ERROR:
                    Toast.makeText(requireContext(), getResources().getString(completeSignUpStatus.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    @Override
    public AutViewModel getViewModel() {
        // Scoped to the host activity, so this fragment shares one AutViewModel instance with
        // anything else that gets it from the same activity.
        return new ViewModelProvider(requireActivity()).get(AutViewModel.class);
    }

    // Re-runs the input validation when the callback reports action 1
    ValidationClicked validationClicked = action -> {
        if (action == 1)
            validateInputs();
    };



    @Override
    public void initViewsData() {

    }

    /**
     * Uses the intent built in the SUCCESS branch. Background works are cancelled in every case.
     * The socket is closed and the next activity started only when Helper returns a non-null
     * intent; otherwise nothing is launched.
     */
    void moveToNext() {

        WorkerHelper.cancelAllWorks(requireContext().getApplicationContext());
        Intent intentDeeplink = Helper.getDeepLinkIntent(requireContext(), intent);
        if (intentDeeplink != null) {
            SocketClientListener.closeSocket();
            startActivity(intentDeeplink);
        }
    }

    @Override
    public int getFragmentResourceID() {
        return R.layout.activity_register3;
    }
}
