package com.fenravo.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

/**
 * A fragment with a view model. The activity result launchers are registered in onCreate. Once
 * the view exists, the view model is fetched and initViews, initViewsData and
 * initViewModelListeners run in that order.
 */
public abstract class BaseMVVMFragment<VM extends ViewModel> extends Fragment {

    protected View fragmentView;
    protected VM viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerActivityResults();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(getFragmentResourceID(), container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = getViewModel();
        initViews();
        initViewsData();
        initViewModelListeners();
    }

    public abstract int getFragmentResourceID();

    /**
     * Chooses the store: this fragment, or the activity to share its view model.
     */
    public abstract VM getViewModel();

    public abstract void initViews();

    public abstract void initViewsData();

    public abstract void initViewModelListeners();

    protected void registerActivityResults() {
    }
}
