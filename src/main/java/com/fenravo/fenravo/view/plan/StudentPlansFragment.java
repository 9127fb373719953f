/*
 * Shows the student's plans page by page and handles adding plans, deleting whole plans and
 * deleting single paths. initViewsData reads the Quran file, and its completion observer then
 * fetches the first page and builds the adapter with the loaded surahs. Scrolling near the end
 * fetches the next page by raising the view model's pageIndex. Deletes are confirmed in a
 * SweetAlert dialog first; after a 200 response the stored path position or plan id picks what the
 * adapter removes. Adding a plan happens in AddPlanActivity, and a RESULT_OK from it reloads the
 * list from page 0.
 */
package com.fenravo.fenravo.view.plan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenravo.common.EndlessRecyclerViewScrollListener;
import com.fenravo.common.Model.plan.PlanPath;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.utils.DialogUtils;
import com.fenravo.common.utils.SwipeToDeleteCallback;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.fenravo.Adapters.PlansAdapter;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.viewModel.PlansViewModel;

public class StudentPlansFragment extends BaseMVVMFragment<PlansViewModel> implements PlansAdapter.PlanClicks {
    RecyclerView plansRv;
    PlansAdapter plansAdapter;
    ButtonCalibriBold addPlanBut;
    TextView tvEmptyView;

    ActivityResultLauncher<Intent> plansActivityResultLauncher;

    @Override
    public int getFragmentResourceID() {
        return R.layout.fragment_student_plans;
    }

    @Override
    public void initViews() {
        plansRv = fragmentView.findViewById(R.id.plans_rv);


        addPlanBut = fragmentView.findViewById(R.id.btn_add_plan);
        // The launcher is registered in registerActivityResults, so its result callback can
        // trigger the reload.
        addPlanBut.setOnClickListener(view -> {
            plansActivityResultLauncher.launch(new Intent(requireContext(), AddPlanActivity.class));
        });
        tvEmptyView = fragmentView.findViewById(R.id.empty_plans_view);
    }

    @Override
    public void initViewsData() {

        // Nothing else is set up here. The plans request and the adapter wait for the
        // read-complete observer below.
        viewModel.readQuranFromFile(requireActivity(), Perference.getLang(requireContext()));

        Logger.logEvent(requireContext(), "planList");
    }

    private void initPlansRV() {
        // The adapter needs the surahs read from the Quran file, which is why this method runs
        // only after the read finishes.
        plansAdapter = new PlansAdapter(viewModel.getQuranSurhas(), this);
        plansRv.setAdapter(plansAdapter);

        // The listener's own page argument is ignored; the view model's pageIndex is the page
        // counter the requests use.
        plansRv.addOnScrollListener(new EndlessRecyclerViewScrollListener(plansRv.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // pageIndex is raised before the request, so the response handler sees a nonzero
                // page and never shows the empty view for later pages.
                viewModel.pageIndex++;
                viewModel.getStudentPlans();
            }
        });

