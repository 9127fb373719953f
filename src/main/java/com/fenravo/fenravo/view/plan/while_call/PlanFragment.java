/*
 * Lets the user pick a plan from a spinner filled with the plans in the view model's loaded
 * response and shows that plan's paths in a list. Each spinner selection resets the previous list
 * adapter and rebuilds the view model's planPaths set. It then marks the paths whose ids appear in
 * the student's last saved preference and sets a new PlanAdapter on them. The position of the last
 * plan that matched is kept on the fragment and reselected whenever the view is created again.
 */
package com.fenravo.fenravo.view.plan.while_call;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.collection.ArraySet;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenravo.common.Model.plan.PlanPath;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.Adapters.MySpinnerPlanAdapter;
import com.fenravo.fenravo.Adapters.PlanAdapter;
import com.fenravo.fenravo.Model.GetPlansResponse;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.viewModel.PlansViewModel;

import java.util.ArrayList;
import java.util.Objects;

import timber.log.Timber;

public class PlanFragment extends Fragment {


    private PlansViewModel plansViewModel;
    private PlanAdapter planAdapter;
    private AppCompatSpinner spPackages;
    /**
     * Position of the last plan in which a saved path was found; -1 until a match is made.
     */
    private int positionItem = -1;
    private String planTitle = "";
    private RecyclerView rvReadingPath;

    /**
     * The system re-creates the fragment with this constructor, and the host's view model is then
     * looked up when the view is created.
     */
    public PlanFragment() {
    }

    public PlanFragment(PlansViewModel plansViewModel) {
        this.plansViewModel = plansViewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plan, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (plansViewModel == null)
            plansViewModel = new ViewModelProvider(requireActivity()).get(PlansViewModel.class);
        spPackages = view.findViewById(R.id.sp_packages);
        rvReadingPath = view.findViewById(R.id.rvReadingPath);


        setupSpinner();


        spPackages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int positionItem, long id) {

                if (planAdapter != null) {
                    planAdapter.resetSelection();
                }

                IViewState<GetPlansResponse> value = plansViewModel.getPlansResponseObserver().getValue();
                // Spinner positions index the same plans list the spinner adapter was built from;
                // requireNonNull throws if no response is loaded.
                ArrayList<PlanPath> paths = Objects.requireNonNull(value).fetchData().getPlans().get(positionItem).getPaths();

                // A new set on each selection, so ids from a previously selected plan do not carry
                // over; a saved id listed twice is added once.
                plansViewModel.planPaths = new ArraySet<>();


                if(plansViewModel.getPlansResponseObserver().getValue().fetchData().getStudentLastNormalCallPreference()!=null){

                    Log.i("TAG", "onItemSelected: " + new Gson().toJson(paths));

                    for (int i = 0; i < paths.size(); i++) {
                        Timber.i("onItemSelected: " + paths.get(i).getId());

                        // Every path id is compared with every saved plan-path id using
                        // Objects.equals, so null ids do not throw.
                        for (int j = 0; j < plansViewModel.getPlansResponseObserver().getValue().fetchData().getStudentLastNormalCallPreference().getPlanPaths().size(); j++) {
                            Timber.i("onItemSelected: " + plansViewModel.getPlansResponseObserver().getValue().fetchData().getStudentLastNormalCallPreference().getPlanPaths().get(j));

                            if (Objects.equals(paths.get(i).getId(), plansViewModel.getPlansResponseObserver().getValue().fetchData().getStudentLastNormalCallPreference().getPlanPaths().get(j))) {


                                // The listener parameter shadows the field of the same name, so
                                // the outer instance is named explicitly.
                                PlanFragment.this.positionItem = positionItem;
                                Timber.i("setupSpinner: " + PlanFragment.this.positionItem);

                                PlanFragment.this.planTitle = Objects.requireNonNull(plansViewModel.getPlansResponseObserver().getValue()).fetchData().getPlans().get(positionItem).getPlanTitle();
                                paths.get(i).setSelected(true);


                                plansViewModel.planPaths.add(paths.get(i).getId());
                            }
                        }
                    }
                }







                // Built from the paths whose selected flags were just set, with the view model's
                // surah list and the stored language.
                planAdapter = new PlanAdapter(paths, plansViewModel.getQuranSurhas(),
                        Perference.getLang(requireContext()), plansViewModel);

                rvReadingPath.setAdapter(planAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Passes -1 on first creation; after a listener call has matched a saved path, it
        // reselects that plan.
        spPackages.setSelection(positionItem);


    }


    private void setupSpinner() {
        // No adapter is set when the response is missing or lists no plans, so the spinner stays
        // empty.
        if (plansViewModel.getPlansResponseObserver().getValue() != null && !Objects.requireNonNull(plansViewModel.getPlansResponseObserver().getValue()).fetchData().getPlans().isEmpty()) {
            MySpinnerPlanAdapter adapter = new MySpinnerPlanAdapter(requireContext(), R.layout.daystext, plansViewModel.getPlansResponseObserver().getValue().fetchData().getPlans());
            spPackages.setAdapter(adapter);
        }
    }


    /**
     * Returns the last position whose item equals the string, or 0 when none does; e.g. items a,
     * b, a with "a" gives 2.
     */
    private static int getIndex(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(myString)) {
                index = i;
            }
        }
        return index;
    }


    @Override
    public void onPause() {
        // The adapter is null until a plan has been selected.
        if (planAdapter != null) {
            Timber.i("onPause: ");
            planAdapter.resetSelection();
        }
        super.onPause();
    }
}
