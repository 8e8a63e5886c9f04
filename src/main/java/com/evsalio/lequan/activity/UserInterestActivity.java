/*
 * Lets the user tick interests from a list passed in the "list" extra and saves the ticked ids to
 * the server. Checked state lives in the ListView, whose positions match indices in interests.
 * initViews copies each isSelected flag into the ListView, and submitInterests reads the ticks
 * back to build the request. After a reply code of "1", it writes them into the Interest objects
 * that go back as the result. If the extra is missing, the screen closes before any view is set
 * up.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Interest;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.view.MyToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 兴趣标签：勾选用户的兴趣（"list"），保存后返回新的列表（"interestList"）
 */
public class UserInterestActivity extends BaseActivity implements View.OnClickListener {

    private TextView headerView;
    private ListView listView;
    private Button sureButton;
    /**
     * Same order as the list rows: position i in the ListView is interests.get(i).
     */
    private List<Interest> interests;

    private String updateInterestUrl = "https://app.service.example/userinterest/updateinterest.html?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_interest);
        Bundle bundle = getIntent().getExtras();
        // Without the list nothing can be shown, so the activity finishes and initViews, with its
        // button listener, is never reached.
        if (bundle != null && bundle.getSerializable("list") != null) {
            interests = (List<Interest>) bundle.getSerializable("list");
            initViews();
        } else {
            MyToast.showMessage(this, getString(R.string.program_exception));
            finish();
        }
    }

    private void initViews() {
        headerView = (TextView) findViewById(R.id.tv_header);
        headerView.setText(getString(R.string.interest_tags));
        List<String> names = new ArrayList<String>();
        for (Interest interest : interests) {
            names.add(interest.getName());
        }
        listView = (ListView) findViewById(R.id.lv_interest);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Seeds the ListView's checked state from each interest's selected flag; from then on the
        // ListView, not the objects, holds the selection.
        for (int i = 0; i < interests.size(); i++) {
            listView.setItemChecked(i, interests.get(i).isSelected());
        }
        sureButton = (Button) findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sure) {
            if (NetworkUtils.isNetworkConnected(this)) {
                submitInterests();
            } else {
                MyToast.showMessage(this, getString(R.string.network_is_not_connected));
            }
        }
    }

    /**
     * 提交选中的兴趣编号（逗号分隔）
     */
    private void submitInterests() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < interests.size(); i++) {
            if (listView.isItemChecked(i)) {
                // Joins checked ids with commas, putting a comma only before the second and later
                // ones: ids 3 and 7 give "3,7", and with nothing checked an empty string is sent.
                ids.append(ids.length() > 0 ? "," : "").append(interests.get(i).getId());
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("interestIds", ids.toString());
        params = RequestSigner.addSignedUserStringParams(params, (MyApplication) getApplication());
        OkGo.<String>post(updateInterestUrl).params(params).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
                if ("1".equals(responseCode)) {
                    // Flags are copied into the objects only after the save succeeds, so the
                    // returned list carries the saved choice; they are read from the ListView when
                    // the reply arrives.
                    for (int i = 0; i < interests.size(); i++) {
                        interests.get(i).setSelected(listView.isItemChecked(i));
                    }
                    Intent data = new Intent();
                    data.putExtra("interestList", (Serializable) interests);
                    setResult(RESULT_OK, data);
                    MyToast.showMessage(UserInterestActivity.this, "更新成功");
                    finish();
                } else if ("-1".equals(responseCode)) {
                    MyToast.showMessage(UserInterestActivity.this, "" + JsonUtils.parse(s, null, "responseMsg", -1));
                } else {
                    MyToast.showMessage(UserInterestActivity.this, getString(R.string.unknown_error));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(UserInterestActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending requests tagged with this activity.
        OkGo.getInstance().cancelTag(this);
    }
}
