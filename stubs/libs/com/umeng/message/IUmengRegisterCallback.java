// Stand-in for Umeng push's registration callback (the stand-in PushAgent answers onFailure).
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
