/*
 * Shows a user's invitation summary (code, registration and purchase counts) and a paged list of
 * invitees, with a button that shares an invite link. Creation fires two view-model loads, one for
 * the summary and one for the first invitee page, and each result comes back through its own
 * observed view state. Scrolling near the end advances the view model's page counter and loads
 * again, and each successful page is appended to the adapter. The share button reads the summary's
 * last value straight from the view model rather than from the views.
 */
package com.fenravo.fenravo.view.invitation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenravo.common.EndlessRecyclerViewScrollListener;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.fenravo.Adapters.InvitationAdapter;
import com.fenravo.fenravo.Model.InvitationInfo;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.viewModel.InvitationViewModel;

public class InvitationActivity extends BaseMVVMActivity<InvitationViewModel> implements View.OnClickListener {

    /**
     * Holds every invitee page received so far; this activity only appends to it, so its item
     * count grows across loads.
     */
    private InvitationAdapter invitationAdapter;
    private TextViewCalibriBold registrationCountTV, purchaseCountTV , codeTV;
    private FloatingActionButton shareFAB;
    /**
     * Both are ConstraintLayout groups, so one visibility call shows or hides all of their member
     * views together.
     */
    private Group empty_group, invitationsGroup;

    /**
     * Launches the screen with no extras; all of its data is fetched after creation.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, InvitationActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_invitation;
    }

    @Override
    protected void initViews() {
        registrationCountTV = findViewById(R.id.registeration_count_Tv);
        purchaseCountTV = findViewById(R.id.purchase_count_tv);
        codeTV = findViewById(R.id.codetv);
        RecyclerView invitationRecyclerView = findViewById(R.id.invitation_recv);
        invitationsGroup = findViewById(R.id.invitationsInfo);
        empty_group = findViewById(R.id.empty_group);
        Toolbar toolbar = findViewById(R.id.toolbar);
        shareFAB = findViewById(R.id.invitation_share_fab);
        shareFAB.setOnClickListener(this);
        invitationAdapter = new InvitationAdapter();
        invitationRecyclerView.setAdapter(invitationAdapter);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Typed as LinearLayoutManager because GridLayoutManager extends it, so one variable
        // serves both branches and can be handed to the endless-scroll listener.
        LinearLayoutManager linearLayoutManager;
        // Tablets get two invitee columns; phones get a single vertical list.
        if (getResources().getBoolean(R.bool.isTablet)) {
            linearLayoutManager = new GridLayoutManager(this, 2);
        } else {
            linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        }
        invitationRecyclerView.setLayoutManager(linearLayoutManager);
        invitationRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                viewModel.page++;
                viewModel.loadInvitations();
            }
        });
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
        // Both requests start together, and each result arrives independently through the
        // observers in initViewModelListeners.
        viewModel.loadInvitationsInfo();
        viewModel.loadInvitations();
    }

    @Override
    protected void setViewsData() {

    }

    @Override
    public void initViewModelListeners() {
        viewModel.getInvitations().observe(this, viewState -> {
            switch (viewState.whichState()) {
                case LOADING:
                    // LOADING carries a flag: true shows the blocking dialog and false hides it.
                    if (viewState.isLoading())
                        showAlertDialog();
                    else
                        hideAlertDialog();
                    break;
                case SUCCESS:
                    // A page with fewer than 20 invitees is the last one
                    if (viewState.fetchData().getInvitees() == null || viewState.fetchData().getInvitees().size() < 20) {
                        // Once set, nothing in this activity clears the flag.
                        viewModel.allDataLoaded = true;
                    }
                    // A null invitee list still counts as the final page above, but it adds
                    // nothing to the adapter.
                    if (viewState.fetchData().getInvitees() != null)
                        invitationAdapter.addNewData(viewState.fetchData().getInvitees());

                    // The check uses the adapter's total rather than this page, so an empty later
                    // page keeps the list on screen; for example, 20 invitees followed by 0 still
                    // leaves 20 items.
                    if (invitationAdapter.getItemCount() > 0) {
                        empty_group.setVisibility(View.GONE);
                    }
                    break;
                case ERROR:
                    // Errors carry a string resource ID, which is resolved here into the message
                    // shown.
                    Toast.makeText(this, getString(viewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
        viewModel.getInvitationsInfo().observe(this, viewState -> {
            switch (viewState.whichState()) {
                case LOADING:
                    if (viewState.isLoading())
                        showAlertDialog();
                    else
                        hideAlertDialog();
                    break;
                case SUCCESS:
                    setInvitationInfoData(viewState.fetchData());
                    break;
                case ERROR:
                    Toast.makeText(this, getString(viewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    private void setInvitationInfoData(InvitationInfo info) {
        // Returns early when the view model holds no summary state yet; the summary group becomes
        // visible only once data is about to be set.
        if (viewModel.getInvitationsInfo().getValue() == null)
            return;
        invitationsGroup.setVisibility(View.VISIBLE);
        codeTV.setText(info.getInfo().getCode());
        purchaseCountTV.setText(String.valueOf(info.getInfo().getPurchaseCount()));
        registrationCountTV.setText(String.valueOf(info.getInfo().getRegisterationCount()));
    }

    @Override
    protected Class<InvitationViewModel> getViewModelClass() {
        return InvitationViewModel.class;
    }

    @Override
    public void onClick(View view) {
        // The click must come from the share button, and a summary must already have arrived,
        // because the link lives inside that summary.
        if (shareFAB.getId() == view.getId() && viewModel.getInvitationsInfo().getValue() != null) {

            // An empty link means there is nothing to share, so the click is ignored.
            if (!viewModel.getInvitationsInfo().getValue().fetchData().getInfo().getDynamicLink().isEmpty()) {
                Utils.Share(viewModel.getInvitationsInfo().getValue().fetchData().getInfo().getDynamicLink(), this);
            }
        }
    }
}
