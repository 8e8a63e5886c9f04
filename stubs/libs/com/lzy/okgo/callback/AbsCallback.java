// Stand-in for okgo's callback base: the hooks a request calls, all on the Android main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {
    /** Turns a successful response into the result; runs on okhttp's thread. */
    public abstract T convertResponse(Response response) throws Exception;

    public void onBefore(BaseRequest request) {
    }

    public abstract void onSuccess(T t, Call call, Response response);

    /** response is null when no answer came (connection refused, timeout). */
    public void onError(Call call, Response response, Exception e) {
    }

    /** Called last, after onSuccess (t set, e null) or onError (t null). */
    public void onAfter(T t, Exception e) {
    }
}
