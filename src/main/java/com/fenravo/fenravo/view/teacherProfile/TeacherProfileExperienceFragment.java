/*
 * Fills the teacher's Profile tab from the TeachersViewModel it shares with the host activity: an
 * optional intro video, the brief, the degree text, and chips for achievements, languages and
 * category. initViews binds the views, then initViewsData reads the teacher and finishes the host
 * activity if there is none. Achievements and languages arrive as single strings joined with
 * ",&,", and getItemView turns each piece into one chip.
 */
package com.fenravo.fenravo.view.teacherProfile;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.flexbox.FlexboxLayout;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.utils.PlanEnums;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.viewModel.TeachersViewModel;

import java.util.Locale;

public class TeacherProfileExperienceFragment extends BaseMVVMFragment<TeachersViewModel> {

    private TextViewUniqueLight tv_brief, tv_university_degree;


    private FlexboxLayout achievementsFlex, categoriesFlex, languageFlex;
    private Group videoGroup;
    private View videoView;

    /**
     * Margins and padding are raw pixel values, so chip spacing changes with screen density.
     */
    private TextView getItemView(String data) {
        TextView txt = new TextView(requireContext());
        txt.setText(data);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(8, 8, 8, 8);
        txt.setPadding(20, 20, 20, 20);
        txt.setLayoutParams(layoutParams);
        txt.setTextColor(getResources().getColor(R.color.colorPrimary));
        txt.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.chip_backgrount));
        return txt;
    }

    @Override
    public TeachersViewModel getViewModel() {
        // Uses the activity-scoped provider, so each call returns the same stored instance that
        // the activity's other fragments use.
        return new ViewModelProvider(requireActivity()).get(TeachersViewModel.class);
    }

    @Override
    public int getFragmentResourceID() {
        return R.layout.fragment_teacher_profile_experince;
    }

    @Override
    public void initViews() {
        Logger.logEvent(requireContext(),"StudentShowTeacherExperience");
        tv_brief = fragmentView.findViewById(R.id.tv_brief);
        tv_university_degree = fragmentView.findViewById(R.id.tv_university_degree);
        achievementsFlex = fragmentView.findViewById(R.id.flex_achievements);
        categoriesFlex = fragmentView.findViewById(R.id.flex_categories);
        languageFlex = fragmentView.findViewById(R.id.flex_language);
        videoGroup = fragmentView.findViewById(R.id.video_group);
        videoView = fragmentView.findViewById(R.id.video_layer_view);

    }

    @Override
    public void initViewsData() {
        if (viewModel.getTeacher() != null) {
            // The video group is made visible only for a non-empty URL; otherwise it keeps its
            // layout visibility.
            if (viewModel.getTeacher().getVideoUrl() != null && !viewModel.getTeacher().getVideoUrl().isEmpty()) {
                videoGroup.setVisibility(View.VISIBLE);
                videoView.setOnClickListener(v ->
                        VideoActivity.start(requireContext(), viewModel.getTeacher().getVideoUrl(),
                                viewModel.getTeacher().getFullName()));
            }

            // Only an empty brief hides the text; a null brief is passed straight to setText.
            if(viewModel.getTeacher().getBrief()!=null &&viewModel.getTeacher().getBrief().isEmpty())
                tv_brief.setVisibility(View.GONE);
            else
            tv_brief.setText(viewModel.getTeacher().getBrief());


            // The degree, languages and category are nested in this check, so all of them are
            // shown only when ejaza is non-null; for example, "a,&,b" yields two achievement
            // chips.
            if (viewModel.getTeacher().getEjaza() != null) {
                for (String s : viewModel.getTeacher().getEjaza().split(",&,")) {
                    achievementsFlex.addView(getItemView(s));
                }
                tv_university_degree.setText(viewModel.getTeacher().getCertificates());
                if (!viewModel.getTeacher().getLanguages().trim().isEmpty()) {
                    for (String languageCode : viewModel.getTeacher().getLanguages().split(",&,")) {
                        // Each trimmed code is named in the app's chosen language; for example,
                        // "en,&, fr" with preference "en" gives the chips "English" and "French".
                        Locale locale = new Locale(languageCode.trim());
                        languageFlex.addView(getItemView(locale.getDisplayLanguage(new Locale(Perference.getLang(requireContext())))));
                    }
                }
                if (viewModel.getTeacher().getTeacherPreferenceLabel() != null
                        && !viewModel.getTeacher().getTeacherPreferenceLabel().isEmpty()) {
                        categoriesFlex.addView(getItemView(PlanEnums.getTeacherPreferanceFilterCategory(requireContext(), viewModel.getTeacher().getTeacherPreferenceLabel())));
                    }

            }
        } else {
            requireActivity().finish();
        }
    }

    @Override
    public void initViewModelListeners() {

    }
}
