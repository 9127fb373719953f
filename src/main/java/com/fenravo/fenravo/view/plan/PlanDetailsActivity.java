/*
 * Screen that shows one plan path, passed in as JSON, together with a paged list of that path's
 * parts. start serialises the PlanPath with Gson into the "path" extra, and setViewsData
 * deserialises it into the view model and fills the summary fields. initViews asks the view model
 * to read Quran data for the current language. When that load reports true, the from/to range is
 * written, the list adapter is built with the loaded surahs, and the first page of parts is
 * requested. Further pages are requested as the list is scrolled to its end.
 */
package com.fenravo.fenravo.view.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenravo.common.EndlessRecyclerViewScrollListener;
import com.fenravo.common.Model.Surah;
import com.fenravo.common.Model.plan.PlanPath;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.utils.PlanEnums;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Adapters.PlanPathsPartsAdapter;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.viewModel.PlanDetailsViewModel;

public class PlanDetailsActivity extends BaseMVVMActivity<PlanDetailsViewModel> {
    TextViewUniqueLight planTitleTv, tvPathFromValue, tvPathToValue, tvPathPercentage, tvPathTitle,
      tvPathFrom, tvPathTo, tvOrder, tvPathPaged, to_surah_value_tv1, plan_path_to_surah_tv1;
    RecyclerView planPathsRV;
    PlanPathsPartsAdapter planPathsPartsAdapter;


    /**
     * The path travels as a JSON string under the key "path", which setViewsData reads back, so
     * the key must match in both places.
     */
    public static void start(Context context, PlanPath planPath) {
        Intent intent = new Intent(context, PlanDetailsActivity.class);
        intent.putExtra("path", new Gson().toJson(planPath));
        context.startActivity(intent);
    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_plan_details;
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected Class<PlanDetailsViewModel> getViewModelClass() {
        return PlanDetailsViewModel.class;
    }

    @Override
    protected void initViews() {
        Toolbar toolBar = findViewById(R.id.toolbar);
        toolBar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        planPathsRV = findViewById(R.id.plan_plats_Rv);
        planTitleTv = findViewById(R.id.plan_title_tv);
        tvPathFromValue = findViewById(R.id.from_surah_value_tv);
        tvPathFrom = findViewById(R.id.plan_path_from_surah_tv);
        tvPathToValue = findViewById(R.id.to_surah_value_tv);
        tvPathTo = findViewById(R.id.plan_path_to_surah_tv);
        tvPathPercentage = findViewById(R.id.plan_path_completion_percentage_tv);
        tvPathTitle = findViewById(R.id.plan_path_title_tv);
        tvOrder = findViewById(R.id.order_value_tv);
        tvPathPaged = findViewById(R.id.plan_path_pages_value_tv);
        to_surah_value_tv1 = findViewById(R.id.to_surah_value_tv1);
        plan_path_to_surah_tv1 = findViewById(R.id.plan_path_to_surah_tv1);
        // Starts the load whose result arrives through getReadQuranFromFileObserver in
        // initViewModelListeners.
        viewModel.readQuranFromFile(this, Perference.getLang(this));
    }

    @Override
    protected void setViewsData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, the planPath the view model already holds is used as it is.
            viewModel.planPath = new Gson().fromJson(extras.getString("path"), PlanPath.class);
        }
        tvPathPercentage.setText(viewModel.planPath.getProgress() + "%");
        tvPathTitle.setText(getString(viewModel.planPath.getTranslatedEducationPathID()));
        planTitleTv.setText(viewModel.planPath.getPlanTitle());
        // Quarter and half values are shown as text labels. Any other value shows
        // getPagesPerSession, which is a different getter from the getPagesNum compared here.
        if (viewModel.planPath.getPagesNum() == 0.25) {
            tvPathPaged.setText(this.getString(R.string.quarter));
        } else if (viewModel.planPath.getPagesNum() == 0.5) {
            tvPathPaged.setText(this.getString(R.string.haf));
        } else
            tvPathPaged.setText(String.valueOf(viewModel.planPath.getPagesPerSession()));
        tvOrder.setText(viewModel.planPath.getOrder());
        // The reading-type row appears only for a non-null, non-empty type. Its value is a leading
        // space plus the text PlanEnums returns; otherwise both label and value are hidden.
        if (viewModel.planPath.getReadingType() != null && !viewModel.planPath.getReadingType().isEmpty()){
            to_surah_value_tv1.setVisibility(View.VISIBLE);
            plan_path_to_surah_tv1.setVisibility(View.VISIBLE);
            to_surah_value_tv1.setText(" " + PlanEnums.getReadingType(to_surah_value_tv1.getContext(), viewModel.planPath.getReadingType()));
        }else{
            to_surah_value_tv1.setVisibility(View.GONE);
            plan_path_to_surah_tv1.setVisibility(View.GONE);
        }

