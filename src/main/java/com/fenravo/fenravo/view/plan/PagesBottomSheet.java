/*
 * Bottom sheet that lists page-count choices through a PathPagesAdapter. When a row is tapped, it
 * turns the row position into a pages-per-session value, stores it on the activity-scoped
 * AddPlanViewModel, and closes itself.
 */
package com.fenravo.fenravo.view.plan;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.base.BaseMVVMBottomSheetFragment;
import com.fenravo.fenravo.Adapters.PathPagesAdapter;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.viewModel.AddPlanViewModel;

public class PagesBottomSheet extends BaseMVVMBottomSheetFragment<AddPlanViewModel> implements PathPagesAdapter.SelectedITemClicks {
    RecyclerView pagesRv;
    PathPagesAdapter pathPagesAdapter;

    @Override
    public void initViews() {
        pagesRv = fragmentView.findViewById(R.id.pages_rv);
        pathPagesAdapter = new PathPagesAdapter(this);
        pagesRv.setAdapter(pathPagesAdapter);
    }

    @Override
    public void initViewModelListeners() {

    }

    @Override
    public void initViewsData() {

    }

    @Override
    public AddPlanViewModel getViewModel() {
        // The ViewModel is scoped to the host activity, so the value set below is the one that
        // other plan screens fetching AddPlanViewModel from the same activity will read.
        return new ViewModelProvider(requireActivity()).get(AddPlanViewModel.class);
    }

    @Override
    public void onItemSelected(int pos) {
        // Rows 0 and 1 stand for a quarter and a half page. Every later row maps to pos - 1, so
        // position 2 gives 1 page and position 5 gives 4.
        if (pos == 0)
            viewModel.setPathPages(0.25);
        else if (pos == 1)
            viewModel.setPathPages(0.5);
        else
            viewModel.setPathPages(pos - 1);

        dismiss();
    }

  @Override
  public int getFragmentResourceID() {
    return R.layout.pages_fragment;
  }
}
