/*
 * Shows the account's minutes balance and lets the user freeze or unfreeze the account, through a
 * BalanceReportViewModel shared with the host activity. initViews() binds the widgets, wires the
 * two buttons to confirmation dialogs and builds the progress dialog; confirming a dialog calls
 * freezeAccount() or unFrezeeAccount(). Three observers drive the screen. The consumed-minutes
 * result fills the ring and sets the freeze state. The freeze and unfreeze results show or hide
 * the progress dialog and, on status 200, call handleFreezeAccount() again to switch the buttons.
 */
package com.fenravo.fenravo.view.packages;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.networking.CommonStatus;
import com.fenravo.common.utils.SharedPrefUtil;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Model.ConsumedPakageResponseModel;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.viewModel.BalanceReportViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class TotalPackagesFragment extends BaseMVVMFragment<BalanceReportViewModel> {

    private TextViewCalibriBold tvMinutes;
    private TextViewCalibriBold tvMinutesRemaining, freezeMessage;
    private CircularProgressBar minutesProgressBar;
    private TextViewUniqueLight tv_minutesWords;
    private ButtonCalibriBold freezeBut, unFreezeAccountBut;
    /**
     * Created in initViews(), then shown and dismissed by the LOADING states of both freeze
     * observers, and dismissed once more in onDestroy().
     */
    AlertDialog progress;

    @Override
    public int getFragmentResourceID() {
        return R.layout.fragment_total_packages;
    }

    @Override
    public BalanceReportViewModel getViewModel() {
        // Scoping the provider to requireActivity() gives this fragment the same view model
        // instance, and the same LiveData, as the activity and its other fragments.
        return new ViewModelProvider(requireActivity()).get(BalanceReportViewModel.class);
    }

    @Override
    public void initViews() {
        tvMinutes = fragmentView.findViewById(R.id.tv_minutes);
        tv_minutesWords = fragmentView.findViewById(R.id.tv_minutesWords);
        freezeMessage = fragmentView.findViewById(R.id.freeze_expiry_date_tv);
        unFreezeAccountBut = fragmentView.findViewById(R.id.unFreeze_account_but);
        freezeBut = fragmentView.findViewById(R.id.freeze_account_but);

        tvMinutesRemaining = fragmentView.findViewById(R.id.tv_minutes_remaining);
        minutesProgressBar = fragmentView.findViewById(R.id.minutesProgressBar);
        freezeBut.setOnClickListener(view -> showFreezeAccountConfirmation());
        unFreezeAccountBut.setOnClickListener(view -> showUnFreezeAccountConfirmation());
        // The dialog is created once here. The observers and onDestroy() use it without a null
        // check, so initViews() must run before them.
        progress= Perference.ShowProgress(requireContext());

    }

    @Override
    public void initViewsData() {

    }

    private void showFreezeAccountConfirmation() {
        // the server's freeze message, if any, replaces the default confirmation text
        String freezeMessage = getResources().getString(R.string.confirm_freeze_account);
        // This reads the last value held by the LiveData. Each link is null-checked because no
        // consumed-minutes result may have arrived yet, in which case the default text stays.
        if (viewModel.getConsumedMinutesResponse().getValue() != null && viewModel.getConsumedMinutesResponse().getValue().fetchData() != null &&
                viewModel.getConsumedMinutesResponse().getValue().fetchData().getFreezeMessage() != null && !viewModel.getConsumedMinutesResponse().getValue().fetchData().getFreezeMessage().isEmpty()) {
            freezeMessage = viewModel.getConsumedMinutesResponse().getValue().fetchData().getFreezeMessage();
        }
        SweetAlertDialog dialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.NORMAL_TYPE);
        dialog.setTitleText(freezeMessage);
        dialog.setCancelable(true);
        dialog.setConfirmText(getResources().getString(R.string.ok));
        dialog.setCancelText(getResources().getString(R.string.cancel));
        dialog.setCancelClickListener(sweetAlertDialog -> dialog.dismissWithAnimation());
        // The dialog closes right after the request starts. The outcome comes back through the
        // getFreezeAccountResponse() observer.
        dialog.setConfirmClickListener((confirmClick) -> {
            //Freeze Account request
            viewModel.freezeAccount();
            dialog.dismissWithAnimation();
        });
        dialog.show();
        Utils.changeSweetAlertDialogStyle(dialog, requireContext());
    }

    private void showUnFreezeAccountConfirmation() {
        SweetAlertDialog dialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.NORMAL_TYPE);
        dialog.setTitleText(getResources().getString(R.string.confirm_unfreeze_account));
        dialog.setCancelable(true);
        dialog.setConfirmText(getResources().getString(R.string.ok));
        dialog.setCancelText(getResources().getString(R.string.cancel));
        dialog.setCancelClickListener(sweetAlertDialog -> dialog.dismissWithAnimation());
        // The unfreeze outcome comes back through the getUnFreezeAccountResponse() observer, which
        // resets the buttons on status 200.
        dialog.setConfirmClickListener((confirmClick) -> {
            //Unfreeze Account request
            viewModel.unFrezeeAccount();
            dialog.dismissWithAnimation();
        });
        dialog.show();
        Utils.changeSweetAlertDialogStyle(dialog, requireContext());
    }


    @Override
    public void initViewModelListeners() {
        // Only SUCCESS is handled, so loading and errors for the balance request change nothing
        // here. fetchData() is assumed non-null on success.
        viewModel.getConsumedMinutesResponse().observe(getViewLifecycleOwner(), consumedPakageResponseModelIViewState -> {
            if (consumedPakageResponseModelIViewState.whichState() == CommonStatus.SUCCESS) {
                setConsumed(consumedPakageResponseModelIViewState.fetchData());
                handleFreezeAccount(consumedPakageResponseModelIViewState.fetchData().getFreezeEndDate(), consumedPakageResponseModelIViewState.fetchData().isFreezed());
            }
        });
        viewModel.getFreezeAccountResponse().observe(getViewLifecycleOwner(), statusModelIViewState -> {
            switch (statusModelIViewState.whichState()) {
                case LOADING:
                    if (statusModelIViewState.isLoading()) {
                        progress.show();
                    } else {
                        progress.dismiss();
                    }
                    break;
                case SUCCESS:
                    // A 200 status code inside the response counts as frozen, and the response's
                    // end date is passed with true. Any other code only toasts the server's
                    // message, leaving the buttons as they were.
                    if (statusModelIViewState.fetchData().getStatusCode() == 200) {
                        //success freeze account
                        handleFreezeAccount(statusModelIViewState.fetchData().getFreezeEndDate(), true);

                    } else {
                        Toast.makeText(requireContext(), statusModelIViewState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(requireContext(),
                            getResources().getString(statusModelIViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
        viewModel.getUnFreezeAccountResponse().observe(getViewLifecycleOwner(), statusModelIViewState -> {
            switch (statusModelIViewState.whichState()) {
                case LOADING:
                    // Logs every loading flag change of the unfreeze request at verbose level.
                    Timber.v("loading " + statusModelIViewState.isLoading());
                    if (statusModelIViewState.isLoading()) {
                        progress.show();
                    } else {
                        progress.dismiss();
                    }
                    break;
                case SUCCESS:
                    if (statusModelIViewState.fetchData().getStatusCode() == 200) {
                        // An empty date with false lands in the outer else branch of
                        // handleFreezeAccount(): the freeze button is shown and the message and
                        // unfreeze button are hidden.
                        handleFreezeAccount("", false);
                    } else {
                        Toast.makeText(requireContext(), statusModelIViewState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(requireContext(),
                            getResources().getString(statusModelIViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });

    }

    /**
     * A not-frozen account, and a frozen one with no end date, both show only the freeze button. A
     * frozen account with an end date shows the unfreeze button. If now is before the converted
     * end date, it also shows the message with that date as yyyy-MM-dd; once the date has passed,
     * the freeze button returns and unfreeze is hidden.
     */
    private void handleFreezeAccount(String freezeEndDate, boolean isFrezz) {
        Timber.v("Frezzed " + isFrezz);
        SimpleDateFormat latest = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        latest.setTimeZone(TimeZone.getDefault());
        try {

            if (isFrezz) {
                freezeBut.setVisibility(View.GONE);
                if (freezeEndDate != null && !freezeEndDate.isEmpty()) {
                    unFreezeAccountBut.setVisibility(View.VISIBLE);
                    freezeMessage.setVisibility(View.GONE);
                    // Formatting and then reparsing now drops the milliseconds, giving the current
                    // time at second precision in the default zone.
                    String currentDate = latest.format(new Date());
                    Date date = latest.parse(currentDate);
                    // If Utils.convertFromUTCtoCurrent yields null, the date check below is
                    // skipped, leaving the unfreeze button visible and the message hidden.
                    Date expiryDate = Utils.convertFromUTCtoCurrent(freezeEndDate);
                    Timber.v("expiry date" + expiryDate + " " + date);
                    if (expiryDate != null && date != null) {
                        if (date.before(expiryDate)) {
                            SimpleDateFormat mSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                            mSDF.setTimeZone(TimeZone.getDefault());
                            freezeMessage.setVisibility(View.VISIBLE);
                            freezeMessage.setText(getString(R.string.freeze_message, mSDF.format(expiryDate)));
                        } else {
                            freezeBut.setVisibility(View.VISIBLE);
                            unFreezeAccountBut.setVisibility(View.GONE);
                        }
                    }
                } else {
                    freezeMessage.setVisibility(View.GONE);
                    freezeBut.setVisibility(View.VISIBLE);
                    unFreezeAccountBut.setVisibility(View.GONE);
                }
            } else {
                freezeBut.setVisibility(View.VISIBLE);
                freezeMessage.setVisibility(View.GONE);
                unFreezeAccountBut.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            // Only latest.parse can throw here. The visibility changes made before the throw stay
            // in place.
            Timber.v("expiry date exception " + e.getMessage());

            e.printStackTrace();
        }

    }

    public void setConsumed(ConsumedPakageResponseModel consumedPakageResponseModel) {
        // The unlimited flag is read from shared preferences rather than from the response. When
        // it is set, progress and max are both the total, so the ring shows full.
        if (SharedPrefUtil.getSharedPref(requireContext()).read("isUnlimited", false)) {
            tvMinutes.setText(getResources().getString(R.string.Unlimited2));
            tv_minutesWords.setVisibility(View.GONE);
            minutesProgressBar.setProgress(consumedPakageResponseModel.getTotalMinitues());
            minutesProgressBar.setProgressMax(consumedPakageResponseModel.getTotalMinitues());
            tvMinutesRemaining.setVisibility(View.GONE);
        } else {
            // For a limited balance the ring is remaining over total. For example, 90 remaining of
            // 300 fills 30%.
            tvMinutes.setText(String.valueOf(consumedPakageResponseModel.getRemainingFormateMinitues()));
            tv_minutesWords.setVisibility(View.VISIBLE);
            minutesProgressBar.setProgress(consumedPakageResponseModel.getRemainingMinitues());
            minutesProgressBar.setProgressMax(consumedPakageResponseModel.getTotalMinitues());
            tvMinutesRemaining.setVisibility(View.VISIBLE);
        }

        // The remaining text is set in both language cases even when the unlimited branch has
        // hidden it. Arabic puts "remaining" first and fills TO_RIGHT.
        if (Perference.getLang(requireContext()).equals("ar")) {
            tvMinutesRemaining.setText(requireContext().getResources().getString(R.string.remaining) + " " + consumedPakageResponseModel.getRemainingFormateMinitues() + " " + requireContext().getResources().getString(R.string.minutes) + " " + requireContext().getResources().getString(R.string.from) + " " + consumedPakageResponseModel.getTotalFormateMinitues());
            minutesProgressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_RIGHT);
        } else {
            tvMinutesRemaining.setText(consumedPakageResponseModel.getRemainingFormateMinitues() + " " + requireContext().getResources().getString(R.string.minutes) + " " + requireContext().getResources().getString(R.string.remaining) + " " + requireContext().getResources().getString(R.string.from) + " " + consumedPakageResponseModel.getTotalFormateMinitues());
            minutesProgressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_LEFT);
        }

    }

    @Override
    public void onDestroy() {
        // The progress dialog is dismissed before super.onDestroy() so it is not left showing over
        // a fragment that is being destroyed.
        progress.dismiss();
        super.onDestroy();
    }
}
