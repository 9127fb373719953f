package com.fenravo.common.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * A screen with a view model. onCreate sets the content view, gets the view model from this
 * activity's store (so fragments asking the activity get the same instance), registers the
 * activity result launchers, and then calls initViews, initOnCreate, setViewsData and
 * initViewModelListeners in that order.
 */
public abstract class BaseMVVMActivity<VM extends ViewModel> extends BaseActivity {

    protected VM viewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentResourceID());
        viewModel = new ViewModelProvider(this).get(getViewModelClass());
        registerActivityResults();
        initViews();
        initOnCreate(savedInstanceState);
        setViewsData();
        initViewModelListeners();
    }

    protected abstract int getContentResourceID();

    protected abstract Class<VM> getViewModelClass();

    protected abstract void initOnCreate(Bundle savedInstanceState);

    protected abstract void initViews();

    protected abstract void setViewsData();

    protected abstract void initViewModelListeners();

    /**
     * Runs during onCreate, before the screen is started, as registerForActivityResult requires.
     */
    protected void registerActivityResults() {
    }
}
