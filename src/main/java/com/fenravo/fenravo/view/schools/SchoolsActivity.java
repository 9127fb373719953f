/*
 * Lets the user pick a school from a searchable, paged list and hands the choice back to the
 * screen that launched it. On create it reads the education level from the launch intent and asks
 * the view model for the first page. Typing, after a pause, or tapping search re-queries with a
 * true flag, while scrolling near the end advances the view model's page counter and requests more
 * with a false flag. Results arrive through one observed view state whose SUCCESS branch replaces
 * or appends rows depending on the view model's isSearch flag, and sets allDataLoaded when a page
 * comes back short. Tapping an item finishes with result code 1 and the school in the "SCHOOL"
 * extra.
 */
package com.fenravo.fenravo.view.schools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.fenravo.common.EndlessRecyclerViewScrollListener;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.EditTextUniqueLight;
import com.fenravo.fenravo.Adapters.SchoolsAdapter;
import com.fenravo.fenravo.Model.SchoolModel;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.viewModel.SchoolsViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class SchoolsActivity extends BaseMVVMActivity<SchoolsViewModel> {

    private RecyclerView rvSchools;
    private SchoolsAdapter schoolsAdapter;
    private EditTextUniqueLight etSearch;
    private LinearLayout lnEmpty;
    private ButtonCalibriBold btnSearch;
    /**
     * Null when launched through start(Context), since only the three-argument start puts the
     * "EDUCATION_LEVEL" extra.
     */
    private String educationLevel;

    @Override
    protected Class<SchoolsViewModel> getViewModelClass() {
        return SchoolsViewModel.class;
    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_schools;
    }

    @Override
    protected void initViews() {
        rvSchools = findViewById(R.id.rv_schools);
        Toolbar toolbar = findViewById(R.id.toolbar);
        etSearch = findViewById(R.id.et_search);
        lnEmpty = findViewById(R.id.ln_empty);
        btnSearch = findViewById(R.id.btn_search);
        setSupportActionBar(toolbar);
        btnSearch.setOnClickListener(v -> {
            viewModel.getSchools(String.valueOf(etSearch.getText()), educationLevel, true);
        });
        // Queries only after one second without typing; skip(1) drops the current text that
        // textChanges emits on subscribe, so the first page requested in initOnCreate is not
        // repeated.
        RxTextView.textChanges(etSearch)
                .debounce(1000, TimeUnit.MILLISECONDS)
                .skip(1)
                .map(charSequence -> charSequence.toString())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        viewModel.getSchools(s, educationLevel, true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.tag("exception").e(e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        initRecyclerView();
    }

    private void initRecyclerView() {

        schoolsAdapter = new SchoolsAdapter(this);
        rvSchools.setAdapter(schoolsAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvSchools.setLayoutManager(layoutManager);
        rvSchools.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The page number lives in the view model, so it must be advanced before the
                // request that reads it; the false flag matches the initial load rather than the
                // true passed by searches.
                viewModel.page++;
                viewModel.getSchools(String.valueOf(etSearch.getText()), educationLevel, false);
            }
        });
    }


    @Override
    protected void initOnCreate(Bundle bundle) {
        educationLevel = getIntent().getStringExtra("EDUCATION_LEVEL");
        // Loads the first page filtered by the level read just above, using whatever text the
        // search box holds.
        viewModel.getSchools(String.valueOf(etSearch.getText()), educationLevel, false);
    }

    @Override
    protected void setViewsData() {
    }


    @Override
    public void initViewModelListeners() {

        viewModel.getSchoolsObserver().observe(this, iViewState -> {
            switch (iViewState.whichState()) {
                case ERROR:
                    // The error carries a string resource id that is resolved to text only here.
                    Toast.makeText(SchoolsActivity.this, getResources().getString(iViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;

                case SUCCESS:
                    // A page with fewer than 20 items means there is nothing more to load
                    if (iViewState.fetchData().getItems() == null || iViewState.fetchData().getItems().size() < 20)
                        viewModel.allDataLoaded = true;

                    // A null item list leaves the adapter untouched but still stops paging through
                    // the check above; for example, 20 items keep paging open, while 19 close it.
                    if (iViewState.fetchData().getItems() != null) {
                        if(viewModel.isSearch){
                            schoolsAdapter.swapData(iViewState.fetchData().getItems());
                        }else{
                            schoolsAdapter.addNewData(iViewState.fetchData().getItems());
                        }
                    }

                    Timber.e("Schools Items Count: " + (iViewState.fetchData().getItems() == null ? 0 : iViewState.fetchData().getItems().size()));
                    // Checks the adapter's whole list, not just this page, so an empty appended
                    // page keeps the earlier rows visible and the empty view hidden.
                    lnEmpty.setVisibility(schoolsAdapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                    break;

                case LOADING:
                    // The blocking dialog is shown or hidden only while the search box and the
                    // list are both empty, so later pages and searches load without it.
                    if (String.valueOf(etSearch.getText()).isEmpty() && schoolsAdapter.getData().isEmpty()) {
                        if (iViewState.isLoading()) {
                            showAlertDialog();
                        } else {
                            hideAlertDialog();
                        }
                    }

                    break;

            }
        });
    }

    /**
     * Returns the picked school to the launcher under "SCHOOL" with result code 1, which the
     * caller has to test for.
     */
    public void onItemClicked(SchoolModel schoolModel) {
        Intent intent = new Intent();
        intent.putExtra("SCHOOL", schoolModel);
        setResult(1, intent);
        finish();
    }

    /**
     * Starts without a result launcher or education level, so no picked school reaches the caller
     * and educationLevel stays null.
     */
    public static void start(Context c) {
        Intent i = new Intent(c, SchoolsActivity.class);
        c.startActivity(i);
    }

    /**
     * The launcher receives the result set in onItemClicked.
     */
    public static void start(Context c, String educationLevel, ActivityResultLauncher<Intent> resultLauncher) {
        Intent i = new Intent(c, SchoolsActivity.class);
        i.putExtra("EDUCATION_LEVEL", educationLevel);
        resultLauncher.launch(i);
    }
}
