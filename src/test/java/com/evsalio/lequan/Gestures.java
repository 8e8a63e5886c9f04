package com.evsalio.lequan;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** A user's gestures on the app's lists: pulling a refresh layout down or up, and reading a list's rows. */
public final class Gestures {
    private Gestures() {
    }

    /** Scrolls the list to its top and pulls the refresh layout down there (refresh); a list that pulls itself is its own layout. */
    public static void pullDownAtTheTop(View refreshLayout, View list) {
        scrollTo(list, 0);
        drag(refreshLayout, 400);
    }

    /** Scrolls the list to its end and pulls the refresh layout up there (the next page). */
    public static void pullUpAtTheEnd(View refreshLayout, View list) {
        scrollTo(list, list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount() - 1
                : ((AbsListView) list).getCount() - 1);
        drag(refreshLayout, -400);
    }

    private static void scrollTo(View list, int position) {
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).scrollToPosition(position);
        } else {
            ((AbsListView) list).setSelection(position);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void drag(View layout, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
            // a frame between moves: the views lay out what each move changed, as on a device
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The text of the view with this id in the list's row at this position (scrolled to and laid out first). */
    public static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The list's row at this position, scrolled to and laid out. */
    public static View row(RecyclerView list, int position) {
        for (int i = 0; i < 50; i++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + position + " of " + list.getAdapter().getItemCount());
    }
}
