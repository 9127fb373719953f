/*
 * Second step of adding a plan: shows the plan paths held by the activity-scoped AddPlanViewModel
 * and lets the user pick surahs, parts or pages for each path. A tap on a path row records that
 * row's position in the view model, then opens a bottom sheet that uses the same view model
 * instance. When the view model reports an update, only the recorded row is redrawn. Submitting
 * runs the view model's validation first; a successful create with status 200 finishes the host
 * activity with RESULT_OK.
 */
package com.fenravo.fenravo.view.plan;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.utils.Constants;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.fenravo.Adapters.AddPlanPathsAdapter;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.viewModel.AddPlanViewModel;

public class PlanStep2Fragment extends BaseMVVMFragment<AddPlanViewModel> implements AddPlanPathsAdapter.PlanSelectionListener, View.OnClickListener {
    RecyclerView recyclerView;
    AddPlanPathsAdapter planPathsAdapter;
    SurahBottomSheet surahBottomSheet;
    PartsBottomSheet partsBottomSheet;
    PagesBottomSheet pagesBottomSheet;
    ButtonCalibriBold submitBut;


    @Override
    public int getFragmentResourceID() {
        return R.layout.plan_step2;
    }

    @Override
    public void initViews() {

        recyclerView = fragmentView.findViewById(R.id.path_rec);
        // The adapter takes the plan type and language, so rows can differ between surah plans and
        // other plans; this fragment is its listener for path taps.
        planPathsAdapter = new AddPlanPathsAdapter(viewModel.getPlanType(), Perference.getLang(requireContext()), viewModel.getPlanPaths(), this);
        recyclerView.setAdapter(planPathsAdapter);
        submitBut = fragmentView.findViewById(R.id.btn_submit);

        submitBut.setOnClickListener(this);
    }

    @Override
    public void initViewsData() {

        // Only the sheet that matches the plan type is created, so the other one stays null. The
        // pages sheet is created for every plan type.
        if (viewModel.getPlanType() == Constants.PlanType.surah) {
            surahBottomSheet = new SurahBottomSheet();
            // The Quran file is read only when the view model holds no surahs yet, which avoids
            // reading it again.
            if (viewModel.getQuranSurhas() == null || viewModel.getQuranSurhas().isEmpty())
                viewModel.readQuranFromFile(requireActivity(), Perference.getLang(requireContext()));
        } else
            partsBottomSheet = new PartsBottomSheet();

        pagesBottomSheet = new PagesBottomSheet();

        Logger.logEvent(requireContext(), "addPlan2");
    }

    @Override
    public void initViewModelListeners() {

        viewModel.getUpdatePositionObserver().observe(this, update -> {
            if (update) {
                // The position was stored by onPagesClicked, onSurahClicked or onPartsClicked
                // before the sheet opened, so the row the user edited is refreshed.
                planPathsAdapter.notifyItemChanged(viewModel.getLastSelectedPathPosition());
            }
        });

        viewModel.getCreatePlanResponseObserver().observe(this, responseState -> {
            switch (responseState.whichState()) {
                case LOADING: {
                    if (responseState.isLoading())
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    else
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    break;
                }
                case SUCCESS: {
                    Toast.makeText(requireContext(), responseState.fetchData().getMessage(), Toast.LENGTH_LONG).show();

                    // The server message is toasted whatever the status. Only 200 closes the
                    // activity, and the RESULT_OK it sets is what makes the plans list reload.
                    if (responseState.fetchData().getStatusCode() == 200) {
                        Logger.logEvent(requireContext(), "planAdded");
                        requireActivity().setResult(Activity.RESULT_OK);
                        requireActivity().finish();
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
    public AddPlanViewModel getViewModel() {
        // The view model is scoped to the activity, not the fragment, so this step and the bottom
        // sheets share one AddPlanViewModel.
        return new ViewModelProvider(requireActivity()).get(AddPlanViewModel.class);
    }

    @Override
    public void onDirectionChanged(int position, boolean isChanged) {
        viewModel.setDirectionChanged(position, isChanged);
    }

    @Override
    public void onReadingType(int position, String type) {
        viewModel.setReadingType(position, type);
    }

    @Override
    public void onPagesClicked(int position) {
        viewModel.setLastSelectedPathPosition(position);
        pagesBottomSheet.show(getChildFragmentManager(), pagesBottomSheet.getTag());
    }

    @Override
    public void onSurahClicked(int position) {
        // Taps are ignored until the surah list has loaded, because the surah sheet copies that
        // list when it builds its views.
        if (viewModel.getQuranSurhas() != null && !viewModel.getQuranSurhas().isEmpty()) {
            viewModel.setLastSelectedPathPosition(position);
            surahBottomSheet.show(getChildFragmentManager(), surahBottomSheet.getTag());
            planPathsAdapter.setSurah(viewModel.getQuranSurhas());
        }

    }

    @Override
    public void onPartsClicked(int position) {
        viewModel.setLastSelectedPathPosition(position);
        partsBottomSheet.show(getChildFragmentManager(), pagesBottomSheet.getTag());

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == submitBut.getId()) {
            // -1 means the input is valid; any other value is a string resource id for the message
            // to show.
            int unvalidMessage = viewModel.getUnvalidMessageId();
            if (unvalidMessage == -1)
                viewModel.submitData();
            else
                Toast.makeText(requireContext(), getString(unvalidMessage), Toast.LENGTH_LONG).show();
        }
    }
}
