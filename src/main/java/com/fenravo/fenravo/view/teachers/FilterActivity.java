/*
 * A dialog-styled screen that collects teacher-search filters and hands them back to its caller as
 * result extras. The filter groups are nationalities, languages, ejazat, online status and
 * preference categories. Each group is a RecyclerView backed by a FilterAdapter over FilterModel
 * entries. Nationalities, languages and ejazat start empty and grow when picker screens, started
 * through activity-result launchers, return an item. Status holds three fixed entries, and
 * categories are confirmed in an AlertDialog. On "show results", fillSelectedLists turns the
 * checked entries into string lists, which are returned with RESULT_OK before the screen finishes.
 */
package com.fenravo.fenravo.view.teachers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.gson.Gson;
import com.fenravo.common.Constants;
import com.fenravo.common.networking.RetrofitExceptionHandler;
import com.fenravo.common.utils.PlanEnums;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Adapters.FilterAdapter;
import com.fenravo.fenravo.Model.FilterCountryLanguageResponseModel;
import com.fenravo.fenravo.Model.FilterModel;
import com.fenravo.fenravo.Model.TeacherCategoryModel;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

public class FilterActivity extends LocalizationActivity {

    /**
     * Filled once by setupStatusRV; clearAll only unchecks its entries and never empties it.
     */
    private final ArrayList<FilterModel> filterStatusList = new ArrayList<>();

    /**
     * Output lists sent back as extras, filled from the backing lists by fillSelectedLists right
     * before returning.
     */
    private final ArrayList<String> selectedTeacherNationalitiesList = new ArrayList<>();
    private final ArrayList<String> selectedLanguagesList = new ArrayList<>();
    private final ArrayList<String> selectedEjazatList = new ArrayList<>();
    private final ArrayList<String> selectedStatusList = new ArrayList<>();

    /**
     * Not final because clearAll swaps in new empty lists, and the adapters must then be rebuilt
     * to point at the new lists.
     */
    private ArrayList<FilterModel> filterTeacherNationalitiesList = new ArrayList<>();
    /**
     * Ids of the confirmed categories, returned under the "categories" extra.
     */
    private ArrayList<String> filterTeacherCategoriesList = new ArrayList<>();
    private ArrayList<FilterModel> filterLanguagesList = new ArrayList<>();
    private ArrayList<FilterModel> filterEjazatList = new ArrayList<>();
    /**
     * Every preference category offered in the dialog; the selected flags on these entries are the
     * dialog's working state.
     */
    private ArrayList<FilterModel> filterCategoriesList = new ArrayList<>();
    private FilterAdapter teacherNationalityAdapter;
    private FilterAdapter languageAdapter;
    private FilterAdapter ejazatAdapter;
    private FilterAdapter statusAdapter;
    private FilterAdapter categoriesAdapter;
    Disposable categoriesApiDisposable;
    private List<FilterCountryLanguageResponseModel.Countries> countriesList;
    private List<FilterCountryLanguageResponseModel.Countries> languagesList;
    Disposable countryLanguageDisposable;
    private RecyclerView rvTeacherNationality;
    private RecyclerView rvLanguage;
    private RecyclerView rvEjazat;
    private RecyclerView rvStatus;
    private ImageView ivClose;
    private ImageView ivAddLangage;
    private ImageView ivAddTeacherNationality;
    private ImageView ivAddEjaza;
    private ImageView ivAddTeacherCategory;
    private TextViewUniqueLight tvClearAll;
    private ButtonCalibriBold btnShowResults;

