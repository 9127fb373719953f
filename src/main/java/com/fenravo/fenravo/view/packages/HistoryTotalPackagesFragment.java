/*
 * Lists the user's package history page by page and lets each package's auto-renew switch be
 * toggled. Setup resets the page counter to zero and requests the first page; scrolling near the
 * end advances the counter and requests again, and each successful page is appended to the
 * adapter. Toggling a switch remembers its position and sends the change, and the change observer
 * flips the switch back when the server answers with a non-200 status or the request fails.
 * Tapping a package opens its details screen.
 */
package com.fenravo.fenravo.view.packages;

import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.EndlessRecyclerViewScrollListener;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.fenravo.Adapters.HistoryPackageAdapter;
import com.fenravo.fenravo.Model.CurrentPackages;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.viewModel.BalanceReportViewModel;

public class HistoryTotalPackagesFragment extends BaseMVVMFragment<BalanceReportViewModel> implements HistoryPackageAdapter.PackageHistoryListener {

    /**
     * Holds the loaded packages; onSwitchChanged reads items from it by position.
     */
    private HistoryPackageAdapter historyPackageAdapter;
    private RecyclerView rvHistory;

    @Override
    public int getFragmentResourceID() {
        return R.layout.fragment_sessions;
    }

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so its page number and last
     * selected position follow this fragment's lifecycle.
     */
    @Override
    public BalanceReportViewModel getViewModel() {
        return  new ViewModelProvider(this).get(BalanceReportViewModel.class);
    }

    private void setupPackagesRV() {
        // A single vertical column; the same manager is handed to the endless-scroll listener,
        // which reads scroll position from it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        rvHistory.setLayoutManager(linearLayoutManager);
        historyPackageAdapter = new HistoryPackageAdapter(requireContext(), this);
        rvHistory.setAdapter(historyPackageAdapter);
        rvHistory.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                viewModel.packageHistoryPageNum++;
                viewModel.getCurrentPackage();
            }
        });
    }

    @Override
    public void initViewsData() {

    }

    @Override
    public void onPackageClicked(CurrentPackages currentPackages) {
        PackageDetailsActivity.start(requireContext(), currentPackages);
    }

    @Override
    public void onSwitchChanged(int position) {
        // Stored before the request so the renew-status observer knows which row to revert; a
        // second toggle before the reply arrives overwrites it.
        viewModel.lastSelectedRenewPackagePosition = position;
        // Sends the item's id together with its isRenewable value as the adapter holds it at this
        // moment.
        viewModel.changePackageRenewableStatus(historyPackageAdapter.getData().get(position).getId(), historyPackageAdapter.getData().get(position).isRenewable());

    }

    @Override
    public void initViews() {
        Logger.logEvent(requireContext(),"packageHistory");
        rvHistory = fragmentView.findViewById(R.id.rv_call_log);
        // Reset to 0 before the first request so that every rebuild of the views starts again from
        // the first page.
        viewModel.packageHistoryPageNum = 0;
        // The adapter must exist before the first request, because SUCCESS appends straight into
        // it.
        setupPackagesRV();
        viewModel.getCurrentPackage();
    }

    @Override
    public void initViewModelListeners() {
        viewModel.getPackagesHistoryObserver().observe(this, viewState -> {
            switch (viewState.whichState()) {
                case LOADING:
                    // The host activity must extend BaseActivity for this cast to succeed;
                    // otherwise a ClassCastException is thrown.
                    if (viewState.isLoading())
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    else
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    break;
                case SUCCESS:
                    // Pages that have a status other than 200 or have no items are dropped without
                    // any message.
                    if (viewState.fetchData() != null && viewState.fetchData().getStatusCode() == 200 && viewState.fetchData().getItems() != null) {
                        historyPackageAdapter.addNewData(viewState.fetchData().getItems());
                    }
                    break;
                case ERROR:
                    Toast.makeText(getActivity(), getResources().getString(viewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;

            }
        });

        viewModel.getChangePackageRenewableStatusObserver().observe(this, viewState -> {
            switch (viewState.whichState()) {
                case LOADING:
                    if (viewState.isLoading())
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    else
                        ((BaseActivity) requireActivity()).hideAlertDialog();

                    break;
                case SUCCESS:
                    // The server's message is shown for both accepted and rejected changes.
                    Toast.makeText(getActivity(), viewState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    // Revert the switch when the server rejects the change
                    if (!(viewState.fetchData().getStatusCode() == 200)) {
                        // For example, toggling row 3 and then receiving status 400 calls
                        // changePackageRenewStatus(3), which puts that switch back.
                        historyPackageAdapter.changePackageRenewStatus(viewModel.lastSelectedRenewPackagePosition);
                    }
                    break;
                case ERROR:
                    Toast.makeText(getActivity(), getResources().getString(viewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    // A failed request is reverted the same way as a rejection, using the stored
                    // position.
                    historyPackageAdapter.changePackageRenewStatus(viewModel.lastSelectedRenewPackagePosition);
                    break;

            }
        });

    }
}
