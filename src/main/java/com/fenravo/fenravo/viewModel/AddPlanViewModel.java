/*
 * Holds the state of a multi-step plan-creation flow and sends the finished plan to the server.
 * The first step collects a title, a plan type and a set of education paths, and validateData
 * checks them. prePareNextStep then turns the selected paths into PlanPath entries. Later steps
 * edit those entries by list position, with setLastSelectedPathPosition picking the target for the
 * sura, page and part setters. getUnvalidMessageId checks every entry, and submitData posts the
 * plan to createPlanResponseObserver. Each validator returns a string resource id for the first
 * failure, or -1 when the data is valid.
 */
package com.fenravo.fenravo.viewModel;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenravo.common.Model.BaseResponse;
import com.fenravo.common.Model.Surah;
import com.fenravo.common.Model.plan.PlanModel;
import com.fenravo.common.Model.plan.PlanPath;
import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.common.utils.Constants.EducationPath;
import com.fenravo.common.utils.Constants.PlanType;
import com.fenravo.fenravo.API.ApiCalls.PlansCalls;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

public class AddPlanViewModel extends BaseViewModel {
    /**
     * The PlansCalls instance is created once per view model and reused by submitData.
     */
    private final PlansCalls plansCalls = new ApiManager().getPlansCalls(true);
    ArrayList<Surah> quranSurhas = new ArrayList<>();
    /**
     * Education paths the user has toggled on; prePareNextStep reads it to build the plan's path
     * list.
     */
    Set<EducationPath> selectedItems = new HashSet<>();
    SingleLiveEvent<Boolean> updatePositionObserver = new SingleLiveEvent<>();
    SingleLiveEvent<IViewState<BaseResponse>> createPlanResponseObserver = new SingleLiveEvent<>();
    boolean isReciteClicked = false;
    /**
     * Index into planModel.getPaths() that the sura, page and part setters write to; -1 means no
     * path has been chosen yet.
     */
    private int lastSelicetPathPosition = -1;
    PlanModel planModel = new PlanModel();

    public SingleLiveEvent<IViewState<BaseResponse>> getCreatePlanResponseObserver() {
        return createPlanResponseObserver;
    }

    public SingleLiveEvent<Boolean> getUpdatePositionObserver() {
        return updatePositionObserver;
    }

    public Set<EducationPath> getSelectedItems() {
        return selectedItems;
    }
    public void setPlanTitle(String planTitle){
        planModel.setPlanTitle(planTitle);
    }

    public boolean isReciteClicked() {
        return isReciteClicked;
    }

    public void setReciteClicked(boolean reciteClicked) {
        isReciteClicked = reciteClicked;
    }

    public ArrayList<Surah> getQuranSurhas() {
        return quranSurhas;
    }

    public PlanType getPlanType() {
        return planModel.getPlanType();
    }

    public ArrayList<PlanPath> getPlanPaths() {
        return planModel.getPaths();
    }

    public String getPlanTitle() {
       return planModel.getPlanTitle();
    }

    public void setPlanType(PlanType planType) {
        planModel.setPlanType(planType);
    }

