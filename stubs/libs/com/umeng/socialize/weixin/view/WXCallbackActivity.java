// Stand-in for Umeng's WeChat callback screen: a plain Activity (no WeChat here calls back).
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