       Logger.logEvent(this, "pathDetails");
    }

    void setPlanPathSurah() {
        // Surah-based paths show the names of the first and last entries of the surah array,
        // looked up in the loaded surahs. Part-based paths show the first and last part numbers,
        // so parts [3, 4, 5] display 3 and 5. Both branches read index 0 and the last index, so
        // they expect at least one entry.
        if (viewModel.planPath.isUsingSurah()) {
            tvPathFrom.setText(getString(R.string.fromsoura));
            tvPathTo.setText(getString(R.string.tosoura));

            tvPathFromValue.setText(Surah.getSurahNameByIndex(Perference.getLang(this), viewModel.planPath.getSurahArray().get(0), viewModel.getSurahs()));
            tvPathToValue.setText(Surah.getSurahNameByIndex(Perference.getLang(this), viewModel.planPath.getSurahArray().get(viewModel.planPath.getSurahArray().size() - 1), viewModel.getSurahs()));
        } else {
            tvPathFrom.setText(getString(R.string.from_juz));
            tvPathTo.setText(getString(R.string.to_juz));

            tvPathFromValue.setText(String.valueOf(viewModel.planPath.getParts().get(0)));
            tvPathToValue.setText(String.valueOf(viewModel.planPath.getParts().get(viewModel.planPath.getParts().size() - 1)));
        }
    }

    @Override
    protected void initViewModelListeners() {
        viewModel.getReadQuranFromFileObserver().observe(this, isLoaded -> {
            // Only a true result triggers setup. The surah names and the adapter both depend on
            // data that the load provides.
            if (isLoaded) {
                setPlanPathSurah();
                initPlansRV();
                viewModel.getPlanPathParts();

            }
        });
        viewModel.getPlanPathPartsResponse().observe(this, listIViewState -> {
            switch (listIViewState.whichState()) {
                // The LOADING state carries a flag that either shows or hides the progress dialog.
                case LOADING:
                    if (listIViewState.isLoading())
                        showAlertDialog();
                    else
                        hideAlertDialog();
                    break;
                case SUCCESS:
                    // A successful call still counts as failed unless its body status is 200; in
                    // that case the response message is shown as a toast.
                    if (listIViewState.fetchData().getStatusCode() == 200) {
                        // addData appends, so each page fetched by the scroll listener is added
                        // below the rows already shown.
                        planPathsPartsAdapter.addData(listIViewState.fetchData().getItems());
                    } else
                        Toast.makeText(this, listIViewState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    break;
                case ERROR:
                    break;

            }

        });
    }

    private void initPlansRV() {
        // The adapter is built only after loading, because it is given the surah list read from
        // the file.
        planPathsPartsAdapter = new PlanPathsPartsAdapter(Perference.getLang(this), viewModel.getSurahs());
        planPathsRV.setAdapter(planPathsPartsAdapter);
        // The listener uses the RecyclerView's own layout manager to detect when the end of the
        // list is near.
        planPathsRV.addOnScrollListener(new EndlessRecyclerViewScrollListener(planPathsRV.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // pageNumber is incremented before the fetch, so each call to getPlanPathParts
                // asks for the next page rather than repeating the last one.
                viewModel.pageNumber++;
                viewModel.getPlanPathParts();
            }
        });
    }


}