    public void readQuranFromFile(Context context, String fileName) {
        // Reads the asset file on the io scheduler and parses it on the main thread; until parsing
        // succeeds, getQuranSurhas returns the empty list from the field initializer.
        Single.fromCallable(() -> Surah.readJSONFromAsset(context, fileName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String json) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<Surah>>() {
                        }.getType();
                        // Replaces the list object instead of filling it, so a caller that kept
                        // the earlier list reference still holds the empty one.
                        quranSurhas = gson.fromJson(json, type);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Toggles the path and returns whether it is now selected: tapping an unselected path adds it
     * and returns true, and tapping it again removes it and returns false.
     */
    public boolean setSelectedItem(EducationPath educationPath) {
        if (selectedItems.contains(educationPath)) {
            selectedItems.remove(educationPath);
        } else
            selectedItems.add(educationPath);

        return selectedItems.contains(educationPath);
    }

    /**
     * Checks title, then paths, then type, and returns the message for the first failure, so a
     * plan with no title and no paths reports only the title error.
     */
    public int validateData() {
        if (planModel.getPlanTitle() == null || planModel.getPlanTitle().isEmpty()) {
            return R.string.requierd;
        }
        if (selectedItems == null || selectedItems.isEmpty()) {
            return R.string.choose_plan_path;
        }
        if (planModel.getPlanType() == null) {
            return R.string.choose_plan_type;
        }
        return -1;
    }

    public void removeItem(EducationPath item) {
        selectedItems.remove(item);
    }

    public void addItem(EducationPath item) {
        selectedItems.add(item);
    }

    /**
     * Rebuilds the path list from scratch, so any per-path orders, reading types, suras, pages or
     * parts set before this call are lost; entries follow HashSet iteration order, not the order
     * in which paths were picked.
     */
    public void prePareNextStep() {
        planModel.setPaths(new ArrayList<>());
        for (EducationPath path : selectedItems) {
            PlanPath planPath = new PlanPath(path, planModel.isUsingSurah());
            planModel.getPaths().add(planPath);
        }
    }

    public void setDirectionChanged(int position, boolean isActive) {
        // An active toggle means reversed order and an inactive one means normal; the position
        // must index the list built by prePareNextStep.
        planModel.getPaths().get(position).setOrder(isActive ? PlanPath.PathOrder.reversed : PlanPath.PathOrder.normal);
    }

    public void setReadingType(int position, String readingType) {
        planModel.getPaths().get(position).setReadingType(readingType);
    }

    public void setLastSelectedPathPosition(int lastSelectedPathPosition) {
        this.lastSelicetPathPosition = lastSelectedPathPosition;
    }

    public int getLastSelectedPathPosition() {
        return lastSelicetPathPosition;
    }

    public void submitSuraList(ArrayList<Integer> list) {
        // Without a chosen path there is nothing to attach the suras to, so the list is dropped
        // and no update event fires.
        if (lastSelicetPathPosition == -1)
            return;

        planModel.getPaths().get(lastSelicetPathPosition).setSurahs(list);
        // Signals the screen to refresh the row at the last selected position.
        updatePositionObserver.setValue(true);
    }

    public void setPathPages(double pagesNum) {
        // No -1 guard here or in submitParts, so setLastSelectedPathPosition must have been called
        // with a valid index first, or get throws.
        PlanPath planPath = planModel.getPaths().get(lastSelicetPathPosition);
        planPath.setPagesNum(pagesNum);
        updatePositionObserver.setValue(true);
    }

    public void submitParts(ArrayList<Integer> parts) {
        planModel.getPaths().get(lastSelicetPathPosition).setParts(parts);
        updatePositionObserver.setValue(true);

    }

    /**
     * Part plans validate parts and every other type, including a null type, validates suras;
     * pages and then reading types are checked only while no error has been found, so the first
     * failing check decides the message.
     */
    public Integer getUnvalidMessageId() {
        int result = -1;
        if (planModel.getPlanType() == PlanType.part) {
            result = validateParts();
        } else
            result = validateSurah();
        if (result == -1) {
            result = validatePages();
        }
        if (result == -1) {
            result = validReadingType();
        }

        return result;
    }

    private int validateParts() {
        Timber.v("validate par " + planModel.getPaths().size());
        for (PlanPath path : planModel.getPaths()) {
            if (path.getParts() == null || path.getParts().isEmpty())
                return R.string.select_plan_part;
        }
        return -1;
    }

    private int validReadingType() {
        for (PlanPath path : planModel.getPaths()) {
            // only these paths need a reading type
            if (path.getTranslatedEducationPathID() != R.string.recitation_correction && path.getTranslatedEducationPathID() != R.string.recite
                    && path.getTranslatedEducationPathID() != R.string.review && path.getTranslatedEducationPathID() != R.string.memorize_review
                    && path.getTranslatedEducationPathID() != R.string.installation)
                continue;

            // A path of one of the listed kinds with no reading type stops the scan at the first
            // such path.
            if (path.getReadingType() == null)
                return R.string.please_select_reading_type;
        }
        return -1;
    }

    private int validateSurah() {
        for (PlanPath path : planModel.getPaths()) {
            if (path.getSurahs() == null || path.getSurahs().isEmpty())
                return R.string.select_plan_surah;
        }
        return -1;
    }

    private int validatePages() {
        for (PlanPath path : planModel.getPaths()) {
            // Only an exact zero fails, so any positive or negative page count passes.
            if (path.getPagesNum() == 0)
                return R.string.select_plan_pages;
        }
        return -1;
    }

    public void submitData() {
        // The surah flag is derived from the plan type only at submit time, so it is true only for
        // surah plans.
        planModel.setUsingSurah(planModel.getPlanType() == PlanType.surah);
        executeCall(plansCalls.createPlan(planModel), createPlanResponseObserver);
    }
}
