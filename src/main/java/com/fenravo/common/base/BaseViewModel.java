package com.fenravo.common.base;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fenravo.common.networking.IViewState;
import com.fenravo.common.networking.RetrofitExceptionHandler;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the view models. Requests run through executeCall and are disposed with the view model.
 */
public class BaseViewModel extends ViewModel {

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Lets a screen add its own subscriptions, so they are disposed with the view model.
     */
    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    /**
     * Runs call on the io scheduler and reports to liveData on the main thread: LOADING(true)
     * at once, then LOADING(false) followed by SUCCESS with the body, or by the ERROR that
     * RetrofitExceptionHandler picks. Values are set, not posted, so every state reaches the
     * observers. Call it from the main thread.
     */
    protected <T> void executeCall(Single<T> call, MutableLiveData<IViewState<T>> liveData) {
        liveData.setValue(IViewState.loading(true));
        compositeDisposable.add(call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    liveData.setValue(IViewState.loading(false));
                    liveData.setValue(IViewState.success(data));
                }, throwable -> {
                    liveData.setValue(IViewState.loading(false));
                    liveData.setValue(RetrofitExceptionHandler.handleError(throwable));
                }));
    }

    @Override
    protected void onCleared() {
        compositeDisposable.clear();
        super.onCleared();
    }
}
