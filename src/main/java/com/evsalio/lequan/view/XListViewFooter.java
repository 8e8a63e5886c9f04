/*
 * Bottom loading row for a list: a wrapper LinearLayout holding an inflated layout whose inner
 * content view carries a hint text and a progress bar. setState switches between the normal hint,
 * the ready hint and the spinner. setBottomMargin, hide and show resize contentView through its
 * layout params, so a scrolling list can stretch or collapse the row.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;

/**
 * 列表底部加载组件
 * 
 */
public class XListViewFooter extends LinearLayout {
	
	private Context mContext;

    /**
     * Values for setState; any value other than READY or LOADING shows the normal hint.
     */
    public final static int STATE_NORMAL = 0;	//正常
    public final static int STATE_READY = 1;	//准备刷新
    public final static int STATE_LOADING = 2;	//加载中
	
    private TextView hintTextView;
    private View contentView;
    private View progressBar;
	
	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}
	
	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

    /**
     * 设置状态
     * @param state 状态
     * STATE_NORMAL 正常
     * STATE_READY 准备刷新
     * STATE_LOADING 加载中
     */
    public void setState(int state) {
        // Hiding both views first leaves exactly one of them visible after the branch below.
        hintTextView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        hintTextView.setVisibility(View.INVISIBLE);
        if (state == STATE_READY) {
        	hintTextView.setVisibility(View.VISIBLE);
        	hintTextView.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == STATE_LOADING) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
        	hintTextView.setVisibility(View.VISIBLE);
        	hintTextView.setText(R.string.xlistview_footer_hint_normal);
        }
    }
    
    /**
     * 设置下边距
     * @param height 下边距
     */
    public void setBottomMargin(int height) {
        // Negative values are ignored, keeping the last margin; the cast requires contentView's
        // parent in the inflated layout to be a LinearLayout.
        if (height < 0) return ;
        LayoutParams lp = (LayoutParams)contentView .getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }
    
    /**
     * 获取下边距
     * @return 下边距
     */
    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        return lp.bottomMargin;
    }
    
    /**
     * 正常状态
     */
    public void showNormal() {
    	// Unlike setState, this makes the progress bar GONE so it takes no space, and it leaves
    	// the hint text unchanged.
    	hintTextView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
    
    /**
     * 加载中状态
     */
    public void showLoading() {
    	hintTextView.setVisibility(View.GONE);
        progressBar .setVisibility(View.VISIBLE);
    }
    
    /**
     * 隐藏底部视图
     */
    public void hide() {
        // Height 0 collapses the content while the wrapper row stays in the list; show restores
        // WRAP_CONTENT.
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }
    
    /**
     * 非隐藏状态
     */
    public void show() {
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }
    
    /**
     * 初始化试图
     * @param context	当前运行上下文 
     */
    private void initView(Context context) {
    	this.mContext = context;
        // Inflated without a parent, then added to this layout at full width and wrapped height;
        // the three child views are found inside it.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.xlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        
        contentView = moreView.findViewById(R.id.xlistview_footer_content);
        progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        hintTextView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);  
    }

}
