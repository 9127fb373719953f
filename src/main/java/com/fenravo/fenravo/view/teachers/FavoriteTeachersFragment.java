package com.fenravo.fenravo.view.teachers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.FragmentLifecycle;
import com.fenravo.common.ViewModel.ConnectionStateMonitor;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.view.widget.EditTextUniqueLight;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.fenravo.Adapters.FavoriteTeachersAdapter;
import com.fenravo.fenravo.Adapters.ItemMoveCallback;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.viewModel.TeachersViewModel;

import java.util.ArrayList;

/**
 * The student's favourite teachers in their own order. A long press drags a row to a new place,
 * and the new place is sent to the server when the row is dropped. The search text narrows the
 * list by name.
 */
public class FavoriteTeachersFragment extends BaseMVVMFragment<TeachersViewModel> implements FragmentLifecycle {

    /**
     * True when the screen stands alone and shows its own toolbar; as a tab it has none.
     */
    private final boolean showToolbar;

    /**
     * The list the adapter shows while no search text is set. The adapter swaps rows in it when
     * they are dragged.
     */
    private final ArrayList<User> teachersList = new ArrayList<>();
    private FavoriteTeachersAdapter favoriteTeachersAdapter;
    private RecyclerView rvTeachers;
    private EditTextUniqueLight etSearch;
    private TextViewCalibriBold tvEmpty;
    /**
     * Where the dragged row started, or -1 when no row is dragged.
     */
    private int dragFromPosition = -1;

    public FavoriteTeachersFragment(boolean showToolbar) {
        this.showToolbar = showToolbar;
    }

    @Override
    public int getFragmentResourceID() {
        return R.layout.fragment_favorite_teachers;
    }

    @Override
    public TeachersViewModel getViewModel() {
        return new ViewModelProvider(this).get(TeachersViewModel.class);
    }

    @Override
    public void initViews() {
        Toolbar toolbar = fragmentView.findViewById(R.id.toolbar);
        if (showToolbar) {
            toolbar.setTitle(getString(R.string.favorite_teachers));
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
        } else {
            toolbar.setVisibility(View.GONE);
        }

        rvTeachers = fragmentView.findViewById(R.id.rv_teachers);
        etSearch = fragmentView.findViewById(R.id.et_search);
        tvEmpty = fragmentView.findViewById(R.id.tv_empty);

        // The adapter asks for permissions through its context, so it gets the activity.
        favoriteTeachersAdapter = new FavoriteTeachersAdapter(requireActivity(), teachersList);
        rvTeachers.setAdapter(favoriteTeachersAdapter);

        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemMoveCallback(favoriteTeachersAdapter) {
            // Dragging a name-filtered list would give positions of the filtered rows, so rows
            // can be dragged only while the search text is empty.
            @Override
            public boolean isLongPressDragEnabled() {
                return etSearch.getText().toString().isEmpty();
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                    dragFromPosition = viewHolder.getBindingAdapterPosition();
                }
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                int dropPosition = viewHolder.getBindingAdapterPosition();
                if (dragFromPosition != -1 && dropPosition != RecyclerView.NO_POSITION && dropPosition != dragFromPosition) {
                    viewModel.orderFavListRequest(teachersList.get(dropPosition), dropPosition);
                }
                dragFromPosition = -1;
            }
        });
        touchHelper.attachToRecyclerView(rvTeachers);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                favoriteTeachersAdapter.getFilter().filter(s.toString());
            }
        });
    }

    @Override
    public void initViewsData() {
        new ConnectionStateMonitor(requireContext()).observe(getViewLifecycleOwner(), state -> favoriteTeachersAdapter.setState(state));
    }

    @Override
    public void initViewModelListeners() {
        viewModel.getFavoriteTeachersObserver().observe(getViewLifecycleOwner(), teachersState -> {
            switch (teachersState.whichState()) {
                case LOADING:
                    if (teachersState.isLoading()) {
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    } else {
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    if (teachersState.fetchData().isSuccessful() && teachersState.fetchData().body() != null) {
                        if (teachersState.fetchData().body().getStatusCode() == 200) {
                            showTeachers(teachersState.fetchData().body().getItems());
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

        // The answer to a reorder. When the server refuses it, the list is loaded again so that
        // it shows the order the server keeps.
        viewModel.getTeachersResponse().observe(getViewLifecycleOwner(), orderState -> {
            switch (orderState.whichState()) {
                case LOADING:
                    if (orderState.isLoading()) {
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    } else {
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    if (orderState.fetchData().getStatusCode() != 200) {
                        Toast.makeText(requireContext(), orderState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                        viewModel.getFavoriteTeachersListRequest();
                    }
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), getString(orderState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    viewModel.getFavoriteTeachersListRequest();
                    break;
            }
        });
    }

    /**
     * Shows the loaded teachers, narrowed again by the current search text.
     */
    private void showTeachers(ArrayList<User> items) {
        teachersList.clear();
        if (items != null) {
            teachersList.addAll(items);
        }
        favoriteTeachersAdapter.getFilter().filter(etSearch.getText().toString());
        tvEmpty.setVisibility(teachersList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asked again on every resume, so favourites added or removed elsewhere show here.
        viewModel.getFavoriteTeachersListRequest();
    }

    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {

    }
}
