/*
 * Shows a paged list of dependents with a remaining-minutes gauge and lets the user select,
 * delete, top up or recover balance from them. initViews binds the views, builds the adapter and
 * endless scroll in setupRV, and may start a one-time tour; initViewsData then calls resetData,
 * which needs that adapter, to clear selection state and request the gauge and page 0. Five
 * view-model streams are observed: LOADING drives the activity's progress dialog, SUCCESS updates
 * the list, count or gauge, and ERROR shows a toast. Selection is shared state in the view model
 * (an id set plus an isAllSelected flag), written by adapter callbacks, the popup menu and the
 * delete handlers. Child screens opened through the result launcher trigger a full reload when
 * they return RESULT_OK.
 */
package com.fenravo.fenravo.view.dependents;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.gson.Gson;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.fenravo.common.EndlessRecyclerViewScrollListener;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Adapters.DependentsAdapter;
import com.fenravo.fenravo.Model.Dependent;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.Utils.ShowPreviewPreferences;
import com.fenravo.fenravo.Utils.TapTargetUtils;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.viewModel.DependentsViewModel;

import java.util.ArrayList;
import java.util.HashSet;

import timber.log.Timber;

public class DependentsListFragment extends BaseMVVMFragment<DependentsViewModel> {


    DependentsAdapter dependentsAdapter;
    RecyclerView dependentsRecyclerView;
    TextViewCalibriBold dependentCount;
    TextViewUniqueLight emptyView;
    TextViewCalibriBold add_new_dependent;
    ImageView options;
    /**
     * Decides whether the "get balance" menu entry is visible; showPopup recomputes it every time
     * before it is read, so the initial true is never used for the menu.
     */
    boolean getBalanceWithDependentHaveBalance = true;
    private TextViewCalibriBold tvMinutes;
    private TextViewCalibriBold tvMinutesRemaining;
    private CircularProgressBar minutesProgressBar;
    TapTargetSequence previewSequence;
    /**
     * Assigned in registerActivityResults and shared by the add button and row taps, so it must be
     * set before either can be tapped.
     */
    ActivityResultLauncher<Intent> dependentsActivityResultLauncher;

    @Override
    public void initViews() {
        Logger.logEvent(requireContext(), "manageDependents");
        tvMinutes = fragmentView.findViewById(R.id.tv_minutes);
        tvMinutesRemaining = fragmentView.findViewById(R.id.tv_minutes_remaining);
        minutesProgressBar = fragmentView.findViewById(R.id.minutesProgressBar);
        options = fragmentView.findViewById(R.id.options);
        add_new_dependent = fragmentView.findViewById(R.id.add_new_dependent);
        dependentCount = fragmentView.findViewById(R.id.selected_count_tv);
        emptyView = fragmentView.findViewById(R.id.emptyview);
        dependentsRecyclerView = fragmentView.findViewById(R.id.dependents);
        add_new_dependent.setOnClickListener(v -> dependentsActivityResultLauncher.launch(new Intent(requireContext(), AddDependentProfileActivity.class)));
        options.setOnClickListener(this::showPopup);
        setupRV();
        // Runs after setupRV because the tour's finish handler reads dependentsAdapter to decide
        // whether the options button stays visible.
        showPreview();

    }

    @Override
    public void initViewsData() {
        resetData();
    }

    private void setDependentCount() {
        // Shows selected ids against the server total, not the loaded row count; e.g. 3 selected
        // with totalDependents 12 gives "3/12", and an empty selection blanks the label.
        dependentCount.setText(viewModel.selectedDependent.size() > 0 ? viewModel.selectedDependent.size() + "/" + viewModel.totalDependents : "");
    }

