/*
 * Runs the screen where a user rates a teacher after a call, with a star rating, an optional
 * comment and reasons filtered by the chosen rating. On open it loads every reason from a lookup
 * request. Each rating change filters those reasons into the visible checkbox grid. Saving sends
 * the rounded rating, comment, checked reason ids and call id. A successful save requests the
 * teacher's categories, may show a chip dialog to pick some, and finally opens the main screen in
 * a cleared task. All four view-model observers share one progress dialog, and the back button is
 * blocked.
 */
package com.fenravo.fenravo.view.teachers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fenravo.common.Adapters.CheckboxsAdapter;
import com.fenravo.common.Model.CheckBoxModel;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.EditTextUniqueLight;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Model.TeacherCategoryModel;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.viewModel.TeacherEvaluationViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Screen lifecycle hooks come from BaseMVVMActivity, which supplies the viewModel of the class
 * returned by getViewModelClass.
 */
public class TeacherEvaluationActivity extends BaseMVVMActivity<TeacherEvaluationViewModel> {

    /**
     * Both ids are read from the launching intent in setViewsData; teacher_id is also reused for
     * the category requests after the rating succeeds.
     */
    private String teacher_id, call_id;
    private CheckboxsAdapter likesAdapter;
    /**
     * Holds every reason received from the lookup response; entries are appended on success and
     * are not cleared anywhere here.
     */
    private final ArrayList<CheckBoxModel> allLikesList = new ArrayList<>();
    /**
     * The adapter is built on this exact list object, so it is changed in place and never
     * reassigned.
     */
    private final ArrayList<CheckBoxModel> rateLikesList = new ArrayList<>();
    /**
     * Rebuilt from the visible reasons just before each save request.
     */
    private final ArrayList<String> selectedLikesList = new ArrayList<>();


    private CircleImageView civTeacherImage;
    private TextViewUniqueLight tvTeacherName;
    private MaterialRatingBar ratingBar;
    private TextViewCalibriBold tvQuestion;
    private EditTextUniqueLight etComment;
    private RecyclerView rvLikes;
    private ButtonCalibriBold btnSave;
    private ConstraintLayout checkboxsConstraintLayout;

    // --------------- ProgressDialog ---------------
    private AlertDialog progress;

    /**
     * The extra keys written here must match those read back in setViewsData.
     */
    public static void start(Context packageContext, String teacher_id, String teacher_name, String call_id, String teacher_image) {
        Intent intent = new Intent(packageContext, TeacherEvaluationActivity.class);
        intent.putExtra("TEACHER_ID", teacher_id);
        intent.putExtra("TEACHER_NAME", teacher_name);
        intent.putExtra("TEACHER_IMAGE", teacher_image);
        intent.putExtra("CALL_ID", call_id);
        packageContext.startActivity(intent);
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
        // Observers call show and hide on this dialog, so it must exist before any request is
        // made.
        progress = Perference.ShowProgress(this);
    }

    @Override
    protected Class<TeacherEvaluationViewModel> getViewModelClass() {
        return TeacherEvaluationViewModel.class;
    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_teacher_evaluation;
    }

    @Override
    protected void initViews() {
        Logger.logEvent(this,"RateTeacher");
        Toolbar toolbar = findViewById(R.id.toolbar);
        checkboxsConstraintLayout = findViewById(R.id.checkboxsConstraintLayout);
        civTeacherImage = findViewById(R.id.civ_teacher_image);
        tvTeacherName = findViewById(R.id.tv_teacher_name);
        ratingBar = findViewById(R.id.ratingBar);
        tvQuestion = findViewById(R.id.tv_question);
        etComment = findViewById(R.id.et_comment);
        rvLikes = findViewById(R.id.rv_likes);
        btnSave = findViewById(R.id.btn_save);

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set on the line before, so it is not null here.
        getSupportActionBar().setTitle(R.string.teacher_evaluation);
    }

