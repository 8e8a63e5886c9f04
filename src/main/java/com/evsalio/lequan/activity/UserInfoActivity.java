/*
 * Lets the signed-in user view and edit their profile: avatar, nickname, sex, home place, birthday
 * and skin type. On start it needs a non-blank "flag" extra, then fetches the current profile and
 * interest list and fills the rows. Row taps open popups, a date picker or chooser screens, whose
 * results land in onActivityResult and update the shared fields; the avatar is the exception,
 * being cropped and uploaded at once. The confirm button sends only the fields that hold a value,
 * then either moves on to the interest screen (flag "first") or finishes with a broadcast. One
 * lazily created loading dialog is shared by all three requests.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Interest;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.view.CircleImageView;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.CameraPopup;
import com.evsalio.lequan.view.InputPopupWindow;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善用户信息
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Screen mode from the launching intent; "first" hides the back button and interest row,
     * swallows every key event, and after a save moves on to the interest screen.
     */
    private String flag;
    private MyApplication application;
    /**
     * Reused for every launched intent and broadcast, so it only ever holds the most recently
     * built one.
     */
    private Intent intent;

    private TextView headerTitle;
    private FrameLayout backLayout;
    private TextView phoneText;
    private CircleImageView avatarImage;
    private TextView nicknameText;
    private TextView sexText;
    private TextView placeText;
    private TextView birthdayText;
    private TextView skinTypeText;
    private LinearLayout avatarLayout;
    private LinearLayout nicknameLayout;
    private LinearLayout sexLayout;
    private LinearLayout placeLayout;
    private LinearLayout birthdayLayout;
    private LinearLayout skinTypeLayout;
    private LinearLayout interestLayout;
    private Button sureButton;
    private CustomLoadingDialog loadingDialog;

    private DatePickerDialog birthdayDialog;
    private Calendar calendar;

    private List<Interest> interests;
    /**
     * Profile values as last loaded or edited; submitUserInfo sends each one only if it is
     * non-blank or, for the ints, non-zero.
     */
    private String logoPath;
    private String nickname;
    private String permanentPlace;
    private String birthdate;
    /**
     * Zero means unset here; loadUserInfo maps 1 to one label and any other value to the other.
     */
    private int sex;
    /**
     * 1 to 5 match the skin-type labels in loadUserInfo and the chooser list in onClick; zero
     * means unset.
     */
    private int skinType;

    private CameraPopup avatarPopup;
    private InputPopupWindow nicknamePopup;
    /**
     * Set only from the crop result and read by uploadAvatar, which needs it to be non-null.
     */
    private Bitmap avatarBitmap;

    /**
     * Entries handed to ListChooseActivity, each a number and a label joined by '*', for example
     * "2*女".
     */
    private ArrayList<String> choiceValues;

    //图片加载器
    private ImageLoader imageLoader = ImageLoader.getInstance();
    //显示选项
    private DisplayImageOptions displayOptions;

    /**
     * Multipart endpoint for the avatar image; the three request URLs keep a trailing '?'.
     */
    private String uploadLogoUrl = "https://app.service.example/user/uploadLogo.html?";
    /**
     * Returns both the profile object and the interest list in one response.
     */
    private String getInterestUrl = "https://app.service.example/userinterest/getinterest.html?";
    private String updateInterestUrl = "https://app.service.example/userinterest/updateinterest.html?";

    /**
     * These values match the literal codes 100, 101 and 102 used in the listeners and in
     * cropImage, so a change must be made in both places.
     */
    public static final int REQUEST_CODE_CAMERA = 100;
    public static final int REQUEST_CODE_PICK_IMAGE = 101;
    public static final int REQUEST_CODE_CROP = 102;
    /**
     * Set only by the nickname popup's confirm button, so an infoChanged broadcast after a save
     * goes out only if the user actually edited the nickname.
     */
    private boolean nicknameChanged = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        application = (MyApplication) getApplication();

        // Without a bundle or a non-blank flag the activity shows an error and finishes before
        // initViews, so no view field is ever assigned in that case.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            flag = bundle.getString("flag");
            if (StringUtils.isNotBlank(flag)) {
                initViews();
            } else {
                MyToast.showMessage(this, getString(R.string.program_exception));
                finish();
            }
        } else {
            MyToast.showMessage(this, getString(R.string.program_exception));
            finish();
        }
    }

    private void initViews() {
        headerTitle = (TextView) findViewById(R.id.tv_header);
        headerTitle.setText(getString(R.string.user_info));
        backLayout = (FrameLayout) findViewById(R.id.layout_back);

        phoneText = (TextView) findViewById(R.id.tv_phone);
        avatarImage = (CircleImageView) findViewById(R.id.civ_avatar);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        sexText = (TextView) findViewById(R.id.tv_sex);
        placeText = (TextView) findViewById(R.id.tv_place);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        skinTypeText = (TextView) findViewById(R.id.tv_skintype);

        avatarLayout = (LinearLayout) findViewById(R.id.ll_avatar);
        avatarLayout.setOnClickListener(this);
        nicknameLayout = (LinearLayout) findViewById(R.id.ll_nickname);
        nicknameLayout.setOnClickListener(this);
        sexLayout = (LinearLayout) findViewById(R.id.ll_sex);
        sexLayout.setOnClickListener(this);
        placeLayout = (LinearLayout) findViewById(R.id.ll_place);
        placeLayout.setOnClickListener(this);
        birthdayLayout = (LinearLayout) findViewById(R.id.ll_birthday);
        birthdayLayout.setOnClickListener(this);
        skinTypeLayout = (LinearLayout) findViewById(R.id.ll_skintype);
        skinTypeLayout.setOnClickListener(this);
        interestLayout = (LinearLayout) findViewById(R.id.ll_interset);
        interestLayout.setOnClickListener(this);

        // The first-time flow hides back navigation, and dispatchKeyEvent also drops keys, so the
        // user can leave only through the confirm button.
        if ("first".equals(flag)) {
            backLayout.setVisibility(View.INVISIBLE);
            interestLayout.setVisibility(View.GONE);
        } else {
            interestLayout.setVisibility(View.VISIBLE);
        }

        sureButton = (Button) findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(this);

        // The avatar placeholder covers loading, empty and failed URIs; images are cached on disk
        // but not in memory, and RGB_565 uses two bytes per pixel instead of four.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_ava)
                .showImageForEmptyUri(R.drawable.icon_ava)
                .showImageOnFail(R.drawable.icon_ava)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        // When offline nothing is loaded, so the fields stay unset and a later submit sends only
        // what the user enters on this screen.
        if(NetworkUtils.isNetworkConnected(this)) {
            loadUserInfo();
        } else {
            MyToast.showMessage(this, getString(R.string.network_is_not_connected));
        }
    }

    private void loadUserInfo() {
        Map<String, String> params = new HashMap<String, String>();
        // The signed user parameters are the only request body; the server identifies whose
        // profile to return from them.
        params = RequestSigner.addSignedUserStringParams(params, application);
        OkGo.<String>post(getInterestUrl).params(params).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String res, Call call, Response response) {
                // String concatenation turns whatever JsonUtils.parse returns into text, so "1",
                // "-1" and any other code are compared as strings.
                String responseCode = "" + JsonUtils.parse(res, null, "responseCode", -1);
                if ("1".equals(responseCode)) {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        JSONObject responseObj = jsonObject.getJSONObject("responseObj");

                        // The list is stored for the interest row and for the post-save jump in
                        // "first" mode; the cast needs parse to hand back an ArrayList.
                        interests = (ArrayList<Interest>) JsonUtils.parse(responseObj.toString(),
                                new Interest(), "interestList", 1);

                        // Each profile key is applied only if present and not JSON null, so
                        // missing keys leave the field and its label unchanged.
                        JSONObject interest = responseObj.getJSONObject("interest");
                        if (!interest.isNull("phone")) {
                            String phone = interest.getString("phone");
                            if (StringUtils.isNotBlank(phone)) {
                                phoneText.setText(phone);
                            }
                        }
                        if (!interest.isNull("logo")) {
                            logoPath = interest.getString("logo");
                            // The server gives a path, which is appended to the image host; the
                            // placeholder stays if loading fails.
                            imageLoader.displayImage("https://img.service.example" + logoPath,
                                    avatarImage, displayOptions);
                        }
                        if (!interest.isNull("nickname")) {
                            nickname = interest.getString("nickname");
                            if (StringUtils.isNotBlank(nickname)) {
                                nicknameText.setText(nickname);
                            }
                        }
                        // A sex of 1 shows 男 and every other value shows 女, including 0.
                        if (!interest.isNull("sex")) {
                            sex = interest.getInt("sex");
                            if (sex == 1) {
                                sexText.setText("男");
                            } else {
                                sexText.setText("女");
                            }
                        }
                        if (!interest.isNull("permanentPlace")) {
                            permanentPlace = interest.getString("permanentPlace");
                            if (StringUtils.isNotBlank(permanentPlace)) {
                                placeText.setText(permanentPlace);
                            }
                        }
                        // The birthdate is kept as the server's text and sent back unchanged
                        // unless the user picks a new date.
                        if (!interest.isNull("birthdate")) {
                            birthdate = interest.getString("birthdate");
                            if (StringUtils.isNotBlank(birthdate)) {
                                birthdayText.setText(birthdate);
                            }
                        }
                        if (!interest.isNull("sex")) {
                            sex = interest.getInt("sex");
                            if (sex == 1) {
                                sexText.setText("男");
                            } else {
                                sexText.setText("女");
                            }
                        }
                        if (!interest.isNull("skinType")) {
                            skinType = interest.getInt("skinType");
                            // Values outside 1 to 5 are still stored in skinType, and submitted if
                            // non-zero, but leave the label unchanged.
                            switch (skinType) {
                                case 1:
                                    skinTypeText.setText("干皮");
                                    break;
                                case 2:
                                    skinTypeText.setText("油皮");
                                    break;
                                case 3:
                                    skinTypeText.setText("敏感肌");
                                    break;
                                case 4:
                                    skinTypeText.setText("痘痘肌");
                                    break;
                                case 5:
                                    skinTypeText.setText("中性皮肤");
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("-1".equals(responseCode)) {
                    // On code -1 the server's own message is shown; any other code gets a generic
                    // error.
                    String responseMsg = "" + JsonUtils.parse(res, null, "responseMsg", -1);
                    MyToast.showMessage(UserInfoActivity.this, responseMsg);
                } else {
                    MyToast.showMessage(UserInfoActivity.this, getString(R.string.unknown_error));
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                // The loading dialog is created on first use and shared by all three requests,
                // then shown again for each one.
                if (loadingDialog == null) {
                    loadingDialog = CustomLoadingDialog.createDialog(UserInfoActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // onAfter runs after success and after failure alike, so the dialog is always
                // dismissed.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(UserInfoActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
            }
        });
    }

    /**
     * Needs avatarBitmap to be set, which onActivityResult does just before calling this, right
     * after the crop.
     */
    private void uploadAvatar() {
        Map<String, String> params = new HashMap<String, String>();
        // This request adds its parameters with addUserStringParams, unlike the other two, which
        // use the signed variant.
        params = RequestSigner.addUserStringParams(params, application);

        // The JPEG is written at quality 100 to temp.jpg in the external storage root, the same
        // file the camera capture targets, overwriting any photo there.
        File file = new File(Environment.getExternalStorageDirectory() + "/" + "temp.jpg");
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            if (!avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                throw new IOException("compress failed");
            }
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            MyToast.showMessage(this, "上传失败");
            return;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The file goes as the multipart part "logoImage" with the file name "logoImage.jpeg",
        // next to the user parameters.
        OkGo.<String>post(uploadLogoUrl).isMultipart(true).params("logoImage", file, "logoImage.jpeg")
                .params(params).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String res, Call call, Response response) {
                String responseCode = "" + JsonUtils.parse(res, null, "responseCode", -1);
                if ("1".equals(responseCode)) {
                    //发送修改用户信息的广播
                    intent = new Intent();
                    intent.setAction("infoChanged");
                    String packageName = UserInfoActivity.this.getPackageName();
                    intent.setPackage(packageName);
                    sendBroadcast(intent);

                    // The new avatar is shown only after the server accepts it; on error the old
                    // image stays.
                    avatarImage.setImageBitmap(avatarBitmap);
                    MyToast.showMessage(UserInfoActivity.this, "上传成功");
                } else if ("-1".equals(responseCode)) {
                    String responseMsg = "" + JsonUtils.parse(res, null, "responseMsg", -1);
                    MyToast.showMessage(UserInfoActivity.this, responseMsg);
                } else {
                    MyToast.showMessage(UserInfoActivity.this, getString(R.string.unknown_error));
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                if (loadingDialog == null) {
                    loadingDialog = CustomLoadingDialog.createDialog(UserInfoActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(UserInfoActivity.this, "上传失败");
            }
        });
    }

    /**
     * Collects only the fields that hold a value, for example sex 2 and birthdate "1990-3-5" with
     * no nickname gives {sex=2, birthdate=1990-3-5} before signing.
     */
    private void submitUserInfo() {
        Map<String, String> params = new HashMap<String, String>();
        if (StringUtils.isNotBlank(nickname)) {
            params.put("nickname", nickname);
        }
        if (sex != 0) {
            params.put("sex", sex + "");
        }
        if (StringUtils.isNotBlank(permanentPlace)) {
            params.put("permanentPlace", permanentPlace);
        }
        if (StringUtils.isNotBlank(birthdate)) {
            params.put("birthdate", birthdate);
        }
        if (skinType != 0) {
            params.put("skinType", skinType + "");
        }

        // Signing runs after the profile fields are added, so they are covered by whatever
        // RequestSigner adds.
        params = RequestSigner.addSignedUserStringParams(params, application);
        OkGo.<String>post(updateInterestUrl).params(params).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String res, Call call, Response response) {
                String responseCode = "" + JsonUtils.parse(res, null, "responseCode", -1);
                if ("1".equals(responseCode)) {
                    // First-time users go to the interest screen when the loaded list is
                    // non-empty; otherwise, or once there, this screen is finished.
                    if ("first".equals(flag)) {
                        if (interests != null && interests.size() > 0) {
                            intent = new Intent(UserInfoActivity.this, UserInterestActivity.class);
                            intent.putExtra("list", (Serializable) interests);
                            startActivity(intent);
                            UserInfoActivity.this.finish();
                        } else {
                            UserInfoActivity.this.finish();
                        }
                    } else {
                        // Other screens are told to refresh only for a non-blank nickname that the
                        // user edited here; a changed sex or birthday sends no broadcast.
                        if (StringUtils.isNotBlank(nickname) && nicknameChanged) {
                            //发送修改用户信息的广播
                            intent = new Intent();
                            intent.setAction("infoChanged");
                            String packageName = UserInfoActivity.this.getPackageName();
                            intent.setPackage(packageName);
                            sendBroadcast(intent);
                        }
                        MyToast.showMessage(UserInfoActivity.this, "更新成功");
                        UserInfoActivity.this.finish();
                    }
                } else if ("-1".equals(responseCode)) {
                    String responseMsg = "" + JsonUtils.parse(res, null, "responseMsg", -1);
                    MyToast.showMessage(UserInfoActivity.this, responseMsg);
                } else {
                    MyToast.showMessage(UserInfoActivity.this, getString(R.string.unknown_error));
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                if (loadingDialog == null) {
                    loadingDialog = CustomLoadingDialog.createDialog(UserInfoActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyToast.showMessage(UserInfoActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_avatar://更换头像
                // A second tap while the popup is open closes it; CameraPopup.shown is kept in
                // step, set true on show and false in the dismiss listener.
                if (avatarPopup != null && avatarPopup.isShowing()) {
                    avatarPopup.hideWithAnimation(this);
                } else {
                    avatarPopup = new CameraPopup(this, "拍照", "从相册选择", cameraClickListener, albumClickListener);
                    avatarPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            CameraPopup.shown = false;
                        }
                    });
                    // Both popups are anchored to the bottom centre of the root layout_activity
                    // view.
                    avatarPopup.showAtLocation((View) findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    CameraPopup.shown = true;
                }
                break;
            case R.id.ll_nickname://昵称
                // Each opening builds a new InputPopupWindow, so no earlier text is carried over;
                // confirmation goes through nicknameConfirmListener.
                if (nicknamePopup != null && nicknamePopup.isShowing()) {
                    nicknamePopup.dismissWithAnimation(this);
                } else {
                    nicknamePopup = new InputPopupWindow(this, "请输入昵称", nicknameConfirmListener);
                    nicknamePopup.showAtLocation((View) findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.ll_sex://性别
                // Request code 1 returns to onActivityResult, which reads "result" as the label
                // and parses "resultCode" as the number for sex.
                choiceValues = new ArrayList<String>();
                choiceValues.add("1*男");
                choiceValues.add("2*女");
                intent = new Intent(this, ListChooseActivity.class);
                intent.putExtra("type", "性别");
                intent.putStringArrayListExtra("value", choiceValues);
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_place://常住地点
                // Request code 2; the result carries province, city and area, which are joined in
                // onActivityResult.
                intent = new Intent(this, ChangeCityActivity.class);
                startActivityForResult(intent, 2);
                break;
            case R.id.ll_birthday://出生日期
                // The calendar is renewed on every tap and is both the dialog's initial date and
                // the upper limit checked in birthdateListener.
                calendar = Calendar.getInstance();
                // The dialog is built once and reused, so its initial date is fixed at the first
                // tap; the theme depends on whether the API level is 21 or higher.
                if (birthdayDialog == null) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        birthdayDialog = new DatePickerDialog(this, android.R.style.Theme_Material_Light_Dialog_Alert, birthdateListener,
                                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    } else {
                        birthdayDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Panel, birthdateListener,
                                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    }
                }
                birthdayDialog.show();
                break;
            case R.id.ll_skintype://肤质
                choiceValues = new ArrayList<String>();
                choiceValues.add("1*干皮");
                choiceValues.add("2*油皮");
                choiceValues.add("3*敏感肌");
                choiceValues.add("4*痘痘肌");
                choiceValues.add("5*中性皮肤");
                intent = new Intent(this, ListChooseActivity.class);
                intent.putExtra("type", "肤质");
                intent.putStringArrayListExtra("value", choiceValues);
                // Request code 4 uses the same "result" and "resultCode" extras as the sex
                // chooser, here filling skinType.
                startActivityForResult(intent, 4);
                break;
            case R.id.ll_interset://兴趣标签
                // The interest screen opens only after loadUserInfo has brought a non-empty list;
                // otherwise the tap does nothing.
                if (interests != null && interests.size() > 0) {
                    intent = new Intent(this, UserInterestActivity.class);
                    intent.putExtra("list", (Serializable) interests);
                    startActivityForResult(intent, 5);
                }
                break;
            case R.id.btn_sure://完成
                // Connectivity is checked before saving; when offline only a toast is shown and no
                // state changes.
                if(NetworkUtils.isNetworkConnected(this)) {
                    submitUserInfo();
                } else {
                    MyToast.showMessage(this, getString(R.string.network_is_not_connected));
                }
                break;
        }
    }

    DatePickerDialog.OnDateSetListener birthdateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The month is zero-based, so +1 is added, and parts are not zero-padded: year 1990,
            // month 2, day 5 becomes "1990-3-5", which the yyyy-MM-dd parser still accepts.
            String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date target_date = sdf.parse(date);
                // The parsed date is midnight of the chosen day, compared with the time of the
                // last tap, so today is accepted and tomorrow is refused with a toast.
                if (!target_date.before(calendar.getTime())) {
                    MyToast.showMessage(UserInfoActivity.this, "生日不能晚于当前时间");
                } else {
                    // On acceptance the unpadded string is both shown and stored for
                    // submitUserInfo.
                    birthdayText.setText(date);
                    birthdate = date;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup closes before the permission check so it is not left on screen over the
            // camera or a permission prompt.
            avatarPopup.hideWithAnimation(UserInfoActivity.this);
            // The first Runnable holds the capture step for permission request 1; the second is
            // empty, so nothing follows a refusal.
            checkPermission(1, Manifest.permission.CAMERA, new Runnable() {
                @Override
                public void run() {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        // The camera writes its photo to temp.jpg through a FileProvider URI whose
                        // authority is the package name; getUriForFile throws if no provider is
                        // set up with that authority and path.
                        intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        String authority = UserInfoActivity.this.getPackageName();
                        File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                        Uri uri = FileProvider.getUriForFile(UserInfoActivity.this, authority, file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Request code 100 equals REQUEST_CODE_CAMERA; the photo is not in the
                        // result intent and is read back from the file.
                        startActivityForResult(intent, 100);
                    } else {
                        MyToast.showMessage(UserInfoActivity.this, "SD卡不存在");
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    };

    private View.OnClickListener albumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            avatarPopup.hideWithAnimation(UserInfoActivity.this);
            // Picks from external images; request code 101 equals REQUEST_CODE_PICK_IMAGE, and the
            // chosen URI comes back as the result data.
            intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent, 101);
        }
    };

    /**
     * Asks for a square 200x200 crop and, through return-data, the bitmap itself in the result
     * extras under "data"; code 102 equals REQUEST_CODE_CROP.
     */
    public void cropImage(Uri uri) {
        intent = new Intent("com.android.camera.action.CROP");
        // The read grant lets the crop activity open the FileProvider URI from the camera path.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 102);
    }

    private View.OnClickListener nicknameConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any text is taken as is, including blank; a blank nickname is then left out by
            // submitUserInfo and sends no broadcast.
            String text = nicknamePopup.getInputText();
            nickname = text;
            nicknameText.setText(nickname);
            nicknameChanged = true;
            nicknamePopup.dismissWithAnimation(UserInfoActivity.this);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the fields keep their old values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Cases 1, 2, 4 and the crop case read data without a null check, so the
                    // launched screens must return an intent with RESULT_OK.
                    String result = data.getStringExtra("result");
                    sexText.setText(result);
                    sex = Integer.parseInt(data.getStringExtra("resultCode"));
                    break;
                case 2:
                    Bundle bundle = data.getExtras();
                    String province = bundle.getString("province");
                    String city = bundle.getString("city");
                    String area = bundle.getString("area");
                    // An area of "" or "全部" is dropped: province A, city B, area 全部 gives "AB",
                    // while area C gives "ABC".
                    if ("".equals(area) || "全部".equals(area)) {
                        permanentPlace = province + city;
                        placeText.setText(permanentPlace);
                    } else {
                        permanentPlace = province + city + area;
                        placeText.setText(permanentPlace);
                    }
                    break;
                case 4:
                    String targetSkinType = data.getStringExtra("result");
                    skinTypeText.setText(targetSkinType);
                    skinType = Integer.parseInt(data.getStringExtra("resultCode"));
                    break;
                case REQUEST_CODE_CAMERA:
                    // The same file and authority as in cameraClickListener rebuild the URI the
                    // camera wrote to, and it is handed to the crop.
                    File avatarPic = new File(Environment.getExternalStorageDirectory() + "/" + "temp.jpg");
                    String authority = UserInfoActivity.this.getPackageName();

                    cropImage(FileProvider.getUriForFile(this, authority, avatarPic));
                    break;
                case REQUEST_CODE_PICK_IMAGE:
                    if (data != null) {
                        // A pick result can come without data; then nothing is cropped.
                        cropImage(data.getData());
                    }
                    break;
                case REQUEST_CODE_CROP:
                    // The cropped bitmap is uploaded at once, apart from the confirm button; if
                    // the extras lack "data", nothing is uploaded.
                    Bundle extras = data != null ? data.getExtras() : null;
                    if (extras != null) {
                        avatarBitmap = extras.getParcelable("data");
                        if (avatarBitmap != null) {
                            uploadAvatar();
                        }
                    }
                    break;
                case 5:
                    // The interest screen returns the edited list, which replaces the stored one
                    // for later openings.
                    interests = (ArrayList<Interest>) data.getSerializableExtra("interestList");
                    break;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In "first" mode result stays true and super is never called, so every key, back
        // included, is consumed and does nothing.
        boolean result = true;
        if (!"first".equals(flag)) {
            // Back is handled on key-up: it first closes the avatar popup, then the nickname
            // popup, and only with neither open does the event reach normal handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                    && avatarPopup != null && avatarPopup.isShowing()) {
                avatarPopup.hideWithAnimation(this);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                    && nicknamePopup != null && nicknamePopup.isShowing()) {
                nicknamePopup.dismissWithAnimation(this);
            } else {
                result = super.dispatchKeyEvent(event);
            }
        }
        return result;
    }
}
