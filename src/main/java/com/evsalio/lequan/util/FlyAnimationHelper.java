/*
 * Flies a round copy of an image from one view to another inside a container view. The image is
 * loaded with Universal Image Loader's synchronous call, which blocks the calling thread. It is
 * then added to the container, moved along a quadratic Bézier path by a one-second ValueAnimator,
 * and removed when the animation ends. Positions are read in window space and made relative to the
 * container, so the start and end views may sit anywhere in the window.
 */
package com.evsalio.lequan.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.view.CircleImageView;

/**
 * 关于抛物线飞入购物动画效果的辅助类
 */
public class FlyAnimationHelper {

    /**
     * 开始抛物线动画
     *
     * @param activity      上下文
     * @param containerView 动画执行区域控件布局(就是添加小图标控件的动画视图)
     * @param imgUrl        添加的图标图片地址
     * @param startView     开始点
     * @param endView       结束点
     */
    public static void startFlyAnimation(final Context activity, final ViewGroup containerView, final String imgUrl, View startView, View endView) {
        // A blank URL does nothing: no view is added and no animation starts.
        if (StringUtils.isNotBlank(imgUrl)) {
            // Reused on every frame to receive the point from getPosTan, so no array is allocated
            // per frame.
            final float[] currentPosition = new float[2];

            //获取小球图片
            Bitmap ivSmallBall_bitmap = ImageLoader.getInstance().loadImageSync(imgUrl);

            //通过代码向父容器contentlayout中添加小球图标
            final CircleImageView ivSmallBall = new CircleImageView(activity);
            // The ball is a fixed 100 by 100 pixels and is not scaled for screen density.
            int width = 100;
            int height = 100;
            ivSmallBall.setImageBitmap(ivSmallBall_bitmap);
            //添加小球控件
            containerView.addView(ivSmallBall, new RelativeLayout.LayoutParams(width, height));

            //获取父容器contentlayout在window中的位置x、y
            int[] parentLocation = new int[2];
            containerView.getLocationInWindow(parentLocation);

            //获取开始View的在window中的位置x、y
            int startLoc[] = new int[2];
            startView.getLocationInWindow(startLoc);

            //获取结束点的坐标
            int endLoc[] = new int[2];
            endView.getLocationInWindow(endLoc);

            //减去父容器的坐标
            float startX = startLoc[0] - parentLocation[0] + startView.getWidth() / 2;
            float startY = startLoc[1] - parentLocation[1] + startView.getHeight() / 2;

            // The end point is a fifth of the way across endView's top edge, not its center.
            float toX = endLoc[0] - parentLocation[0] + endView.getWidth() / 5;
            float toY = endLoc[1] - parentLocation[1];

            //开始绘制贝塞尔曲线
            Path bezierPath = new Path();
            //设置贝塞尔曲线的起点
            bezierPath.moveTo(startX, startY);
            //计算控制点的x、y轴
            float controlX = (startX + toX) / 2;
            // Keeping the control point at the start height makes the ball leave horizontally
            // before it curves toward the end point.
            float controlY = startY;
            //确定控制点
            bezierPath.quadTo(controlX, controlY, toX, toY);

            //使用PathMeasure计算属性动画
            final PathMeasure mPathMeasure = new PathMeasure(bezierPath, false);

            //属性动画
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
            // Linear interpolation over the path length gives constant speed along the curve for
            // the whole 1000 ms.
            valueAnimator.setDuration(1000);
            // 匀速线性插值器
            valueAnimator.setInterpolator(new LinearInterpolator());

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    // 获取当前点坐标封装到currentPosition
                    // boolean getPosTan(float distance, float[] pos, float[] tan) ：
                    // 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                    // currentPosition此时就是中间距离点的坐标值
                    mPathMeasure.getPosTan(value, currentPosition, null);
                    // 移动的商品图片（动画图片）的坐标设置为该中间点的坐标
                    ivSmallBall.setTranslationX(currentPosition[0]);
                    // Translation offsets the ball from where the container laid it out. The path
                    // coordinates line up only when that position is the container's top-left
                    // corner.
                    ivSmallBall.setTranslationY(currentPosition[1]);
                }
            });

            valueAnimator.start();
            // Adding the listener right after start still catches onAnimationEnd, because the end
            // is reported on a later frame.
            valueAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {

                }

                // Removing the ball here keeps repeated flights from leaving stray views in the
                // container.
                @Override
                public void onAnimationEnd(Animator animator) {
                    // 把移动的图片imageview从父布局里移除

                    containerView.removeView(ivSmallBall);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
    }
}
