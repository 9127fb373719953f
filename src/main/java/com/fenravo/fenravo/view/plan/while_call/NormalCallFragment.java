/*
 * Shows the normal-call path options in a list and, for two of them, a calm or speed reading-type
 * choice, writing each choice into the shared PlansViewModel. onViewCreated first restores the
 * student's last normal-call preference from the view model's loaded plans response, marking the
 * matching options and reading type. Only then does it build the list adapter, so the restored
 * marks are shown. Later, list taps reach the callback in readingPathSetting and button taps reach
 * calmReadingSetting or speedReadingSetting, which keep isSpeed, the check marks and the view
 * model's readingType in step.
 */
package com.fenravo.fenravo.view.plan.while_call;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.Model.NormalPathModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.common.utils.PlanEnums;
import com.fenravo.fenravo.Adapters.NormalPlanAdapter;
import com.fenravo.fenravo.Model.GetPlansResponse;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.viewModel.PlansViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class NormalCallFragment extends Fragment {


    private PlansViewModel plansViewModel;
    /**
     * Starts empty and is replaced in onViewCreated; positions 0 to 3 are treated as initiation,
     * recitation, recite and readAndEjaza by both the restore loop and the adapter callback.
     */
    private List<NormalPathModel> normalPathModels = new ArrayList<>();

    private RecyclerView rvReadingPath;
    private TextView speedReading, calmReading;
    private ImageView checkSpeedReading, checkCalmReading;
    /**
     * Holds the last reading-type choice as text: empty before any choice, "true" after
     * speedReadingSetting and "false" after calmReadingSetting; the adapter callback reads it to
     * bring back the right check mark.
     */
    private String isSpeed = "";
    private Group typeOfReadingGroup;

    private Boolean isReadingType = false;


    /**
     * The system re-creates the fragment with this constructor, and the host's view model is then
     * looked up when the view is created.
     */
    public NormalCallFragment() {
    }

    /**
     * Takes the view model directly so onViewCreated skips the activity-scoped lookup; a null
     * argument falls back to that lookup.
     */
    public NormalCallFragment(PlansViewModel plansViewModel) {
        this.plansViewModel = plansViewModel;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_normal_call, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so this fragment gets the same instance as anything else asking
        // that activity's provider for PlansViewModel.
        if (plansViewModel == null)
            plansViewModel = new ViewModelProvider(requireActivity()).get(PlansViewModel.class);
        typeOfReadingGroup = view.findViewById(R.id.typeOfReadingGroup);
        // Hidden by default; it is shown only when a restored path or a list tap selects
        // recitation or recite.
        typeOfReadingGroup.setVisibility(View.GONE);
        speedReading = view.findViewById(R.id.speedReading);
        calmReading = view.findViewById(R.id.calmReading);

        checkSpeedReading = view.findViewById(R.id.checkSpeedReading);
        checkCalmReading = view.findViewById(R.id.checkCalmReading);

        rvReadingPath = view.findViewById(R.id.rvReadingPath);


        // add normalPlans to Array list
        normalPathModels = PlanEnums.getNormalPath(requireContext());


        IViewState<GetPlansResponse> value = plansViewModel.getPlansResponseObserver().getValue();

        // Requires the plans response to be loaded already: requireNonNull throws if the observer
        // holds no value, and a missing saved preference skips restoring entirely.
        if (Objects.requireNonNull(value).fetchData().getStudentLastNormalCallPreference() != null) {

            if (plansViewModel.getPlansResponseObserver().getValue().fetchData().getStudentLastNormalCallPreference() != null && !plansViewModel.getPlansResponseObserver().getValue().fetchData().getStudentLastNormalCallPreference().getNormalPaths().isEmpty()) {

                List<String> selectedNormalPlanData = plansViewModel.getPlansResponseObserver().getValue().fetchData().getStudentLastNormalCallPreference().getNormalPaths();

                Timber.i("onViewCreated: %s", plansViewModel.getPlansResponseObserver().getValue().fetchData().getStudentLastNormalCallPreference().getNormalPaths().get(0));


                // Each saved path string is compared with the four known path values, and unknown
                // strings are ignored. Every matching branch overwrites isPlan and isReadingType,
                // so the values left after the loop come from the last matched entry, e.g. saved
                // [recitation, initiation] ends with isReadingType false.
                for (int i = 0; i < selectedNormalPlanData.size(); i++) {
                    Timber.i("onViewCreated: %s", plansViewModel.getPlansResponseObserver().getValue().fetchData().getStudentLastNormalCallPreference().getNormalPaths().get(i));

                    if (selectedNormalPlanData.get(i).equals(PlanEnums.PlanTypeStatus.initiation.value)) {

                        plansViewModel.normalPaths.add(PlanEnums.PlanTypeStatus.initiation.value);
                        normalPathModels.get(0).setSelected(true);
                        plansViewModel.isPlan = true;
                        isReadingType = false;

                    } else if (selectedNormalPlanData.get(i).equals(PlanEnums.PlanTypeStatus.recitation.value)) {

                        plansViewModel.normalPaths.add(PlanEnums.PlanTypeStatus.recitation.value);
                        normalPathModels.get(1).setSelected(true);
                        typeOfReadingGroup.setVisibility(View.VISIBLE);
                        plansViewModel.isPlan = false;
                        isReadingType = true;


                    } else if (selectedNormalPlanData.get(i).equals(PlanEnums.PlanTypeStatus.recite.value)) {

                        plansViewModel.normalPaths.add(PlanEnums.PlanTypeStatus.recite.value);
                        normalPathModels.get(2).setSelected(true);
                        typeOfReadingGroup.setVisibility(View.VISIBLE);
                        plansViewModel.isPlan = false;
                        isReadingType = true;
                    } else if (selectedNormalPlanData.get(i).equals(PlanEnums.PlanTypeStatus.readAndEjaza.value)) {

                        isReadingType = false;
                        plansViewModel.normalPaths.add(PlanEnums.PlanTypeStatus.readAndEjaza.value);
                        normalPathModels.get(3).setSelected(true);
                        plansViewModel.isPlan = true;
                    }
                }


                // The saved reading type is restored only when it is non-empty and the loop left
                // isReadingType true; a value other than Tajweed or Hadr leaves both buttons
                // unselected.
                if (!plansViewModel.getPlansResponseObserver().getValue().fetchData().getStudentLastNormalCallPreference().getReadingType().isEmpty()) {


                    if (isReadingType) {
                        if (plansViewModel.getPlansResponseObserver().getValue().fetchData().getStudentLastNormalCallPreference().getReadingType().equals(PlanEnums.PlanReadingType.Tajweed.value)) {

                            calmReadingSetting();
                        } else if (plansViewModel.getPlansResponseObserver().getValue().fetchData().getStudentLastNormalCallPreference().getReadingType().equals(PlanEnums.PlanReadingType.Hadr.value)) {


                            speedReadingSetting();
                        }

                    }

                }
            }

        }
        readingPathSetting();

        calmReading.setOnClickListener(v -> calmReadingSetting());

        speedReading.setOnClickListener(v -> speedReadingSetting());

    }


    private void readingPathSetting() {
        // The callback gets the tapped position. Positions 0 and 3 set isPlan and clear
        // readingType. Positions 1 and 2 clear isPlan, then show or hide the reading-type group
        // depending on whether either of those two models is still selected.
        NormalPlanAdapter normalPlanAdapter = new NormalPlanAdapter(requireContext(), normalPathModels, plansViewModel, index -> {
            switch (index) {
                case 0:
                case 3:


                    plansViewModel.isPlan = true;
                    plansViewModel.readingType = "";


                    break;
                case 1:
                case 2:

                    plansViewModel.isPlan = false;
                    if (!normalPathModels.get(1).isSelected() && !normalPathModels.get(2).isSelected()) {

                        // Only the group and check marks are hidden; isSpeed and readingType stay
                        // as they are, so after a speed choice, deselecting and reselecting
                        // recitation shows the speed check again.
                        typeOfReadingGroup.setVisibility(View.GONE);


                        checkCalmReading.setVisibility(View.INVISIBLE);
                        checkSpeedReading.setVisibility(View.INVISIBLE);


                    } else {
                        typeOfReadingGroup.setVisibility(View.VISIBLE);
                        // Empty isSpeed means no reading type was chosen yet, so no check mark is
                        // shown.
                        if (!isSpeed.isEmpty()) {
                            if (isSpeed.equals("true")) {


                                checkSpeedReading.setVisibility(View.VISIBLE);
                            } else {


                                if (!isSpeed.isEmpty()) {
                                    if (isSpeed.equals("false")) {


                                        checkCalmReading.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        });
        rvReadingPath.setAdapter(normalPlanAdapter);

    }

    /**
     * isSpeed becomes "false" and readingType the Tajweed value; the calm button takes the
     * selected shape and white text while the speed button is reset.
     */
    private void calmReadingSetting() {
        isSpeed = "false";
        checkSpeedReading.setVisibility(View.INVISIBLE);
        checkCalmReading.setVisibility(View.VISIBLE);
        plansViewModel.readingType = PlanEnums.PlanReadingType.Tajweed.value;
        calmReading.setBackgroundResource(R.drawable.selected_shape_rectangle);
        calmReading.setTextColor(requireContext().getResources().getColor(R.color.colorWhite));
        speedReading.setBackgroundResource(R.drawable.un_selected_shape_rectangle);
        speedReading.setTextColor(requireContext().getResources().getColor(R.color.colorBlack));
    }

    /**
     * Mirror of calmReadingSetting: isSpeed becomes "true", readingType the Hadr value, and the
     * speed button is styled as selected.
     */
    private void speedReadingSetting() {
        isSpeed = "true";
        checkSpeedReading.setVisibility(View.VISIBLE);
        checkCalmReading.setVisibility(View.INVISIBLE);
        plansViewModel.readingType = PlanEnums.PlanReadingType.Hadr.value;
        speedReading.setBackgroundResource(R.drawable.selected_shape_rectangle);
        speedReading.setTextColor(requireContext().getResources().getColor(R.color.colorWhite));
        calmReading.setBackgroundResource(R.drawable.un_selected_shape_rectangle);
        calmReading.setTextColor(requireContext().getResources().getColor(R.color.colorBlack));
    }


}
