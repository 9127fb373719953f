/*
 * First step of a balance transfer. The user picks one of their packages in a spinner and chooses
 * either a typed number of minutes or all the remaining minutes, while a label shows the balance
 * left after the transfer. Packages come from the activity-scoped view model: initViewsData reuses
 * loaded ones or triggers a fetch, and the packages observer then builds the spinner. Spinner
 * selection, both radio buttons and a debounced watcher on the minutes field each recompute that
 * label through getRestBalance and getTransferBalance. Continue stores the comment and amount in
 * the view model and navigates to step two. Scholarship stores the same values and, after
 * confirmation, calls transferBalance(true); the transfer observer returns to Main2Activity when
 * the status is 200.
 */
package com.fenravo.fenravo.view.transferBalance;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.utils.SharedPrefUtil;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.EditTextUniqueLight;
import com.fenravo.common.view.widget.RadioButtonLight;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Adapters.MyPackagesSpinnerAdapter;
import com.fenravo.fenravo.Model.CurrentPackages;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.ShowPreviewPreferences;
import com.fenravo.fenravo.Utils.TapTargetUtils;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.viewModel.TransferBalanceViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class TransferBalanceStep1Fragment extends BaseMVVMFragment<TransferBalanceViewModel> {


    /**
     * Spinner rows, holding only packages that are not unlimited; rebuilt on each
     * setSpinnerAdapter call.
     */
    private ArrayList<CurrentPackages> items;
    private RadioButtonLight rbNumberMinutes, rbAllRemainingBalance;
    private TextViewCalibriBold tvBalanceAfterTransfer;
    private TextViewUniqueLight tvAvailableMinutes;
    private TextViewUniqueLight tvNoPackagesFound;
    private AppCompatSpinner spPackages;
    private NestedScrollView nestedScrollView;
    /**
     * The current minutes-field subscription; it is replaced each time listenForMinutesChanges
     * runs and disposed in onDestroy.
     */
    Disposable etMinutesDisposable;

    private EditTextUniqueLight etMinutes;
    private EditTextUniqueLight etComment;

    @Override
    public void initViews() {
        spPackages = fragmentView.findViewById(R.id.sp_packages);
        nestedScrollView = fragmentView.findViewById(R.id.nestedScrollView);
        etMinutes = fragmentView.findViewById(R.id.et_minutes);
        tvAvailableMinutes = fragmentView.findViewById(R.id.tv_available_minutes);
        tvNoPackagesFound = fragmentView.findViewById(R.id.tv_no_packages_found);
        tvBalanceAfterTransfer = fragmentView.findViewById(R.id.tv_balance_after_transfer);
        etComment = fragmentView.findViewById(R.id.comment_et);
        rbNumberMinutes = fragmentView.findViewById(R.id.rdbtn_number_minutes);
        rbAllRemainingBalance = fragmentView.findViewById(R.id.rdbtn_all_remaining_balance);
        ButtonCalibriBold btnTransfer = fragmentView.findViewById(R.id.btn_continue_transfer);
        ButtonCalibriBold btnScholarship = fragmentView.findViewById(R.id.btn_scholarship);
        spPackages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the row the adapter disables, so it is treated as no package: both
                // radios are disabled and the selection is cleared below.
                rbAllRemainingBalance.setEnabled(position > 0);
                rbNumberMinutes.setEnabled(position > 0);
                if (position > 0) {
                    etMinutes.setEnabled(true);
                    etMinutes.requestFocus();
                    // Choosing a package resets to typed-minutes mode with an empty field; the
                    // watcher sees the empty text as 0.
                    etMinutes.setText("");
                    rbNumberMinutes.setChecked(true);
                    rbAllRemainingBalance.setChecked(false);
                    // This must come before the labels below, which read the selected package that
                    // it sets.
                    viewModel.setSelectedPackage(position);
                    // A stored "isUnlimited" flag, false by default, replaces the computed figures
                    // with the Unlimited text.
                    if (SharedPrefUtil.getSharedPref(requireContext()).read("isUnlimited", false)) {
                        tvBalanceAfterTransfer.setText(getResources().getString(R.string.balance_after_transfer_will_be) + " " + getResources().getString(R.string.Unlimited));
                        tvAvailableMinutes.setText(getResources().getString(R.string.available_minutes_is) + " " + getResources().getString(R.string.Unlimited));
                    } else {
                        tvAvailableMinutes.setText(getResources().getString(R.string.available_minutes_is) + " " + viewModel.selectedPackage.getRemmainningMinutesformate());
                        // With allPackagesBalance 120 and the field just emptied,
                        // getTransferBalance gives 0, so the label shows 120 formatted by
                        // parseMinutesToMMss.
                        tvBalanceAfterTransfer.setText(getResources().getString(R.string.balance_after_transfer_will_be) + " " + Utils.parseMinutesToMMss(getRestBalance()) + " " + getResources().getString(R.string.minutes));
                    }

                } else {
                    tvBalanceAfterTransfer.setText("");
                    // With no selection, both buttons show the select_package toast and the
                    // watcher skips its cap check.
                    viewModel.selectedPackage = null;
                    tvAvailableMinutes.setText("");
                    tvBalanceAfterTransfer.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The radios are unchecked by hand in each listener, so only one stays checked. Switching
        // back to typed minutes keeps whatever text is already in the field.
        rbNumberMinutes.setOnClickListener(v -> {
            rbAllRemainingBalance.setChecked(false);
            etMinutes.setEnabled(true);
            if (SharedPrefUtil.getSharedPref(requireContext()).read("isUnlimited", false)) {
                tvBalanceAfterTransfer.setText(getResources().getString(R.string.balance_after_transfer_will_be) + " " + getResources().getString(R.string.Unlimited));
            } else {
                tvBalanceAfterTransfer.setText(getResources().getString(R.string.balance_after_transfer_will_be) + " " + Utils.parseMinutesToMMss(getRestBalance()) + " " + getResources().getString(R.string.minutes));
            }
        });
        rbAllRemainingBalance.setOnClickListener(v -> {
            // The radio is already checked when its click listener runs, so getTransferBalance
            // returns the package's remaining minutes for this label.
            if (SharedPrefUtil.getSharedPref(requireContext()).read("isUnlimited", false)) {
                tvBalanceAfterTransfer.setText(getResources().getString(R.string.balance_after_transfer_will_be) + " " + getResources().getString(R.string.Unlimited));
            } else {
                tvBalanceAfterTransfer.setText(getResources().getString(R.string.balance_after_transfer_will_be) + " " + Utils.parseMinutesToMMss(getRestBalance()) + " " + getResources().getString(R.string.minutes));
            }
            rbNumberMinutes.setChecked(false);
            // Clearing the field still fires the watcher, which returns at once because
            // all-remaining is checked.
            etMinutes.setText("");
            etMinutes.setEnabled(false);
        });

        btnTransfer.setOnClickListener(v -> {
            // A package with id "0" also counts as none. Empty, zero or unreadable minutes are
            // rejected unless the whole remaining balance is chosen.
            if (viewModel.selectedPackage == null || viewModel.selectedPackage.getId().equals("0")) {
                Toast.makeText(requireContext(), getResources().getString(R.string.select_package), Toast.LENGTH_LONG).show();
            } else if (!rbAllRemainingBalance.isChecked() && (etMinutes.getText().toString().trim().isEmpty() || etMinutes.getText().toString().trim().equals("0") || getTransferBalance() == 0)) {
                etMinutes.requestFocus();
                Toast.makeText(requireContext(), getResources().getString(R.string.add_valid_minutes), Toast.LENGTH_LONG).show();
            } else {
                viewModel.setComment(etComment.getText().toString().trim());
                // In all-remaining mode the stored amount is the package's remaining minutes. Step
                // two reads this amount and the comment from the shared view model.
                viewModel.setTransferBalance(getTransferBalance());
                NavHostFragment.findNavController(this).navigate(R.id.action_transferStep1_to_transferStep2);
            }
        });

        // Runs the same checks as the continue button, but instead of moving to step two it asks
        // for confirmation and transfers directly.
        btnScholarship.setOnClickListener(v -> {
            if (viewModel.selectedPackage == null || viewModel.selectedPackage.getId().equals("0")) {
                Toast.makeText(requireContext(), getResources().getString(R.string.select_package), Toast.LENGTH_LONG).show();
            } else if (!rbAllRemainingBalance.isChecked() && (etMinutes.getText().toString().trim().isEmpty() || etMinutes.getText().toString().trim().equals("0") || getTransferBalance() == 0)) {
                etMinutes.requestFocus();
                Toast.makeText(requireContext(), getResources().getString(R.string.add_valid_minutes), Toast.LENGTH_LONG).show();
            } else {
                viewModel.setComment(etComment.getText().toString().trim());
                viewModel.setTransferBalance(getTransferBalance());
                confirmTransfer(R.string.confirm_transfer);
            }
        });
        listenForMinutesChanges();
    }

    /**
     * Cancel only closes the dialog. Confirm closes it and calls transferBalance(true), whose
     * result arrives on the transfer observer.
     */
    private void confirmTransfer(int resId) {
        SweetAlertDialog sd;
        sd = new SweetAlertDialog(requireContext(), SweetAlertDialog.WARNING_TYPE);
        sd.setTitleText(getResources().getString(resId));
        sd.setCancelable(true);
        sd.setConfirmText(getResources().getString(R.string.yes));
        sd.setCancelText(getResources().getString(R.string.no));
        sd.setCancelClickListener(sweetAlertDialog -> sd.dismissWithAnimation());
        sd.setConfirmClickListener(sweetAlertDialog -> {
            sd.dismissWithAnimation();
            viewModel.transferBalance(true);
        });
        sd.show();
        // The style is applied after show, once the dialog's views have been created.
        Utils.changeSweetAlertDialogStyle(sd, requireContext());
    }

    /**
     * Watches the minutes field. The text present at subscribe time is skipped. Work waits until
     * typing pauses for 300 ms and then runs on the main thread, because it touches views. The
     * field's listener is attached on the main thread, as view bindings require.
     */
    private void listenForMinutesChanges() {
        etMinutesDisposable = RxTextView.afterTextChangeEvents(etMinutes)
                .skipInitialValue()
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // In all-remaining mode the amount is fixed, so typing is ignored.
                    if (rbAllRemainingBalance.isChecked())
                        return;
                    float typedValue;
                    if (etMinutes.getText().toString().trim().isEmpty())
                        typedValue = 0;
                    else
                        typedValue = getTransferBalance();

                    Timber.v("TTTTT "+typedValue);
                    // Example: 50 remaining minutes and 75 typed. The subscription is disposed so
                    // the capping setText does not feed it, the field is set to 50, and a new
                    // subscription starts; skipInitialValue makes it ignore that 50. The label
                    // below is then computed from the capped value.
                    if (viewModel.selectedPackage != null && viewModel.selectedPackage.getRemmainningMinutes() < typedValue) {
                        Timber.v("TTTTT -->"+viewModel.selectedPackage.getRemmainningMinutes()+" "+viewModel.selectedPackage.getRemmainningMinutesformate());
                        // Stop listening while the input is capped to the package's remaining minutes, then listen again
                        etMinutesDisposable.dispose();
                        etMinutes.setText(String.valueOf(viewModel.selectedPackage.getRemmainningMinutes()));
                        Toast.makeText(requireContext(), getString(R.string.balance_exceeded), Toast.LENGTH_LONG).show();
                        listenForMinutesChanges();
                    }
                    // The label is refreshed after every pause in typing, whether or not the value
                    // was capped.
                    if (SharedPrefUtil.getSharedPref(requireContext()).read("isUnlimited", false)) {
                        tvBalanceAfterTransfer.setText(getResources().getString(R.string.balance_after_transfer_will_be) + " " + getResources().getString(R.string.Unlimited));
                    } else {
                        tvBalanceAfterTransfer.setText(getResources().getString(R.string.balance_after_transfer_will_be) + " " + Utils.parseMinutesToMMss(getRestBalance()) + " " + getResources().getString(R.string.minutes));
                    }

                }, error -> {
                    // An error ends this subscription, so later typing no longer updates the
                    // label.
                    Timber.v("error " + error.getMessage());
                });
    }

    @Override
    public void initViewsData() {
        // Without loaded data a fetch is started. Otherwise the packages already in the shared
        // view model are reused and the saved spinner position is restored, which runs the
        // selection listener again.
        if (viewModel.getPackagesObserver().getValue() == null || viewModel.getPackagesObserver().getValue().fetchData() == null) {
            viewModel.getCurrentPackages();
        } else {
            setSpinnerAdapter();
            spPackages.setSelection(viewModel.getBackagePosition());
        }
    }

    /**
     * The running walkthrough; it is cancelled before a new one starts and in onDestroy.
     */
    TapTargetSequence sequence;

    @Override
    public void initViewModelListeners() {
        // Observing with the view's lifecycle removes the observer when the view is destroyed. The
        // loading branches require the host to be a BaseActivity.
        viewModel.getPackagesObserver().observe(getViewLifecycleOwner(), state -> {

            switch (state.whichState()) {

                case LOADING:
                    if (state.isLoading()) {
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    } else {
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    }
                    break;

                case SUCCESS:

                    // The list is built only for status 200 with a non-null items list.
                    // setupPackages receives the prompt text and runs before the adapter is built
                    // from the same loaded items.
                    if (state.fetchData().getStatusCode() == 200 && state.fetchData().getItems() != null) {
                        viewModel.setupPackages(getString(R.string.select_package));
                        // With no packages the scroll view stays hidden, because only
                        // setSpinnerAdapter makes it visible, and the not-found label is shown
                        // instead.
                        if (state.fetchData().getItems().size() >= 1) {
                            setSpinnerAdapter();
                            showPreview();

                        } else {
                            tvNoPackagesFound.setVisibility(View.VISIBLE);
                        }

                    }

                    break;

                case ERROR:
                    Toast.makeText(requireContext(), getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });

        viewModel.getTransferObserver().observe(getViewLifecycleOwner(), state -> {

            switch (state.whichState()) {

                case LOADING:
                    if (state.isLoading()) {
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    } else {
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    }
                    break;

                case SUCCESS:

                    // The server's message is shown for every successful response, and a 200
                    // status then ends the flow.
                    Toast.makeText(requireContext(), state.fetchData().getMessage(), Toast.LENGTH_LONG).show();

                    if (state.fetchData().getStatusCode() == 200) {
                        // NEW_TASK with CLEAR_TASK starts Main2Activity as the root of a fresh
                        // task, so Back cannot return to the transfer screens.
                        Intent intent = new Intent(requireContext(), Main2Activity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        requireActivity().finish();
                    } else
                        Toast.makeText(requireContext(), getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();

                    break;

                case ERROR:
                    Toast.makeText(requireContext(), getResources().getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    private void showPreview() {
        // The walkthrough runs only once. The flag is set right after it starts, so it counts as
        // shown even if the user cancels it partway.
        if (!ShowPreviewPreferences.isTransferFirstStepDisplayed()) {
            if (sequence != null)
                sequence.cancel();
            // It points at the spinner, the minutes view, the comment field and the scholarship
            // button, in that order.
            sequence = new TapTargetSequence(requireActivity()).targets(
                    TapTargetUtils.getTabTarget(fragmentView.findViewById(R.id.sp_packages), getString(R.string.balance_transfer_target), getString(R.string.select_package_to_transfer_target), 40, true),
                    TapTargetUtils.getTabTarget(fragmentView.findViewById(R.id.minutes_view), getString(R.string.balance_transfer_target), getString(R.string.balance_transfer_minutes_target), 100, true),
                    TapTargetUtils.getTabTarget(fragmentView.findViewById(R.id.comment_et), getString(R.string.balance_transfer_target), getString(R.string.balance_transfer_comments_target), 60, true),
                    TapTargetUtils.getTabTarget(fragmentView.findViewById(R.id.btn_scholarship), getString(R.string.scholarship), getString(R.string.scholarshipGuideMessage), 60, true)
            );
            sequence.start();
            ShowPreviewPreferences.setTransferFirstStepDisplayed();
        }
    }

    private void setSpinnerAdapter() {
        items = new ArrayList<>();
        // Unlimited packages are filtered out, so every row offered has a finite remaining
        // balance.
        for (int i = 0; i < viewModel.getPackagesObserver().getValue().fetchData().getItems().size(); i++) {
            if (!viewModel.getPackagesObserver().getValue().fetchData().getItems().get(i).isUnlimited()) {
                items.add(viewModel.getPackagesObserver().getValue().fetchData().getItems().get(i));
            }
        }
        nestedScrollView.setVisibility(View.VISIBLE);
        // Overriding isEnabled keeps row 0 from being picked.
        MyPackagesSpinnerAdapter adapter = new MyPackagesSpinnerAdapter(requireContext(), R.layout.daystext, items) {
            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }
        };
        spPackages.setAdapter(adapter);
    }

    @Override
    public int getFragmentResourceID() {
        return R.layout.fragment_transfer_step1;
    }

    @Override
    public TransferBalanceViewModel getViewModel() {
        // The provider is scoped to the activity, so the steps share one instance, and the
        // selected package, amount and comment carry over to step two.
        return new ViewModelProvider(requireActivity()).get(TransferBalanceViewModel.class);
    }

    private float getRestBalance() {
        float allPackages = viewModel.allPackagesBalance;
        // The rest is taken from allPackagesBalance. Example: 120 with 30 typed gives 90; with 150
        // typed the result is -30.
        float restBalance = allPackages - getTransferBalance();
        // On a negative result a toast is shown, the field is set to 0, and the value is
        // recomputed, giving 120 in the example above. The new text also reaches the watcher after
        // its debounce.
        if (restBalance < 0) {
            Toast.makeText(requireContext(), getResources().getString(R.string.minutes_more_than_remaining), Toast.LENGTH_LONG).show();
            etMinutes.setText(String.valueOf(0));
            restBalance = allPackages - getTransferBalance();
        }
        return restBalance;
    }

    /**
     * With all-remaining checked this is the selected package's remaining minutes, so a package
     * must be selected. Otherwise it is the typed value; an empty field, or text that is no
     * number such as a lone decimal point, counts as 0.
     */
    private float getTransferBalance() {
        if (rbAllRemainingBalance.isChecked())
            return viewModel.selectedPackage.getRemmainningMinutes();
        else {
            try {
                // An empty field short-circuits to 0 without parsing.
                return etMinutes.getText().toString().equals("") ? 0 :
                        Float.valueOf(etMinutes.getText().toString());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the watcher stops it from touching views after the fragment is destroyed, and
        // cancelling the sequence stops a walkthrough still on screen.
        if (etMinutesDisposable != null)
            etMinutesDisposable.dispose();
        if (sequence != null)
            sequence.cancel();
    }
}
