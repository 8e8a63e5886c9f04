/*
 * Shows the user's browsing history as a list of commodities and lets each row be opened or
 * shared. onCreate reads the share mode from the application, initViews wires the list, and
 * loadHistory posts once to the history endpoint and fills commodities, which HistoryAdapter reads
 * directly. Tapping a row's share icon stores that commodity's id, texts and URLs in activity
 * fields that the share code reads afterwards. On the share board, the picture-with-text button
 * leads to saveShareImages, which saves server-made images to the gallery, copies the description
 * and shows AuthPopup; any platform button shares a web link.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Commodity;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.ImageSaver;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.XListView;
import com.evsalio.lequan.view.AuthPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 浏览记录
 */
public class BrowsingHistoryActivity extends BaseActivity implements XListView.OnXListViewListener {

    private TextView headerTitle;

    /**
     * Pull gestures are disabled in initViews, so this list is filled only by the single
     * loadHistory call.
     */
    private XListView listView;
    private TextView noDataView;
    private HistoryAdapter adapter;

    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private Intent detailIntent;

    /**
     * Backing list for HistoryAdapter, created empty in initViews and appended to by loadHistory;
     * adapter positions index it directly.
     */
    private List<Commodity> commodities;

    private MyApplication app;

    /**
     * One dialog is created lazily and shared by both network requests; onBefore shows it and
     * onAfter dismisses it.
     */
    private CustomLoadingDialog loadingDialog;

    /**
     * Share fields, rewritten by each row's share click just before the board or direct share
     * opens, and read later by shareBoardListener and shareDirectly.
     */
    private String imageUrl;
    private String shareTitle;
    private String shareDescription;
    private String shareUrl;

    private AuthPopup authPopup;

    /**
     * Set together with the share fields; saveShareImages posts commodityId, and onAfter copies
     * commodityDescription to the clipboard.
     */
    private String commodityId;
    private String commodityDescription;

