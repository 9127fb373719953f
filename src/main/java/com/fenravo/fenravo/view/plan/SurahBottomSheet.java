/*
 * Bottom sheet for choosing which surahs belong to the plan path whose position the shared
 * AddPlanViewModel recorded last. It starts from a copy of the view model's surahs, with the
 * path's current surah indices already selected. Row taps and select-all change that selection,
 * and a debounced search box narrows the visible list by name. Done sends the selected indices to
 * the view model in ascending order; Close leaves the view model unchanged. Dismissing clears the
 * search text so the next opening starts from the full list.
 */
package com.fenravo.fenravo.view.plan;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.fenravo.common.Model.Surah;
import com.fenravo.common.base.BaseMVVMBottomSheetFragment;
import com.fenravo.fenravo.Adapters.SurahAdapter;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.viewModel.AddPlanViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class SurahBottomSheet extends BaseMVVMBottomSheetFragment<AddPlanViewModel> implements View.OnClickListener, SurahAdapter.SelectedITemClicks {
    TextView doneTv, closeTv;
    RecyclerView surahRV;
    SurahAdapter surahAdapter;
    EditText searchEd;

    CheckBox selectAllCheckbox;

    /**
     * The list currently shown by the adapter: the full surah list, or the search result.
     */
    ArrayList<Surah> filteredSurah = new ArrayList<>();

    /**
     * Holds surah indices, not adapter positions, so a selection survives filtering.
     */
    Set<Integer> selectedSurah;

    @Override
    public void initViewModelListeners() {

    }

    @Override
    public void initViews() {
        doneTv = fragmentView.findViewById(R.id.done_tv);
        closeTv = fragmentView.findViewById(R.id.close_tv);

        surahRV = fragmentView.findViewById(R.id.surah_rv);
        selectAllCheckbox =fragmentView.findViewById(R.id.select_all_check_box);

        doneTv.setOnClickListener(this);
        closeTv.setOnClickListener(this);

        searchEd = fragmentView.findViewById(R.id.search_et);
        // Logs the search box's text when the sheet's views are built.
        Timber.v("text " + searchEd.getText().toString());

        // Filter the surah list by Arabic or transliterated name as the user types
        RxTextView.textChanges(searchEd).debounce(300, TimeUnit.MILLISECONDS)
                .skip(1)
                .map(CharSequence::toString)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String>() {
                    // Runs on the main thread after 300 ms without typing. skip(1) drops the text
                    // RxTextView emits at subscription, so opening the sheet does not trigger a
                    // filter.
                    @Override
                    public void onNext(String s) {
                        if (viewModel.getQuranSurhas() != null && s != null) {

                            // A blank or spaces-only query shows a fresh copy of every surah
                            // again.
                            if (s.trim().isEmpty()) {
                                filteredSurah = new ArrayList<>();
                                filteredSurah.addAll(viewModel.getQuranSurhas());

                            } else {

                                ArrayList<Surah> filteredList = new ArrayList<>();
                                for (Surah surah : viewModel.getQuranSurhas()) {
                                    // Matching is a case-insensitive substring test on getName or
                                    // getTname. For example, "BA" matches a surah whose tname
                                    // contains "ba".
                                    if (surah.getName().toLowerCase().contains(s.trim().toLowerCase()) || surah.getTname().toLowerCase().contains(s.trim().toLowerCase()))
                                        filteredList.add(surah);
                                }
                                filteredSurah = filteredList;

                            }


                        }

                        // When the view model has no surahs or the text is null, the adapter is
                        // given the list it already shows.
                        surahAdapter.swapData(filteredSurah);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // After an error the subscription ends, so the search box stops filtering
                        // until the sheet's views are built again.
                        Log.e("exception",e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void initViewsData() {

        // Works on a copy, so filtering only swaps this field and never changes the view model's
        // list.
        filteredSurah = new ArrayList<>();
        filteredSurah.addAll(viewModel.getQuranSurhas());

        setSelectedSuras();

        // The adapter receives the selection set and this fragment as its click listener.
        // onItemSelected changes the set and then redraws the tapped row.
        surahAdapter = new SurahAdapter(filteredSurah, selectedSurah,this,Perference.getLang(requireContext()));
        surahRV.setAdapter(surahAdapter);

        selectAllCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            surahAdapter.selectAll(isChecked);
        });

    }

    private void setSelectedSuras() {
        selectedSurah = new HashSet<>();
        // This assumes the recorded position is a valid index in the plan paths. A path with null
        // surahs starts with nothing selected.
        if (viewModel.getPlanPaths() != null && viewModel.getPlanPaths().get(viewModel.getLastSelectedPathPosition()).getSurahs() != null)
            selectedSurah.addAll(viewModel.getPlanPaths().get(viewModel.getLastSelectedPathPosition()).getSurahs());

    }

    @Override
    public int getFragmentResourceID() {
        return R.layout.add_surah_fragment;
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
            // The set is created in initViewsData, so it is null only if Done is pressed before
            // that runs.
            if (selectedSurah != null) {
                ArrayList<Integer> arrayList = new ArrayList<>(selectedSurah);
                // Sorts ascending by surah index; for example, a selection of {18, 2, 114} is
                // submitted as [2, 18, 114].
                Collections.sort(arrayList, (surahId, t1) -> surahId - t1);
                viewModel.submitSuraList(arrayList);
            }
            dismiss();
        }

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Clearing the text lets the next debounced search event restore the full list before the
        // sheet is reopened.
        searchEd.setText("");


        super.onDismiss(dialog);
    }

    @Override
    public void onItemSelected(int position, Surah surah) {

        // Toggles by surah index rather than by row, because in a filtered list row 0 may hold any
        // surah.
        if (selectedSurah.contains(surah.getIndex()))
            selectedSurah.remove(surah.getIndex());
        else selectedSurah.add(surah.getIndex());

        surahAdapter.notifyItemChanged(position);
    }

    @Override
    public void onSelectionChanged(int selectedCount, int totalCount) {

        // The listener is detached first, so the programmatic check below does not call selectAll
        // and change every row.
        selectAllCheckbox.setOnCheckedChangeListener(null);
        // The box is checked only when every row is selected and the list is not empty. For
        // example, 114 of 114 checks it, while 0 of 0 leaves it unchecked.
        selectAllCheckbox.setChecked(selectedCount == totalCount && totalCount > 0);
        selectAllCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> surahAdapter.selectAll(isChecked));
    }
}
