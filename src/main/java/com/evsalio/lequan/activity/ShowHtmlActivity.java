/*
 * Shows a local HTML page in a web view chosen by the int extra "flag". The value 1 loads the
 * share protocol asset and sets its title, and other values leave the view empty. A missing extras
 * bundle shows an error toast and closes the screen.
 */
package com.evsalio.lequan.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.ProgressWebView;

public class ShowHtmlActivity extends BaseActivity {

    private int pageType;

    private TextView titleText;
    private ProgressWebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_html);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key defaults to 0, which loads nothing.
            pageType = bundle.getInt("flag", 0);
            initViews();
        } else {
            MyToast.showMessage(this, getString(R.string.program_exception));
            finish();
        }
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_header);
        webView = (ProgressWebView) findViewById(R.id.webView);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        // JavaScript, zoom and wide viewport are enabled before any page loads, so they apply to
        // the asset page.
        webSettings.setJavaScriptEnabled(true);  //支持js脚本
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setUseWideViewPort(true);

        switch (pageType) {
            case 1:
                titleText.setText(getString(R.string.letui_protocol));
                webView.loadUrl("file:///android_asset/ShareProtocol.html");
                break;
            default:
                break;
        }
    }
}
