/*
 * Runs the second registration step, which collects a full name and a phone number, checks them
 * locally, then asks the shared view model whether the number is already registered. The Next
 * button triggers isValidInputs and, if both fields pass, the phone check. The observer in
 * initViewModelListeners reacts to that check's loading, success and error states. On a 200 status
 * it stores the number and name in the activity-scoped AutViewModel, sets up registration workers
 * and navigates to step 3.
 */
package com.fenravo.fenravo.view.authentication;

import android.content.Intent;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.callBacks.ValidationClicked;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.TextViewLateefRegOT;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.viewModel.AutViewModel;

public class RegisterStep2Fragment extends BaseMVVMFragment<AutViewModel> {


    private TextInputLayout fullNameLayout;
    private CountryCodePicker countryCodePicker;
    private TextInputLayout phoneTil;


    @Override
    public void initViews() {
        Logger.logEvent(requireContext(), "registerSecondStep");

        ButtonCalibriBold btn_next = fragmentView.findViewById(R.id.btn_next);
        TextViewLateefRegOT tv_login = fragmentView.findViewById(R.id.tv_login);
        fullNameLayout = fragmentView.findViewById(R.id.full_name_til);
        countryCodePicker = fragmentView.findViewById(R.id.countryCodePicker);
        phoneTil = (fragmentView.findViewById(R.id.phone_tile));
        // Binds the phone field to the picker, so isValidFullNumber and getFullNumberWithPlus read
        // the typed number together with the chosen country code.
        countryCodePicker.registerCarrierNumberEditText(phoneTil.getEditText());
        tv_login.setOnClickListener(view -> startActivity(new Intent(requireContext(), LoginActivity.class)));
        btn_next.setOnClickListener(view -> {
            // Hands both edit texts the validationClicked callback before checking them, for the
            // phone field first and then the name field.
            Utils.removeValidation(phoneTil.getEditText(), validationClicked);
            Utils.removeValidation(fullNameLayout.getEditText(), validationClicked);
            if (isValidInputs())
                viewModel.signUpCheckPhoneIfExists(countryCodePicker.getFullNumberWithPlus());
        });
    }

    /**
     * Both flags are computed before any error is set, so an empty name and a bad number are
     * flagged together rather than one at a time; for example, a name of "   " trims to empty and
     * fails even when the number is valid.
     */
    public boolean isValidInputs() {

        boolean isValidPhone = countryCodePicker.isValidFullNumber();
        boolean isValidname = !fullNameLayout.getEditText().getText().toString().trim().isEmpty();
        // Clears earlier errors so a field that is now valid stops showing its old message.
        phoneTil.setError(null);
        fullNameLayout.setError(null);
        if (!isValidPhone) {
            phoneTil.setError(getResources().getString(R.string.mobile_number_required));
            phoneTil.setErrorEnabled(true);
        } else {
            phoneTil.setErrorEnabled(false);
        }
        if (!isValidname) {
            fullNameLayout.setError(getResources().getString(R.string.full_name_required));
            fullNameLayout.setErrorEnabled(true);
        } else {
            fullNameLayout.setErrorEnabled(false);
        }
        return isValidPhone && isValidname;
    }


    @Override
    public void initViewsData() {

    }

    @Override
    public void initViewModelListeners() {
        viewModel.getSignUpPhoneStatus().observe(getViewLifecycleOwner(), state -> {
            switch (state.whichState()) {
                case SUCCESS:
                    // A null payload falls through silently; any status other than 200 shows the
                    // server's message and stays on this step.
                    if (state.fetchData() != null)
                        if (state.fetchData().getStatusCode() == 200) {

                            // Reads the picker and name field again at response time, so edits
                            // made while the request was loading are what get stored.
                            viewModel.setFirstStepData(countryCodePicker.getFullNumberWithPlus(), fullNameLayout.getEditText().getText().toString().trim());
                            viewModel.setupRegistrationWorkers(requireContext().getApplicationContext());
                            NavHostFragment.findNavController(this).
                                    navigate(R.id.action_registerStep2Fragment_to_registrationsStep3Fragment);
                        } else
                            Toast.makeText(requireContext(), state.fetchData().getMessage(), Toast.LENGTH_LONG).show();

                    break;

                case LOADING:
                    // Casting to BaseActivity requires this fragment to be hosted in one.
                    if (state.isLoading())
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    else
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    break;

                case ERROR:
                    // The error carries a string resource id, which is resolved here into the
                    // toast text.
                    Toast.makeText(requireContext(), getResources().getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    // Re-validates the inputs while the user edits them
    ValidationClicked validationClicked = step -> {
        // Only step 1 triggers re-validation; other step values do nothing.
        if (step == 1) {
            isValidInputs();
        }
    };

    @Override
    public AutViewModel getViewModel() {
        // Scoped to the host activity, so the data stored by setFirstStepData is available to the
        // other fragments of this flow.
        return new ViewModelProvider(requireActivity()).get(AutViewModel.class);
    }

    @Override
    public int getFragmentResourceID() {
        return R.layout.activity_register2;
    }
}
