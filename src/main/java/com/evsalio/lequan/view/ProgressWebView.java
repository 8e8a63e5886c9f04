/*
 * Overlays a thin horizontal progress bar on a WebView and drives it from page-load progress. The
 * bar is added as a child view, kept at the current scroll offset by onScrollChanged, and updated
 * by the chrome client installed in the constructor.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {
    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Width -1 means match parent and the height is 3 pixels, placed at x 0, y 0 of the
        // absolute layout.
        this.progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(-1, 3, 0, 0));
        addView(this.progressBar);
        setWebChromeClient(new ProgressChromeClient());
    }

    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // Moving the bar to the scroll offset keeps it at the visible top edge instead of letting
        // it scroll away with the page.
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this.progressBar.getLayoutParams();
        layoutParams.x = x;
        layoutParams.y = y;
        this.progressBar.setLayoutParams(layoutParams);
        super.onScrollChanged(x, y, oldX, oldY);
    }

    public class ProgressChromeClient extends WebChromeClient {
        public ProgressChromeClient() {
        }

        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again first, so a new load after
            // a finished one shows progress again.
            if (newProgress == 100) {
                ProgressWebView.this.progressBar.setVisibility(View.GONE);
            } else {
                if (ProgressWebView.this.progressBar.getVisibility() == View.GONE) ProgressWebView.this.progressBar.setVisibility(View.VISIBLE);
                ProgressWebView.this.progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
