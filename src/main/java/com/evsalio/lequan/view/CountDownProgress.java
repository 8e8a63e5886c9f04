/*
 * Draws a round skip button whose outer ring fills clockwise from the top as the countdown
 * advances. The constructor fixes colours and density-scaled sizes. setProgress clamps the value
 * and requests a redraw. onDraw repaints the disc, the arc and the centred label from the current
 * size and progress on every pass.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evsalio.lequan.activity.R;

/**
 * 启动页广告右上角的"跳过"按钮：圆形底色，外圈按倒计时进度(0-100)画出一段圆弧。
 */
public class CountDownProgress extends View {
    /**
     * Percent of the countdown already elapsed, kept within 0-100 by setProgress.
     */
    private int progress = 0;
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcRect = new RectF();

    public CountDownProgress(Context context) {
        this(context, null);
    }

    public CountDownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setColor(getResources().getColor(R.color.count_down_bg));
        arcPaint.setColor(getResources().getColor(R.color.count_down_progress));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        textPaint.setColor(getResources().getColor(R.color.count_down_text));
        textPaint.setTextSize(13 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param progress 已过去的时间占广告时长的百分比，0-100
     */
    public void setProgress(int progress) {
        // Clamping keeps the sweep within one full turn; for example, 130 becomes 100 and -5
        // becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke width keeps the outer edge of the ring inside the view
        // bounds, so it is not clipped.
        float half = arcPaint.getStrokeWidth() / 2;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius - half, circlePaint);
        arcRect.set(cx - radius + half, cy - radius + half, cx + radius - half, cy + radius - half);
        // Start angle -90 is twelve o'clock, so progress 25 sweeps 360*25/100 = 90 degrees and
        // ends at three o'clock. Float division stops small progress values from truncating to
        // zero.
        canvas.drawArc(arcRect, -90, 360 * progress / 100f, false, arcPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Shifting the baseline by half of ascent+descent centres the glyphs vertically on cy,
        // because ascent is negative and descent is positive.
        canvas.drawText(getResources().getString(R.string.count_down_skip), cx, cy - (metrics.ascent + metrics.descent) / 2, textPaint);
    }
}
