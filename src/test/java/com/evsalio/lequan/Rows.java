package com.evsalio.lequan;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/** The tests' reading of a list screen's rows: the data rows of a ListView (its header and footer rows left out). */
public final class Rows {
    private Rows() {
    }

    public static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The text of the view with this id in data row `row` (0-based), as the adapter binds it. */
    public static String text(ListView list, int row, int id) {
        View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The view of data row `row`, as the adapter binds it. */
    public static View view(ListView list, int row) {
        return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
    }

    /** Taps data row `row` as a user would. */
    public static void tap(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(view(list, row), position, position);
    }
}
