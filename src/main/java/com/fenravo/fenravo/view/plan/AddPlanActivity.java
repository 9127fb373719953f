package com.fenravo.fenravo.view.plan;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.viewModel.AddPlanViewModel;

import java.util.Objects;

/**
 * Hosts the add-plan steps: PlanStep1Fragment, then PlanStep2Fragment through the action
 * fromStep1ToStep2. The steps and the surah, part and page sheets get their AddPlanViewModel
 * from this activity, so they share one instance. PlanStep2Fragment finishes this screen with
 * RESULT_OK once the plan is created.
 */
public class AddPlanActivity extends BaseMVVMActivity<AddPlanViewModel> {

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_add_plan;
    }

    @Override
    protected Class<AddPlanViewModel> getViewModelClass() {
        return AddPlanViewModel.class;
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.add_plan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void setViewsData() {

    }

    @Override
    protected void initViewModelListeners() {

    }

    /**
     * Goes back one step, or leaves the screen from the first one.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
