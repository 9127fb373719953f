package com.fenravo.common.networking;

/**
 * One state of a request as screens observe it. LOADING is sent twice per request, with
 * isLoading() true when it starts and false when it ends. SUCCESS carries the data, and ERROR
 * carries an Error with a string resource to show.
 */
public class IViewState<T> {

    private final CommonStatus status;
    private final boolean loading;
    private final T data;
    private final Error error;

    private IViewState(CommonStatus status, boolean loading, T data, Error error) {
        this.status = status;
        this.loading = loading;
        this.data = data;
        this.error = error;
    }

    public static <T> IViewState<T> loading(boolean isLoading) {
        return new IViewState<>(CommonStatus.LOADING, isLoading, null, null);
    }

    public static <T> IViewState<T> success(T data) {
        return new IViewState<>(CommonStatus.SUCCESS, false, data, null);
    }

    public static <T> IViewState<T> error(int messageResourceId) {
        return new IViewState<>(CommonStatus.ERROR, false, null, new Error(messageResourceId));
    }

    public CommonStatus whichState() {
        return status;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Null unless the state is SUCCESS.
     */
    public T fetchData() {
        return data;
    }

    /**
     * Null unless the state is ERROR.
     */
    public Error fetchError() {
        return error;
    }

    public static class Error {
        private final int messageResourceId;

        public Error(int messageResourceId) {
            this.messageResourceId = messageResourceId;
        }

        public int getMessageResourceId() {
            return messageResourceId;
        }
    }
}
