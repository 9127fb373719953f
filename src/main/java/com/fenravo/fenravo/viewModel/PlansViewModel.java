/*
 * Fetches a student's plans or call preferences from the server and turns the latest response into
 * header and path rows for a list adapter. Both loadCallPreferences and getStudentPlans publish to
 * plansResponseObserver, and addStudentPlan reads whatever value that event holds at the time it
 * is called. Surah-based paths need surah names from quranSurhas, so readQuranFromFile must have
 * finished (readFromQuranObserver set to true) before addStudentPlan runs. Delete and update
 * requests each report on their own event, and deletePlan also records the plan id it was given.
 */
package com.fenravo.fenravo.viewModel;

import android.content.Context;

import androidx.collection.ArraySet;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenravo.common.Model.BaseResponse;
import com.fenravo.common.Model.Surah;
import com.fenravo.common.Model.plan.PlanModel;
import com.fenravo.common.Model.plan.PlanPath;
import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.common.utils.Constants;
import com.fenravo.fenravo.API.ApiCalls.PlansCalls;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.GetPlansResponse;
import com.fenravo.fenravo.Model.PlanAdapterItem;
import com.fenravo.fenravo.Model.PlanHeader;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class PlansViewModel extends BaseViewModel {

    /**
     * Created once when the view model is built and shared by every request below.
     */
    PlansCalls plansCalls = new ApiManager().getPlansCalls(true);
    /**
     * Read by getStudentPlans but never changed here, so callers advance it to fetch later pages.
     */
    public int pageIndex = 0;
    /**
     * Set to true only after the surah list has been parsed; nothing here resets it to false.
     */
    MutableLiveData<Boolean> readFromQuranObserver = new MutableLiveData<>();
    public MutableLiveData<Boolean> getReadFromQuranObserver() {
        return readFromQuranObserver;
    }


    ArrayList<Surah> quranSurhas = new ArrayList<>();
    public ArrayList<Surah> getQuranSurhas() {
        return quranSurhas;
    }

    public void setQuranSurhas(ArrayList<Surah> quranSurhas) {
        this.quranSurhas = quranSurhas;
    }

    /**
     * Shared by two different requests, so addStudentPlan flattens whichever of them answered
     * last.
     */
    SingleLiveEvent<IViewState<GetPlansResponse>> plansResponseObserver = new SingleLiveEvent<>();
    SingleLiveEvent<IViewState<BaseResponse>> deletePlanPathObserver = new SingleLiveEvent<>();

    SingleLiveEvent<IViewState<BaseResponse>> deletePlanObserver = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<BaseResponse>> getDeletePlanObserver() {
        return deletePlanObserver;
    }

    SingleLiveEvent<IViewState<BaseResponse>> updatePlanObserver = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<BaseResponse>> getUpdatePlanObserver() {
        return updatePlanObserver;
    }

    public void setUpdatePlanObserver(SingleLiveEvent<IViewState<BaseResponse>> updatePlanObserver) {
        this.updatePlanObserver = updatePlanObserver;
    }

    public SingleLiveEvent<IViewState<GetPlansResponse>> getPlansResponseObserver() {
        return plansResponseObserver;
    }

    public SingleLiveEvent<IViewState<BaseResponse>> getDeletePlanPathObserver() {
        return deletePlanPathObserver;
    }

    /**
     * Sends an empty input map, and the result lands in the same event as the plans list.
     */
    public void loadCallPreferences() {
        HashMap<String, String> inputs = new HashMap<>();
        executeCall(plansCalls.getCallPreferences(inputs), plansResponseObserver);
    }

    /**
     * The asset is read on an IO thread, but the result is delivered on the main thread, which
     * setValue on readFromQuranObserver requires.
     */
    public void readQuranFromFile(Context context, String fileName) {
        Single.fromCallable(() -> Surah.readJSONFromAsset(context, fileName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<String>() {

                    @Override
                    public void onSuccess(String s) {
                        Gson gson = new Gson();
                        // An anonymous TypeToken subclass keeps the generic ArrayList<Surah> type,
                        // which Gson needs to build Surah objects rather than maps.
                        Type listType = new TypeToken<ArrayList<Surah>>() {
                        }.getType();
                        // Replaces the list reference instead of filling the old one, so a list
                        // fetched earlier through getQuranSurhas keeps its old contents.
                        quranSurhas = gson.fromJson(s, listType);
                        readFromQuranObserver.setValue(true);
                    }

                    // Errors are ignored, so a failed read leaves quranSurhas as it was and
                    // readFromQuranObserver is never set.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Requests page pageIndex with 20 plans per page.
     */
    public void getStudentPlans() {
        Map<String, Object> inputs = new HashMap<>();
        inputs.put("pageIndex", pageIndex);
        inputs.put("pageSize", 20);

        executeCall(plansCalls.getPlans(inputs), plansResponseObserver);
    }

    /**
     * Returns an empty list if there is no response, no data in it, or no plans list. Each plan
     * adds one HEADER row followed by one PATH row per path. For example, a plan with two paths
     * and then a plan with none give header, path, path, header: four rows.
     */
    public ArrayList<PlanAdapterItem> addStudentPlan(Context context) {
        if (plansResponseObserver.getValue() == null
                || plansResponseObserver.getValue().fetchData() == null
                || plansResponseObserver.getValue().fetchData().getPlans() == null)
            return new ArrayList<>();

        ArrayList<PlanAdapterItem> plans = new ArrayList<>();
        for (PlanModel planModel : plansResponseObserver.getValue().fetchData().getPlans()) {
            plans.add(new PlanAdapterItem(PlanAdapterItem.ItemType.HEADER, new PlanHeader(planModel.getPlanTitle(), planModel.getId())));
            if (planModel.getPaths() != null && !planModel.getPaths().isEmpty()) {
                for (PlanPath path : planModel.getPaths()) {
                    // Builds a fresh PlanPath for each row and copies only selected fields, adding
                    // the readable "from … to …" text.
                    PlanPath planPath = new PlanPath();
                    planPath.setUsingSurah(path.isUsingSurah());
                    planPath.setReadingType(path.getReadingType());
                    planPath.setId(path.getId());
                    planPath.setTranslatedEducationPathID(Constants.EducationPath
                            .getTranslatedEducationPathID(path.getEducationPath()));
                    planPath.setPagesPerSession(path.getPagesPerSession());
                    planPath.setProgress(path.getProgress());
                    // These stay empty when the path has no surahs or no parts, so the order text
                    // then holds only the from and to labels.
                    String from = "";
                    String to = "";
                    if (path.isUsingSurah()) {
                        if (path.getSurahArray() != null && !path.getSurahArray().isEmpty()) {
                            // Surah numbers are 1-based indexes into quranSurhas, so surah n is at
                            // index n-1. For surahArray [2, 3, 5], firstSurah is quranSurhas[1] and
                            // lastSurah is quranSurhas[4]. If quranSurhas has not been loaded
                            // yet, this lookup throws.
                            Surah lastSurah = quranSurhas.get(path.getSurahArray().get(path.getSurahArray().size() - 1) - 1);
                            Surah firstSurah = quranSurhas.get(path.getSurahArray().get(0) - 1);
                            // For [2, 3, 5], normal order reads from surah 2 to
                            // surah 5, and reversed order reads from surah 5 to surah 2.
                            if (path.getOrderEnum() == PlanPath.PathOrder.reversed) {
                                // The language preference "en" selects getTname, and any other
                                // value selects getName.
                                from = Objects.equals(Perference.getLang(context), "en") ? lastSurah.getTname() : lastSurah.getName();
                                to = Objects.equals(Perference.getLang(context), "en") ? firstSurah.getTname() : firstSurah.getName();
                            } else {
                                from = Objects.equals(Perference.getLang(context), "en") ? firstSurah.getTname() : firstSurah.getName();
                                to = Objects.equals(Perference.getLang(context), "en") ? lastSurah.getTname() : lastSurah.getName();
                            }
                        }
                        // The ids are added to the copy's own surah list, even when that list is
                        // empty.
                        if (path.getSurahArray() != null)
                            planPath.getSurahArray().addAll(path.getSurahArray());
                    } else {
                        // Juz mode uses the first and last entries of parts. For parts [1, 2, 3],
                        // normal order gives from juz 1 to juz 3, and reversed gives from juz 3 to
                        // juz 1, each formatted through R.string.juz.
                        if (path.getParts() != null && !path.getParts().isEmpty()) {
                            int lastPart = path.getParts().get(path.getParts().size() - 1);
                            int firstPart = path.getParts().get(0);
                            if (path.getOrderEnum() == PlanPath.PathOrder.reversed) {
                                from = context.getString(R.string.juz, String.valueOf(lastPart));
                                to = context.getString(R.string.juz, String.valueOf(firstPart));
                            } else {
                                from = context.getString(R.string.juz, String.valueOf(firstPart));
                                to = context.getString(R.string.juz, String.valueOf(lastPart));
                            }
                        }
                        planPath.setParts(path.getParts());
                    }
                    // Joins the localized labels with the names, as in "from X to Y".
                    planPath.setOrder(context.getString(R.string.from) + " " + from + " " + context.getString(R.string.to) + " " + to);
                    planPath.setPagesNum(path.getPagesNum());
                    // This runs for both branches, so a surah-based copy also carries the source's
                    // parts list.
                    planPath.setParts(path.getParts());

                    // The plan id and plan title are copied onto every path row, so a path row
                    // carries its plan's identity without needing the header row.
                    planPath.setPlanId(planModel.getId());
                    planPath.setReadingType(path.getReadingType());
                    planPath.setPlanTitle(planModel.getPlanTitle());
                    plans.add(new PlanAdapterItem(PlanAdapterItem.ItemType.PATH, planPath));
                }
            }
        }
        return plans;
    }

    /**
     * -1 means no path is selected; it is changed only through setLastSelectedPathPosition.
     */
    public int lastSelectedPatPosition = -1;

    public String lastSelectedPlanID = "";
    /**
     * ArraySet ignores duplicates, so each path id is held at most once.
     */
    public Set<String> planPaths = new ArraySet<>();
    public List<String> normalPaths = new ArrayList<>();
    public String readingType = "";
    public boolean isPlan = false;

    public void setLastSelectedPathPosition(int position) {
        this.lastSelectedPatPosition = position;
    }

    /**
     * Unlike deletePlan, this records nothing about which path was removed.
     */
    public void deletePath(String pathId) {
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("id", pathId);
        executeCall(plansCalls.deletePlanPath(inputs), deletePlanPathObserver);
    }

    /**
     * The id is stored before the request is sent, so it is already set when deletePlanObserver
     * reports the result.
     */
    public void deletePlan(String planId) {
        lastSelectedPlanID = planId;
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("id", planId);
        executeCall(plansCalls.deletePlan(inputs), deletePlanObserver);
    }

    /**
     * The result goes to updatePlanObserver, not to plansResponseObserver.
     */
    public void addCallPreferences(HashMap<String, Object> inputs) {
        executeCall(plansCalls.addCallPreferences(inputs), updatePlanObserver);
    }

}
