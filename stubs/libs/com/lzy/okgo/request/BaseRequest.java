// Stand-in for okgo's BaseRequest: url, tag and params of a request; execute() sends it through okhttp3 and hands
// the outcome to the callback on the Android main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps only the url, tag and params. The library's request also carries headers, a cache mode and
 * a retry count, which this stub does not have.
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> {
    protected String url;
    protected Object tag;
    protected final Map<String, String> params = new LinkedHashMap<>();

    BaseRequest(String url) {
        this.url = url;
    }

    public R url(String url) {
        this.url = url;
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(Map<String, String> params) {
        if (params != null) this.params.putAll(params);
        return (R) this;
    }

    protected abstract Request.Builder builder();

    public <T> void execute(final AbsCallback<T> callback) {
        callback.onBefore(this);
        final Handler main = new Handler(Looper.getMainLooper());
        Call call = OkGo.getInstance().getOkHttpClient().newCall(builder().tag(tag).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, null, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) throw new IllegalStateException("HTTP " + response.code());
                    deliver(call, response, callback.convertResponse(response), null);
                } catch (Exception e) {
                    deliver(call, response, null, e);
                } finally {
                    response.close();
                }
            }

            private void deliver(final Call call, final Response response, final T result, final Exception e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (call.isCanceled()) return;
                        if (e == null) callback.onSuccess(result, call, response);
                        else callback.onError(call, response, e);
                        callback.onAfter(result, e);
                    }
                });
            }
        });
    }
}
