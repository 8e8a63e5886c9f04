/*
 * Shows a title and a body of text chosen by the integer "type" extra. Missing extras or a type of
 * 0 finish the screen with an error toast. Only type 1 fills in text, the points explanation and
 * description; any other non-zero type leaves the layout's default text.
 */
package com.evsalio.lequan.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.view.MyToast;

/**
 * 文本信息页面。
 */
public class TextActivity extends BaseActivity {
    
    private TextView titleView;
    private TextView contentView;
    private int type; // 类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing "type" key falls back to 0, which is treated as invalid input.
            type = bundle.getInt("type", 0);
            if (type != 0) {
                initViews();
            } else {
                finish();
                MyToast.showMessage(TextActivity.this, getString(R.string.program_exception));    
            }
            
            
        } else {
            finish();
            MyToast.showMessage(TextActivity.this, getString(R.string.program_exception));
        }
    }
    
    /**
     * 初始化控件。
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_header);
        contentView = (TextView) findViewById(R.id.tv_content);
        
        // Any type other than 1 falls through without setting text, so the views keep what the
        // layout defines.
        switch (type) {
            case 1:
                titleView.setText(getString(R.string.integral_explain));
                contentView.setText(getString(R.string.integral_desc));
                break;
            default:
                break;
        }
    }

}
