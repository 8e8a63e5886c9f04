/*
 * Shows a titled list of choices passed by the launching intent and returns the picked one split
 * into its code and its name. Each value string holds a code before the first '*' and a display
 * name after it. The list shows the names, and the click handler splits the same string at the
 * same star. Without a value list the screen shows an error and finishes at once.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsalio.lequan.view.MyToast;

import java.util.ArrayList;

/**
 * 列表选择：标题为"type"，选项为"value"（每项为"编号*名称"），选中后返回"result"（名称）和"resultCode"（编号）
 */
public class ListChooseActivity extends BaseActivity {

    private TextView headerView;
    private ListView listView;
    private ArrayList<String> values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_choose);
        Bundle bundle = getIntent().getExtras();
        // The title extra "type" is optional, but the list extra "value" is required.
        if (bundle != null && bundle.getStringArrayList("value") != null) {
            values = bundle.getStringArrayList("value");
            initViews(bundle.getString("type"));
        } else {
            MyToast.showMessage(this, getString(R.string.program_exception));
            finish();
        }
    }

    private void initViews(String title) {
        headerView = (TextView) findViewById(R.id.tv_header);
        headerView.setText(title);
        ArrayList<String> names = new ArrayList<String>();
        for (String value : values) {
            // For example, "3*Beijing" is shown as "Beijing"; a value without '*' gives indexOf
            // -1, so the whole string is shown.
            names.add(value.substring(value.indexOf('*') + 1));
        }
        listView = (ListView) findViewById(R.id.lv_choose);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_list_choose, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes values directly, because names was built from it in the
                // same order.
                String value = values.get(position);
                int star = value.indexOf('*');
                Intent data = new Intent();
                data.putExtra("result", value.substring(star + 1));
                // For "3*Beijing" the result is "Beijing" and the resultCode is "3".
                data.putExtra("resultCode", value.substring(0, star));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
