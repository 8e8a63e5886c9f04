package com.evsalio.lequan.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

//友盟分享页面
public class WXEntryActivity extends WXCallbackActivity{
}
