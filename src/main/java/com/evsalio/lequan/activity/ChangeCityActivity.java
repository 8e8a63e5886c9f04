/*
 * Lets the user drill down from province to city to area in one list, then returns the chosen
 * names to the caller. The list is refilled at each level from the bundled city JSON. The click
 * handler uses level to decide which array the tapped position indexes and keeps the chosen name.
 * It then either shows the next level or finishes. showNames turns any of the three arrays into
 * labels: objects give their name field and plain strings are shown as they are. A city whose
 * areas array is empty ends the pick at the city level.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsalio.lequan.util.RawResourceReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区：省、市、区依次列出（res/raw/city.json），选定后以 RESULT_OK 交回 province、city、area；
 * 没有下辖区的城市交回的 area 为 ""。
 */
public class ChangeCityActivity extends BaseActivity {
    private TextView titleView;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Backing list handed to the adapter; showNames clears and refills this same instance, so the
     * adapter keeps seeing its contents.
     */
    private List<String> names = new ArrayList<>();
    private JSONArray provinces;
    private JSONArray cities;
    private JSONArray areas;
    private String provinceName;
    private String cityName;
    /**
     * Decides which of provinces, cities or areas the list is showing, so a clicked position
     * indexes that array.
     */
    private int level; // 0:省 1:市 2:区

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_city);
        titleView = (TextView) findViewById(R.id.tv_header);
        titleView.setText(getString(R.string.choose_area));
        listView = (ListView) findViewById(R.id.lv_city);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (level == 0) {
                        JSONObject province = provinces.getJSONObject(position);
                        provinceName = province.getString("name");
                        // Each province object is expected to carry a cities array of objects,
                        // each with a name and an areas array.
                        cities = province.getJSONArray("cities");
                        level = 1;
                        showNames(cities);
                    } else if (level == 1) {
                        JSONObject city = cities.getJSONObject(position);
                        cityName = city.getString("name");
                        areas = city.getJSONArray("areas");
                        // A city with no areas finishes at once with an empty area string instead
                        // of showing an empty third level.
                        if (areas.length() == 0) {
                            finishWithArea("");
                        } else {
                            level = 2;
                            showNames(areas);
                        }
                    } else {
                        // At the area level the entries are plain strings, so the position reads
                        // the area name directly.
                        finishWithArea(areas.getString(position));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // The raw file must be a JSON object whose provinces array holds the first level; on a
            // parse error the list stays empty.
            provinces = new JSONObject(RawResourceReader.readRawResource(this, R.raw.city)).getJSONArray("provinces");
            showNames(provinces);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showNames(JSONArray array) throws JSONException {
        names.clear();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            // For example, a province object with name "A" shows "A", while an area entry "B" is
            // shown as "B".
            names.add(item instanceof JSONObject ? ((JSONObject) item).getString("name") : item.toString());
        }
        adapter.notifyDataSetChanged();
        // Scrolls back to the first entry so a new level does not open at the previous level's
        // scroll position.
        listView.setSelection(0);
    }

    private void finishWithArea(String areaName) {
        // The province and city names come from the earlier clicks that were kept in fields.
        Intent intent = new Intent();
        intent.putExtra("province", provinceName);
        intent.putExtra("city", cityName);
        intent.putExtra("area", areaName);
        setResult(RESULT_OK, intent);
        finish();
    }
}
