/*
 * Hosts the authentication screen inside the MVVM base activity, binding it to
 * RegistrationViewModel and the activity_authentication layout. Only view setup does work: it
 * installs the layout's toolbar as the action bar with an up arrow and no title, while the other
 * lifecycle hooks are left empty.
 */
package com.fenravo.fenravo.view.authentication;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.viewModel.RegistrationViewModel;

public class AuthenticationActivity extends BaseMVVMActivity<RegistrationViewModel> {

    @Override
    protected Class<RegistrationViewModel> getViewModelClass() {
        return RegistrationViewModel.class;
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void initViewModelListeners() {

    }

    @Override
    protected void setViewsData() {

    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_authentication;
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar must run first, because the getSupportActionBar calls below return
        // the bar it installs from this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
}