    @Override
    protected void setViewsData() {
        teacher_id = getIntent().getStringExtra("TEACHER_ID");
        String teacher_name = getIntent().getStringExtra("TEACHER_NAME");
        String teacher_image = getIntent().getStringExtra("TEACHER_IMAGE");
        call_id = getIntent().getStringExtra("CALL_ID");
        Utils.loadAvatar(this, teacher_image, civTeacherImage);
        // The question stays hidden until a non-zero rating is chosen.
        tvQuestion.setVisibility(View.GONE);
        tvTeacherName.setText(teacher_name);

        btnSave.setOnClickListener(v -> {
            // A rating of 0 means no star was chosen, so nothing is sent.
            if (ratingBar.getRating() == 0) {
                Toast.makeText(TeacherEvaluationActivity.this, getResources().getString(R.string.teacher_evaluation_required), Toast.LENGTH_LONG).show();
                return;
            }

            // Only reasons in the current level's list are collected, so boxes checked under an
            // earlier rating level are not sent.
            fillLikesSelectedList();
            HashMap<String, Object> params = new HashMap<>();
            params.put("teacherId", teacher_id);
            // The float rating is rounded to a whole number, for example 3.5 becomes 4 and is sent
            // as "4".
            params.put("rate", String.valueOf(Math.round(ratingBar.getRating())));
            params.put("comment", etComment.getText().toString());
            params.put("reasons", selectedLikesList);
            params.put("callId", call_id);
            // Send rate to server
            viewModel.rateRequest(params);
        });

        // The checkbox container is shown on every rating change, including a change to 0.
        ratingBar.setOnRatingChangeListener((ratingBar, rating) -> {
                checkboxsConstraintLayout.setVisibility(View.VISIBLE);

                // Ratings above 0 and up to 2 ask about dislikes, higher ones about likes. A
                // rating of 2.5 takes the likes branch and, after rounding, loads level "3"
                // reasons; 1.5 asks about dislikes and loads level "2".
                if (rating <= 2 && rating > 0) {
                    tvQuestion.setText(getResources().getString(R.string.what_disliked_things_during_conversation));
                    tvQuestion.setVisibility(View.VISIBLE);
                } else if (rating == 0) {
                    tvQuestion.setVisibility(View.GONE);
                } else {
                    tvQuestion.setVisibility(View.VISIBLE);
                    tvQuestion.setText(getResources().getString(R.string.what_liked_things_during_conversation));
                }
                // Rounding uses the same rule as the save request, so the reasons shown match the
                // rate that will be sent; a rating of 0 filters on level "0".
                getRateLikesLookup(String.valueOf(Math.round(rating)));
            }
        );
        // The adapter is set up here, before any user rating change can reach getRateLikesLookup,
        // which notifies it.
        setupLikesRV();

        // The visible list is only rebuilt on a rating change, so it draws from whatever reasons
        // have arrived by then.
        viewModel.getAllLikesLookups();
    }

