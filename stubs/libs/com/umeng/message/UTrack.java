// Stand-in for Umeng push's alias tracker: only the callback type the app names.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
