/*
 * Shows a list of help topics loaded through HelpViewModel and opens the chosen topic in
 * WebViewActivity. The loading request is fired from initViews, and the observer set up in
 * initViewModelListeners shows or hides the progress dialog, fills the adapter, or shows the error
 * message. The adapter reports clicks back to this activity through HelpClicksListener.
 */
package com.fenravo.fenravo.view.info;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.fenravo.Adapters.HelpAdapter;
import com.fenravo.fenravo.Model.HelpModel;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.view.WebViewActivity;
import com.fenravo.fenravo.viewModel.HelpViewModel;

public class HelpActivity extends BaseMVVMActivity<HelpViewModel> implements HelpAdapter.HelpClicksListener {


    HelpAdapter helpAdapter;
    @Override
    protected void initOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_help;
    }

    @Override
    protected Class<HelpViewModel> getViewModelClass() {
        return HelpViewModel.class;
    }

    @Override
    protected void initViews() {
        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Up navigation is turned on and the action-bar title hidden, so only the layout's own
        // content names the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //RecyclerView
        RecyclerView recyclerView = findViewById(R.id.rec_help);
        // The activity itself is passed as the click listener, so each tap reaches onItemClicked.
        helpAdapter = new HelpAdapter(this);
        recyclerView.setAdapter(helpAdapter);
        viewModel.loadHelps();
    }

    @Override
    protected void setViewsData() {

    }

    @Override
    protected void initViewModelListeners() {
        viewModel.getHelpResponse().observe(this, helpModelLiveItemsHolder -> {
            switch (helpModelLiveItemsHolder.whichState()){
                case LOADING:
                    if (helpModelLiveItemsHolder.isLoading()){
                        showAlertDialog();
                    }else {
                        hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    // A null payload leaves the current list unchanged; otherwise swapData
                    // replaces its items with the new ones.
                    if(helpModelLiveItemsHolder.fetchData()!=null){
                        helpAdapter.swapData(helpModelLiveItemsHolder.fetchData().getItems());
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getResources().getString(helpModelLiveItemsHolder.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    @Override
    public void onItemClicked(HelpModel model) {
        // The topic's title is passed with its URL so the web screen can label itself.
        WebViewActivity.start(this, model.getUrl(), model.getTitle());
    }
}
