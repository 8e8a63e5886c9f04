/*
 * Check-in calendar for the current month. The constructor pins the Calendar to day 1, and
 * markDates adds yyyyMMdd strings to a set and redraws. onMeasure makes each cell square, with one
 * weekday-name row plus enough week rows. onDraw places each day from the weekday of day 1 and
 * paints a circle behind every marked day before drawing its number.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.evsalio.lequan.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 签到日历：画出本月的日期（周日开头，每行七天），已签到的日期画上圆形标记。
 */
public class SignCalendar extends View {

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private Calendar month = Calendar.getInstance();
    /**
     * Must produce exactly the yyyyMMdd strings passed to markDates, because matching is by exact
     * string.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    /**
     * Marks build up across calls, duplicates collapse, and nothing here removes them.
     */
    private Set<String> markedDates = new HashSet<>();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignCalendar(Context context) {
        this(context, null);
    }

    public SignCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pinning to day 1 makes DAY_OF_WEEK give the column of the first day, which rowCount and
        // onDraw both use.
        month.set(Calendar.DAY_OF_MONTH, 1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        markPaint.setColor(ContextCompat.getColor(context, R.color.signin_mark));
    }

    /**
     * 标注日期（yyyyMMdd）。type 0 为已签到，也是本日历画的唯一一种标记。
     */
    public void markDates(List<String> dates, int type) {
        markedDates.addAll(dates);
        invalidate();
    }

    private int rowCount() {
        // Calendar numbers Sunday as 1, so offset counts the blank cells before day 1 in the first
        // week row.
        int offset = month.get(Calendar.DAY_OF_WEEK) - 1;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Ceiling of (offset+days)/7 week rows plus one row of weekday names. A 31-day month
        // starting on Saturday (offset 6) needs (6+31+6)/7 = 6 week rows, 7 in total.
        return (offset + days + 6) / 7 + 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is rowCount square cells of width/7 each.
        setMeasuredDimension(width, width / 7 * rowCount());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        // Subtracting half of descent+ascent from a centre y puts the text's visual middle on that
        // point.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.light_gray_text));
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_DAYS[i], cell * i + cell / 2, cell / 2 - textOffset, textPaint);
        }
        int offset = month.get(Calendar.DAY_OF_WEEK) - 1;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar day = (Calendar) month.clone();
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            int index = offset + d - 1;
            float cx = cell * (index % 7) + cell / 2;
            // The row index is shifted by one because the top row holds the weekday names.
            float cy = cell * (index / 7 + 1) + cell / 2;
            if (markedDates.contains(dayFormat.format(day.getTime()))) {
                canvas.drawCircle(cx, cy, cell * 0.4f, markPaint);
                // White text sits on a marked circle and dark grey text elsewhere; the colour is
                // set for every day because one paint is shared.
                textPaint.setColor(ContextCompat.getColor(getContext(), R.color.WHITE));
            } else {
                textPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_color_dark_grey));
            }
            canvas.drawText(String.valueOf(d), cx, cy - textOffset, textPaint);
        }
    }
}