        // Path rows are deleted by a swipe, right in English and left otherwise, after confirmation
        int swipeFlags = Perference.getLang(requireContext()).equals("en") ?
                ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT;
        // The callback is built with the swipe direction chosen above and no drag directions.
        new ItemTouchHelper(new SwipeToDeleteCallback(requireContext(), swipeFlags, 0) {
            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Header rows do not swipe; a plan is deleted from its header's icon
                return viewHolder instanceof PlansAdapter.PlanPathViewHolder ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                // The position is read before the row is redrawn, and it is used both to record
                // the selection and to look up the path id.
                int position = viewHolder.getBindingAdapterPosition();
                // Redraws the swiped row; it is removed once the server confirms the delete
                plansAdapter.notifyItemChanged(position);
                showSweetAlert(getString(R.string.delete_path), new SweetAlertClickListeners() {
                    @Override
                    public void onOKClicked() {
                        // The position is stored so the delete-path observer can remove this exact
                        // row once the server answers.
                        viewModel.setLastSelectedPathPosition(position);
                        // The path id is read from the adapter data when OK is pressed, at the
                        // position captured when the row was swiped.
                        viewModel.deletePath(plansAdapter.getData().get(position).getPlanPath().getId());
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                });
            }
        }).attachToRecyclerView(plansRv);
    }

    @Override
    public void initViewModelListeners() {

        // Fetching the plans and creating the adapter both wait until the Quran file has been
        // read, because the adapter displays surah data.
        viewModel.getReadFromQuranObserver().observe(this, isReaded -> {
            if (isReaded) {
                viewModel.getStudentPlans();
                initPlansRV();
            }
        });

        viewModel.getPlansResponseObserver().observe(this, responseState -> {
            switch (responseState.whichState()) {
                case LOADING: {
                    if (responseState.isLoading())
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    else
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    break;
                }
                case SUCCESS: {
                    if (responseState.fetchData().getStatusCode() != 200)
                        Toast.makeText(requireContext(), responseState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    else {

                        // The empty view appears only when the first page comes back null or
                        // empty. An empty later page just adds nothing.
                        if (viewModel.pageIndex == 0 && (responseState.fetchData().getPlans() == null || responseState.fetchData().getPlans().isEmpty()))
                            tvEmptyView.setVisibility(View.VISIBLE);
                        else {
                            tvEmptyView.setVisibility(View.GONE);

                            // The rows handed to the adapter are built by the view model's
                            // addStudentPlan using the context.
                            plansAdapter.addNewData(viewModel.addStudentPlan(requireContext()));
                        }


                    }
                    break;
                }
                case ERROR: {

                    Toast.makeText(requireContext(), getString(responseState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                }
            }
        });

        viewModel.getDeletePlanPathObserver().observe(this, responseState -> {
            switch (responseState.whichState()) {
                case LOADING: {
                    if (responseState.isLoading())
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    else
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    break;
                }
                case SUCCESS: {
                    if (responseState.fetchData().getStatusCode() != 200)
                        Toast.makeText(requireContext(), responseState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    else {
                        // -1 means no swiped row is recorded, so nothing is removed from the list.
                        if (viewModel.lastSelectedPatPosition != -1)
                            plansAdapter.deletePosition(viewModel.lastSelectedPatPosition);

                        Logger.logEvent(requireContext(),"DeletePath");
                    }
                    break;
                }
                case ERROR: {

                    Toast.makeText(requireContext(), getString(responseState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                }
            }
        });

        viewModel.getDeletePlanObserver().observe(this, responseState -> {
            switch (responseState.whichState()) {
                case LOADING: {
                    if (responseState.isLoading())
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    else
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    break;
                }
                case SUCCESS: {
                    if (responseState.fetchData().getStatusCode() != 200)
                        Toast.makeText(requireContext(), responseState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    else {
                        // The adapter drops the plan matching the id the view model holds; when
                        // that id is null, the list is left unchanged.
                        if (viewModel.lastSelectedPlanID != null) {
                            plansAdapter.deletePlan(viewModel.lastSelectedPlanID);
                            Logger.logEvent(requireContext(), "deletePlan");
                        }


                    }
                    break;
                }
                case ERROR: {
                    Toast.makeText(requireContext(), getString(responseState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                }
            }
        });


    }

    @Override
    public PlansViewModel getViewModel() {
        // This view model is scoped to the fragment, unlike the activity-scoped AddPlanViewModel
        // used by the add-plan screens.
        return new ViewModelProvider(this).get(PlansViewModel.class);
    }

    @Override
    public void onDeletePlanClicked(String planId) {

        // Deleting a whole plan starts from the adapter's callback and sends the request only
        // after the user confirms.
        showSweetAlert(getString(R.string.delete_plan), new SweetAlertClickListeners() {
            @Override
            public void onOKClicked() {
                viewModel.deletePlan(planId);
            }

            @Override
            public void onCancelClicked() {
            }
        });
    }

    @Override
    public void onPlanPathClicked(PlanPath planPath) {
        PlanDetailsActivity.start(requireContext(), planPath);
    }

    /**
     * Back and outside touches cannot close the dialog, so it ends only through OK or Cancel. Each
     * button dismisses the dialog before calling its listener.
     */
    private void showSweetAlert(String title, SweetAlertClickListeners sweetAlertClickListeners) {
        SweetAlertDialog pDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.NORMAL_TYPE);
        pDialog.setTitleText(title);
        pDialog.setConfirmText(getString(R.string.ok));
        pDialog.setCancelText(getString(R.string.cancel));
        pDialog.setCancelable(false);
        pDialog.setConfirmClickListener(sDialog -> {

            pDialog.dismissWithAnimation();
            sweetAlertClickListeners.onOKClicked();

        });

        pDialog.setCancelClickListener(sDialog -> {

            pDialog.dismissWithAnimation();
            sweetAlertClickListeners.onCancelClicked();

        });
        pDialog.show();

        // The buttons are looked up after show(), once the dialog's layout exists. Cancel gets the
        // red background and confirm gets the primary one.
        Button btnConfirm = pDialog.findViewById(R.id.confirm_button);
        Button btnCancel = pDialog.findViewById(R.id.cancel_button);
        DialogUtils.setButtonBackground(requireContext(), btnCancel, R.color.red_btn_bg_color, R.drawable.custom_red_rounded_background);
        DialogUtils.setButtonBackground(requireContext(), btnConfirm, R.color.colorPrimary, R.drawable.custom_primary_bac);


    }

    @Override
    protected void registerActivityResults() {
        // AndroidX requires launchers to be registered before the fragment is started. The add
        // button uses this launcher.
        plansActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A plan was added: reload the list from the first page
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // The page counter and adapter rows are reset before fetching, so the
                        // reloaded first page does not duplicate rows already shown.
                        viewModel.pageIndex=0;
                        plansAdapter.getData().clear();
                        plansAdapter.notifyDataSetChanged();
                        viewModel.getStudentPlans();
                    }
                }
        );
    }

    /**
     * Callbacks for the two confirm-dialog buttons, passed to showSweetAlert.
     */
    private interface SweetAlertClickListeners {
        void onOKClicked();

        void onCancelClicked();
    }

}
