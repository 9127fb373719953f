/*
 * Loading runs as a chain. setViewsData reads the surah file, its observer then loads the saved
 * preferences, and the preferences reply rebuilds the two tabs with the last-used session type
 * selected. Selecting a tab, whether the user or that rebuild does it, resets the normal-session
 * choice and swaps in the matching fragment, which writes into the shared PlansViewModel. save
 * packs the view model's fields into one request, and a 200 reply ends the screen with RESULT_OK.
 */
package com.fenravo.fenravo.view.plan.while_call;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.utils.PlanEnums;
import com.fenravo.fenravo.Model.GetPlansResponse;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.viewModel.PlansViewModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The student's call preferences: a plan session (paths of one of the student's plans) or a
 * normal session (reading paths and a reading type). The two fragments fill the shared
 * PlansViewModel, and save sends what they hold.
 */
public class CallPreferencesActivity extends BaseMVVMActivity<PlansViewModel> {

    private TabLayout tabLayout;

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_call_preferences;
    }

    @Override
    protected Class<PlansViewModel> getViewModelClass() {
        return PlansViewModel.class;
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.call_preferences);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // This also fires when a tab is added already selected, so the rebuild in the
                // preferences observer opens the first fragment.
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(view -> save());
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void setViewsData() {
        // PlanAdapter names the surahs of each path, so the preferences are loaded once the surah
        // list is read.
        viewModel.readQuranFromFile(this, Perference.getLang(this));
    }

    @Override
    protected void initViewModelListeners() {
        viewModel.getReadFromQuranObserver().observe(this, isRead -> {
            // If the read fails, nothing is loaded and the screen stays without tabs.
            if (isRead)
                viewModel.loadCallPreferences();
        });

        viewModel.getPlansResponseObserver().observe(this, responseState -> {
            switch (responseState.whichState()) {
                case LOADING:
                    if (responseState.isLoading())
                        showAlertDialog();
                    else
                        hideAlertDialog();
                    break;
                case SUCCESS:
                    if (responseState.fetchData().getStatusCode() != 200) {
                        Toast.makeText(this, responseState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        // Saved plan paths mean the last choice was a plan session.
                        GetPlansResponse.LastCallPreference last = responseState.fetchData().getStudentLastNormalCallPreference();
                        // Example: a last preference with two plan paths selects the plan tab. A
                        // null preference, or plan paths that are null or empty, select the normal
                        // tab.
                        boolean isPlan = last != null && last.getPlanPaths() != null && !last.getPlanPaths().isEmpty();
                        // a re-created screen loads them twice (the read surah list comes back too)
                        tabLayout.removeAllTabs();
                        // Exactly one of the two tabs is added selected, and that triggers showTab
                        // for it.
                        tabLayout.addTab(tabLayout.newTab().setText(R.string.plan), isPlan);
                        tabLayout.addTab(tabLayout.newTab().setText(R.string.normal_call), !isPlan);
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getString(responseState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });

        viewModel.getUpdatePlanObserver().observe(this, responseState -> {
            switch (responseState.whichState()) {
                case LOADING:
                    if (responseState.isLoading())
                        showAlertDialog();
                    else
                        hideAlertDialog();
                    break;
                case SUCCESS:
                    // The server message is toasted on every success reply, but only a 200 closes
                    // the screen.
                    Toast.makeText(this, responseState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    if (responseState.fetchData().getStatusCode() == 200) {
                        // RESULT_OK tells the caller that the preferences were saved.
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getString(responseState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    /**
     * Position 0 is the plan session, 1 the normal session. A leaving PlanFragment clears the plan
     * paths itself; the normal paths are cleared here because a new NormalCallFragment restores the
     * saved ones into them again.
     */
    private void showTab(int position) {
        viewModel.normalPaths = new ArrayList<>();
        viewModel.readingType = "";
        // replace keeps a single fragment in the container. Each switch builds a new one, so
        // fragment state is not kept across tab changes.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.call_preferences_container, position == 0
                        ? new PlanFragment(viewModel) : new NormalCallFragment(viewModel))
                .commit();
    }

    private void save() {
        // At least one path of either kind is needed before anything is sent.
        if (viewModel.planPaths.isEmpty() && viewModel.normalPaths.isEmpty()) {
            Toast.makeText(this, R.string.choose_plan_path, Toast.LENGTH_LONG).show();
            return;
        }
        HashMap<String, Object> inputs = new HashMap<>();
        // Plan paths are sent as a copy, while normalPaths goes in as the view model's own list.
        inputs.put("planPaths", new ArrayList<>(viewModel.planPaths));
        inputs.put("normalPaths", viewModel.normalPaths);
        inputs.put("readingType", viewModel.readingType);
        inputs.put("isPlan", viewModel.isPlan);
        // The type follows the tab selected at save time: position 0 sends the plan value, and any
        // other position sends the normal value.
        inputs.put("type", tabLayout.getSelectedTabPosition() == 0
                ? PlanEnums.CallType.plan.value : PlanEnums.CallType.normal.value);
        viewModel.addCallPreferences(inputs);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