    @Override
    protected void initViewModelListeners() {
        viewModel.getLookupsResponseObserver().observe(this, listIViewState -> {
            switch (listIViewState.whichState()) {
                case LOADING:
                    if (listIViewState.isLoading()) progress.show();
                    else progress.hide();
                    break;
                case SUCCESS:
                    if (listIViewState.fetchData().getItems() != null) {
                        for (CheckBoxModel like : listIViewState.fetchData().getItems()) {
                            // Reasons start unchecked whatever the server sent.
                            like.setSelected(false);
                            allLikesList.add(like);
                        }
                    }
                    break;
                case ERROR:
                    Toast.makeText(TeacherEvaluationActivity.this, getResources().getString(listIViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });

        viewModel.getRateObserver().observe(this, rateIViewState -> {
            switch (rateIViewState.whichState()) {
                case LOADING:
                    if (rateIViewState.isLoading()) progress.show();
                    else progress.hide();
                    break;
                case SUCCESS:
                    // Only a 200 status moves on to the category step; any other status shows the
                    // server message and keeps the user here to try again.
                    if (rateIViewState.fetchData().getStatusCode() == 200) {
                        Toast.makeText(TeacherEvaluationActivity.this, rateIViewState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                        viewModel.getTeacherCategories(teacher_id);
                    }else{
                        Toast.makeText(TeacherEvaluationActivity.this, rateIViewState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(TeacherEvaluationActivity.this, getResources().getString(rateIViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });

        viewModel.getTeacherCategoryObserver().observe(this, listIViewState -> {
            switch (listIViewState.whichState()) {
                case LOADING:
                    if (listIViewState.isLoading()) progress.show();
                    else progress.hide();
                    break;
                case SUCCESS:
                    // The message is shown only when non-empty, but a SUCCESS state leads to the
                    // main screen whatever its status code.
                    if (listIViewState.fetchData().getStatusCode() == 200 && listIViewState.fetchData().getMessage() != null && !listIViewState.fetchData().getMessage().isEmpty()) {
                        Toast.makeText(TeacherEvaluationActivity.this, listIViewState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    moveToNext();
                    break;
                case ERROR:
                    Toast.makeText(TeacherEvaluationActivity.this, getResources().getString(listIViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });

        viewModel.getTeacherCategoryListObserver().observe(this, listIViewState -> {
            switch (listIViewState.whichState()) {
                case LOADING:
                    if (listIViewState.isLoading()) progress.show();
                    else progress.hide();
                    break;
                case SUCCESS:
                    // The dialog appears only for a 200 status with at least one category; in
                    // every other success case the user goes straight on.
                    if (listIViewState.fetchData().getStatusCode() == 200 && listIViewState.fetchData().getTeacherCategories() != null && listIViewState.fetchData().getTeacherCategories().size() > 0) {
                        showTeacherCategoriesDialog(listIViewState.fetchData().getTeacherCategories());
                    } else {
                        moveToNext();
                    }
                    break;
                case ERROR:
                    Toast.makeText(TeacherEvaluationActivity.this, getResources().getString(listIViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    /**
     * Builds a chip per category and posts the checked category ids, or an empty list on cancel.
     */
    private void showTeacherCategoriesDialog(ArrayList<TeacherCategoryModel> categoryModelArrayList) {
        View view = LayoutInflater.from(this).inflate(R.layout.teacher_categories_dalog, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        builder.setView(view);
        // The dialog cannot be dismissed by back or an outside touch, so the user must pick OK or
        // cancel.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        ButtonCalibriBold cancel_but = view.findViewById(R.id.cancel_but);
        ButtonCalibriBold ok_but = view.findViewById(R.id.ok_but);
        ChipGroup cgCategories = view.findViewById(R.id.cg_categories);

        ok_but.setOnClickListener(view1 -> {
            ArrayList<String> selectedItem = new ArrayList<>();
            // Chip index i maps to category i because chips are added to the group in list order;
            // this holds only while the group has no other children.
            for (int i = 0; i < cgCategories.getChildCount(); i++) {
                Chip chip = (Chip) cgCategories.getChildAt(i);
                if (chip.isChecked()) {
                    selectedItem.add(categoryModelArrayList.get(i).getId());
                }
            }
            // OK with nothing checked keeps the dialog open and asks for at least one category.
            if (selectedItem.isEmpty()) {
                Toast.makeText(this, getString(R.string.select_at_least_one_category), Toast.LENGTH_LONG).show();
                return;
            }
            viewModel.postSelectedCategories(selectedItem, teacher_id);
            dialog.dismiss();
        });

        cancel_but.setOnClickListener(view1 -> {
            // Cancel still posts, with an empty list, so the flow continues the same way as after
            // OK.
            viewModel.postSelectedCategories(new ArrayList<>(), teacher_id);
            dialog.dismiss();
        });
        for (TeacherCategoryModel teacherCategoryModel : categoryModelArrayList) {
            // Each chip is inflated from its own layout and starts with a white background.
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.chip, null, false);
            chip.setText(teacherCategoryModel.getValue());
            chip.setChipBackgroundColorResource(R.color.white);
            cgCategories.addView(chip);
            // Checking a chip turns it primary-coloured with white stroke and text; unchecking
            // swaps the colours back.
            chip.setOnCheckedChangeListener((compoundButton, b) -> {
                Chip chip1 = (Chip) compoundButton;
                if (b) {
                    chip1.setChipBackgroundColorResource(R.color.colorPrimary);
                    chip1.setChipStrokeColorResource(R.color.white);
                    chip1.setTextColor(getResources().getColor(R.color.white));
                } else {
                    chip1.setChipBackgroundColorResource(R.color.white);
                    chip1.setChipStrokeColorResource(R.color.colorPrimary);
                    chip1.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            });
        }
        dialog.show();
    }

    /**
     * Opens the main screen and ends this one; the task flags clear the back stack so back cannot
     * return to this screen.
     */
    private void moveToNext(){
        Intent intent;

        // Start new activity
        intent = new Intent(TeacherEvaluationActivity.this, Main2Activity.class);
        // Clear all activity data
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Reads the last rate response held by the view model and forwards its title, body and
        // type only when that response asks for a message to be displayed.
        if (viewModel.getRateObserver().getValue() != null && viewModel.getRateObserver().getValue().fetchData() != null && viewModel.getRateObserver().getValue().fetchData().isShouldDisplayMessage()) {
            intent.putExtra("evaluation_title", viewModel.getRateObserver().getValue().fetchData().getMessageTitle());
            intent.putExtra("evaluation_message", viewModel.getRateObserver().getValue().fetchData().getMessageBody());
            intent.putExtra("display_type", viewModel.getRateObserver().getValue().fetchData().getMessageType());
        }
        startActivity(intent);
        finish();
    }

    // ----------------- Checkboxes List -----------------
    private void setupLikesRV() {
        // Reasons are laid out in two columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rvLikes.setLayoutManager(layoutManager);

        likesAdapter = new CheckboxsAdapter(rateLikesList);
        rvLikes.setNestedScrollingEnabled(false);
        rvLikes.setAdapter(likesAdapter);
    }
    private void getRateLikesLookup(String level) {
        // The list is emptied first so reasons from the previous level do not remain.
        rateLikesList.clear();

        for (CheckBoxModel like : allLikesList) {
            // Levels are compared as strings, so a reason's level must be exactly the rounded
            // rating text, such as "4".
            if (like.getLevel().equals(level)) {
                rateLikesList.add(like);
            }
        }
        likesAdapter.notifyDataSetChanged();
    }
    private void fillLikesSelectedList() {
        selectedLikesList.clear();
        for (CheckBoxModel like : rateLikesList) {
            if (like.isSelected()) {
                selectedLikesList.add(like.getId());
            }
        }
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(TeacherEvaluationActivity.this, getResources().getString(R.string.rate_teacher_first), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here stops the dialog window from outliving the activity; setting it to null
        // drops the reference.
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
        super.onDestroy();
    }
}
