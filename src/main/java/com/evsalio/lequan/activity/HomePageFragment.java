/*
 * Hosts the home screen: a search entry, a scan button and a message button above a tab strip and
 * a pager with one page per subject. When the network is up at creation, it fetches the subject
 * list with a signed GET request and builds the pager and tabs from it; on a failed request, a
 * non-success code or an empty list it hides the pager and shows a reload text that retries the
 * fetch. A scan result coming back through onActivityResult is routed by its format: barcodes are
 * looked up in the inventory and open a detail or a not-found screen, while QR codes start a scan
 * login, offer to open a web link, or show a toast. Requests are tagged with the fragment so
 * onDestroyView can cancel them and close any open dialog or popup.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.entity.HomepagerTheme;
import com.evsalio.lequan.util.DensityUtils;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.view.ColorTrackTabLayout;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.PromptPopup;
import com.evsalio.lequan.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends Fragment implements View.OnClickListener {
    private LinearLayout searchLayout;
    private View rootView;
    private ImageView scanButton;
    /**
     * Shared by every navigation path; each branch overwrites it with the intent it is about to
     * start.
     */
    private Intent intent;
    private RelativeLayout categoryLayout;
    private ColorTrackTabLayout tabLayout;
    private ViewPager viewPager;
    private List<HomepagerTheme> themes;
    private MyApplication app;
    /**
     * Refreshed from the application right before each login check; null is treated as not logged
     * in.
     */
    private String token;
    private TextView reloadText;
    private ImageView messageButton;
    /**
     * Holds the last scanned text, which browserClickListener reads later when the user confirms,
     * so it must stay set until the popup is answered.
     */
    private String scanResult;
    private String subjectListUrl = "http://app.example/index/getAllSubject.html?";
    private String inventoryUrl = "http://app.example/inventory/commodityInventory.html?";
    /**
     * Created lazily in the first request's onBefore and reused for later requests.
     */
    private CustomLoadingDialog loadingDialog;
    /**
     * Static, so one popup reference is shared by every instance of this fragment; onDestroyView
     * clears it.
     */
    static PromptPopup confirmPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_homepage, container, false);
        // initViews looks every view up through rootView, so it must run after the inflate above.
        initViews();
        return rootView;
    }

    private void initViews() {
        searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);
        searchLayout.setOnClickListener(this);
        scanButton = (ImageView) rootView.findViewById(R.id.iv_sao);
        scanButton.setOnClickListener(this);
        messageButton = (ImageView) rootView.findViewById(R.id.iv_messgae);
        messageButton.setOnClickListener(this);
        categoryLayout = (RelativeLayout) rootView.findViewById(R.id.category_layout);
        themes = new ArrayList<>();
        tabLayout = (ColorTrackTabLayout) rootView.findViewById(R.id.colorTrackTabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        reloadText = (TextView) rootView.findViewById(R.id.tv_reload);
        reloadText.setOnClickListener(this);
        // When offline at start no request is made, and the reload text becomes the only way to
        // fetch later.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            loadHomeData();
        } else {
            reloadText.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            MyToast.showMessage(getActivity(), getString(R.string.network_is_not_connected));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                intent = new Intent(getActivity(), SearchGoodsActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_reload:
                retryLoad();
                break;
            case R.id.iv_sao:
                // 跳转到扫描二维码界面
                // 检查权限
                MainActivity activity = (MainActivity) getActivity();
                // The first Runnable opens the scanner with request code 0, which onActivityResult
                // matches; the second Runnable does nothing.
                activity.checkPermission(1, Manifest.permission.CAMERA, new Runnable() {
                    @Override
                    public void run() {
                        intent = new Intent(getActivity(), CaptureActivity.class);
                        startActivityForResult(intent, 0);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;
            case R.id.iv_messgae:
                app = (MyApplication) getActivity().getApplication();
                token = app.getUserToken();
                // Messages need a login: a non-null token opens them, otherwise the login screen
                // opens instead.
                if (token != null) {
                    intent = new Intent(getActivity(), MessageActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Unlike the initial offline path, this leaves the reload text visible and only shows a toast
     * when still offline.
     */
    private void retryLoad() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            loadHomeData();
        } else {
            MyToast.showMessage(getActivity(), getString(R.string.network_is_not_connected));
        }
    }

    private void loadHomeData() {
        // Tagging with this fragment lets onDestroyView cancel the request by tag.
        OkGo.get(RequestSigner.appendSignParams(subjectListUrl)).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Appending the parse result to an empty string turns any value, null
                        // included, into text, so only a response code that prints as "1" counts
                        // as success.
                        if ("1".equals("" + JsonUtils.parse(s, null, "responseCode", -1))) {
                            reloadText.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                            themes = (List<HomepagerTheme>) JsonUtils.parse(s, new HomepagerTheme(), "responseObj", 1);
                            if (themes != null && themes.size() > 0) {
                                MyPagerAdapter pagerAdapter = new MyPagerAdapter(getActivity().getSupportFragmentManager(), themes);
                                viewPager.setAdapter(pagerAdapter);
                                // A zero indicator height hides the underline; padding is 14dp on
                                // each side, converted to pixels for the current screen density.
                                tabLayout.setSelectedTabIndicatorHeight(0);
                                tabLayout.setTabPadding(DensityUtils.dp2px(getActivity(), 14.0F), DensityUtils.dp2px(getActivity(), 14.0F));
                                tabLayout.setupWithViewPager(viewPager);
                                // 判断频道的个数
                                if (themes.size() == 1) {
                                    categoryLayout.setVisibility(View.GONE);
                                } else {
                                    categoryLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // A success code with an empty or unparsable list is handled like
                                // a failed request.
                                reloadText.setVisibility(View.VISIBLE);
                                viewPager.setVisibility(View.GONE);
                            }
                        } else {
                            reloadText.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        reloadText.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        // Built only once, on the first request, and shown again on each retry.
                        if (null == loadingDialog) {
                            loadingDialog = CustomLoadingDialog.createDialog(getActivity());
                        }
                        loadingDialog.show();
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        // Dismissing here rather than in onSuccess closes the dialog after errors
                        // as well.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Serves one page per entry of the theme list it is given; the tab count and titles come from
     * the same list.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private List<HomepagerTheme> themes;

        public MyPagerAdapter(FragmentManager fm, List<HomepagerTheme> themes) {
            super(fm);
            this.themes = themes;
        }

        /*
        * 此方法用来显示tab上的名字
        */
        @Override
        public CharSequence getPageTitle(int position) {
            String subjectName = themes.get(position).getSubjectName();
            // Blank subject names give an empty tab title rather than null.
            return StringUtils.isNotBlank(subjectName) ? subjectName : "";
        }

        @Override
        public int getCount() {
            return themes.size();
        }

        @Override
        public Fragment getItem(int position) {
            HomeFragment fragment = null;
            if (themes.size() > 0) {
                // Each page is a HomeFragment built from its pager position and the subject's id.
                String subjectId = themes.get(position).getId();
                if (StringUtils.isNotBlank(subjectId)) {
                    fragment = HomeFragment.newInstance(position, subjectId);
                }
            }
            return fragment;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans are ignored; on RESULT_OK the returned intent is used without a null
        // check.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    Bundle bundle = data.getExtras();
                    // A missing format extra yields -1, which falls through to the not-supported
                    // toast.
                    int barcodeFormat = bundle.getInt("barcodeFormat", -1);
                    scanResult = bundle.getString("result"); // 扫描到的结果
                    if (StringUtils.isNotBlank(scanResult)) {
                        if (barcodeFormat == 1) { // 条形码
                            lookupBarcode(scanResult);
                        } else if (barcodeFormat == 2) { // 二维码
                            // A login code such as "token=abc123" is cut after its six-character
                            // prefix, so "abc123" is passed to SaoLoginActivity; without a stored
                            // user token the login screen opens instead.
                            if (scanResult.startsWith("token=")) {
                                app = (MyApplication) getActivity().getApplication();
                                token = app.getUserToken();
                                if (token != null) {
                                    intent = new Intent(getActivity(), SaoLoginActivity.class);
                                    // This local variable shadows the token field, so the field
                                    // keeps the user's own token.
                                    String token = scanResult.substring(6);
                                    intent.putExtra("token", token);
                                    startActivity(intent);
                                } else {
                                    intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                }
                            } else if (scanResult.startsWith("http://") || scanResult.startsWith("https://")) {
                                showBrowserPrompt();
                            } else {
                                MyToast.showMessage(getActivity(), "暂不支持");
                            }
                        } else {
                            MyToast.showMessage(getActivity(), "暂不支持");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Looks a scanned barcode up in the inventory; every outcome other than a found commodity ends
     * on the not-found screen.
     */
    private void lookupBarcode(String barcode) {
        Map<String, Object> params = new HashMap<>();
        params.put("barcode", barcode);
        // The barcode goes into the parameter map so it is included when RequestSigner builds the
        // signed query.
        OkGo.get(RequestSigner.appendSignToParams(inventoryUrl, params)).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if ("1".equals("" + JsonUtils.parse(s, null, "responseCode", -1))) {

                            JSONObject json = null;
                            try {
                                json = new JSONObject(s).getJSONObject("responseObj");
                                // isNull is true both when the key is missing and when it holds
                                // JSON null, so either case leads to the not-found screen.
                                if (!json.isNull("commodity")) {
                                    JSONObject commodityJson = json.getJSONObject("commodity");
                                    String commodityId = commodityJson.getString("id");
                                    intent = new Intent(getActivity(), GoodDetailActivity.class);
                                    intent.putExtra("commodityId", commodityId);
                                    getActivity().startActivity(intent);
                                } else {
                                    openNoCommodity();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                openNoCommodity();
                            }

                        } else {
                            openNoCommodity();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        openNoCommodity();
                    }
                });
    }

    private void openNoCommodity() {
        intent = new Intent(getActivity(), NoCommodityActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // Cancelling pending requests keeps their callbacks from touching views that are being
        // destroyed.
        OkGo.getInstance().cancelTag(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (confirmPopup != null) {
            if (confirmPopup.isShowing()) {
                confirmPopup.dismiss();
            }
            // Clearing the static reference means the next prompt builds a fresh popup for the new
            // view.
            confirmPopup = null;
        }
        super.onDestroyView();
    }

    // 显示浏览器跳转弹框
    private void showBrowserPrompt() {
        // When a popup is already showing, it is hidden instead of stacking a second one.
        if (confirmPopup != null && confirmPopup.isShowing()) {
            confirmPopup.hideWithAnimation(getActivity());
        } else {
            confirmPopup = new PromptPopup(getActivity(), "是否跳转浏览器", "确认", browserClickListener);
            // The popup is anchored at the bottom centre of the view with id layout_fragment,
            // looked up in the host activity.
            confirmPopup.showAtLocation((View) getActivity().findViewById(R.id.layout_fragment), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * On confirm, opens scanResult with an ACTION_VIEW intent, so the system picks an app that
     * handles the link, then hides the popup.
     */
    private View.OnClickListener browserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Uri uri = Uri.parse(scanResult);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            confirmPopup.hideWithAnimation(getActivity());
        }
    };
}
