/*
 * Bottom sheet for picking parts numbered 1 to 30 for the currently selected plan path. The
 * selection starts from the parts already stored on that path in the activity-scoped
 * AddPlanViewModel. It is shown through PartsAdapter, with a select-all checkbox kept in step with
 * the adapter, and the list can be narrowed by a numeric search box. Tapping done hands the
 * selection to the view model in ascending order, while close dismisses without submitting.
 */
package com.fenravo.fenravo.view.plan;

import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.fenravo.common.base.BaseMVVMBottomSheetFragment;
import com.fenravo.fenravo.Adapters.PartsAdapter;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.viewModel.AddPlanViewModel;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class PartsBottomSheet extends BaseMVVMBottomSheetFragment<AddPlanViewModel> implements View.OnClickListener, PartsAdapter.SelectedItemClicks {
  TextView doneTv;
  TextView closeTv;
  RecyclerView partsRv;
  CheckBox selectAllCheckbox;
  PartsAdapter partsAdapter;
  EditText searchEd;
  ArrayList<Integer> filteredParts = new ArrayList<>();
  ArrayList<Integer> parts = new ArrayList<>();
  /**
   * Built in setSelectedPart, passed to PartsAdapter in initViewsData, and read again when done is
   * tapped.
   */
  Set<Integer> selectedParts;

  @Override
  public void initViews() {
    doneTv = fragmentView.findViewById(R.id.done_tv);
    closeTv = fragmentView.findViewById(R.id.close_tv);
    partsRv = fragmentView.findViewById(R.id.surah_rv);
    selectAllCheckbox = fragmentView.findViewById(R.id.select_all_check_box);
    searchEd = fragmentView.findViewById(R.id.search_et);
    // Uses a numeric keyboard because the search only matches against part numbers.
    searchEd.setInputType(InputType.TYPE_CLASS_NUMBER);
    doneTv.setOnClickListener(this);
    closeTv.setOnClickListener(this);
    selectAllCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
      partsAdapter.selectAll(isChecked);
    });
    // observeOn brings the debounced text back to the main thread, which filterParts needs because
    // it updates the RecyclerView adapter.
    RxTextView.textChanges(searchEd).debounce(300, TimeUnit.MILLISECONDS) // default Scheduler is Computation
      .skip(1)                               // skip initial value, if any
      .map(CharSequence::toString)
      .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .subscribe(new DisposableObserver<String>() {
        @Override
        public void onNext(String s) {
          filterParts(s);
        }

        @Override
        public void onError(Throwable e) {
          Log.e("exception", e.toString());
        }

        @Override
        public void onComplete() {
        }
      });

    initPartsList();
  }

  private void initPartsList() {
    parts.clear();
    // The part list is the fixed range 1 to 30 inclusive, giving 30 entries.
    for (int i = 1; i <= 30; i++) {
      parts.add(i);
    }

  }

  private void filterParts(String s) {
    // A blank or whitespace-only query restores the full list. Otherwise a part is kept when its
    // decimal text contains the query, so "3" keeps 3, 13, 23 and 30.
    if (s.trim().isEmpty())
      filteredParts = new ArrayList<>(parts);
    else {
      ArrayList<Integer> filtered = new ArrayList<>();
      for (Integer currentParts : parts) {
        if (String.valueOf(currentParts).contains(s)) {
          filtered.add(currentParts);
        }
      }
      filteredParts = filtered;
    }
    // The adapter is handed a new list object on every search, so filteredParts always points at
    // what is currently displayed.
    partsAdapter.swapData(filteredParts);
  }

  @Override
  public void initViewModelListeners() {

  }

  @Override
  public void initViewsData() {
    filteredParts = new ArrayList<>(parts);
    setSelectedPart();
    partsAdapter = new PartsAdapter(filteredParts, this, selectedParts);
    partsRv.setAdapter(partsAdapter);
    // The checkbox starts checked only if the adapter reports that every preselected part covers
    // the whole list.
    selectAllCheckbox.setChecked(partsAdapter.isAllSelected());
  }

  private void setSelectedPart() {
    selectedParts = new HashSet<>();
    // Reads the parts of the path at getLastSelectedPathPosition. With no paths, or no parts on
    // that path, the set stays empty and nothing starts selected.
    if (this.viewModel.getPlanPaths() != null && this.viewModel.getPlanPaths().get(this.viewModel.getLastSelectedPathPosition()).getParts() != null) {
      selectedParts.addAll(this.viewModel.getPlanPaths().get(this.viewModel.getLastSelectedPathPosition()).getParts());
      Timber.v("selected parts " + selectedParts.size());
    }
  }

  @Override
  public void onItemSelected(int position, boolean isSelected) {

  }

  @Override
  public void onSelectionChanged(int numCheckedItem, int totalItems) {
    // The listener is detached while the checkbox is synced to the adapter, so this programmatic
    // change does not call selectAll and wipe individual choices. It is reattached afterwards.
    selectAllCheckbox.setOnCheckedChangeListener(null);
    // The box is checked only when all items are checked and the list is non-empty, so 0 of 0
    // leaves it unchecked.
    selectAllCheckbox.setChecked((numCheckedItem == totalItems) && totalItems > 0);
    selectAllCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
      partsAdapter.selectAll(isChecked);
    });

  }

  @Override
  public AddPlanViewModel getViewModel() {
    return new ViewModelProvider(requireActivity()).get(AddPlanViewModel.class);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == closeTv.getId())
      dismiss();
    else if (v.getId() == doneTv.getId()) {
      if (selectedParts != null) {
        // A HashSet has no order, so the set is copied into a list and sorted ascending; for
        // example {12, 3, 7} is submitted as [3, 7, 12].
        ArrayList<Integer> list = new ArrayList<>(selectedParts);
        Collections.sort(list, (o1, o2) -> o1.compareTo(o2));
        this.viewModel.submitParts(list);
      }
      dismiss();
    }
  }

  @Override
  public int getFragmentResourceID() {
    return R.layout.add_surah_fragment;
  }
}
