/*
 * Lets the user move minutes from one of their metered packages to a set of dependents, in a
 * window sized like a dialog. The starter puts the dependent ids, an all-selected flag and a
 * dependent count into the intent, and setViewsData reads the ids back. initViews wires the views
 * and asks the view model for packages; the packages observer then fills the spinner through
 * handlePackages. Picking a package sets selectedPackage, which the checkbox, the debounced amount
 * watcher, isValidData and AddBalance all read. The add button validates and then sends ids,
 * amount, package id and flag through viewModel.addBalance; a 200 reply restarts Main2Activity as
 * a fresh task.
 */
package com.fenravo.fenravo.view.dependents;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.view.widget.ButtonUniqueLight;
import com.fenravo.common.view.widget.EditTextUniqueLight;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Adapters.MyPackagesSpinnerAdapter;
import com.fenravo.fenravo.Model.CurrentPackages;
import com.fenravo.fenravo.Model.CurrentPakageResponseModel;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.viewModel.DependentsViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class AddBalanceToDependentActivity extends BaseMVVMActivity<DependentsViewModel> {
    /**
     * Stays null until the spinner reports a selection, and is replaced on every later selection.
     */
    CurrentPackages selectedPackage = null;
    /**
     * Holds the text-change subscription made in initViews so that onDestroy can end it.
     */
    Disposable disposable;
    /**
     * Spinner positions index straight into this list, so it must be the same list the adapter was
     * built with; handlePackages replaces it with a new one.
     */
    private ArrayList<CurrentPackages> currentPackagesList = new ArrayList<>();
    private Spinner packagesDropdown;
    CheckBox cbAddAll;
    private TextViewUniqueLight tvEachDependentMinutes;
    private EditTextUniqueLight added_minutes;
    private TextViewUniqueLight tvAddedMinutes;
    private TextViewUniqueLight tvAvailable;
    /**
     * The three extra keys are shared by start and the getters that read the intent back.
     */
    static final String DEPENDENTS_COUNT = "dependentsCount";
    static final String IDS = "ids";
    static final String IS_ALL_SELECTED = "isAllSelected";
    /**
     * Read in setViewsData, and only set when the intent carries extras.
     */
    private ArrayList<String> ids;

    /**
     * The ids travel as a Serializable ArrayList, which is why setViewsData reads them back with
     * getSerializableExtra and a cast.
     */
    public static void start(Context context, ArrayList<String> ids, boolean isAllDependentsSelected,int dependentsCount) {
        Intent starter = new Intent(context, AddBalanceToDependentActivity.class);
        starter.putExtra(IDS, ids);
        starter.putExtra(IS_ALL_SELECTED, isAllDependentsSelected);
        starter.putExtra(DEPENDENTS_COUNT, dependentsCount);
        context.startActivity(starter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The background is set on every start, not only on creation.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate, since a window feature must be
        // requested before content is set. The size comes after it: setting the content gives a
        // floating window its default size.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A touch outside the window ends the screen just like the cancel button, with no request
        // sent.
        setFinishOnTouchOutside(true);
        // Portrait is locked only below API 26; on newer devices the orientation is left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected Class<DependentsViewModel> getViewModelClass() {
        return DependentsViewModel.class;
    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_add_balance_dependent;
    }

    @Override
    protected void initViews() {
        cbAddAll = findViewById(R.id.addall);
        tvEachDependentMinutes = findViewById(R.id.each_dependent_minutes_tv);
        added_minutes = findViewById(R.id.added_minutes);
        tvAddedMinutes = findViewById(R.id.added_minutes_text);
        ButtonUniqueLight btn_add = findViewById(R.id.add);
        ButtonUniqueLight btn_cancel = findViewById(R.id.canel);
        packagesDropdown = findViewById(R.id.packages);
        tvAvailable = findViewById(R.id.avalable);

        // Cancel only finishes the screen; nothing is sent and no result is set.
        btn_cancel.setOnClickListener(v -> finish());

        btn_add.setOnClickListener(v -> {
            if (isValidData()) {
                AddBalance();
            }
        });

        // When checked with a package chosen, the amount field is hidden and filled with the
        // package's whole remaining minutes, so the watcher and isValidData check that amount.
        // When checked with no package, it unchecks itself, which calls this listener again with
        // false and so runs resetData.
        cbAddAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (selectedPackage != null) {
                    added_minutes.setVisibility(View.GONE);
                    tvAddedMinutes.setVisibility(View.GONE);
                    // Setting the text also fires the debounced watcher, which about 500 ms later
                    // fills in the per-dependent label.
                    added_minutes.setText(String.valueOf(selectedPackage.getRemmainningMinutes()));
                } else {
                    cbAddAll.setChecked(false);
                }
            } else {
                resetData();
            }
        });

        // The label and the selected package are both read from currentPackagesList, the list the
        // spinner shows.
        packagesDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter disables position 0, but a selection can still land there when the
                // list is first set, so that row is handled like any other.
                tvAvailable.setText(currentPackagesList.get(position).getRemmainningMinutesformate());
                selectedPackage = currentPackagesList.get(position);
                // Both inputs are disabled when there is no package, no remaining minutes, or the
                // id "0", which isValidData also treats as no choice.
                if (selectedPackage == null || selectedPackage.getRemmainningMinutes() <= 0 || selectedPackage.getId().equals("0")) {
                    cbAddAll.setEnabled(false);
                    added_minutes.setEnabled(false);
                }else {
                    cbAddAll.setEnabled(true);
                    added_minutes.setEnabled(true);
                }
                // resetData shows the amount field again and blanks it. Unchecking afterwards runs
                // the checkbox listener's reset as well, but only if the box was checked.
                resetData();
                cbAddAll.setChecked(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The reply comes back through getPackagesObserver, registered in initViewModelListeners.
        viewModel.getCurrentPackages();

        // skipInitialValue ignores the text present at subscription, and debounce waits for 500 ms
        // without typing, so typing "120" gives one check, not three. Events are observed on a new
        // thread, which is why the body goes back to the UI thread before it touches any view.
        disposable = RxTextView.textChanges(added_minutes)
                .skipInitialValue()
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.newThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(charSequence -> {
                            runOnUiThread(() -> {
                                try {
                                    if (selectedPackage != null && !added_minutes.getText().toString().trim().isEmpty()) {
                                        // With 100 minutes remaining, typing 150 shows the
                                        // exceeded error and leaves the per-dependent label
                                        // unchanged.
                                        if (selectedPackage.getRemmainningMinutes() < Float.parseFloat(added_minutes.getText().toString().trim())) {
                                            added_minutes.setError(getResources().getString(R.string.balance_exceeded));
                                        } else {
                                            added_minutes.setError(null);

                                            if (!added_minutes.getText().toString().isEmpty()) {
                                                // isValidData runs its checks again here and can
                                                // show a toast, for example when the package id is
                                                // "0".
                                                if(isValidData()) {
                                                    setEachDependentMinutes(Float.parseFloat(added_minutes.getText().toString()));
                                                }

                                            }
                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    // Text such as a lone decimal point is no amount.
                                    added_minutes.setError(getResources().getString(R.string.add_valid_minutes));
                                }
                            });

                        },
                        t -> Timber.v("Subecripe Error " + t.getMessage()));
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void setViewsData() {
        if (getIntent().getExtras() != null) {
            // The cast is unchecked; the value is whatever list start put under IDS.
            this.ids = (ArrayList<String>) getIntent().getSerializableExtra(IDS);
        }
    }

    @Override
    protected void initViewModelListeners() {
        // While loading, the progress dialog is shown or hidden. A success only fills the spinner
        // when the status code is 200; other codes are dropped without a message. An error shows
        // its message resource as a toast.
        viewModel.getPackagesObserver().observe(this, r -> {
                    switch (r.whichState()) {
                        case LOADING:
                            if (r.isLoading()) {
                                showAlertDialog();
                            } else {
                                hideAlertDialog();
                            }
                            break;
                        case SUCCESS:
                            if (r.fetchData().getStatusCode() == 200) {
                                handlePackages(r.fetchData());
                            }
                            break;
                        case ERROR:
                            Toast.makeText(this, getString(r.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
        );

        // The server message is shown whenever it is not empty, even when the status is not 200.
        // Only a 200 logs the event and leaves the screen.
        viewModel.getAddBalanceObserver().observe(this, r -> {
                    switch (r.whichState()) {
                        case LOADING:
                            if (r.isLoading()) {
                                showAlertDialog();
                            } else {
                                hideAlertDialog();
                            }
                            break;
                        case SUCCESS:
                            if (!r.fetchData().getMessage().isEmpty()) {
                                Toast.makeText(this, r.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                            }
                            if (r.fetchData().getStatusCode() == 200) {
                                Logger.logEvent(this, "addBalanceToDependent");
                                Intent intent = new Intent(AddBalanceToDependentActivity.this, Main2Activity.class);
                                // NEW_TASK together with CLEAR_TASK clears the current task before
                                // Main2Activity starts as its root, so Back cannot return to this
                                // screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                            break;
                        case ERROR:
                            Toast.makeText(this, getString(r.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
        );
    }

    /**
     * Runs only when the reply has items. setNonFreePackages is given the "select package" label,
     * and then only packages that are not unlimited are copied from viewModel.currentPackages. If
     * that list is empty, the spinner keeps its previous adapter.
     */
    private void handlePackages(CurrentPakageResponseModel currentPakageResponseModel) {
        if (currentPakageResponseModel.getItems() != null) {
            viewModel.setNonFreePackages(getString(R.string.select_package));

            if (!viewModel.currentPackages.isEmpty()) {
                currentPackagesList = new ArrayList<>();
                for (int i = 0; i < viewModel.currentPackages.size(); i++) {
                    if (!viewModel.currentPackages.get(i).isUnlimited()) {
                        currentPackagesList.add(viewModel.currentPackages.get(i));
                    }
                }
                MyPackagesSpinnerAdapter myPkgsSpinAdapter = new MyPackagesSpinnerAdapter(AddBalanceToDependentActivity.this, R.layout.daystext, currentPackagesList) {
                    @Override
                    public boolean isEnabled(int position) {
                        // Position 0 cannot be chosen from the dropdown.
                        if (position == 0) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                };
                packagesDropdown.setAdapter(myPkgsSpinAdapter);
            }
        }
    }

    /**
     * Blanking the amount fires the watcher, which does nothing with empty text.
     */
    private void resetData() {
        added_minutes.setVisibility(View.VISIBLE);
        tvAddedMinutes.setVisibility(View.VISIBLE);
        added_minutes.setText("");
        tvEachDependentMinutes.setText("");
    }

    /**
     * Checks run in order and stop at the first failure: package chosen, amount present, amount a
     * number, amount not above the remaining minutes. With 120 remaining, 120 passes and 120.5
     * fails.
     */
    private boolean isValidData() {
        if (selectedPackage == null || selectedPackage.getId().equals("0")) {
            Toast.makeText(this, getResources().getString(R.string.please_select_package), Toast.LENGTH_LONG).show();
            return false;
        } else if (added_minutes.getText().toString().trim().isEmpty()) {
            added_minutes.setError(getResources().getString(R.string.requierd));
            return false;
        } else {
            added_minutes.setError(null);
            try {
                if (selectedPackage.getRemmainningMinutes() < Float.parseFloat(added_minutes.getText().toString().trim())) {
                    added_minutes.setError(getResources().getString(R.string.balance_exceeded));
                    return false;
                } else {
                    added_minutes.setError(null);
                }
            } catch (NumberFormatException e) {
                added_minutes.setError(getResources().getString(R.string.add_valid_minutes));
                return false;
            }
        }
        return true;
    }


    /**
     * Called only after isValidData passes, so selectedPackage is non-null here. The balance is
     * sent as the trimmed text, not as a parsed number.
     */
    private void AddBalance() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ids", ids);
        params.put("balance", added_minutes.getText().toString().trim());
        params.put("packageId", selectedPackage.getId());
        params.put("isAllSelected", isAllDependentSelected());
        viewModel.addBalance(params);
    }

    private boolean isAllDependentSelected() {
        return getIntent().getBooleanExtra(IS_ALL_SELECTED, false);
    }

    private int dependentsCount() {
        // The count defaults to 1 when the extra is missing.
        return getIntent().getIntExtra(DEPENDENTS_COUNT, 1);
    }

    /**
     * When all dependents are selected, 120 entered with a count of 4 shows "30.0". Otherwise the
     * amount is divided by the number of ids: 100 over 3 ids gives the float 33.333332.
     */
    private void setEachDependentMinutes(float inserterdValue) {
        if (isAllDependentSelected()) {
            tvEachDependentMinutes.setText(getString(R.string.each_dependent_minutes, String.valueOf(inserterdValue / dependentsCount())));
        }else {
            tvEachDependentMinutes.setText(getString(R.string.each_dependent_minutes, String.valueOf(inserterdValue / ids.size())));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops any debounced callback from touching the views after the activity is
        // destroyed.
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }
}
