package com.fenravo.fenravo.view.teachers;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenravo.common.FragmentLifecycle;
import com.fenravo.common.ViewModel.ConnectionStateMonitor;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.view.widget.EditTextUniqueLight;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Adapters.AllTeachersAdapter;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.viewModel.TeachersViewModel;

import java.util.ArrayList;
import java.util.HashMap;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * First tab of the teachers screen: every teacher matching the search text and the filters chosen
 * in FilterActivity. The teachers are kept in Realm, where the socket also updates their status,
 * and the list follows Realm.
 */
public class AllTeachersFragment extends BaseMVVMFragment<TeachersViewModel> implements FragmentLifecycle {

    private RecyclerView rvTeachers;
    private EditTextUniqueLight etSearch;
    private ImageView ivFilter;
    private TextViewUniqueLight tvResetFilter;
    private TextViewCalibriBold tvEmpty;
    private SwipeRefreshLayout swipeRefreshLayout;

    private AllTeachersAdapter teachersAdapter;
    private Realm realm;
    private RealmResults<User> teachers;
    /**
     * The category ids returned by FilterActivity; TeachersViewModel keeps the other filters.
     */
    private ArrayList<String> selectedCategoriesList = new ArrayList<>();

    private ActivityResultLauncher<Intent> filterActivityResultLauncher;

    @Override
    public int getFragmentResourceID() {
        return R.layout.fragment_all_teachers;
    }

    @Override
    public TeachersViewModel getViewModel() {
        return new ViewModelProvider(this).get(TeachersViewModel.class);
    }

    @Override
    protected void registerActivityResults() {
        // FilterActivity returns RESULT_OK only from its show-results button, with all five lists.
        // The returned lists replace the previous filters.
        filterActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Intent data = result.getData();
                        viewModel.selectedTeacherNationalitiesList = data.getStringArrayListExtra("selectedTeacherNationalitiesList");
                        viewModel.selectedLanguagesList = data.getStringArrayListExtra("selectedLanguagesList");
                        viewModel.selectedEjazatList = data.getStringArrayListExtra("selectedEjazatList");
                        viewModel.selectedStatusList = data.getStringArrayListExtra("selectedStatusList");
                        selectedCategoriesList = data.getStringArrayListExtra("categories");
                        getTeachers();
                    }
                });
    }

    @Override
    public void initViews() {
        rvTeachers = fragmentView.findViewById(R.id.rv_teachers);
        etSearch = fragmentView.findViewById(R.id.et_search);
        ivFilter = fragmentView.findViewById(R.id.iv_filter);
        tvResetFilter = fragmentView.findViewById(R.id.tv_reset_filter);
        tvEmpty = fragmentView.findViewById(R.id.tv_empty);
        swipeRefreshLayout = fragmentView.findViewById(R.id.swipe_refresh_layout);

        realm = Realm.getDefaultInstance();
        teachers = realm.where(User.class).findAll();
        // The adapter asks for permissions through its context, so it gets the activity.
        teachersAdapter = new AllTeachersAdapter(requireActivity(), teachers, realm);
        rvTeachers.setAdapter(teachersAdapter);

        swipeRefreshLayout.setOnRefreshListener(this::getTeachers);
        ivFilter.setOnClickListener(v ->
                filterActivityResultLauncher.launch(new Intent(requireContext(), FilterActivity.class)));
        tvResetFilter.setOnClickListener(v -> {
            viewModel.resetFilters();
            selectedCategoriesList = new ArrayList<>();
            getTeachers();
        });
        // Every change of the text asks the server again; an empty text lists all teachers.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    Logger.logEvent(requireContext(), "searchForTeacher");
                }
                getTeachers();
            }
        });
    }

    @Override
    public void initViewsData() {
        new ConnectionStateMonitor(requireContext()).observe(getViewLifecycleOwner(), state -> teachersAdapter.setState(state));
    }

    @Override
    public void initViewModelListeners() {
        viewModel.getTeachersListObserver().observe(getViewLifecycleOwner(), teachersState -> {
            switch (teachersState.whichState()) {
                case LOADING:
                    swipeRefreshLayout.setRefreshing(teachersState.isLoading());
                    break;
                case SUCCESS:
                    if (teachersState.fetchData().isSuccessful() && teachersState.fetchData().body() != null) {
                        if (teachersState.fetchData().body().getStatusCode() == 200) {
                            saveTeachers(teachersState.fetchData().body().getItems());
                        } else {
                            Toast.makeText(requireContext(), teachersState.fetchData().body().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(requireContext(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), getString(teachersState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    /**
     * Asks for the teachers matching the search text and the current filters.
     */
    private void getTeachers() {
        boolean isFiltered = viewModel.isFilteredData() || !selectedCategoriesList.isEmpty();
        tvResetFilter.setVisibility(isFiltered ? View.VISIBLE : View.GONE);

        HashMap<String, Object> params = new HashMap<>();
        params.put("name", etSearch.getText().toString().trim());
        params.put("countries", viewModel.selectedTeacherNationalitiesList);
        params.put("languages", viewModel.selectedLanguagesList);
        params.put("ejazat", viewModel.selectedEjazatList);
        params.put("statuses", viewModel.selectedStatusList);
        params.put("categories", selectedCategoriesList);
        params.put("lang", Perference.getLang(requireContext()));
        viewModel.getTeachersRequest(params);
    }

    /**
     * Replaces the stored teachers with the ones found. The adapter redraws once the transaction
     * is committed.
     */
    private void saveTeachers(ArrayList<User> items) {
        replaceStoredTeachers(realm, items);
        tvEmpty.setVisibility(teachers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces every stored teacher with the given ones in one transaction. The teacher lists
     * read the store, so they redraw once it is committed.
     */
    public static void replaceStoredTeachers(Realm realm, ArrayList<User> items) {
        realm.beginTransaction();
        realm.where(User.class).findAll().deleteAllFromRealm();
        if (items != null) {
            for (User teacher : items) {
                realm.insertOrUpdate(teacher);
            }
        }
        realm.commitTransaction();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asked again on every resume: other screens (the notification list) replace the stored
        // teachers, and favourites or status may have changed meanwhile.
        getTeachers();
    }

    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }
}
