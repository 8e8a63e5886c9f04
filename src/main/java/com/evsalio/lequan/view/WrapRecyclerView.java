/*
 * Lets header and footer views be added to a RecyclerView by wrapping the real adapter in a
 * HeaderFooterAdapter that shares the headers and footers lists. Views can be added before or
 * after setAdapter. setAdapter wraps the adapter when either list is non-empty, and the add
 * methods wrap an adapter that is already set but not yet wrapped.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.evsalio.lequan.adapter.HeaderFooterAdapter;

import java.util.ArrayList;

/**
 * 可添加头布局和脚布局的 RecyclerView：在原来的 adapter 外面套一层 HeaderFooterAdapter
 */
public class WrapRecyclerView extends RecyclerView {

    private RecyclerView.Adapter adapter;

    private ArrayList<View> headers = new ArrayList<View>();
    private ArrayList<View>footers = new ArrayList<View>();

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * After the first wrap, later views only join the shared list; the adapter gets no refresh
     * call here, so when they show is up to HeaderFooterAdapter.
     */
    public void addHeaderView(View view) {
        headers.add(view);
        if(adapter != null) {
            if(!(adapter instanceof HeaderFooterAdapter)) {
                adapter = new HeaderFooterAdapter(headers,footers,adapter);
                super.setAdapter(adapter);
            }
        }
    }

    public void addFooterView(View view) {
        footers.add(view);
        if(adapter != null) {
            if(!(adapter instanceof HeaderFooterAdapter)) {
                adapter = new HeaderFooterAdapter(headers,footers,adapter);
                super.setAdapter(adapter);
            }
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if(headers.size() > 0 || footers.size() > 0) {
            this.adapter = new HeaderFooterAdapter(headers,footers,adapter);
        } else {
            this.adapter = adapter;
        }

        super.setAdapter(this.adapter);
    }
}
