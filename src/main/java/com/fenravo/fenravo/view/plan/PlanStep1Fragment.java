/*
 * First step of adding a plan. It collects a title, a plan type (surah or part) and a set of
 * education paths (recitation correction, memorize) into the activity-scoped AddPlanViewModel.
 * setData restores these choices from the view model when the screen is shown again. Continue
 * validates through the view model and then either navigates to step two or shows the error it
 * returns.
 */
package com.fenravo.fenravo.view.plan;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.utils.Constants;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.viewModel.AddPlanViewModel;

import java.util.Objects;

public class PlanStep1Fragment extends BaseMVVMFragment<AddPlanViewModel> implements View.OnClickListener {
  ButtonCalibriBold butContinue;
  TextInputLayout planTitleTil;
  TextViewUniqueLight tvRecitationCorrection, tvMemorize;
  RadioGroup planRG;

  @Override
  public void initViews() {
    butContinue = fragmentView.findViewById(R.id.btn_continue);
    tvRecitationCorrection = fragmentView.findViewById(R.id.recitation_correction_tv);
    tvMemorize = fragmentView.findViewById(R.id.memorize_tv);
    planRG = fragmentView.findViewById(R.id.plan_rg);
    planTitleTil = fragmentView.findViewById(R.id.plan_title_til);
    // Any checked id other than surah_rb is recorded as the part plan type.
    planRG.setOnCheckedChangeListener((group, checkedId) -> {

      if (checkedId == R.id.surah_rb)
        viewModel.setPlanType(Constants.PlanType.surah);
      else
        viewModel.setPlanType(Constants.PlanType.part);

    });
  }

  @Override
  public void initViewModelListeners() {

  }

  @Override
  public void initViewsData() {
    butContinue.setOnClickListener(this);
    tvMemorize.setOnClickListener(this);
    tvRecitationCorrection.setOnClickListener(this);
    setData();
  }

  private void setData() {
    if (viewModel.getPlanTitle() != null) {

      planTitleTil.getEditText().setText(viewModel.getPlanTitle());
    }
    // Restores the radio choice stored in the view model. If neither type is set, no button is
    // checked.
    if (viewModel.getPlanType() == Constants.PlanType.part) {
      RadioButton rb = planRG.findViewById(R.id.part_rb);
      rb.setChecked(true);

    } else if (viewModel.getPlanType() == Constants.PlanType.surah) {
      RadioButton rb = planRG.findViewById(R.id.surah_rb);
      rb.setChecked(true);
    }
    // Only stored paths are highlighted; the others keep their layout look. Items are matched by
    // comparing their toString names.
    if (this.viewModel.getSelectedItems() != null) {
      for (Constants.EducationPath item : this.viewModel.getSelectedItems()) {
        if (Objects.equals(item.toString(), Constants.EducationPath.recitationCorrection.toString())) {
          setViewBackground(true, tvRecitationCorrection);
        } else if (Objects.equals(item.toString(), Constants.EducationPath.memorize.toString()))
          setViewBackground(true, tvMemorize);

      }
    }
      Logger.logEvent(this.requireContext(), "addPlan1");
  }

  @Override
  public AddPlanViewModel getViewModel() {
    return new ViewModelProvider(requireActivity()).get(AddPlanViewModel.class);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == butContinue.getId()) {
      // Clears any earlier error first, so it does not linger once the title becomes valid.
      planTitleTil.setError(null);
      planTitleTil.setErrorEnabled(false);
      // The trimmed title is stored before validateData, so validation sees the current text.
      viewModel.setPlanTitle(planTitleTil.getEditText().getText().toString().trim());
      int valid = viewModel.validateData();
      // validateData returns -1 when the data is valid and a string resource id otherwise.
      // R.string.requierd is shown on the title field, and any other id is shown as a toast.
      if (valid == -1) {
        // prePareNextStep is called only for valid data, and before navigating with
        // fromStep1ToStep2.
        viewModel.prePareNextStep();
        NavHostFragment.findNavController(this).navigate(R.id.fromStep1ToStep2);
      } else if (valid == R.string.requierd) {
        planTitleTil.setErrorEnabled(true);
        planTitleTil.setError(getString(valid));
      } else
        Toast.makeText(requireContext(), getString(valid), Toast.LENGTH_LONG).show();


    } else if (v.getId() == tvRecitationCorrection.getId()) {
      // setSelectedItem returns whether the path is selected after this tap, and the tapped view's
      // look is set to match.
      boolean isSelected = viewModel.setSelectedItem(Constants.EducationPath.recitationCorrection);
      setViewBackground(isSelected, (TextViewUniqueLight) v);
    } else if (v.getId() == tvMemorize.getId()) {
      boolean isSelected = viewModel.setSelectedItem(Constants.EducationPath.memorize);
      setViewBackground(isSelected, (TextViewUniqueLight) v);
    }


  }

  private void setViewBackground(boolean isSelected, TextViewUniqueLight v) {
    int bac;
    int color;
    // When selected, the view gets a filled primary background with white text. When not, it gets
    // a white background with a primary outline and primary-coloured text.
    if (isSelected) {
        bac = R.drawable.custom_primary_bac;
        color = R.color.white;

    } else {
        bac = R.drawable.custom_rounded_white_primary_strock;
        color = R.color.colorPrimary;
    }
      v.setTextColor(getResources().getColor(color));

      v.setBackgroundResource(bac);
  }

  @Override
  public int getFragmentResourceID() {
    return R.layout.plan_step1;
  }
}
