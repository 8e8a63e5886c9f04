/*
 * View holder that looks up child views by id once and keeps them in a SparseArray, so later
 * requests for the same id skip findViewById. The typed getters cast the cached view, and the
 * setters change one child and return the holder so calls can be chained.
 */
package com.evsalio.lequan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * @desc ViewHolder系统
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {

    /**
     * Cache from view id to child view, filled the first time each id is requested.
     */
    private SparseArray<View> views;
    private Context context;


    public CommonViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        views = new SparseArray<>();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findViewCached(int viewId) {
        View v = views.get(viewId);
        if (v == null) {
            // An id with no match stores null, which reads back as missing, so the search runs
            // again on every later call for that id.
            v = itemView.findViewById(viewId);
            views.put(viewId, v);
        }
        // Unchecked cast to whatever type the caller assigns the result to; a view of another type
        // fails with ClassCastException at the caller.
        return (T) v;
    }

    public View getView(int viewId) {
        return findViewCached(viewId);
    }

    public TextView getTextView(int viewId) {
        return (TextView) getView(viewId);
    }

    public Button getButton(int viewId) {
        return (Button) getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return (ImageView) getView(viewId);
    }

    public ImageButton getImageButton(int viewId) {
        return (ImageButton) getView(viewId);
    }

    public EditText getEditText(int viewId) {
        return (EditText) getView(viewId);
    }

    public CommonViewHolder setText2(int viewId, String text) {
        TextView tv = findViewCached(viewId);
        tv.setText(text);
        return this;
    }

    public CommonViewHolder setBackgroundRes(int viewId, int resId) {
        View v = findViewCached(viewId);
        v.setBackgroundResource(resId);
        return this;
    }

    public CommonViewHolder setImageRes(int viewId, int resId) {
        ImageView iv = findViewCached(viewId);
        // Loads the drawable through the context given to the constructor.
        iv.setImageDrawable(context.getResources().getDrawable(resId));
        return this;
    }

    public CommonViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
        View view = findViewCached(viewId);
        view.setOnClickListener(listener);
        return this;
    }

}
