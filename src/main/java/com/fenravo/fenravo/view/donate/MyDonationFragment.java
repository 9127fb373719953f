/*
 * Shows a user's donation totals and one paged list that switches between one-off donation records
 * and recurring donations, plus a button that opens a payment web page. initViews binds the views,
 * resets the view model's page index, sends the statistics request and the first donations page,
 * and wires the two tabs and the endless-scroll listener. initViewModelListeners renders every
 * response state. Which tab text is selected decides both which request a scroll sends and whether
 * an arriving page is shown. Page index 0 builds a fresh adapter and any higher index appends to
 * the current one, while a successful cancel in CancelRenewalActivity reloads recurring donations
 * from page 0.
 */
package com.fenravo.fenravo.view.donate;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.Constants;
import com.fenravo.common.EndlessRecyclerViewScrollListener;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Adapters.MyDonationAdapter;
import com.fenravo.fenravo.Adapters.RecurringDonationsAdapter;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.view.paymentPackages.PayWebViewActivity;
import com.fenravo.fenravo.viewModel.DonationViewModel;

public class MyDonationFragment extends BaseMVVMFragment<DonationViewModel>
        implements RecurringDonationsAdapter.OnCancelClickListener, CancelRenewalActivity.onCancelClickedListener {

    private AlertDialog alertDialog;
    LinearLayoutCompat donate;
    TextViewUniqueLight total_amount, total_countries, total_character, beneficiaries;
    RecyclerView donationRv;
    RecurringDonationsAdapter recurringDonationsAdapter;
    MyDonationAdapter adapter;
    TextViewCalibriBold donationRecordTx, recurringDonationTx, donate_btn;
    ConstraintLayout no_donates_layout;

    @Override
    public void initViews() {
        // The view model is scoped to the activity (see getViewModel), so it can outlive this
        // view; starting at 0 makes the first response build a new adapter instead of appending.
        viewModel.pageIndex = 0;

        no_donates_layout = fragmentView.findViewById(R.id.no_donates_layout);
        donate = fragmentView.findViewById(R.id.donates);
        // A single progress dialog is shared by the statistics, donations and recurring-donation
        // observers, and each of their LOADING states shows or dismisses it.
        alertDialog = Perference.ShowProgress(requireActivity());
        total_amount = fragmentView.findViewById(R.id.total_amount);
        beneficiaries = fragmentView.findViewById(R.id.beneficiaries);
        total_character = fragmentView.findViewById(R.id.total_character);
        total_countries = fragmentView.findViewById(R.id.total_countries);
        donationRv = fragmentView.findViewById(R.id.donationRecordRv);
        donationRecordTx = fragmentView.findViewById(R.id.donation_record_tx);
        recurringDonationTx = fragmentView.findViewById(R.id.recurring_donation_tx);
        donate_btn = fragmentView.findViewById(R.id.donate_btn);


        // Statistics load once per view creation; switching tabs does not request them again.
        viewModel.getDonationStatistics();
        viewModel.getDonations();
        // The records tab starts selected so the first donations page passes the isSelected check
        // in the donations observer.
        donationRecordTx.setSelected(true);
        donationRecordTx.setTextColor(getResources().getColor(R.color.white));
        recurringDonationTx.setSelected(false);
        donationRecordTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting before the request makes the SUCCESS handler replace the adapter
                // rather than append records to the other tab's list.
                viewModel.pageIndex = 0;
                donationRecordTx.setTextColor(getResources().getColor(R.color.white));
                recurringDonationTx.setTextColor(getResources().getColor(R.color.black75));
                donationRecordTx.setSelected(true);
                recurringDonationTx.setSelected(false);
                viewModel.getDonations();
            }
        });
        recurringDonationTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.pageIndex = 0;
                donationRecordTx.setTextColor(getResources().getColor(R.color.black75));
                recurringDonationTx.setTextColor(getResources().getColor(R.color.white));
                donationRecordTx.setSelected(false);
                recurringDonationTx.setSelected(true);
                viewModel.getRecurringDonations();
            }
        });
        donate_btn.setOnClickListener(view -> {
            // The token comes back through getStudentTokenObserver, which builds the payment URL
            // and opens it.
            viewModel.studentToken();
        });
        // Loads the next page of whichever list tab is currently selected
        donationRv.addOnScrollListener(new EndlessRecyclerViewScrollListener(donationRv.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The listener's page and count arguments are ignored; the view model's counter
                // drives paging. After the first page, pageIndex is 0, so the first scroll load
                // requests 1 and the observer appends because it is not 0.
                viewModel.pageIndex++;
                if (donationRecordTx.isSelected()) {
                    viewModel.getDonations();
                } else {
                    viewModel.getRecurringDonations();
                }
            }
        });
    }

    @Override
    public void initViewsData() {

    }

    @Override
    public void initViewModelListeners() {


        viewModel.getDonationStatisticResponse().observe(getViewLifecycleOwner(), state -> {

            switch (state.whichState()) {
                case LOADING: {

                    // A LOADING state carries a flag: true shows the dialog and false dismisses
                    // it.
                    if (state.isLoading())
                        alertDialog.show();
                    else alertDialog.dismiss();
                    break;
                }
                case SUCCESS: {
                    // A SUCCESS state with any status code other than 200 leaves the previous
                    // totals on screen.
                    if (state.fetchData().getStatusCode() == 200) {
                        total_amount.setText(state.fetchData().getData().getTotalDonations() + " " + getString(R.string.sar));
                        beneficiaries.setText(state.fetchData().getData().getTotalBeneficiaries() + " " + getString(R.string.people));
                        // Show the letter count without its fractional part
                        if (state.fetchData().getData().getTotalLearnedLetters().contains(".")) {
                            // For example, "12.5" splits into "12" and "5", and only "12" is shown
                            // with the letter label.
                            total_character.setText(state.fetchData().getData().getTotalLearnedLetters().split("\\.")[0] + " " + getString(R.string.letter));
                        } else {
                            total_character.setText(state.fetchData().getData().getTotalLearnedLetters() + " " + getString(R.string.letter));
                        }
                        total_countries.setText(state.fetchData().getData().getTotalCountries() + " " + getString(R.string.country));
                    }
                    break;
                }
                case ERROR: {
                    Toast.makeText(requireContext(), getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                }
            }
        });
        viewModel.getDonationsResponse().observe(getViewLifecycleOwner(), state -> {

            switch (state.whichState()) {
                case LOADING: {

                    if (state.isLoading())
                        alertDialog.show();
                    else alertDialog.dismiss();
                    break;
                }
                case SUCCESS: {
                    // A page that arrives after the user switched to the other tab is not shown
                    // in its place.
                    if (state.fetchData().getStatusCode() == 200 && donationRecordTx.isSelected()) {
                        // A non-zero page appends to the adapter built by this tab's page-0
                        // response.
                        if (viewModel.pageIndex != 0) {
                            adapter.addNewData(state.fetchData().getData());
                        } else {
                            // The empty-state swap happens only on page 0, so an empty later page
                            // leaves the list visible.
                            if (state.fetchData().getData().size() != 0) {
                                no_donates_layout.setVisibility(View.GONE);
                                donate.setVisibility(View.VISIBLE);
                            } else {
                                no_donates_layout.setVisibility(View.VISIBLE);
                                donate.setVisibility(View.GONE);
                            }
                            adapter = new MyDonationAdapter(getActivity(), state.fetchData().getData());
                            donationRv.setAdapter(adapter);
                        }
                    }
                    break;
                }
                case ERROR: {
                    Toast.makeText(requireContext(), getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                }
            }
        });
        viewModel.getRecurringDonateResponse().observe(getViewLifecycleOwner(), state -> {
            switch (state.whichState()) {
                case LOADING: {
                    if (state.isLoading())
                        alertDialog.show();
                    else alertDialog.dismiss();
                    break;
                }
                case SUCCESS: {
                    // This branch does not change the visibility of the empty layout or the list
                    // container; they stay as the records tab last set them.
                    if (state.fetchData().getStatusCode() == 200 && recurringDonationTx.isSelected()) {
                        if (viewModel.pageIndex != 0) {
                            recurringDonationsAdapter.addNewData(state.fetchData().getData());
                        } else {
                            // Passing onCancelClick lets each row's cancel action hand its
                            // transaction id to this fragment.
                            recurringDonationsAdapter = new RecurringDonationsAdapter(state.fetchData().getData(), getActivity(), this::onCancelClick);
                            donationRv.setAdapter(recurringDonationsAdapter);
                            recurringDonationsAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case ERROR: {
                    Toast.makeText(requireContext(), getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                }
            }
        });
        viewModel.getStudentTokenObserver().observe(getViewLifecycleOwner(), state -> {
            switch (state.whichState()) {
                case LOADING: {
                    // This uses the host activity's dialog, not the fragment's, and the cast
                    // requires the host to be a BaseActivity.
                    if (state.isLoading())
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    else
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                }
                break;
                case SUCCESS: {
                    if (state.fetchData().getStatusCode() == 200) {
                        // The token's uuid goes into the query string, which is appended to a base
                        // URL chosen by language: "ar" picks the Arabic one and any other language
                        // the English one.
                        String args = "appName=wl_7&token=" + state.fetchData().getUuid() + "&platform=android";
                        String url = Perference.getLang(getContext()).equals("ar")
                                ? Constants.donationUrlAr + args
                                : Constants.donationUrlEn + args;
                        PayWebViewActivity.start(getContext(), url);
                    }
                }
                break;
                case ERROR: {
                    Toast.makeText(requireContext(), getResources().getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                }
                break;
            }
        });
    }

    @Override
    public DonationViewModel getViewModel() {
        // Using the activity as the owner shares this instance, pageIndex included, with anything
        // else in the same activity that asks for it.
        return new ViewModelProvider(requireActivity()).get(DonationViewModel.class);
    }

    @Override
    public int getFragmentResourceID() {
        return R.layout.fragment_my_donation;
    }

    @Override
    public void onCancelClick(String transactionId) {
        Intent intent = new Intent(getContext(), CancelRenewalActivity.class);
        intent.putExtra("transactionId", transactionId);
        // The result returns through onActivityResult, which ignores this request code and checks
        // only the "cancelled" extra.
        startActivityForResult(intent, 200);
    }

    @Override
    public void onCancelClicked() {
        // pageIndex is not reset here, so the response is appended whenever pageIndex is above 0.
        viewModel.getRecurringDonations();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no intent is ignored, and a reload happens only when the extra equals
        // "cancel_successful".
        if (data != null) {
            if (data.getStringExtra("cancelled").equals("cancel_successful")) {
                // Back to page 0 so the reloaded recurring list replaces the adapter instead of
                // being appended.
                viewModel.pageIndex = 0;
                viewModel.getRecurringDonations();
            }
        }
    }
}
