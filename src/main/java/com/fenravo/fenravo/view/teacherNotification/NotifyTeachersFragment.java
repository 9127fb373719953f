package com.fenravo.fenravo.view.teacherNotification;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.ViewModel.ConnectionStateMonitor;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.fenravo.Adapters.NotifyTeachersAdapter;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.view.teachers.AllTeachersFragment;
import com.fenravo.fenravo.viewModel.TeachersViewModel;

import java.util.ArrayList;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * The teachers the student subscribed to, with favourite and notify toggles and call buttons.
 * The list is kept in Realm, so the adapter follows the flag changes its toggles write.
 */
public class NotifyTeachersFragment extends BaseMVVMFragment<TeachersViewModel> {

    private RecyclerView rvTeachers;
    private TextViewCalibriBold tvEmpty;
    private Realm realm;
    private RealmResults<User> teachers;
    /**
     * The connection state from ConnectionStateMonitor: 0 none, 1 mobile data, 2 other. The
     * adapter reads it before a call.
     */
    private int state = 2;

    public int getState() {
        return state;
    }

    @Override
    public int getFragmentResourceID() {
        return R.layout.fragment_notify_teachers;
    }

    @Override
    public TeachersViewModel getViewModel() {
        return new ViewModelProvider(this).get(TeachersViewModel.class);
    }

    @Override
    public void initViews() {
        rvTeachers = fragmentView.findViewById(R.id.rv_teachers);
        tvEmpty = fragmentView.findViewById(R.id.tv_empty);

        realm = Realm.getDefaultInstance();
        teachers = realm.where(User.class).findAll();
        // The adapter asks for permissions through its context, so it gets the activity.
        rvTeachers.setAdapter(new NotifyTeachersAdapter(requireActivity(), teachers, this));
    }

    @Override
    public void initViewsData() {
        new ConnectionStateMonitor(requireContext()).observe(getViewLifecycleOwner(), networkState -> state = networkState);
    }

    @Override
    public void initViewModelListeners() {
        viewModel.getSubscribedObserver().observe(getViewLifecycleOwner(), subscribedState -> {
            switch (subscribedState.whichState()) {
                case LOADING:
                    if (subscribedState.isLoading()) {
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    } else {
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    if (subscribedState.fetchData().getStatusCode() == 200) {
                        saveTeachers(subscribedState.fetchData().getItems());
                    } else {
                        Toast.makeText(requireContext(), subscribedState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), getString(subscribedState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    /**
     * Replaces the stored teachers with the subscribed ones.
     */
    private void saveTeachers(ArrayList<User> items) {
        AllTeachersFragment.replaceStoredTeachers(realm, items);
        tvEmpty.setVisibility(teachers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asked again on every resume, so changes made on a teacher's profile show here.
        viewModel.getFavoritesTeachersRequest();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }
}
