/*
 * Shows one donation's details: the paid amount, beneficiary count, date, benefit percentage, a
 * status badge, a progress bar and the beneficiary list. initViews reads the "id" extra,
 * setViewsData asks the DonationViewModel for that item, and the observer fills the views when the
 * reply arrives. The id must be read before setViewsData sends it; without extras the request goes
 * out with an empty id.
 */
package com.fenravo.fenravo.view.donate;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Adapters.BeneficiariesAdapter;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.viewModel.DonationViewModel;

public class DonateDetailsActivity extends BaseMVVMActivity<DonationViewModel> {

    TextView amount_txt;
    TextView people_txt;
    TextView date_txt;
    TextViewUniqueLight Benefit_ratio;
    RecyclerView BeneficiariesRv;
    TextViewCalibriBold EmptyStatus;

    BeneficiariesAdapter adapter;

    TextView status;

    ProgressBar donateProgressBar;

    /**
     * Stays "" when the intent has no extras, and this value is what getDonateItem receives.
     */
    String id="";
    @Override
    protected int getContentResourceID() {
        return R.layout.activity_donate_details;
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
        EmptyStatus=findViewById(R.id.EmptyStatus);
        BeneficiariesRv=findViewById(R.id.BeneficiariesRv);
        status=findViewById(R.id.status);
        amount_txt=findViewById(R.id.amount_txt);
        people_txt=findViewById(R.id.people_txt);
        date_txt=findViewById(R.id.date_txt);
        Benefit_ratio=findViewById(R.id.Benefit_ratio);
        donateProgressBar=findViewById(R.id.donateProgressBar);
        Bundle bundle= getIntent().getExtras();
        if (bundle!=null){
            // The default also applies when the bundle has no "id" entry.
            id=bundle.getString("id","");
        }
    }

    @Override
    protected void setViewsData() {
        viewModel.getDonateItem(id);
    }

    @Override
    protected void initViewModelListeners() {
        viewModel.getDonateResponse().observe(this, donationItemStateViewState -> {
            switch (donationItemStateViewState.whichState()) {
                case LOADING:
                    if (donationItemStateViewState.isLoading()) {
                        showAlertDialog();
                    } else {
                        hideAlertDialog();
                    }
                    break;
                case ERROR:
                    int messageId = donationItemStateViewState.fetchError().getMessageResourceId();
                    Toast.makeText(this, getString(messageId), Toast.LENGTH_LONG).show();
                    break;
                case SUCCESS:
                    // Only a 200 reply fills the views; other replies leave the layout as inflated
                    // and show no message.
                    if (donationItemStateViewState.fetchData().getStatusCode()==200){
                        amount_txt.setText(donationItemStateViewState.fetchData().getData().getPaidAmount()+" "+getString(R.string.sar));
                        people_txt.setText(donationItemStateViewState.fetchData().getData().getBeneficiaries().size()+" "+getString(R.string.people));
                        // Keeps the text before the first "T", so an ISO timestamp shows only its
                        // date part; a value without "T" is shown whole.
                        date_txt.setText(donationItemStateViewState.fetchData().getData().getCreatedAt().split("T")[0]);
                        // The percentage is shown unrounded, for example 37.5 as "37.5 %", while
                        // the progress bar below rounds it.
                        Benefit_ratio.setText(donationItemStateViewState.fetchData().getData().getBenefitPercentage()+" %");
                        // Only an empty list changes visibility; a non-empty list relies on the
                        // layout's default visibility.
                        if (donationItemStateViewState.fetchData().getData().getBeneficiaries().size()==0){
                            BeneficiariesRv.setVisibility(View.GONE);
                            EmptyStatus.setVisibility(View.VISIBLE);
                        }
                        // "new" and "current" both show the yellow benefiting badge and "consumed"
                        // shows the green completed badge; any other status leaves the badge as
                        // laid out.
                        if (donationItemStateViewState.fetchData().getData().getStatus().equals("new")){
                            status.setTextColor(getColor(R.color.yellow));
                            status.setBackgroundResource(R.drawable.yellow_bg);
                            status.setText(getString(R.string.benefiting));
                        }else if (donationItemStateViewState.fetchData().getData().getStatus().equals("current")){
                            status.setTextColor(getColor(R.color.yellow));
                            status.setBackgroundResource(R.drawable.yellow_bg);
                            status.setText(getString(R.string.benefiting));
                        }else if (donationItemStateViewState.fetchData().getData().getStatus().equals("consumed")){
                            status.setTextColor(getColor(R.color.green));
                            status.setBackgroundResource(R.drawable.green_bg);
                            status.setText(getString(R.string.benefit_completed));
                        }
                        // Math.round on the float value turns 37.5 into 38 for the progress bar.
                        donateProgressBar.setProgress(Math.round(donationItemStateViewState.fetchData().getData().getBenefitPercentage().floatValue()));
                        // A new adapter is built for each reply, replacing the previous list.
                        adapter = new BeneficiariesAdapter(this,donationItemStateViewState.fetchData().getData().getBeneficiaries());
                        BeneficiariesRv.setAdapter(adapter) ;
                    }
                    break;
            }        });
    }
}
