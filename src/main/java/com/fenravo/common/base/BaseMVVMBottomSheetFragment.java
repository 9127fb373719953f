package com.fenravo.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet with a view model. Once the view exists, the view model is fetched and
 * initViews, initViewsData and initViewModelListeners run in that order.
 */
public abstract class BaseMVVMBottomSheetFragment<VM extends ViewModel> extends BottomSheetDialogFragment {

    protected View fragmentView;
    protected VM viewModel;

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
}