    private String historyUrl = "https://app.shop.example/historyview/userHistoryView.html?";
    private String shareCommodityUrl = "https://app.shop.example/commodity/shareCommodity.html?";
    /**
     * Copied from the application in onCreate; it picks showShareBoard or shareDirectly when a
     * share icon is tapped.
     */
    private boolean useShareBoard = false;
    /**
     * Set in saveShareImages' onSuccess once a non-empty image list arrives, and read and reset in
     * onAfter so the clipboard copy and popup follow only that request.
     */
    private boolean imagesSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browsing_history);
        app = (MyApplication) getApplication();
        useShareBoard = app.isShareBoardEnabled();

        initViews();
    }

    private void initViews() {

        headerTitle = (TextView) findViewById(R.id.tv_header);
        headerTitle.setText(getString(R.string.browsing_history));

        noDataView = (TextView) findViewById(R.id.tv_no_data);

        listView = (XListView) findViewById(R.id.xlistview);
        commodities = new ArrayList<>();
        adapter = new HistoryAdapter(this);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        // With both pull directions off, onRefresh and onLoadMore are never triggered from the
        // list gestures.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                detailIntent = new Intent(BrowsingHistoryActivity.this, GoodDetailActivity.class);
                // List positions run one ahead of commodities, so the first row, reported at
                // position 1, opens commodities.get(0).
                detailIntent.putExtra("commodityId", commodities.get(position - 1).getId());
                startActivity(detailIntent);
            }
        });

        // Loading, empty-URI and failed images all use the same placeholder; images are cached on
        // disk but not in memory.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading_200_200)
                .showImageForEmptyUri(R.drawable.image_loading_200_200)
                .showImageOnFail(R.drawable.image_loading_200_200)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // With no network the request is skipped and only a toast is shown, so the list stays
        // empty and the no-data view is not switched on.
        if (NetworkUtils.isNetworkConnected(this)) {
            loadHistory();
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    // ------------------------------ 网络请求 ------------------------------

    /**
     * 获取浏览记录
     */
    private void loadHistory() {

        app = (MyApplication) getApplication();
        // The form parameters start from an empty map that RequestSigner.addUserStringParams fills
        // using the application object.
        Map<String, String> values = RequestSigner.addUserStringParams(new HashMap<String, String>(), app);

        // Tagging the request with this activity lets onDestroy cancel it through
        // OkGo.getInstance().cancelTag(this).
        OkGo.post(historyUrl)
                .params(values)
                .tag(this)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        // The parsed value is turned into a string by concatenation, so a missing
                        // code becomes "null" and falls into the unknown-error branch.
                        String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);

                        if ("1".equals(responseCode)) {

                            List<Commodity> commodityList = (List<Commodity>) JsonUtils.parse(s, new Commodity(), "responseObj", 1);
                            if (commodityList != null) {
                                // Results are appended, not replacing existing rows; clearing the
                                // parsed list afterwards leaves commodities holding the same
                                // element references.
                                commodities.addAll(commodityList);
                                commodityList.clear();
                            }

                            // An empty result hides the list, shows the no-data text, and returns
                            // before notifyDataSetChanged.
                            if (commodities == null || commodities.size() == 0) {
                                listView.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);
                                return;
                            }

                            listView.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);

                            adapter.notifyDataSetChanged();

                        } else if ("-1".equals(responseCode)) {
                            // A "-1" response carries a server message that is shown as is; any
                            // other code shows a generic error.
                            String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                            MyToast.showMessage(BrowsingHistoryActivity.this, responseMsg);
                        } else {
                            MyToast.showMessage(BrowsingHistoryActivity.this, getString(R.string.unknown_error));
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        if (loadingDialog == null) {
                            loadingDialog = CustomLoadingDialog.createDialog(BrowsingHistoryActivity.this);
                        }
                        loadingDialog.show();
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        // OkGo calls onAfter after both success and error, so the dialog is
                        // dismissed whichever way the request ends.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {

                        MyToast.showMessage(BrowsingHistoryActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                    }
                });
    }

    // ---------------------------------------- XListViewListener ----------------------------------------

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    // ---------------------------------------- 弹框回调 ----------------------------------------

    private View.OnClickListener openWechatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Starts the app named by the explicit component as a launcher entry in a new task; if
            // it is not installed, startActivity throws ActivityNotFoundException and only a toast
            // is shown.
            try {
                Intent intent = new Intent();
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");

                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MyToast.showMessage(BrowsingHistoryActivity.this, "暂未发现微信");
                e.printStackTrace();
            }

            // The popup is hidden whether or not the launch succeeded.
            authPopup.hideWithAnimation(BrowsingHistoryActivity.this);
        }
    };

    // ---------------------------------------- 平台回调 ----------------------------------------

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            MyToast.showMessage(BrowsingHistoryActivity.this, "分享成功");
        }

        // Failures are only logged; unlike success and cancel, no toast is shown.
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            MyToast.showMessage(BrowsingHistoryActivity.this, "分享取消");
        }
    };

    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // A null SHARE_MEDIA means the custom board button was pressed; its keyword matches
            // the one given to addButton in showShareBoard.
            if (share_media == null) {

                if (snsPlatform.mKeyword.equals("share_picture_with_text")) {
                    // checkPermission is passed one Runnable that saves the share images and
                    // another that shows a cancellation toast.
                    checkPermission(1, Manifest.permission.WRITE_EXTERNAL_STORAGE, new Runnable() {
                        @Override
                        public void run() {
                            saveShareImages();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            MyToast.showMessage(BrowsingHistoryActivity.this, "取消图文分享");
                        }
                    });
                }
            } else {

                // The image and its thumbnail both use the full-size imageUrl set by the share
                // click.
                UMImage image = new UMImage(BrowsingHistoryActivity.this, imageUrl);//网络图片
                UMImage thumb = new UMImage(BrowsingHistoryActivity.this, imageUrl);//网络图片
                image.setThumb(thumb);
                UMWeb web = new UMWeb(shareUrl);
                web.setTitle(shareTitle);//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription(shareDescription);//描述

                new ShareAction(BrowsingHistoryActivity.this).setPlatform(share_media)
                        .setCallback(shareListener)//回调监听器
                        .withMedia(image)
                        .withMedia(web)
                        .withText(shareDescription)
                        .share();
            }
        }
    };

    /**
     * 保存分享样式图
     */
    private void saveShareImages() {

        Map<String, String> values = new HashMap<>();
        // The request carries only the commodity id chosen by the last share click, plus the
        // parameters RequestSigner adds.
        values.put("CommodityId", commodityId);

        Map<String, String> formValues = RequestSigner.addUserStringParams(values, app);

        OkGo.post(shareCommodityUrl)
                .params(formValues)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);

                        if ("1".equals(responseCode)) {

                            // The response object is read as a list of base64 strings, one image
                            // each.
                            List<String> images = (List<String>) JsonUtils.parse(s, new String(), "responseObj", 1);
                            if (images != null && images.size() > 0) {

                                int size = images.size();
                                for (int i = 0; i < size; i++) {

                                    String base64 = images.get(i);

                                    // Blank entries are skipped; the others are decoded and saved
                                    // to the gallery one by one.
                                    if (StringUtils.isNotBlank(base64)) {

                                        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                                        final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                                        ImageSaver.saveToGallery(BrowsingHistoryActivity.this, bitmap);
                                    }
                                }

                                // The flag is set once the list is non-empty, even if every entry
                                // was blank and nothing was saved.
                                imagesSaved = true;
                            }

                        } else if ("-1".equals(responseCode)) {
                            String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
                            MyToast.showMessage(BrowsingHistoryActivity.this, responseMsg);
                        } else {
                            MyToast.showMessage(BrowsingHistoryActivity.this, getString(R.string.unknown_error));
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        if (loadingDialog == null) {
                            loadingDialog = CustomLoadingDialog.createDialog(BrowsingHistoryActivity.this);
                        }
                        loadingDialog.show();
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        // This branch relies on OkGo calling onSuccess before onAfter, which is
                        // where imagesSaved is set.
                        if (imagesSaved) {
                            imagesSaved = false;

                            // A blank description is replaced by "", so the clipboard gets empty
                            // text.
                            if (!StringUtils.isNotBlank(commodityDescription)) {
                                commodityDescription = "";
                            }
                            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clipData = ClipData.newPlainText("mallText", commodityDescription);
                            cmb.setPrimaryClip(clipData);

                            showAuthPopup();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {

                        MyToast.showMessage(BrowsingHistoryActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
                    }
                });
    }

    /**
     * Toggles the popup: a visible one is hidden, otherwise a new AuthPopup is built and shown at
     * the bottom centre of the layout_activity view.
     */
    private void showAuthPopup() {
        if (authPopup != null && authPopup.isShowing()) {
            authPopup.hideWithAnimation(BrowsingHistoryActivity.this);
        } else {

            String contentTitle = getString(R.string.auth_content_6);
            String title = getString(R.string.auth_title_2);

            authPopup = new AuthPopup(BrowsingHistoryActivity.this, 2, contentTitle, 1, title, openWechatListener);
            authPopup.showAtLocation((View) findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Opens a board with five platforms plus the picture-with-text button; the media is built only
     * in shareBoardListener, after a choice is made.
     */
    private void showShareBoard() {
        new ShareAction(BrowsingHistoryActivity.this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .addButton("share_picture_with_text", "share_picture_with_text", "ic_share_img_text", "ic_share_img_text")
                .setShareboardclickCallback(shareBoardListener).open();
    }

    /**
     * Attaches the image, web link and text before opening the board, so every platform shares the
     * same content and there is no picture-with-text button.
     */
    private void shareDirectly() {
        UMImage image = new UMImage(BrowsingHistoryActivity.this, imageUrl);//网络图片
        UMImage thumb = new UMImage(BrowsingHistoryActivity.this, imageUrl);//网络图片
        image.setThumb(thumb);
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription(shareDescription);//描述

        new ShareAction(BrowsingHistoryActivity.this)
                .withMedia(image)
                .withMedia(web)
                .withText(shareDescription)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .setCallback(shareListener).open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the UMeng share SDK, which needs them to finish platform
        // share and login flows.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of Back is caught: if the popup is showing, it is hidden and the event
        // is consumed; otherwise Back goes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {

                if (authPopup != null && authPopup.isShowing()) {
                    authPopup.hideWithAnimation(BrowsingHistoryActivity.this);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads the activity's commodities field directly, so the list only redraws after
     * notifyDataSetChanged.
     */
    private class HistoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private HistoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return commodities == null ? 0 : commodities.size();
        }

        @Override
        public Object getItem(int position) {
            return commodities == null ? null : commodities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                // Each new row caches its four child views in a ViewHolder stored as the view tag,
                // so recycled rows skip findViewById.
                convertView = inflater.inflate(R.layout.item_browsing_history, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
                viewHolder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
                viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.shareView = (ImageView) convertView.findViewById(R.id.iv_share);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The suffix goes before the file extension's ".", so "/a/b.jpg" becomes
            // "/a/b_400x400.jpg" for a 400x400 variant.
            String thumb = commodities.get(position).getCommodityImages();
            if (thumb != null) {
                thumb = thumb.replaceFirst("\\.(?=[^.]*$)", "_400x400.");
                // Paths with no "." are left as they are by the regex; the result is appended to
                // the image host, so "/a/b.jpg" loads from the host at "/a/b_400x400.jpg".
                thumb = "http://img.shop.example" + thumb;
                imageLoader.displayImage(thumb, viewHolder.picView, imageOptions);
            }

            String desc = commodities.get(position).getCommodityName();
            viewHolder.descView.setText(desc);

            // Prices are integers in hundredths, so 1250 becomes 12.5 before
            // PriceFormatter.trimTrailingZeros and the currency sign are applied.
            int price = commodities.get(position).getCprice();
            String newPrice = "￥" + PriceFormatter.trimTrailingZeros(price / 100.0);
            viewHolder.priceView.setText(newPrice);

            // The listener is set again on every getView so a recycled row uses the position it
            // now shows, not the one it was first built for.
            viewHolder.shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // These fields must be filled before showShareBoard or shareDirectly runs,
                    // because both read them when the user picks a share option.
                    commodityId = commodities.get(position).getId();
                    // The shared image uses the original path without the _400x400 suffix that the
                    // row thumbnail uses.
                    imageUrl = "http://img.shop.example" + commodities.get(position).getCommodityImages();
                    shareTitle = getString(R.string.share_app_name);
                    shareDescription = commodities.get(position).getCommodityName();
                    shareUrl = "http://h5.shop.example/commodity/detail.html?c=" + commodities.get(position).getId();
                    commodityDescription = commodities.get(position).getDescription();

                    if (useShareBoard) {
                        showShareBoard();
                    } else {
                        shareDirectly();
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {

            private ImageView picView;
            private TextView descView;
            private TextView priceView;
            private ImageView shareView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the share SDK and cancels any OkGo requests tagged with this activity, so their
        // callbacks do not reach a destroyed screen.
        UMShareAPI.get(this).release();

        OkGo.getInstance().cancelTag(this);
    }
}
