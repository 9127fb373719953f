/*
 * Collects the recipients of a balance transfer and then sends the transfer. The search type lives
 * in the activity-scoped view model and sets both the field's input type and the validation. The
 * add button asks the view model to look up the typed value, and the fetched-user observer adds
 * the result to transfereeList and refreshes the list. The transfer button shows a confirm dialog
 * before calling transferBalance, and the transfer observer reports the outcome.
 */
package com.fenravo.fenravo.view.transferBalance;

import android.content.Intent;
import android.text.InputType;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.EditTextUniqueLight;
import com.fenravo.fenravo.Adapters.TransfereeListAdapter;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.ValidationUtils;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.viewModel.TransferBalanceViewModel;

/**
 * Second transfer step: the recipients are looked up one by one by mobile number, e-mail or user
 * name and listed, then the package and amount chosen in step 1 are sent to each of them.
 */
public class TransferBalanceStep2Fragment extends BaseMVVMFragment<TransferBalanceViewModel> {

    /**
     * Holds the typed value. It is cleared only after a recipient has been added, so a failed
     * lookup leaves the text in place to correct.
     */
    private EditTextUniqueLight etSearchValue;
    /**
     * Kept as a field so the fetched-user observer can call notifyDataSetChanged after
     * addFtchedUser changes the view model's list.
     */
    private TransfereeListAdapter transfereeListAdapter;

    @Override
    public int getFragmentResourceID() {
        return R.layout.fragment_transfer_step2;
    }

    @Override
    public TransferBalanceViewModel getViewModel() {
        // Scoped to the activity, so the package, amount and comment of step 1 are kept.
        return new ViewModelProvider(requireActivity()).get(TransferBalanceViewModel.class);
    }