    /**
     * Assigned in registerActivityResults near the end of onCreate, so click listeners read these
     * fields only when tapped.
     */
    ActivityResultLauncher<Intent> egazatActivityResultLauncher;
    ActivityResultLauncher<Intent> languagesActivityResultLauncher;
    /**
     * Shows only the categories confirmed in the dialog; its adapter's data is what
     * fillSelectedLists reads for categories.
     */
    RecyclerView categoreisRV;
    @Override
    protected void onStart() {
        super.onStart();
        // A transparent window background lets the dialog theme float over the calling screen.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with the dialog style.
        setTheme(R.style.AppTheme_Dialog);
        setContentView(R.layout.activity_filter);

        // Tapping outside finishes without setResult, so the caller receives the default cancelled
        // result.
        setFinishOnTouchOutside(true);

        Logger.logEvent(this, "FilterTeacherList");

        // Portrait is locked only on versions below O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //noinspection SourceLockedOrientationActivity
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        tvClearAll = findViewById(R.id.tv_clear_all);
        ivClose = findViewById(R.id.iv_close);

        ivAddTeacherNationality = findViewById(R.id.iv_add_teacher_nationality);
        ivAddLangage = findViewById(R.id.iv_add_language);
        ivAddEjaza = findViewById(R.id.iv_add_ejaza);
        ivAddTeacherCategory = findViewById(R.id.iv_add_teacher_category);
        ivAddTeacherCategory.setOnClickListener(v ->{
                    showTeacherCategoriesDialog();
                }
        );
        rvTeacherNationality = findViewById(R.id.rv_teacher_nationality);
        rvLanguage = findViewById(R.id.rv_language);
        rvEjazat = findViewById(R.id.rv_ejazat);
        rvStatus = findViewById(R.id.rv_status);
        btnShowResults = findViewById(R.id.btn_show_results);
        // Fills filterCategoriesList before any category dialog can be opened.
        getRatingCategory();
        tvClearAll.setOnClickListener(v -> clearAll());

        // Ejazat picks come back through egazatActivityResultLauncher with result code 2.
        ivAddEjaza.setOnClickListener(v ->
                egazatActivityResultLauncher.launch(new Intent(FilterActivity.this, EjazatListDialog.class)));


        btnShowResults.setOnClickListener(v -> {
            // The selected lists must be filled before they are attached to the result intent.
            fillSelectedLists();
            Intent selections = new Intent();
            selections.putExtra("selectedTeacherNationalitiesList", selectedTeacherNationalitiesList);
            selections.putExtra("selectedLanguagesList", selectedLanguagesList);
            selections.putExtra("selectedEjazatList", selectedEjazatList);
            selections.putExtra("selectedStatusList", selectedStatusList);
            selections.putExtra("categories", filterTeacherCategoriesList);
            setResult(RESULT_OK, selections);
            finish();
        });
        ivClose.setOnClickListener(v -> finish());

        // setupStatusRV appends three entries on every call, so it is called only here.
        setupTeacherNationalityRV();
        setupLanguageRV();
            setupEjazatRV();
        setupStatusRV();
        setupCategoriesRV();
        // Registration comes after the adapters exist, because the callbacks notify them.
        registerActivityResults();
        // The nationality and language add buttons do nothing until this request succeeds.
        getCountryLanguageLists();
    }

    /**
     * Builds three categories whose id is the PlanEnums value and whose label comes from
     * getTeacherPreferanceFilterCategoryFilter; the list is cleared first so a repeat call does
     * not duplicate entries.
     */
    private void getRatingCategory() {
        filterCategoriesList.clear();
        filterCategoriesList.add(new FilterModel(PlanEnums.TeacherPreferanceFilterCategory.MatchesYourPreferance.value,PlanEnums.getTeacherPreferanceFilterCategoryFilter(getApplicationContext(),PlanEnums.TeacherPreferanceFilterCategory.MatchesYourPreferance.value)));
        filterCategoriesList.add(new FilterModel(PlanEnums.TeacherPreferanceFilterCategory.CloseEnoughToYourPreferance.value,PlanEnums.getTeacherPreferanceFilterCategoryFilter(getApplicationContext(),PlanEnums.TeacherPreferanceFilterCategory.CloseEnoughToYourPreferance.value)));
        filterCategoriesList.add(new FilterModel(PlanEnums.TeacherPreferanceFilterCategory.DoesntMatchesYourPreferance.value,PlanEnums.getTeacherPreferanceFilterCategoryFilter(getApplicationContext(),PlanEnums.TeacherPreferanceFilterCategory.DoesntMatchesYourPreferance.value)));
    }

