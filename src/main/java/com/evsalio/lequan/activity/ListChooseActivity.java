package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表选择：extras 中 type 为标题，value 的每项为 "编号*名称"（例如 "2*女"）；
 * 选中一项后返回 RESULT_OK，result 为名称，resultCode 为编号
 */
public class ListChooseActivity extends BaseActivity {

    private TextView headerText;
    private ListView listView;
    private ArrayList<String> values;
    private List<String> names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_choose);
        values = getIntent().getStringArrayListExtra("value");
        if (values == null) {
            finish();
            return;
        }
        headerText = (TextView) findViewById(R.id.tv_header);
        headerText.setText(getIntent().getStringExtra("type"));
        names = new ArrayList<String>();
        for (String value : values) {
            names.add(value.substring(value.indexOf("*") + 1));
        }
        listView = (ListView) findViewById(R.id.lv_choose);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_list_choose, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = values.get(position);
                Intent data = new Intent();
                data.putExtra("result", names.get(position));
                data.putExtra("resultCode", value.substring(0, value.indexOf("*")));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
