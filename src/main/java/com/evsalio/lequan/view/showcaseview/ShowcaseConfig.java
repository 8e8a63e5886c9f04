/*
 * Holds the delay, in milliseconds, that ShowcaseSequence waits before showing each step.
 */
package com.evsalio.lequan.view.showcaseview;

/**
 * 引导序列的共同设置：每一步显示前等待的毫秒数。
 */
public class ShowcaseConfig {

    private long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }
}