    @Override
    public void initViews() {
        etSearchValue = fragmentView.findViewById(R.id.et_search_value);
        RadioGroup rgSearchType = fragmentView.findViewById(R.id.rg_search_type);
        RecyclerView rvTransferees = fragmentView.findViewById(R.id.rv_transferees);
        ButtonCalibriBold btnAdd = fragmentView.findViewById(R.id.btn_add_transferee);
        ButtonCalibriBold btnTransfer = fragmentView.findViewById(R.id.btn_transfer);

        // The adapter is given the view model's transfereeList and not a copy made here, so the
        // recipients added by the observer below show up after notifyDataSetChanged.
        transfereeListAdapter = new TransfereeListAdapter(requireContext(), viewModel.transfereeList);
        rvTransferees.setAdapter(transfereeListAdapter);

        // Registered before the check() calls below, so restoring the saved type also sets the
        // field's input type through this listener.
        rgSearchType.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_search_email) {
                viewModel.searchType = TransferBalanceViewModel.SearchType.Email;
                etSearchValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else if (checkedId == R.id.rb_search_username) {
                viewModel.searchType = TransferBalanceViewModel.SearchType.UserName;
                etSearchValue.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                viewModel.searchType = TransferBalanceViewModel.SearchType.MobileNumber;
                etSearchValue.setInputType(InputType.TYPE_CLASS_PHONE);
            }
        });
        // Restores the selection from the view model, which outlives this fragment's view. A type
        // that is neither Email nor UserName selects the phone button.
        if (viewModel.searchType == TransferBalanceViewModel.SearchType.Email)
            rgSearchType.check(R.id.rb_search_email);
        else if (viewModel.searchType == TransferBalanceViewModel.SearchType.UserName)
            rgSearchType.check(R.id.rb_search_username);
        else
            rgSearchType.check(R.id.rb_search_phone);

        // The trimmed value must not be empty, and only an e-mail search is checked for format.
        // Mobile numbers and user names go to the server as typed.
        btnAdd.setOnClickListener(v -> {
            String value = etSearchValue.getText().toString().trim();
            if (value.isEmpty()) {
                Toast.makeText(requireContext(), getString(R.string.requierd), Toast.LENGTH_LONG).show();
            } else if (viewModel.searchType == TransferBalanceViewModel.SearchType.Email && !ValidationUtils.isEmailValid(value)) {
                Toast.makeText(requireContext(), getString(R.string.email_invalid), Toast.LENGTH_LONG).show();
            } else {
                viewModel.fetchTransferStudent(value);
            }
        });

        // Refuses to start a transfer with no recipients, so the confirm dialog only appears once
        // the list has at least one entry.
        btnTransfer.setOnClickListener(v -> {
            if (viewModel.transfereeList.isEmpty())
                Toast.makeText(requireContext(), getString(R.string.profile_add_recipient_first), Toast.LENGTH_LONG).show();
            else
                confirmTransfer();
        });
    }

    /**
     * Nothing is sent until the user confirms. Cancelling, or tapping outside since the dialog is
     * cancelable, leaves the recipients and amount as they were.
     */
    private void confirmTransfer() {
        SweetAlertDialog sd = new SweetAlertDialog(requireContext(), SweetAlertDialog.WARNING_TYPE);
        sd.setTitleText(getString(R.string.confirm_transfer));
        sd.setCancelable(true);
        sd.setConfirmText(getString(R.string.yes));
        sd.setCancelText(getString(R.string.no));
        sd.setCancelClickListener(sweetAlertDialog -> sd.dismissWithAnimation());
        sd.setConfirmClickListener(sweetAlertDialog -> {
            sd.dismissWithAnimation();
            // The outcome arrives through getTransferObserver in initViewModelListeners, not here.
            viewModel.transferBalance(false);
        });
        sd.show();
        // The style helper runs after show(), while the dialog is on screen.
        Utils.changeSweetAlertDialogStyle(sd, requireContext());
    }

    /**
     * Left empty because the list data already sits in the view model and is bound in initViews.
     */
    @Override
    public void initViewsData() {
    }

    @Override
    public void initViewModelListeners() {
        // 200 is a student of the app, 201 someone not registered yet, who is kept by e-mail or
        // mobile number. Transfers go by those, so an unknown user name is not listed.
        viewModel.getFitchedUserObserver().observe(getViewLifecycleOwner(), state -> {
            switch (state.whichState()) {
                case LOADING:
                    // Toggles the host activity's progress dialog. The cast requires this fragment
                    // to sit in a BaseActivity.
                    if (state.isLoading()) ((BaseActivity) requireActivity()).showAlertDialog();
                    else ((BaseActivity) requireActivity()).hideAlertDialog();
                    break;
                case SUCCESS:
                    int statusCode = state.fetchData().getStatusCode();
                    // Example: a user-name search that returns 201 fails this test and falls to
                    // the else branch, which shows the server message.
                    if (statusCode == 200 || (statusCode == 201 && viewModel.searchType != TransferBalanceViewModel.SearchType.UserName)) {
                        // Returns -1 when the user was added, or otherwise a string resource id
                        // explaining the refusal. Only on -1 is the field cleared and the list
                        // redrawn.
                        int messageId = viewModel.addFtchedUser();
                        if (messageId != -1) {
                            Toast.makeText(requireContext(), getString(messageId), Toast.LENGTH_LONG).show();
                        } else {
                            etSearchValue.setText("");
                            transfereeListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Any other status code shows the server's own message, and nothing is
                        // added.
                        Toast.makeText(requireContext(), state.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    // Failed requests carry a string resource id chosen by the networking layer.
                    Toast.makeText(requireContext(), getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });

        // As in step 1: the server message, then on 200 Main2Activity in a fresh task.
        viewModel.getTransferObserver().observe(getViewLifecycleOwner(), state -> {
            switch (state.whichState()) {
                case LOADING:
                    if (state.isLoading()) ((BaseActivity) requireActivity()).showAlertDialog();
                    else ((BaseActivity) requireActivity()).hideAlertDialog();
                    break;
                case SUCCESS:
                    Toast.makeText(requireContext(), state.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    // The message is shown for every response, but only a 200 leaves the screen.
                    // Other codes keep the recipients for another try.
                    if (state.fetchData().getStatusCode() == 200) {
                        // The three flags start Main2Activity as the root of a new task, so Back
                        // cannot return to the transfer steps.
                        Intent intent = new Intent(requireContext(), Main2Activity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // Also finishes the host activity.
                        requireActivity().finish();
                    }
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }
}
