/*
 * Fetches the parts of a plan path page by page, and reads a JSON list of surahs from an app asset
 * off the main thread. planPath must be assigned before getPlanPathParts, which sends its id with
 * pageNumber and delivers the result through planPathPartsResponse. readQuranFromFile reports its
 * outcome on readQuranFromFileObserver; after a true value, getSurahs returns the parsed list.
 */
package com.fenravo.fenravo.viewModel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenravo.common.Model.Surah;
import com.fenravo.common.Model.plan.PlanPath;
import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiCalls.PlansCalls;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.PlanPathResponse;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class PlanDetailsViewModel extends BaseViewModel {

    /**
     * Created once when the view model is constructed and reused for every parts request.
     */
    PlansCalls plansCalls = new ApiManager().getPlansCalls(true);

    SingleLiveEvent<IViewState<PlanPathResponse>> planPathPartsResponse = new SingleLiveEvent<>();

    public PlanPath planPath;
    ArrayList<Surah> quranSurhas = new ArrayList<>();

    public SingleLiveEvent<IViewState<PlanPathResponse>> getPlanPathPartsResponse() {
        return planPathPartsResponse;
    }

    MutableLiveData<Boolean> readQuranFromFileObserver = new MutableLiveData<>();
    public MutableLiveData<Boolean> getReadQuranFromFileObserver() {
        return readQuranFromFileObserver;
    }

    /**
     * Sent as "pageIndex"; the caller advances it.
     */
    public int pageNumber = 0;

    public void getPlanPathParts() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", planPath.getId());
        params.put("pageIndex", pageNumber);
        executeCall(plansCalls.getPlanPathParts(params), planPathPartsResponse);
    }

    /**
     * The asset is read on the io scheduler, and parsing happens on the main thread in onSuccess.
     * Before success, and after a failed read, getSurahs returns the previous list, initially
     * empty.
     */
    public void readQuranFromFile(Context context, String filename) {
        Single.fromCallable(() -> Surah.readJSONFromAsset(context, filename))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String jsonString) {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds Surah objects instead of generic maps.
                        Type listType = new TypeToken<ArrayList<Surah>>() {
                        }.getType();
                        quranSurhas = gson.fromJson(jsonString, listType);
                        // setValue is allowed here because observeOn moved delivery to the main
                        // thread, and LiveData requires setValue on that thread.
                        readQuranFromFileObserver.setValue(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        readQuranFromFileObserver.setValue(false);
                    }
                });
    }

    public ArrayList<Surah> getSurahs() {
        return quranSurhas;
    }
}
