/*
 * Dims the whole window except a cutout around a target view and places a text panel above or
 * below that cutout. The Builder fills in shape, target and texts on a freshly inflated view. show
 * adds it to the activity's decor view after a delay, and hide removes it and runs the dismiss
 * listener that ShowcaseSequence uses to move to the next step. The cutout is recomputed from
 * window coordinates in both onLayout and onDraw, so it follows the target's position at each
 * pass.
 */
package com.evsalio.lequan.view.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;

/**
 * 引导遮罩：盖住整个窗口，只露出目标控件（矩形或圆形），在其下方或上方显示说明和关闭按钮。
 */
public class MaterialShowcaseView extends FrameLayout {

    /** 露出目标的形状 */
    public static final int SHAPE_RECTANGLE = 1;
    public static final int SHAPE_CIRCLE = 3;

    /**
     * target must be set before this view is laid out or drawn, because updateHole reads its
     * position and size.
     */
    private View target;
    /**
     * Only SHAPE_CIRCLE is tested in onDraw; any other value, SHAPE_RECTANGLE included, gives a
     * rectangular cutout.
     */
    private int shape;
    private boolean dismissOnTouch;
    /**
     * Runs only when hide actually removes the view from a parent.
     */
    private Runnable onDismissListener;

    private View contentLayout;
    private TextView contentText;
    private TextView dismissButton;

    /**
     * These are reused on every draw, so onDraw allocates nothing.
     */
    private Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path overlayPath = new Path();
    private RectF hole = new RectF();

    public MaterialShowcaseView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; this turns drawing back on so the mask is painted.
        setWillNotDraw(false);
        overlayPaint.setColor(ContextCompat.getColor(context, R.color.showcase_mask));
        LayoutInflater.from(context).inflate(R.layout.view_showcase, this, true);
        contentLayout = findViewById(R.id.layout_showcase_content);
        contentText = (TextView) findViewById(R.id.tv_showcase_content);
        dismissButton = (TextView) findViewById(R.id.tv_showcase_dismiss);
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    void setOnDismissListener(Runnable listener) {
        this.onDismissListener = listener;
    }

    /**
     * delay 毫秒后加到窗口最上层。
     */
    void show(final Activity activity, long delay) {
        // Posted on the decor view so the delay runs on the UI thread's queue; the isFinishing
        // check skips adding to a window that is closing.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialShowcaseView.this,
                            new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
            }
        }, delay);
    }

    public void hide() {
        // The parent check makes a second hide, for example a tap after the button, do nothing and
        // not fire the listener twice.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            if (onDismissListener != null) {
                onDismissListener.run();
            }
        }
    }

    /**
     * Converts the target's window position into this view's coordinates: with this view at (0, 0)
     * and a 200×80 target at (40, 300), the hole is (40, 300) to (240, 380).
     */
    private void updateHole() {
        int[] self = new int[2];
        int[] location = new int[2];
        getLocationInWindow(self);
        target.getLocationInWindow(location);
        float left = location[0] - self[0];
        float top = location[1] - self[1];
        hole.set(left, top, left + target.getWidth(), top + target.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateHole();
        // 目标在上半屏时说明放在其下方，否则放在其上方
        if (hole.centerY() < getHeight() / 2f) {
            // With a height of 1920 and a hole from 300 to 380, the centre 340 is below 960, so
            // the panel is offset down by 380.
            contentLayout.setTranslationY(hole.bottom);
        } else {
            contentLayout.setTranslationY(hole.top - contentLayout.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateHole();
        overlayPath.reset();
        // Under EVEN_ODD, the area covered by both the full rectangle and the hole counts as
        // outside, so the hole stays unpainted and the target shows through.
        overlayPath.setFillType(Path.FillType.EVEN_ODD);
        overlayPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (shape == SHAPE_CIRCLE) {
            // The radius is half the larger side, so a 200×80 target gets radius 100 around its
            // centre.
            float radius = Math.max(hole.width(), hole.height()) / 2f;
            overlayPath.addCircle(hole.centerX(), hole.centerY(), radius, Path.Direction.CW);
        } else {
            overlayPath.addRect(hole, Path.Direction.CW);
        }
        canvas.drawPath(overlayPath, overlayPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps touches from reaching the views underneath, the
        // target in the hole included; only ACTION_UP dismisses, and only when dismissOnTouch was
        // set.
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    public static class Builder {

        private MaterialShowcaseView showcaseView;

        /**
         * @param shape SHAPE_RECTANGLE 或 SHAPE_CIRCLE
         */
        public Builder(Activity activity, int shape) {
            // The view is inflated here, so the text setters write straight into its TextViews;
            // build returns this same instance every time.
            showcaseView = new MaterialShowcaseView(activity);
            showcaseView.shape = shape;
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            showcaseView.dismissButton.setText(dismissText);
            return this;
        }

        public Builder setContentText(CharSequence contentText) {
            showcaseView.contentText.setText(contentText);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }
    }
}
