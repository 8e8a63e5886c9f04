/*
 * Shows a list of showcase views one at a time, using each step's dismiss listener to display the
 * next one; without a config there is no delay.
 */
package com.evsalio.lequan.view.showcaseview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 依次显示的引导：前一步关闭后显示下一步。
 */
public class ShowcaseSequence {

    private Activity activity;
    private ShowcaseConfig config;
    private List<MaterialShowcaseView> showcases = new ArrayList<>();
    /**
     * Index of the next showcase; it is advanced before showing, so each dismiss moves on.
     */
    private int next;

    public ShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public ShowcaseSequence addShowcase(MaterialShowcaseView showcase) {
        showcases.add(showcase);
        return this;
    }

    public void start() {
        // Resets to the first step, so start can replay the sequence.
        next = 0;
        showNext();
    }

    private void showNext() {
        // Stops quietly past the last step or once the activity is finishing.
        if (next >= showcases.size() || activity.isFinishing()) {
            return;
        }
        MaterialShowcaseView showcase = showcases.get(next++);
        showcase.setOnDismissListener(new Runnable() {
            @Override
            public void run() {
                showNext();
            }
        });
        showcase.show(activity, config == null ? 0 : config.getDelay());
    }
}
