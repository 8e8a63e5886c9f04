/*
 * Static helpers that decide whether a view can still scroll up or down, or has reached its top or
 * bottom. They use separate tests for AbsListView, RecyclerView, WebView, ScrollView, other
 * ViewGroups and plain Views. The two-argument entry points dispatch on the runtime type to these
 * per-type tests, and some of those tests ignore the distance. Other helpers scroll a view by an
 * offset or to its end, posting the scroll-to-end calls, and read the screen height. The class
 * holds no state and has only a private constructor.
 */
package com.lcodecore.tkrefreshlayout.b;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.LayoutManager;
import android.support.v7.widget.RecyclerView.LayoutParams;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class b {

  private b() {

  }

  /**
   * 是否可以向上滚动
   */
  public static boolean a(View view) {
    // Up is direction -1 for canScrollVertically, and a null view gives false. Before API 14 an
    // AbsListView is checked by hand: with first visible position 0, first child top 4 and top
    // padding 8, 4 < 8, so it can still scroll up.
    boolean ret = false;
    if (view != null) {
      if (Build.VERSION.SDK_INT < 14) {
        if (view instanceof AbsListView) {
          final AbsListView absListView = (AbsListView) view;
          ret = absListView.getChildCount() > 0
              && (absListView.getFirstVisiblePosition() > 0
              || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
        } else {
          ret = ViewCompat.canScrollVertically(view, -1) || view.getScrollY() > 0;
        }
      } else {
        ret = ViewCompat.canScrollVertically(view, -1);
      }
    }
    return ret;
  }
  public static boolean b(View view) {
    boolean ret = false;
    // Down uses direction 1; otherwise this mirrors the up test.
    if (Build.VERSION.SDK_INT < 14) {
      if (view instanceof AbsListView) {
        final AbsListView absListView = (AbsListView) view;
        int itemCount = absListView.getChildCount();
        ret = itemCount > 0
                && (absListView.getLastVisiblePosition() < absListView.getChildCount() - 1
                || absListView.getChildAt(absListView.getChildCount() - 1).getBottom() > absListView.getPaddingBottom());

      } else {
        ret = ViewCompat.canScrollVertically(view, 1) || view.getScrollY() < 0;
      }
    } else {
      ret = ViewCompat.canScrollVertically(view, 1);
    }
    return ret;
  }

  /**
   * 是否滚动到顶端
   */
  public static boolean c(View view) {
    // A null view counts as not at the top.
    return view != null && view.getScrollY() == 0;
  }

  /**
   * 是否在距离内滚动到顶端，一般在距离起始滚动没超过2倍距离内
   */
  public static boolean a(View view, int scrollDist) {
    // Lists and recyclers use their exact top tests and ignore scrollDist. Any other view passes
    // when |scrollY| <= 2 * scrollDist: with scrollDist 30 and scrollY 50, 50 <= 60, so the result
    // is true.
    if (view instanceof AbsListView) {
      return a((AbsListView) view);
    } else if (view instanceof RecyclerView) {
      return a((RecyclerView) view);
    }

    return view != null && (Math.abs(view.getScrollY()) <= scrollDist * 2);
  }

  /**
   * 是否在距离内滚动到底部，一般在距离之前滚动长度没超过2倍距离内
   */
  public static boolean b(View view, int scrollDist) {
    // Order matters: WebView, AbsListView and RecyclerView are all ViewGroups, so they must be
    // tested before the ViewGroup branch. ScrollView goes through that branch, and a plain View
    // gives false.
    if (view instanceof AbsListView) {
      return b((AbsListView) view);
    } else if (view instanceof RecyclerView) {
      return b((RecyclerView) view);
    } else if (view instanceof WebView) {
      return a((WebView) view, scrollDist);
    } else if (view instanceof ViewGroup) {
      //最好不要用viewgroup,因为viewgroup可能会包含多个view，getScrollY获得的可能不准
      return a((ViewGroup) view);
    }
    return false;
  }

  public static boolean a(AbsListView listView) {
    boolean ret = false;
    if (listView != null) {
      // With no children the offset stays 0, so position 0 alone decides. Otherwise the first
      // child's top must equal the top padding exactly.
      int firstVisibleTop = 0;
      if (listView.getChildCount() > 0) {
        firstVisibleTop = listView.getChildAt(0).getTop() - listView.getPaddingTop();
      }
      ret = listView.getFirstVisiblePosition() == 0 && firstVisibleTop == 0;
    }
    return ret;
  }

  /**
   * A null recycler gives false; no layout manager, or an item count of 0, counts as at the top.
   */
  public static boolean a(RecyclerView recycler) {
    if (recycler != null) {
      LayoutManager layoutManager = recycler.getLayoutManager();
      if (layoutManager == null || layoutManager.getItemCount() == 0) {
        return true;
      }

      if (layoutManager instanceof LinearLayoutManager) {
        // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully shown, and -1
        // also passes the < 1 test below.
        LinearLayoutManager llm= (LinearLayoutManager) layoutManager;
        int firstVisibleTop = 0;
        int itemCount = recycler.getChildCount();
        if (itemCount > 0) {  //recycler may no child
          View childView = recycler.getChildAt(0);
          // When the first child is at least as tall as the recycler, its position cannot show
          // whether its top is reached, so the answer falls back to canScrollVertically(-1).
          if(childView != null && childView.getMeasuredHeight() >= recycler.getMeasuredHeight()) {
            if (Build.VERSION.SDK_INT < 14) {
              return !ViewCompat.canScrollVertically(recycler, -1) && recycler.getScrollY() <= 0;
            } else
              return !ViewCompat.canScrollVertically(recycler, -1);
          }
          final LayoutParams layoutParams = (LayoutParams) childView.getLayoutParams();
          // The offset strips the top margin, the decoration inset and the padding. With child top
          // 20, margin 8, inset 12 and padding 0, the offset is 0, so the child is flush with the
          // top.
          final int top = childView.getTop() - layoutParams.topMargin - a(layoutParams) - recycler.getPaddingTop();
          firstVisibleTop = top;
        }
        // Both a first completely visible position below 1 and a zero offset are required.
        return llm.findFirstCompletelyVisibleItemPosition() < 1 && firstVisibleTop == 0;
      } else if (layoutManager instanceof StaggeredGridLayoutManager) {
        StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
        // Only span 0's entry is used, and values 0 and -1 both pass.
        return sglm.findFirstCompletelyVisibleItemPositions((int[]) null)[0] < 1;
      }
    }

    return false;
  }

  /**
   * Reads the Rect in LayoutParams field "mDecorInsets" by reflection; any failure is logged and 0 is
   * returned, so the top test then ignores that inset.
   */
  private static int a(LayoutParams layoutParams) {
    int insetTop = 0;
    try {
      Field field = LayoutParams.class.getDeclaredField("mDecorInsets");
      field.setAccessible(true);
      Rect insets = (Rect)field.get(layoutParams);
      insetTop = insets.top;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return insetTop;
  }

  public static boolean a(WebView webView, int scrollDist) {
    // Content height is scaled to pixels before it is compared. With content 1000, scale 2, height
    // 800, scrollY 1150 and scrollDist 30: 2000 - 1950 = 50 <= 60, so the result is true.
    return webView != null && ((webView.getContentHeight() * webView.getScale())
        - (webView.getHeight() + webView.getScrollY()) <= scrollDist * 2);
  }

  public static boolean a(ViewGroup viewGroup) {
    // A missing first child gives false. With child height 1500, view height 800 and scrollY 700:
    // 1500 <= 1500, so the view is at the bottom.
    View childView = viewGroup.getChildAt(0);
    return childView != null && (childView.getMeasuredHeight() <= viewGroup.getScrollY() +
        viewGroup.getHeight());
  }

  public static boolean a(ScrollView scrollView) {
    // Equality is exact. With scrollY 700, measured height 820 and paddings 10 + 10, the sum 1500
    // must equal the child's 1500, and one pixel off fails.
    return scrollView != null && (scrollView.getScrollY() + scrollView.getMeasuredHeight() -
        scrollView.getPaddingTop() - scrollView.getPaddingBottom() ==
        scrollView.getChildAt(0).getMeasuredHeight());
  }

  public static boolean b(AbsListView listView) {
    // Needs an adapter and at least one child. The last visible position must be the adapter's
    // last item, and that row's bottom must lie within the measured height.
    return listView != null && listView.getAdapter() != null && listView.getChildCount() > 0 &&
            listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 &&
            listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getMeasuredHeight();
  }

  /**
   * Unlike the top test, no layout manager or an item count of 0 counts as not at the bottom.
   */
  public static boolean b(RecyclerView recycler) {
    if (recycler != null) {
      LayoutManager layoutManager = recycler.getLayoutManager();
      if (layoutManager == null || layoutManager.getItemCount() == 0) {
        return false;
      }

      if (layoutManager instanceof LinearLayoutManager) {
        int itemCount = recycler.getChildCount();
        if(itemCount > 0) {
          View childView = recycler.getChildAt(itemCount - 1);
          // A tall last child gets the same fallback as the top test, using direction 1.
          if(childView != null && childView.getMeasuredHeight() >= recycler.getMeasuredHeight()) {
            if (Build.VERSION.SDK_INT < 14) {
              return !ViewCompat.canScrollVertically(recycler, 1) && recycler.getScrollY() >= 0;
            } else
              return !ViewCompat.canScrollVertically(recycler, 1);
          }
        }
        LinearLayoutManager llm= (LinearLayoutManager) layoutManager;
        // At the bottom only when the last completely visible position is the last item.
        return llm.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount()-1;
      } else if (layoutManager instanceof StaggeredGridLayoutManager) {
        StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
        // The target is the last position: with 20 items, position 19, compared against each
        // span's last fully visible position.
        int lastItemCount = layoutManager.getItemCount() - 1;
        // Any entry equal to the last position counts as reaching the bottom.
        for (int c : sglm.findLastCompletelyVisibleItemPositions((int[]) null)) {
                if (c == lastItemCount) {
                    return true;
                }
            }
      }
    }
    return false;
  }

  public static void c(View srcView, int offset) {
    // RecyclerView moves at once, while ScrollView and AbsListView scroll smoothly.
    // AbsListView.smoothScrollBy takes distance then duration, so offset is the distance and 0 the
    // duration.
    if (srcView instanceof RecyclerView) {
      ((RecyclerView) srcView).scrollBy(0, offset);
    } else if (srcView instanceof ScrollView) {
      //ScrollView has custom smoothScrollBy
      ((ScrollView) srcView).smoothScrollBy(0, offset);
    } else if (srcView instanceof AbsListView) {
      ((AbsListView) srcView).smoothScrollBy(offset, 0);
    } else {
      //some view may has custom smoothScrollBy
      try {
        // The method is looked up only on the view's own class, with boxed Integer parameter
        // types. If the lookup or the call throws, View.scrollBy moves the view instantly.
        Method smoothScrollBy = srcView.getClass().getDeclaredMethod("smoothScrollBy", Integer.class,Integer.class);
        smoothScrollBy.invoke(srcView, 0, offset);
      } catch (Exception e) {
        srcView.scrollBy(0, offset);
      }
    }
  }

  /**
   * ScrollView滚动到最底端
   */
  public static void b(final ScrollView scrollView) {
    // Posting queues the scroll behind work already on the view's message queue, such as a pending
    // layout.
    if (scrollView != null)
      scrollView.post(new Runnable() {
        @Override
        public void run() {
          scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
      });
  }

  /**
   * AbsListView滚动到底部
   */
  public static void c(final AbsListView listView) {
    // Lists that have no adapter or no items are left alone. The last index, count - 1, is read
    // again when the runnable runs.
    if (listView != null && listView.getAdapter() != null && listView.getAdapter().getCount() > 0)
      listView.post(new Runnable() {
        @Override
        public void run() {
          listView.setSelection(listView.getAdapter().getCount() - 1);
        }
      });
  }

  /**
   * RecyclerView滚动到底部
   */
  public static void c(final RecyclerView recycler) {
    // Nothing is posted unless the item count is above 0; the target count - 1 is read again at run time.
    if (recycler != null && recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 0)
       recycler.post(new Runnable() {
         @Override
         public void run() {
           recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
         }
       });

  }

  /**
   * RecyclerView, AbsListView and ScrollView are unrelated types, so at most one branch runs;
   * other views are not scrolled.
   */
  public static void d(View view) {
    if (view instanceof RecyclerView) {
      c((RecyclerView) view);
    }
    if (view instanceof AbsListView) {
      c((AbsListView) view);
    }
    if (view instanceof ScrollView) {
      b((ScrollView) view);
    }
  }

  public static int a(Context context) {
    // Returns the default display's height in pixels, taken from its DisplayMetrics through the
    // WINDOW_SERVICE manager.
    WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    manager.getDefaultDisplay().getMetrics(dm);
    return dm.heightPixels;
  }
}
