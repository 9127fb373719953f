/*
 * Shows a confirmation card for cancelling the recurring donation whose id arrives in the
 * "transactionId" intent extra, and swaps to a success card once the cancellation goes through. A
 * tap on the cancel button hands that id to the DonationViewModel, and the cancel-response
 * observer reacts to its loading, error and success states. The observer depends on the card
 * layouts and the extra view that initViews finds. On a 200 status the observer puts the
 * "cancelled" extra into RESULT_OK, which the caller receives when the screen closes.
 */
package com.fenravo.fenravo.view.donate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.viewModel.DonationViewModel;

public class CancelRenewalActivity extends BaseMVVMActivity<DonationViewModel> {

    ButtonCalibriBold cancelRenewalBt;
    String transactionId;
    ImageView close;

    LinearLayout cardCancelLayout;
    LinearLayout cardSuccessLayout;
    onCancelClickedListener onCancelClickListener;
    ButtonCalibriBold backBt;
    View view;

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_cancel_renewal;
    }

    @Override
    protected Class<DonationViewModel> getViewModelClass() {
        return DonationViewModel.class;
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews() {
        // getStringExtra gives null when the extra is missing, and that null is passed on to
        // cancelRecurringDonations unchanged.
        transactionId =  getIntent().getStringExtra("transactionId");
        cancelRenewalBt = findViewById(R.id.cancel_renewal_bt);
        close = findViewById(R.id.close_pop_up);
        cardCancelLayout = findViewById(R.id.card_cancel_layout);
        cardSuccessLayout = findViewById(R.id.card_success_layout);

        // The screen always opens on the confirmation card; only a 200 response switches to the
        // success card.
        cardCancelLayout.setVisibility(View.VISIBLE);
        cardSuccessLayout.setVisibility(View.GONE);

        backBt = findViewById(R.id.back_bt);
        view = findViewById(R.id.view);

        // The lambda's view parameter shadows the view field, so this handler never touches the
        // separator view.
        cancelRenewalBt.setOnClickListener(view -> {
             viewModel.cancelRecurringDonations(transactionId);
        });

        close.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("cancelled", "cancel_successful");
            setResult(RESULT_OK, intent);
            finish();
        });

        // Back sets no result of its own, so the caller gets RESULT_OK only if the success branch
        // already called setResult.
        backBt.setOnClickListener(v -> finish());
    }

    @Override
    protected void initViewModelListeners() {
        viewModel.getCancelRecurringDonateResponse().observe(this, apiResponse -> {
            switch (apiResponse.whichState()) {
                case LOADING:
                    // LOADING carries both the start and the end of the request, so isLoading
                    // decides whether the dialog opens or closes.
                    if (apiResponse.isLoading()) {
                        showAlertDialog();
                    } else {
                        hideAlertDialog();
                    }
                    break;
                case ERROR:
                    int messageId = apiResponse.fetchError().getMessageResourceId();
                    Toast.makeText(this, getResources().getString(messageId), Toast.LENGTH_LONG).show();
                    break;
                case SUCCESS:
                    // A null body is ignored, and any status other than 200 shows only the generic
                    // error text.
                    if (apiResponse.fetchData() != null) {
                        if (apiResponse.fetchData().getStatusCode() == 200) {
                            cardSuccessLayout.setVisibility(View.VISIBLE);
                            cardCancelLayout.setVisibility(View.GONE);
                            view.setVisibility(View.VISIBLE);
                            Intent intent = new Intent();
                            intent.putExtra("cancelled", "cancel_successful");
                            // The result is recorded but the screen stays open, so the success
                            // card is visible until the user leaves through close or back.
                            setResult(RESULT_OK, intent);
                        } else {
                            showToastMessage(getString(R.string.somethingWrong));
                        }
                    }
                    break;
            }
        });
    }

    @Override
    protected void setViewsData() {
    }

    public interface onCancelClickedListener {
        void onCancelClicked();
    }


}