    @Override
    public void initViewModelListeners() {
        // Handles each page of dependents; each SUCCESS appends to the adapter rather than
        // replacing it.
        viewModel.getDependentResponseObserver().observe(this, iViewState -> {

            switch (iViewState.whichState()) {
                case LOADING:
                    if (iViewState.isLoading()) {
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    } else {
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    // A null item list is ignored entirely, leaving loadMore and the adapter
                    // unchanged.
                    if (iViewState.fetchData().getItems() == null) {
                        return;
                    }
                    // The total is taken only from the first page, so later pages cannot overwrite
                    // it.
                    if (viewModel.pageNum == 0) {
                        viewModel.totalDependents = iViewState.fetchData().getTotalDependents();
                        setDependentCount();
                    }
                    // An empty page stops further paging until resetData sets loadMore back to
                    // true.
                    if (iViewState.fetchData().getItems().size() == 0) {
                        viewModel.loadMore = false;
                    }
                    // While select-all is active, newly loaded rows arrive checked; only their
                    // flags change here, and the id set is not touched, which is why add balance
                    // also passes isAllSelected and the total.
                    if (iViewState.fetchData().getItems().size() > 0 && viewModel.isAllSelected) {
                        for (int i = 0; i < iViewState.fetchData().getItems().size(); i++) {
                            iViewState.fetchData().getItems().get(i).setSelect(viewModel.isAllSelected);
                        }

                    }
                    dependentsAdapter.addData(iViewState.fetchData().getItems());
                    // The empty view appears only when the very first page is empty; an empty
                    // later page just ends paging.
                    showEmptyView(viewModel.pageNum == 0 && iViewState.fetchData().getItems().size() == 0);
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), getResources().getString(iViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        });

        viewModel.getDeleteDependentsResponseObserver().observe(this, iViewState -> {
            switch (iViewState.whichState()) {
                case LOADING:
                    if (iViewState.isLoading()) {
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    } else {
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    Toast.makeText(requireContext(), iViewState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    // Any status other than 200 only shows the server message and keeps the
                    // selection and list as they are.
                    if (iViewState.fetchData().getStatusCode() == 200) {
                        Logger.logEvent(requireContext(), "removeDependent");
                        dependentsAdapter.removeSelectedItems();
                        // Uses the selection size before it is cleared on the next line; e.g.
                        // total 10 with 3 selected gives 7, and the result is clamped at 0.
                        viewModel.totalDependents = Math.max(0, viewModel.totalDependents - viewModel.selectedDependent.size());
                        viewModel.selectedDependent.clear();
                        setDependentCount();
                        showEmptyView(dependentsAdapter.getData() == null || dependentsAdapter.getData().isEmpty());
                    }
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), getResources().getString(iViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        });

        // Handles deletion of one row whose position the view model stored when
        // deleteSingleDependent was called.
        viewModel.getSingleDeleteDependentsResponseObserver().observe(this, iViewState -> {
            switch (iViewState.whichState()) {
                case LOADING:
                    if (iViewState.isLoading()) {
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    } else {
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    Toast.makeText(requireContext(), iViewState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    if (iViewState.fetchData().getStatusCode() == 200) {
                        Logger.logEvent(requireContext(), "removeDependent");
                        // A position of -1 leaves the list untouched, yet the total below is still
                        // reduced by one.
                        if (viewModel.selectedDependentToDelete != -1) {
                            // The id is read through the position before the row is removed, since
                            // removeItem shifts later rows.
                            viewModel.selectedDependent.remove(dependentsAdapter.getData().get(viewModel.selectedDependentToDelete).getDependent().getId());
                            dependentsAdapter.removeItem(viewModel.selectedDependentToDelete);
                        }
                        showEmptyView(dependentsAdapter.getData() == null || dependentsAdapter.getData().isEmpty());
                        viewModel.totalDependents = Math.max(0, viewModel.totalDependents - 1);
                        setDependentCount();
                    }
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), getResources().getString(iViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        });

        viewModel.getConsumedPackagesObserver().observe(this, iViewState -> {
            switch (iViewState.whichState()) {
                case LOADING:
                    if (iViewState.isLoading()) {
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    } else {
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    // Only status 200 updates the gauge; any other status shows the generic server
                    // error instead.
                    if (iViewState.fetchData().getStatusCode() == 200)
                        setConsumed(iViewState.fetchData().getRemainingMinitues(), iViewState.fetchData().getTotalMinitues());
                    else {
                        Toast.makeText(requireContext(), getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), getResources().getString(iViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        });

        viewModel.getBalanceDependents().observe(this, iViewState -> {
            switch (iViewState.whichState()) {
                case LOADING:
                    if (iViewState.isLoading()) {
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    } else {
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    if (iViewState.fetchData().getStatusCode() == 200) {
                        Logger.logEvent(requireContext(), "getBalanceFromDependent");
                    }
                    // Any SUCCESS, whether or not its status is 200, reloads the list, selection
                    // and gauge from scratch.
                    resetData();
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), getResources().getString(iViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        });

    }


    /**
     * INVISIBLE keeps the options button's layout space when the list is empty, and the count
     * label is blanked so no stale "x/y" remains.
     */
    void showEmptyView(boolean empty) {
        if (!empty) {
            emptyView.setVisibility(View.GONE);
            options.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            options.setVisibility(View.INVISIBLE);
            dependentCount.setText("");
        }

    }


    @Override
    public DependentsViewModel getViewModel() {
        // Scoped to this fragment, so the same view model and its selection state survive
        // configuration changes.
        return new ViewModelProvider(this).get(DependentsViewModel.class);
    }


    public void showPopup(View v) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(requireContext(), R.style.popupTheme);
        PopupMenu popup = new PopupMenu(wrapper, v);
        MenuInflater inflater = popup.getMenuInflater();

        inflater.inflate(R.menu.dependent_menue_options, popup.getMenu());
        // Reset before scanning so the entry reflects only the current selection.
        getBalanceWithDependentHaveBalance = false;
        // Checks the loaded rows' isSelect flags rather than the id set; the entry is shown if any
        // selected row has availableDuration above 0.
        if (dependentsAdapter.getData() != null && dependentsAdapter.getData().size() > 0) {
            for (int i = 0; i < dependentsAdapter.getData().size(); i++) {
                if (dependentsAdapter.getData().get(i).isSelect())
                    if (dependentsAdapter.getData().get(i).getAvailableDuration() > 0) {
                        getBalanceWithDependentHaveBalance = true;
                        break;
                    }
            }
        }
        popup.setOnMenuItemClickListener(item -> {

            popupAction(item);

            return true;
        });
        popup.getMenu().findItem(R.id.get_balance).setVisible(getBalanceWithDependentHaveBalance);

        MenuItem item = popup.getMenu().findItem(R.id.select_all);
        // The toggle title mirrors the current state so the same item both selects and unselects
        // everything.
        if (viewModel.isAllSelected) {
            item.setTitle(getString(R.string.unselect_all));
        } else {
            item.setTitle(getString(R.string.select_all));
        }
        popup.show();

    }


    public void popupAction(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.delete:

                // Delete, add balance and get balance all refuse to act on an empty selection and
                // show the same toast instead.
                if (viewModel.selectedDependent == null || viewModel.selectedDependent.size() == 0) {
                    Toast.makeText(requireContext(), getResources().getString(R.string.nodependentselected), Toast.LENGTH_LONG).show();
                } else {
                    ShowAlertDelete();

                }

                break;
            case R.id.add_balance:
                if (viewModel.selectedDependent == null || viewModel.selectedDependent.size() == 0) {
                    Toast.makeText(requireContext(), getResources().getString(R.string.nodependentselected), Toast.LENGTH_LONG).show();
                } else {
                    // Copies the id set into a list for the next screen, passing the select-all
                    // flag and server total as well.
                    AddBalanceToDependentActivity.start(requireContext(), new ArrayList<>(viewModel.selectedDependent), viewModel.isAllSelected, viewModel.totalDependents);
                }
                break;
            case R.id.select_all:
                viewModel.isAllSelected = !viewModel.isAllSelected;

                if (viewModel.isAllSelected) {
                    item.setTitle(getResources().getString(R.string.unselect_all));
                    // The label shows the full server total even though only loaded rows' ids are
                    // added below; e.g. total 25 with 10 loaded gives "25/25" while the set holds
                    // 10 ids.
                    dependentCount.setText(viewModel.totalDependents + "/" + viewModel.totalDependents);
                } else {
                    item.setTitle(getResources().getString(R.string.select_all));
                    dependentCount.setText("");
                    // Unselecting clears all ids; selecting adds each loaded row's id in the loop
                    // below.
                    viewModel.selectedDependent.clear();
                }
                for (Dependent dependent : dependentsAdapter.getData()) {
                    dependent.setSelect(viewModel.isAllSelected);

                    if (viewModel.isAllSelected)
                        viewModel.selectedDependent.add(dependent.getDependent().getId());
                }

                // A full refresh is used because every visible row's checkbox may have changed.
                dependentsAdapter.notifyDataSetChanged();

                break;

            case R.id.get_balance:

                if (viewModel.selectedDependent == null || viewModel.selectedDependent.size() == 0) {
                    Toast.makeText(requireContext(), getResources().getString(R.string.nodependentselected), Toast.LENGTH_LONG).show();
                } else {
                    ShowAlertRecoveryBalance();

                }


                break;

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Timber.v("map onresumr");
    }


    private void setupRV() {

        LinearLayoutManager layoutManager;
        // GridLayoutManager extends LinearLayoutManager, so tablets get two columns while the same
        // variable and scroll listener still work.
        if (getResources().getBoolean(R.bool.isTablet)) {
            layoutManager = new GridLayoutManager(requireContext(), 2);
        } else {
            layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        }

        dependentsRecyclerView.setLayoutManager(layoutManager);

        dependentsAdapter = new DependentsAdapter(requireContext(), new OnSelectDependent() {
            @Override
            public void OnSelect(Dependent dependent, boolean select) {
                // Keeps the id set in step with each checkbox toggle; the count label then shows
                // the new size.
                if (select) viewModel.selectedDependent.add(dependent.getDependent().getId());
                else viewModel.selectedDependent.remove(dependent.getDependent().getId());
                setDependentCount();
                // Any selection smaller than the loaded row count drops the select-all flag; e.g.
                // 9 of 10 loaded rows selected turns it off, while selecting rows never turns it
                // on.
                if (viewModel.selectedDependent.size() < dependentsAdapter.getData().size()) {
                    viewModel.isAllSelected = false;
                }
                Timber.e("SelectedMap  " + viewModel.selectedDependent.size() + viewModel.isAllSelected);

            }

            @Override
            public void OnDelete(int position) {
                Timber.v("map OnDelete");
                // The position is handed to the view model so the single-delete observer can later
                // remove that exact row.
                viewModel.deleteSingleDependent(dependentsAdapter.getData().get(position).getDependent().getId(), position);
            }

            @Override
            public void onItemClicked(Dependent dependent) {
                Intent intent = new Intent(requireContext(), DependentProfileActivity.class);
                // The tapped dependent is passed to the profile screen as JSON under
                // "DEPENDENT_MODEL"; a RESULT_OK return reloads the list.
                intent.putExtra("DEPENDENT_MODEL", new Gson().toJson(dependent));
                dependentsActivityResultLauncher.launch(intent);
            }
        });


        dependentsRecyclerView.setAdapter(dependentsAdapter);
        dependentsRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // loadMore becomes false after an empty page, which blocks further requests from
                // scrolling.
                if (viewModel.loadMore) {

                    // Bumped before the request, so the page observer sees a non-zero page and
                    // neither resets the total nor shows the empty view.
                    viewModel.pageNum = viewModel.pageNum + 1;
                    Timber.v("map loadMore");
                    viewModel.loadDependents();
                }
            }
        });


    }

    /**
     * Fills the gauge with remaining out of total minutes; e.g. 30 remaining of 120 shows a
     * quarter ring.
     */
    public void setConsumed(float remmin, float totmin) {
        tvMinutes.setText(Utils.parseMinutesToMMss(remmin));

        // For Arabic the word "remaining" comes first and the ring runs TO_RIGHT; every other
        // language puts the minutes first and runs TO_LEFT.
        if (Perference.getLang(requireContext()).equals("ar")) {

            tvMinutesRemaining.setText(getResources().getString(R.string.remaining) + " " + Utils.parseMinutesToMMss(remmin) + " " + getResources().getString(R.string.minutes) + " " + getResources().getString(R.string.from) + " " + Utils.parseMinutesToMMss(totmin));
            minutesProgressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_RIGHT);
        } else {
            tvMinutesRemaining.setText(Utils.parseMinutesToMMss(remmin) + " " + getResources().getString(R.string.minutes) + " " + getResources().getString(R.string.remaining) + " " + getResources().getString(R.string.from) + " " + Utils.parseMinutesToMMss(totmin));
            minutesProgressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_LEFT);
        }
        minutesProgressBar.setProgress(remmin);

        minutesProgressBar.setProgressMax(totmin);

    }

    @Override
    public int getFragmentResourceID() {
        return R.layout.fragment_dependent_list;
    }

    @Override
    protected void registerActivityResults() {
        // Any child screen returning RESULT_OK reloads everything; other result codes are ignored.
        dependentsActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        resetData();
                    }
                });

    }

    /**
     * Resets paging and selection, requests the gauge and first page, and clears the adapter; the
     * responses arrive later through the observers, which append to the now-empty adapter.
     */
    private void resetData() {
        viewModel.selectedDependent = new HashSet<>();
        viewModel.isAllSelected = false;
        viewModel.pageNum = 0;
        viewModel.loadMore = true;
        viewModel.getBalanceDependentManager();
        viewModel.loadDependents();
        dependentsAdapter.resetData();
    }

    /**
     * Confirming asks the view model to delete the selected dependents; the outcome is handled by
     * the bulk-delete observer.
     */
    public void ShowAlertDelete() {
        SweetAlertDialog pDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(getResources().getString(R.string.delete_dependent_warinning));


        pDialog.setCancelable(true);
        pDialog.setConfirmText(getResources().getString(R.string.delete));
        pDialog.setCancelText(getResources().getString(R.string.cancel));
        pDialog.setCancelClickListener(SweetAlertDialog::dismissWithAnimation);
        pDialog.setConfirmClickListener(sweetAlertDialog -> {
            viewModel.deleteDependents();
            // Dismissed without animation right after the request is issued, unlike the cancel
            // button.
            pDialog.dismiss();
        });


        pDialog.show();
        Utils.changeSweetAlertDialogStyle(pDialog, requireContext());
    }

    /**
     * Confirming asks the view model to recover balance from the selected dependents; its observer
     * then reloads all data.
     */
    public void ShowAlertRecoveryBalance() {
        SweetAlertDialog pDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(getResources().getString(R.string.get_balance_warn));


        pDialog.setCancelable(true);
        pDialog.setConfirmText(getResources().getString(R.string.yes));
        pDialog.setCancelText(getResources().getString(R.string.no));
        pDialog.setCancelClickListener(SweetAlertDialog::dismissWithAnimation);
        pDialog.setConfirmClickListener(sweetAlertDialog -> {
            pDialog.dismissWithAnimation();
            viewModel.getBalanceDependent();

        });


        pDialog.show();
        Utils.changeSweetAlertDialogStyle(pDialog, requireContext());

    }

    private void showPreview() {
        // The tour runs only once, because the flag is set as soon as it starts, so cancelling it
        // midway also counts as displayed.
        if (!ShowPreviewPreferences.isDependentPreviewDisplayed()) {

            // Cancels any earlier sequence so two tours never overlap.
            if (previewSequence != null) {
                previewSequence.cancel();
            }
            previewSequence = new TapTargetSequence(requireActivity())
                    .targets(
                            TapTargetUtils.getTabTarget(fragmentView.findViewById(R.id.add_new_dependent), getString(R.string.manage_dependent_target_title), getString(R.string.add_dependent_target), 40, true),
                            TapTargetUtils.getTabTarget(fragmentView.findViewById(R.id.options), getString(R.string.manage_dependent_target_title), getString(R.string.dependent_options_target), 40, true),
                            TapTargetUtils.getTabTarget(fragmentView.findViewById(R.id.total_minutes_container), getString(R.string.manage_dependent_target_title), getString(R.string.all_dependent_balance_target), 90, true)
                    )
                    .listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceFinish() {
                            showOptionsAfterPreview();
                        }

                        @Override
                        public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                            // Keeps the options button visible while the tour points at it, even
                            // if the empty view hid it.
                            options.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSequenceCanceled(TapTarget lastTarget) {
                            showOptionsAfterPreview();
                        }

                        // After the tour ends, the options button stays only if the adapter has
                        // rows; otherwise it is GONE.
                        private void showOptionsAfterPreview() {
                            if (dependentsAdapter != null && dependentsAdapter.getData() != null && dependentsAdapter.getItemCount() != 0) {
                                options.setVisibility(View.VISIBLE);
                            } else {
                                options.setVisibility(View.GONE);
                            }
                        }
                    });
            previewSequence.start();
            ShowPreviewPreferences.setDependentPreviewDisplayed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running tour so it does not outlive the fragment.
        if (previewSequence != null) {
            previewSequence.cancel();
        }
    }
}
