/*
 * Searches product categories as the user types and keeps a comma-joined search history in
 * SharedPreferences. Each non-empty text change posts the input to the category search endpoint.
 * The reply fills categoryNames with "name,id" strings that CategoryAdapter displays, and replies
 * for old input are dropped by comparing them with the current text. Picking a result or pressing
 * search saves the word with saveHistory, opens GoodsActivity with a category id and name, and
 * closes this screen. A history tag opens GoodsActivity without saving. The history layout and the
 * result list take turns: results hide the history, while an empty reply or emptied input brings
 * it back if there is any.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.evsalio.lequan.entity.Category;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.tagview.Tag;
import com.evsalio.lequan.view.tagview.TagListView;
import com.evsalio.lequan.view.tagview.TagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGoodsActivity extends BaseActivity implements View.OnClickListener {
    private String searchUrl = "https://api.mall.example/search/searchCate.html?";

    private EditText searchInput; //输入搜索关键字
    private TextView searchButton; //搜索按钮
    private LinearLayout historyLayout; //历史记录根布局
    private TagListView tagListView; //搜索标签
    private TextView clearButton; //清除历史
    private ListView listView; //搜索结果列表
    private Intent intent;
    private CategoryAdapter categoryAdapter;

    /**
     * Rebuilt by loadHistory from the stored string, holding at most 10 tags; the clear button
     * empties it.
     */
    private List<Tag> historyTags = new ArrayList<>();
    private SharedPreferences preferences;
    /**
     * Each entry is a name and id joined by a comma, e.g. "Tea,12". The list is shared with
     * CategoryAdapter, which reads it by position.
     */
    private List<String> categoryNames; //分类名及分类id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_goods);

        initViews();
    }

    private void initViews() {
        categoryNames = new ArrayList<>();

        searchInput = (EditText) findViewById(R.id.et_search_key);
        searchInput.addTextChangedListener(new SearchTextWatcher());
        historyLayout = (LinearLayout) findViewById(R.id.ll_search_history);
        searchButton = (TextView) findViewById(R.id.tv_search);
        searchButton.setOnClickListener(this);
        // Stays unclickable until the text watcher first sees non-empty input.
        searchButton.setClickable(false);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        clearButton.setOnClickListener(this);

        //适配器
        listView = (ListView) findViewById(R.id.listview);
        categoryAdapter = new CategoryAdapter(this);
        listView.setAdapter(categoryAdapter);
        //item单击，关闭当前界面，跳转到下级----商品列表
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes categoryNames directly, which matches the rows because the
                // adapter's getCount and getItem read the same list.
                String catrgory = categoryNames.get(i);
                if(StringUtils.isNotBlank(catrgory)){
                    // The id follows the last comma in the stored string, so a category name
                    // that contains a comma stays whole.
                    int sep = catrgory.lastIndexOf(",");
                    // Every entry is built as name + "," + id, so sep is never -1. For "Tea,12"
                    // sep is 3, giving the name "Tea" and the id "12".
                    String cateName = catrgory.substring(0, sep);

                    //将当前词汇写入SpharedPrefernces
                    saveHistory(cateName);

                    //跳转至下面界面
                    intent = new Intent(SearchGoodsActivity.this, GoodsActivity.class);
                    intent.putExtra("categoryId", catrgory.substring(sep + 1));
                    intent.putExtra("cateName", cateName);
                    startActivity(intent);

                    // Finishing here takes this search screen off the back stack, so going back
                    // from GoodsActivity skips it.
                    finish();
                }
            }
        });

        //加载历史搜索数据
        tagListView = (TagListView) findViewById(R.id.tagview);
        // History is read once at creation, and the tag click listener below is attached only if
        // history existed at that point.
        loadHistory();
        if (historyTags.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            tagListView.setTags(historyTags);
            tagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {
                @Override
                public void onTagClick(TagView tagView, Tag tag) {
                    intent = new Intent(SearchGoodsActivity.this, GoodsActivity.class);
                    // Tags carry no category id, so the tag title is sent as the name with an
                    // empty id, the same as a typed search. Tag clicks do not call saveHistory.
                    intent.putExtra("categoryId", "");
                    intent.putExtra("cateName", tag.getTitle());
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            if (historyTags.size() > 0) {
                historyLayout.setVisibility(View.VISIBLE);
            }
            historyLayout.setVisibility(View.GONE);
        }
    }

    //从SharedPreferences加载历史搜索关键字（最多10个）
    private void loadHistory() {
        preferences = getSharedPreferences("com.evsalio.lequan.activity_user", Context.MODE_PRIVATE);
        String s = preferences.getString("searchHistory", "");
        // An empty stored string leaves historyTags as it was, so after a clear no tags come back.
        if (!"".equals(s)) {
            historyTags.clear();
            // Words are stored newest first, so the tags kept are the most recent saves. For
            // example, "bags,shoes,hats" gives tag 0 "bags", tag 1 "shoes" and tag 2 "hats".
            String[] strWords = s.split(",");
            int i = 0;
            for (String str : strWords) {
                // Stops at ten tags. Older words stay in storage but are not shown.
                if (i == 10) {
                    break;
                }
                Tag tag = new Tag();
                tag.setId(i);
                tag.setChecked(true);
                tag.setTitle(str);
                historyTags.add(tag);
                ++i;
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search: //搜索商品
                String searchKey = searchInput.getText().toString().trim();
                if (!"".equals(searchKey)) {
                    //将当前词汇写入SpharedPrefernces
                    saveHistory(searchKey);

                    //跳转至下面界面
                    intent = new Intent(SearchGoodsActivity.this, GoodsActivity.class);
                    intent.putExtra("categoryId", "");
                    intent.putExtra("cateName", searchKey);
                    startActivity(intent);

                    finish();
                }
                break;
            case R.id.tv_clear: //清除
                //从SharedPreferences及历史记录布局中移除
                historyTags.clear();
                preferences = getSharedPreferences("com.evsalio.lequan.activity_user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("searchHistory", "");
                // commit writes synchronously, so the empty history is already stored when this
                // handler returns.
                editor.commit();

                historyLayout.setVisibility(View.GONE);
                break;
        }
    }

    //将当前词汇写入SpharedPrefernces
    private void saveHistory(String word) {
        preferences = getSharedPreferences("com.evsalio.lequan.activity_user", Context.MODE_PRIVATE);
        String s = preferences.getString("searchHistory", "");
        // New words go in front: with "shoes,hats" stored, saving "bags" writes "bags,shoes,hats".
        // A word already in the history is added again at the front.
        StringBuffer sb = new StringBuffer(word);
        SharedPreferences.Editor editor = preferences.edit();
        // The separator is added only when something was stored, so a first save writes the word
        // alone with no trailing comma.
        if (!"".equals(s)) {
            sb.append(",").append(s);
        }
        editor.putString("searchHistory", sb.toString());
        editor.commit();
    }

    //根据关键字搜索
    private void searchCategories(final String cateName) {
        //将参数封装
        Map<String, String> map = new HashMap<>();
        map.put("cateName", cateName);
        Map<String, String> newMap = RequestSigner.addCommonStringParams(map);

        //发起请求
        OkGo.post(searchUrl)
                .params(newMap)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response2) {
                        // cateName is the exact, untrimmed text that was sent. If the input has
                        // changed since, for example "te" was sent but the box now holds "tea",
                        // the reply is dropped before it touches the list.
                        if (!cateName.equals(searchInput.getText().toString())) {
                            return;
                        }
                        handleResponse(response, call, response2);
                    }

                    public void handleResponse(String response, Call call, Response response2) {
                        if (StringUtils.isNotBlank(response)) {
                            String status = ""+ JsonUtils.parse(response, null, "responseCode",-1);
                            // Any code other than "1" leaves the list and both layouts unchanged
                            // and shows no message.
                            if ("1".equals(status)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONObject jsonRoot = jsonObject.getJSONObject("responseObj");
                                    JSONArray jsonArray = jsonRoot.getJSONArray("cate");
                                    // The list is cleared only after responseObj and cate are
                                    // found, so a reply missing either one throws before this line
                                    // and keeps the previous results.
                                    categoryNames.clear();
                                    for (int i = 0; i < jsonArray.length(); ++i) {
                                        JSONObject o = jsonArray.getJSONObject(i);
                                        // Each array element is mapped to Category with Gson only
                                        // to read its name and id.
                                        Category category = new Gson().fromJson(o.toString(), Category.class);
                                        String cateName = category.getCateName();
                                        String cateId = category.getCateId();
                                        categoryNames.add(cateName + "," + cateId);
                                    }

                                    //通知适配器更新
                                    if (categoryNames.size() > 0) {
                                        //搜索结果有值，隐藏历史布局，显示搜索结果布局
                                        historyLayout.setVisibility(View.GONE);
                                        listView.setVisibility(View.VISIBLE);
                                        // The adapter reads categoryNames directly, so this call
                                        // is what redraws the rows after the list was refilled.
                                        categoryAdapter.notifyDataSetChanged();
                                    } else {
                                        listView.setVisibility(View.GONE);

                                        // Re-reads history from storage, so words saved since
                                        // onCreate can reappear when nothing matched.
                                        loadHistory();
                                        if (historyTags.size() > 0) {
                                            historyLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Only a blank body shows a message; a non-blank reply that fails JSON
                            // parsing is just printed to the log.
                            MyToast.showMessage(SearchGoodsActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                        }

                    }

                });
    }

    //输入框改变监测
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Fires a request on every keystroke; replies for text no longer in the input are
            // ignored.
            String cateName = charSequence.toString();
            if (!"".equals(cateName)) {
                // Any non-empty text, even spaces, enables the button. onClick trims the text and
                // ignores an all-space key.
                searchButton.setClickable(true);
                searchButton.setBackgroundResource(R.drawable.textview_circle_red_bg);

                //检测网络连接
                if (NetworkUtils.isNetworkConnected(SearchGoodsActivity.this)) {
                    //向后台提交要搜索的关键字
                    searchCategories(cateName);
                } else {
                    MyToast.showMessage(SearchGoodsActivity.this, getString(R.string.network_is_not_connected));
                }
            } else {
                // Emptied input hides results and shows the history again; replies still running
                // are ignored.
                listView.setVisibility(View.GONE);
                if (historyTags.size() > 0) {
                    historyLayout.setVisibility(View.VISIBLE);
                }

                // The button stays clickable but gets the gray background. A tap then does
                // nothing, because the trimmed key is empty.
                searchButton.setClickable(true);
                searchButton.setBackgroundResource(R.drawable.textview_circle_gray_unclick_bg);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    private class CategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private CategoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Count and items come straight from categoryNames, so the rows change only after
            // notifyDataSetChanged.
            return categoryNames.size();
        }

        @Override
        public Object getItem(int i) {
            return categoryNames.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Rows are recycled: a new row inflates the layout and keeps its ViewHolder as the
            // view tag, and a reused row gets the holder back from that tag.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_search_name, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String catrgory = categoryNames.get(i);
            if(StringUtils.isNotBlank(catrgory)){
                // Shows the text before the first comma of the "name,id" entry, e.g. "Tea" for
                // "Tea,12".
                String cateName = catrgory.split(",")[0];

                viewHolder.nameView.setText(cateName);
            }

            return convertView;
        }

        class ViewHolder {
            private TextView nameView; //标题名称
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Activity销毁时，取消网络请求
        OkGo.getInstance().cancelTag(this);
    }
}