    private void loadTeacherCategories() {
        categoriesApiDisposable = new ApiManager().getFilterCalls(true).getTeacherCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if(response.getStatusCode() == 200 && response.getTeacherCategories() != null && !response.getTeacherCategories().isEmpty()) {
                        filterCategoriesList.clear();
                        for(TeacherCategoryModel category : response.getTeacherCategories()){
                            filterCategoriesList.add(new FilterModel(category.getId(),category.getValue()));
                        }
                    }
                    showTeacherCategoriesDialog();
                }, throwable -> Toast.makeText(this, getString(R.string.somethingWrong), Toast.LENGTH_LONG).show());

    }

    private void setupCategoriesRV() {
        categoreisRV = findViewById(R.id.rv_teacher_categoreis);
        // Starts empty; the dialog's save button replaces its data with the confirmed categories.
        categoriesAdapter = new FilterAdapter(FilterActivity.this, new ArrayList<>());
        categoreisRV.setAdapter(categoriesAdapter);
    }

    private void setupTeacherNationalityRV() {
        // Three columns per row, like language and status; ejazat uses two.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(FilterActivity.this, 3);
        rvTeacherNationality.setLayoutManager(gridLayoutManager);
        teacherNationalityAdapter = new FilterAdapter(FilterActivity.this, filterTeacherNationalitiesList);
        rvTeacherNationality.setNestedScrollingEnabled(false);
        rvTeacherNationality.setAdapter(teacherNationalityAdapter);
    }

    private void setupLanguageRV() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(FilterActivity.this, 3);
        rvLanguage.setLayoutManager(gridLayoutManager);
        languageAdapter = new FilterAdapter(FilterActivity.this, filterLanguagesList);
        rvLanguage.setNestedScrollingEnabled(false);
        rvLanguage.setAdapter(languageAdapter);
    }

    private void setupEjazatRV() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(FilterActivity.this, 2);
        rvEjazat.setLayoutManager(gridLayoutManager);
        ejazatAdapter = new FilterAdapter(FilterActivity.this, filterEjazatList);
        rvEjazat.setNestedScrollingEnabled(false);
        rvEjazat.setAdapter(ejazatAdapter);
    }
    /**
     * Adds online, offline and busy with ids from Constants, all unchecked, then binds them to a
     * three-column grid.
     */
    private void setupStatusRV() {
        FilterModel filterModelOnline = new FilterModel();
        filterModelOnline.setId(Constants.ONLINE);
        filterModelOnline.setName(getString(R.string.online));
        filterModelOnline.setSelected(false);
        filterStatusList.add(filterModelOnline);

        FilterModel filterModelOffline = new FilterModel();
        filterModelOffline.setId(Constants.OFFLINE);
        filterModelOffline.setName(getString(R.string.offline));
        filterModelOffline.setSelected(false);
        filterStatusList.add(filterModelOffline);

        FilterModel filterModelBusy = new FilterModel();
        filterModelBusy.setId(Constants.BUSY);
        filterModelBusy.setName(getString(R.string.busy));
        filterModelBusy.setSelected(false);
        filterStatusList.add(filterModelBusy);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(FilterActivity.this, 3);
        rvStatus.setLayoutManager(gridLayoutManager);
        statusAdapter = new FilterAdapter(FilterActivity.this, filterStatusList);
        rvStatus.setNestedScrollingEnabled(false);
        rvStatus.setAdapter(statusAdapter);
    }

    /**
     * Copies one field from each checked entry: namecode for nationalities and languages, name for
     * ejazat (its picker returns no code), and id for status and categories. Example: languages [A
     * code "a1" checked, B code "b1" unchecked] gives selectedLanguagesList ["a1"].
     */
    private void fillSelectedLists() {
        for (int i = 0; i < filterTeacherNationalitiesList.size(); i++) {
            FilterModel filterModel = filterTeacherNationalitiesList.get(i);
            if (filterModel.isSelected()) {
                selectedTeacherNationalitiesList.add(filterModel.getNamecode());
            }
        }

        for (int i = 0; i < filterLanguagesList.size(); i++) {
            FilterModel filterModel = filterLanguagesList.get(i);
            if (filterModel.isSelected()) {
                selectedLanguagesList.add(filterModel.getNamecode());
            }
        }

        for (int i = 0; i < filterEjazatList.size(); i++) {
            FilterModel filterModel = filterEjazatList.get(i);
            if (filterModel.isSelected()) {
                selectedEjazatList.add(filterModel.getName());
            }
        }

        for (int i = 0; i < filterStatusList.size(); i++) {
            FilterModel filterModel = filterStatusList.get(i);
            if (filterModel.isSelected()) {
                selectedStatusList.add(filterModel.getId());
            }
        }

        // Categories are read from the confirmed adapter data, not from the dialog's working list.
        for (FilterModel category : categoriesAdapter.getData()) {
            if(category.isSelected())
                filterTeacherCategoriesList.add(category.getId());
        }

    }

    /**
     * Nationalities, languages and ejazat get new empty lists and rebuilt adapters, because the
     * old adapters still hold the old list objects. Status entries are kept but unchecked, and the
     * confirmed categories are emptied.
     */
    private void clearAll() {
        filterTeacherNationalitiesList = new ArrayList<>();
        setupTeacherNationalityRV();

        filterLanguagesList = new ArrayList<>();
        setupLanguageRV();

        filterEjazatList = new ArrayList<>();
        setupEjazatRV();

        for (int i = 0; i < filterStatusList.size(); i++) {
            filterStatusList.get(i).setSelected(false);
        }
        statusAdapter.notifyDataSetChanged();

        // Unchecks the working flags; since the confirmed list is then emptied, the next dialog
        // opens with nothing selected.
        for (FilterModel category : filterCategoriesList) {
            if(category.isSelected())
                category.setSelected(false);
        }
        categoriesAdapter.setData(new ArrayList<>());
    }

    public void setLanguage(Context context, String lan) {
        Locale myLocale = new Locale(lan);
        Locale.setDefault(myLocale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = myLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLayoutDirection(myLocale);
            res.updateConfiguration(config, res.getDisplayMetrics());
            config.setLocale(myLocale);
            context.createConfigurationContext(config);
        }
    }

    /**
     * Both launchers use StartActivityForResult and branch on custom result codes. The languages
     * launcher serves two pickers: code 1 adds a language and code 2 adds a nationality, each
     * pre-checked with its "name" and "code" extras. Any other code, or a null intent, is ignored.
     */
    public void registerActivityResults(){

        languagesActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == 1 && result.getData() != null) {
                        FilterModel filterModel = new FilterModel();
                        filterModel.setName(result.getData().getStringExtra("name"));
                        filterModel.setNamecode(result.getData().getStringExtra("code"));
                        filterModel.setSelected(true);
                        filterLanguagesList.add(filterModel);
                        languageAdapter.notifyDataSetChanged();
                    } else if (result.getResultCode() == 2 && result.getData() != null) {
                        FilterModel filterModel = new FilterModel();
                        filterModel.setName(result.getData().getStringExtra("name"));
                        filterModel.setSelected(true);
                        filterModel.setNamecode(result.getData().getStringExtra("code"));
                        filterTeacherNationalitiesList.add(filterModel);
                        teacherNationalityAdapter.notifyDataSetChanged();
                    }
                });

        // Ejazat come back with code 2 and only a "name" extra, so these entries have no namecode.
        egazatActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == 2 && result.getData() != null) {
                        FilterModel filterModel = new FilterModel();
                        filterModel.setName(result.getData().getStringExtra("name"));
                        filterModel.setSelected(true);
                        filterEjazatList.add(filterModel);
                        ejazatAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Builds a fresh dialog each time over filterCategoriesList. It first re-applies the selected
     * flag from each confirmed category, matched by id, so earlier confirmations show as checked.
     * Save collects the checked entries into a new list and sets it on categoriesAdapter.
     * Dismissing the dialog any other way leaves the confirmed list untouched.
     */
    private void showTeacherCategoriesDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent because the AlertDialog supplies the container.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.teacher_categories_filter_dialog, null, false);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);

        ButtonCalibriBold btn_save = view.findViewById(R.id.btn_save);

        RecyclerView categories_rv = view.findViewById(R.id.categories_rv);

        for(FilterModel confirmed : categoriesAdapter.getData()) {

            // Carry the current selection over to the matching category
            for (FilterModel category : filterCategoriesList) {
                if (Objects.equals(confirmed.getId(), category.getId())) {
                    category.setSelected(confirmed.getSelected());
                }
            }
        }

        // The dialog adapter is given filterCategoriesList itself, and the save button reads the
        // selected flags from those same objects.
        categories_rv.setAdapter(new FilterAdapter(this, filterCategoriesList));

        btn_save.setOnClickListener( view1 -> {
            ArrayList<FilterModel> list = new ArrayList<>();

            if (filterCategoriesList != null) {
                for(FilterModel category : filterCategoriesList){
                    if(category.isSelected())
                        list.add(category);
                }

            }
            categoriesAdapter.setData(list);
            alertDialog.dismiss();
        });

        alertDialog.show();
    }

    /**
     * Fetches countries and languages in one call, on the io scheduler, with results observed on
     * the main thread. The add buttons are wired only when the response has code 200, a non-null
     * body and both lists non-null; each button then needs its own list to be non-empty. A click
     * opens LanguagesListDialog with the list and an isLang flag, and the result returns through
     * languagesActivityResultLauncher. A failure shows a toast with the message resolved by
     * RetrofitExceptionHandler.
     */
    private void getCountryLanguageLists() {
        countryLanguageDisposable = new ApiManager().getUserCalls(true).getCountryLanguage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    Timber.i("getCountryLanguageLists: " + new Gson().toJson(res.body()));
                    if (res.code() == 200) {
                        if (res.body() != null) {
                            if (res.body().getLanguages() != null && res.body().getCountries() != null) {
                                if (!res.body().getCountries().isEmpty()) {
                                    ivAddTeacherNationality.setOnClickListener(v ->{
                                                Intent intent = new Intent(FilterActivity.this, LanguagesListDialog.class);
                                                // The cast selects the Serializable overload of
                                                // putExtra; it throws ClassCastException if the
                                                // runtime list is not Serializable.
                                                intent.putExtra("countriesList", (Serializable) res.body().getCountries());
                                                intent.putExtra("isLang", false);
                                                languagesActivityResultLauncher.launch(intent);
                                            }
                                    );
                                }


                                if (!res.body().getLanguages().isEmpty()) {
                                    ivAddLangage.setOnClickListener(v ->{
                                                Intent intent = new Intent(FilterActivity.this, LanguagesListDialog.class);
                                                intent.putExtra("languagesList", (Serializable) res.body().getLanguages());
                                                intent.putExtra("isLang", true);
                                                languagesActivityResultLauncher.launch(intent);
                                            }
                                    );
                                }
                            }
                        }
                    }
                }, e -> Toast.makeText(getApplicationContext(), getString(RetrofitExceptionHandler.handleError(e).fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show()
                );
    }

    @Override
    protected void onDestroy() {
        // Disposing both subscriptions stops their callbacks from touching this activity after it
        // is destroyed.
        super.onDestroy();

        if (categoriesApiDisposable != null) {
            categoriesApiDisposable.dispose();
        }
        // The same for the country and language lists.
        if (countryLanguageDisposable != null) {
            countryLanguageDisposable.dispose();
        }
    }
}
