/*
 * Runs the screen for requesting a return of one order line, with optional photos. onCreate reads
 * the line id, and loadRefundInfo posts a signed request for the chosen quantity; bindRefundInfo
 * then shows the amounts and the refundable maximum. Each change to the quantity fetches the data
 * again. A reason comes back from a list chooser, and up to two photos pass through take or pick,
 * then crop, then onActivityResult, which stores each bitmap and advances photoMode. photoMode
 * then decides which multipart form submitRefund posts, and a successful submit sends a broadcast
 * and finishes with RESULT_OK.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Refund;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.ParamUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.view.CameraPopup;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundActivity extends BaseActivity implements
		OnClickListener {
	
	/**
	 * Request codes for the first photo slot. A take or pick result leads to a crop request, and
	 * the crop result stores firstBitmap.
	 */
	public static final int REQUEST_TAKE_PHOTO_1 = 101;
	public static final int REQUEST_PICK_PHOTO_1 = 102;
	public static final int REQUEST_CROP_1 = 103;
	
	/**
	 * Request codes for the second photo slot, kept apart from the first slot's codes and from
	 * code 0, which the reason chooser uses.
	 */
	public static final int REQUEST_TAKE_PHOTO_2 = 201;
	public static final int REQUEST_PICK_PHOTO_2 = 202;
	public static final int REQUEST_CROP_2 = 203;

	private TextView headerText;
	private ImageView productImage;
	private TextView nameText;
	private TextView propertyText;
	private TextView moneyText;
	private ImageView minusButton;
	private TextView quantityText;
	private ImageView plusButton;
	private TextView reasonText;
	private TextView maxQuantityText;
	private EditText descEdit;
	private ImageView photoView1,photoView2;
	private ImageView closeButton1,closeButton2;
	private TextView addPhotoText;
	private Button submitButton;

	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Read from the extra "commityordrid". It is sent as "id" when loading and as "orderDetailId"
	 * when submitting.
	 */
	private String orderDetailId;
	/**
	 * Holds the result of the last successful load. It stays null until then, and submitRefund
	 * refuses to send while it is null.
	 */
	private Refund refund;
	/**
	 * The minus and plus handlers keep this between 1 and maxQuantity. It is sent as "count" when
	 * loading and as "quantity" when submitting.
	 */
	private int quantity = 1;
	/**
	 * Replaced by getCanRefunds() after each load. The plus button stops at this value, and a
	 * value of 0 blocks submission.
	 */
	private int maxQuantity = 1;

	/**
	 * Both URLs end in "?"; the form fields are supplied separately through OkGo's params.
	 */
	private String refundInfoUrl = "https://app.shop.example/order/return.html?";
	private String submitUrl = "https://app.shop.example/order/entry.html?";

	private ArrayList<String> reasons;
	private Intent intent;
	private CameraPopup photoPopup;
	
	/**
	 * Cropped bitmaps returned in the crop result extras; submitRefund writes them to temp files
	 * before uploading.
	 */
	private Bitmap firstBitmap,secondBitmap;
	private ByteArrayOutputStream byteStream;
	private byte[] imageBytes;

	private MyApplication app;
	/**
	 * 0 means no photo is attached, 1 means only the first, 2 means both. Crop results raise it,
	 * and the close buttons lower it.
	 */
	private int photoMode = 0;//判断图片上传状态
	/**
	 * Code returned by the reason chooser under "resultCode"; sent as "refundReason".
	 */
	private String refundReasonCode;
	/**
	 * Set only when the chooser returns OK; submission is refused until then.
	 */
	private boolean reasonSelected = false;
	/**
	 * Created lazily and shared by the load and submit callbacks, so at most one dialog instance
	 * exists.
	 */
	private CustomLoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		// Without extras there is no order line to work on, so the activity finishes before any
		// view is bound.
		Bundle infoBundle = getIntent().getExtras();
        if (infoBundle != null) {
        	orderDetailId = infoBundle.getString("commityordrid");
    		initViews();
        } else {
        	finish();//关闭该Activity
        }
        		
	}

	/**
	 * Binds the views and routes every clickable one to onClick in this class. The photo views
	 * themselves get no listener; photos are added through tv_add. It ends by starting the first
	 * load.
	 */
	private void initViews() {
		headerText = (TextView) findViewById(R.id.tv_header);
		headerText.setText(getString(R.string.refund_apply));
		productImage = (ImageView) findViewById(R.id.iv_pic);
		nameText = (TextView) findViewById(R.id.tv_name);
		propertyText = (TextView) findViewById(R.id.tv_preperty);
		moneyText = (TextView) findViewById(R.id.tv_money);
		minusButton = (ImageView) findViewById(R.id.iv_minus);
		minusButton.setOnClickListener(this);
		quantityText = (TextView) findViewById(R.id.tv_num);
		plusButton = (ImageView) findViewById(R.id.iv_plus);
		plusButton.setOnClickListener(this);
		//打开填写退款理由
		reasonText = (TextView) findViewById(R.id.tv_reason);
		reasonText.setOnClickListener(this);
		maxQuantityText = (TextView) findViewById(R.id.tv_refund_maxnum);
		descEdit = (EditText) findViewById(R.id.et_desc);
		//打开选择图片
		photoView1 = (ImageView) findViewById(R.id.iv_pic1);
		closeButton1 = (ImageView) findViewById(R.id.iv_close1);
		closeButton1.setOnClickListener(this);
		photoView2 = (ImageView) findViewById(R.id.iv_pic2);
		closeButton2 = (ImageView) findViewById(R.id.iv_close2);
		closeButton2.setOnClickListener(this);
		addPhotoText = (TextView) findViewById(R.id.tv_add);
		addPhotoText.setOnClickListener(this);
		//提交
		submitButton = (Button) findViewById(R.id.btn_sure);
		submitButton.setOnClickListener(this);

		//ImageLoader使用
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).build();
		
		// With no network nothing is loaded and refund stays null, so a later submit shows the
		// try-again message.
		if (NetworkUtils.isNetworkConnected(RefundActivity.this)) {
			loadRefundInfo();
		} else {
			MyToast.showMessage(RefundActivity.this,getString(R.string.network_is_not_connected));
		}
	}

	/**
	 * Builds the id and count fields, passes them through RequestSigner with the application
	 * object, and posts them tagged with this activity so that onDestroy can cancel the request.
	 * The callback shows the dialog in onBefore, parses the reply in onSuccess, toasts in onError,
	 * and dismisses the dialog in onAfter.
	 */
	private void loadRefundInfo() {
		app = (MyApplication) this.getApplication();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", orderDetailId);
		map.put("count", quantity + "");
		// The fields actually sent are the map that RequestSigner returns for these inputs.
		final Map<String, String> params = RequestSigner.addSignedUserStringParams(map, app);
		
		PostRequest postRequest = OkGo.post(refundInfoUrl)
				.params(params)
				.tag(this);
		postRequest.execute(new StringCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				// 显示对话框
				if(loadingDialog==null){
					loadingDialog = CustomLoadingDialog.createDialog(RefundActivity.this);
				}
				loadingDialog.show();
				
			}
			
			@Override
			public void onSuccess(String response, Call call, okhttp3.Response resposne) {
				// UI线程
				handleLoadResponse(response, call, resposne);
			}
			
			@Override
			public void onError(Call call, okhttp3.Response response, Exception e) {
				// UI线程
				MyToast.showMessage(RefundActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
				
			}
			
			@Override
			public void onAfter(String s, Exception e) {
				// UI线程，请求结束后会回调该方法
				dismissLoading(s, e);
			}

			private void handleLoadResponse(String response, Call call, okhttp3.Response resposne) {
				// The parsed code has "" appended so it can be compared as a string: a numeric 1
				// becomes "1" and selects the success branch.
				String responseCode = JsonUtils.parse(response, null,
						"responseCode", -1) + "";
				if ("1".equals(responseCode)) {
					// request successful
					JSONObject responseObj;
					try {
						// The "responseObj" member is deserialized by Gson into a Refund. A
						// JSONException shows an unknown error and leaves the previous refund and
						// its display in place.
						responseObj = new JSONObject(response)
								.getJSONObject("responseObj");
						Gson gson = new Gson();
						refund = gson.fromJson(responseObj.toString(),
								Refund.class);
						bindRefundInfo();
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.showMessage(RefundActivity.this, getString(R.string.unknown_error));
					}
				} else if ("-1".equals(responseCode)) {
					String message = JsonUtils.parse(response, null,
							"responseMsg", -1) + "";
					MyToast.showMessage(RefundActivity.this, message);
				} else {
					// request failed
					MyToast.showMessage(RefundActivity.this, getString(R.string.unknown_error));

				}
			}

			private void dismissLoading(String s, Exception e) {
				if(loadingDialog!=null){
					loadingDialog.dismiss();
				}
				
			}
		});
	}

	private void bindRefundInfo() {
		// The relative image path from the server is appended to the image host.
		imageLoader.displayImage("http://img.shop.example" + refund.getImage(),
				productImage, displayOptions);
		nameText.setText(refund.getCommodityName());
		propertyText.setText(refund.getProperty());
		// Amounts arrive in the smallest currency unit and are divided by 100, so 1250 shows as
		// 12.5.
		String money = PriceFormatter
				.trimTrailingZeros(refund.getMoney() / 100.0);
		// Points are shown as the raw integer, unlike money and balance, which are divided by 100.
		int integral = refund.getUseIntegral();
		String balance = PriceFormatter
				.trimTrailingZeros(refund.getUseBalance() / 100.0);
		moneyText
				.setText("实退:金额￥" + money + " 积分" + integral + " 余额" + balance);
		quantityText.setText(quantity + "");
		// Only the maximum is refreshed here; quantity is not re-clamped against the new value.
		maxQuantity = refund.getCanRefunds();
		maxQuantityText.setText("(最大可退数量:" + maxQuantity + ")");
	}
	
	/**
	 * Sends the reason, the description and the quantity with the signed fields. photoMode picks a
	 * multipart body with zero, one or two images. The bitmaps are written as JPEG at quality 100
	 * to temp1.jpg and temp2.jpg in the external storage root, the same files the camera writes
	 * to.
	 */
	private void submitRefund(String desc) {
		if(refund==null){
			MyToast.showMessage(RefundActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
			return;
		}
		app = (MyApplication) this.getApplication();
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", refund.getOrderNo());
		map.put("orderDetailId", orderDetailId);
		map.put("refundDescription", desc);
		map.put("refundReason", refundReasonCode);
		map.put("quantity", quantity + "");//退货数量
		final Map<String, String> params = RequestSigner.addSignedUserStringParams(map, app);
		
		PostRequest postReq;
		File file1,file2;
		// In mode 1 a null firstBitmap means no request is made.
		if(photoMode==1){
			file1=new File(Environment.getExternalStorageDirectory()+"/temp1.jpg");
			BufferedOutputStream bos1;
			
			if(firstBitmap!=null){
				try {
					// The inner try/finally closes the stream even if compress or flush throws. An
					// IOException reaches the outer catch, which shows the program-exception
					// toast, and no request is sent.
					bos1=new BufferedOutputStream(new FileOutputStream(file1));
					try {
						firstBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos1);//将图片压缩到流中
						bos1.flush();
					} finally {
						bos1.close();
					}
					postReq = OkGo.post(submitUrl);
					postReq.tag(this)
				    .isMultipart(true)
				    .params(params)//
				    .params("oneImage", file1, "oneImage.jpeg")//
				    .execute(new RefundSubmitCallback());
				} catch (IOException e) {
					e.printStackTrace();
					MyToast.showMessage(RefundActivity.this, getString(R.string.program_exception));
				}
			}
			
			
		}else if(photoMode==2){
			file1=new File(Environment.getExternalStorageDirectory()+"/temp1.jpg");
			file2=new File(Environment.getExternalStorageDirectory()+"/temp2.jpg");
			BufferedOutputStream bos1,bos2;
			// Mode 2 uploads only when both bitmaps are present; otherwise no request is made.
			if(firstBitmap!=null&&secondBitmap!=null){
				try {
					bos1=new BufferedOutputStream(new FileOutputStream(file1));
					try {
						firstBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos1);
						bos1.flush();
					} finally {
						bos1.close();
					}
					bos2=new BufferedOutputStream(new FileOutputStream(file2));
					try {
						secondBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos2);
						bos2.flush();
					} finally {
						bos2.close();
					}
					
					//图片路径，oneImage 为后台定义图片参数名, twoImage 为后台定义图片参数名
					postReq = OkGo.post(submitUrl);
					postReq.tag(this)
				    .isMultipart(true)
				    .params(params)//
				    .params("oneImage", file1, "oneImage.jpeg")//
				    .params("twoImage", file2, "twoImage.jpeg")//
				    .execute(new RefundSubmitCallback());
					
				} catch (IOException e) {
					e.printStackTrace();
					MyToast.showMessage(RefundActivity.this, getString(R.string.program_exception));
				}
			}
			
		}else{
			// Mode 0 is still sent as multipart, carrying only the text fields.
			postReq = OkGo.post(submitUrl);
			postReq.tag(this)
		    .isMultipart(true)
		    .params(params)//
		    .execute(new RefundSubmitCallback());
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			String desc = descEdit.getText().toString().trim();
			// Checks run in this order: reason chosen, description non-empty after trimming,
			// refundable maximum not 0, then network.
			if(!reasonSelected){
				MyToast.showMessage(RefundActivity.this, "请选择退款理由");
			}else if("".equals(desc)){
				MyToast.showMessage(RefundActivity.this, "请填写详细描述");
			}else if(maxQuantity==0){
				MyToast.showMessage(RefundActivity.this, "可退货数量为0，无法退货");
			}else{
				if (NetworkUtils.isNetworkConnected(RefundActivity.this)) {
					submitRefund(desc);
				} else {
					MyToast.showMessage(RefundActivity.this,getString(R.string.network_is_not_connected));
				}
			}
			
			break;
		case R.id.iv_minus:
			// Keeps quantity at 1 or above. Each change reloads the data so the shown amounts
			// match; for example, going from 2 to 1 posts count=1.
			if(quantity>1){
				quantity--;
				reloadRefundInfo();
			}else{
				MyToast.showMessage(RefundActivity.this, "商品数量不能少于1");
			}
			
			break;
		case R.id.iv_plus:
			// Capped at maxQuantity: with a maximum of 3 and a quantity of 3, the toast shows and
			// nothing is reloaded.
			if(quantity<maxQuantity){
				quantity++;
				reloadRefundInfo();
			}else{
				MyToast.showMessage(RefundActivity.this, "已达到最大退货数量");
			}
			
			break;
		case R.id.tv_reason:
			reasons = new ArrayList<String>();
			// The reason labels come from ParamUtils. The chooser is started with request code 0,
			// and onActivityResult handles its reply.
			reasons = (ArrayList<String>) ParamUtils.getParamLabels(RefundActivity.this, 1000);
			intent = new Intent(RefundActivity.this, ListChooseActivity.class);
			intent.putExtra("type", "退货理由");
			intent.putStringArrayListExtra("value", reasons);
			startActivityForResult(intent, 0);
			
			break;
		case R.id.iv_close1:
			// The first slot can be cleared only while the second slot is empty. Clearing returns
			// to mode 0, so a submit then carries no images even though firstBitmap still holds
			// the old bitmap.
			if(photoMode!=2){
				photoView1.setImageBitmap(null);
				closeButton1.setVisibility(View.GONE);
				photoMode=0;
			}
			break;
		case R.id.iv_close2:
			// Drops back to mode 1, so a submit uploads only the first photo.
			photoView2.setImageBitmap(null);
			closeButton2.setVisibility(View.GONE);
			photoMode=1;
			break;
		case R.id.tv_add:
			// A tap while the popup is showing hides it. Otherwise the current photoMode picks the
			// listener pair for the next free slot, and mode 2 refuses with a limit message.
			if(photoPopup!=null&&photoPopup.isShowing()){
				photoPopup.hideWithAnimation(RefundActivity.this);
			}else{
				if(photoMode==0){//添加第一张照片
					photoPopup = new CameraPopup(this, "拍照", "从相册选择",
							takePhotoListener1, pickPhotoListener1);
				}else if(photoMode==1){
					photoPopup = new CameraPopup(this, "拍照", "从相册选择",
							takePhotoListener2, pickPhotoListener2);
				}else{
					MyToast.showMessage(RefundActivity.this, "最多上传两张");
					return;
				}
				
				/** 设置Popupwindow消失的监听 **/
				photoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// The static CameraPopup.shown flag is set to true when the popup is shown
						// and cleared here when it is dismissed.
						CameraPopup.shown = false;
					}
				});
				photoPopup.showAtLocation((View) findViewById(R.id.layout_activity),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				CameraPopup.shown = true;
			}
			
			break;
		}
	}
	
	/**
	 * Hides the popup and asks checkPermission for CAMERA. If permission is granted, the capture
	 * writes its full image to temp1.jpg through a FileProvider URI whose authority is the package
	 * name. The denial Runnable does nothing.
	 */
	private OnClickListener takePhotoListener1 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			photoPopup.hideWithAnimation(RefundActivity.this);
			//检查权限后拍照
			checkPermission(1,Manifest.permission.CAMERA, new Runnable() {
				@Override
				public void run() {
					// Capture requires mounted external storage, because the output file lives in
					// its root.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						String pkName = getPackageName();
						File mHead_pic = new File(Environment.getExternalStorageDirectory(), "temp1.jpg");
						Uri imageUri = FileProvider.getUriForFile(RefundActivity.this, pkName, mHead_pic);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						//添加Flag让接收方获得ContentURI的读权限
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivityForResult(intent, REQUEST_TAKE_PHOTO_1);
					} else {
						MyToast.showMessage(RefundActivity.this, "SD卡不存在");
					}
				}
			}, new Runnable() {

				@Override
				public void run() {
					
				}
			});
		}

	};

	/**
	 * Opens the gallery; the chosen image's URI comes back in data.getData().
	 */
	private OnClickListener pickPhotoListener1 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			photoPopup.hideWithAnimation(RefundActivity.this);
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, REQUEST_PICK_PHOTO_1);
		}
	};
	
	/**
	 * Same as takePhotoListener1, but it uses temp2.jpg and the second slot's request code.
	 */
	private OnClickListener takePhotoListener2 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			photoPopup.hideWithAnimation(RefundActivity.this);
			//检查权限后拍照
			checkPermission(1,Manifest.permission.CAMERA, new Runnable() {
				@Override
				public void run() {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						String pkName = getPackageName();
						File mHead_pic = new File(Environment.getExternalStorageDirectory(), "temp2.jpg");
						Uri imageUri = FileProvider.getUriForFile(RefundActivity.this, pkName, mHead_pic);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						//添加Flag让接收方获得ContentURI的读权限
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivityForResult(intent, REQUEST_TAKE_PHOTO_2);
					} else {
						MyToast.showMessage(RefundActivity.this, "SD卡不存在");
					}
				}
			}, new Runnable() {

				@Override
				public void run() {
					
				}
			});
		}

	};

	private OnClickListener pickPhotoListener2 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			photoPopup.hideWithAnimation(RefundActivity.this);
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, REQUEST_PICK_PHOTO_2);
		}
	};

	
	/**
	 * Starts a crop intent with a 1:1 frame and a 200x200 output. With return-data set to true,
	 * the bitmap comes back in the "data" extra, which the REQUEST_CROP_1 case reads. The
	 * read-permission flag lets the crop app open FileProvider URIs.
	 */
	public void cropFirstPhoto(Uri uri) {
		intent = new Intent("com.android.camera.action.CROP");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// 设置数据和类型  
		intent.setDataAndType(uri, "image/*"); 
		// crop为true是设置在开启的Intent中设置显示的VIEW可裁剪  
		intent.putExtra("crop", "true");
		// aspectX aspectY裁剪框的宽高比例  
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY是裁剪图片宽高  
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP_1);
	}

	
	/**
	 * Same as cropFirstPhoto, but it reports under REQUEST_CROP_2 so the result fills the second
	 * slot.
	 */
	public void cropSecondPhoto(Uri uri) {
		intent = new Intent("com.android.camera.action.CROP");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// 设置数据和类型  
		intent.setDataAndType(uri, "image/*"); 
		// crop为true是设置在开启的Intent中设置显示的VIEW可裁剪  
		intent.putExtra("crop", "true");
		
		// aspectX aspectY是宽高的比例  
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY是裁剪图片宽高  
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP_2);
	}
	

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On back-key release, an open photo popup is hidden and the event is consumed; otherwise
		// back behaves normally.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// 如果Popup显示则令其先消失
			if (photoPopup != null && photoPopup.isShowing()) {
				photoPopup.hideWithAnimation(RefundActivity.this);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than RESULT_OK, such as a cancelled camera or crop, are ignored, so both
		// the slots and the reason stay unchanged.
		if (resultCode == RESULT_OK) {
			File file;
			switch (requestCode) {
			case 0:
				// The chooser returns the label under "result" for display and the code under
				// "resultCode" for submission.
				String reason = data.getStringExtra("result");
				reasonText.setText(reason);
				refundReasonCode = data.getStringExtra("resultCode");
				reasonSelected = true;
				break;
			case REQUEST_TAKE_PHOTO_1:
				// The camera wrote into temp1.jpg through EXTRA_OUTPUT, so the file is reopened
				// here rather than read from data.
				file=new File(Environment.getExternalStorageDirectory()+"/temp1.jpg");
				Uri imageUri = FileProvider.getUriForFile(this,
						getPackageName(),file);
				cropFirstPhoto(imageUri);
				break;
			case REQUEST_PICK_PHOTO_1:
				if (data != null) {
					cropFirstPhoto(data.getData());
				}
				break;
			case REQUEST_TAKE_PHOTO_2:
				file=new File(Environment.getExternalStorageDirectory()+"/temp2.jpg");
				Uri imageUri2 = FileProvider.getUriForFile(this,
						getPackageName(),file);
				cropSecondPhoto(imageUri2);
				break;
			case REQUEST_PICK_PHOTO_2:
				if (data != null) {
					cropSecondPhoto(data.getData());
				}
				break;
			case REQUEST_CROP_1:
				// A crop result without data or without its bitmap is ignored, as in the pick cases.
				Bundle bundle = data != null ? data.getExtras() : null;		
				if (bundle != null && bundle.getParcelable("data") != null) {
					// Stores and displays the cropped bitmap, reveals its close button, and moves
					// to mode 1.
					firstBitmap = bundle.getParcelable("data");
					byteStream = new ByteArrayOutputStream();
					firstBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
					photoView1.setImageBitmap(firstBitmap);
					closeButton1.setVisibility(View.VISIBLE);
					photoMode=1;
					MyToast.showMessage(RefundActivity.this, "选择成功");
				}
					
				break;
			case REQUEST_CROP_2:
				Bundle bundle2 = data != null ? data.getExtras() : null;
				if (bundle2 != null && bundle2.getParcelable("data") != null) {
					secondBitmap = bundle2.getParcelable("data");
					byteStream = new ByteArrayOutputStream();
					secondBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
					photoView2.setImageBitmap(secondBitmap);
					closeButton2.setVisibility(View.VISIBLE);
					// The second crop is reachable only from the mode 1 listeners, so this step
					// moves from 1 to 2.
					photoMode=2;
					MyToast.showMessage(RefundActivity.this, "选择成功");
				}
				break;
			}
		}
	}
	
	/**
	 * 重新获取退货详情信息
	 */
	private void reloadRefundInfo() {
		// Without network the quantity has already changed, but the quantity and amounts on screen
		// keep their previous values until a later load.
		if (NetworkUtils.isNetworkConnected(RefundActivity.this)) {
			loadRefundInfo();
		} else {
			MyToast.showMessage(RefundActivity.this,getString(R.string.network_is_not_connected));
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any pending load or submit request, since both are tagged with this activity.
		super.onDestroy();
		// 取消所有的请求 根据TAG取消请求
		OkGo.getInstance().cancelTag(this);
	}
	
	/**
	 * Follows the same show, parse and dismiss sequence as the load callback and shares its
	 * dialog, but a success ends the activity.
	 */
	class RefundSubmitCallback extends StringCallback{
		@Override
		public void onBefore(BaseRequest request) {
			// 显示对话框
			if(loadingDialog==null){
				loadingDialog = CustomLoadingDialog.createDialog(RefundActivity.this);
			}
			loadingDialog.show();
			
		}
		
		@Override
		public void onSuccess(String response, Call call, okhttp3.Response resposne) {
			// UI线程
			handleSubmitResponse(response, call, resposne);
		}
		
		@Override
		public void onError(Call call, okhttp3.Response response, Exception e) {
			// UI线程
			MyToast.showMessage(RefundActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
			
		}
		
		@Override
		public void onAfter(String s, Exception e) {
			// UI线程，请求结束后会回调该方法
			dismissLoading(s, e);
		}

		private void handleSubmitResponse(String response, Call call, okhttp3.Response resposne) {
			String responseCode = JsonUtils.parse(response, null,
					"responseCode", -1) + "";
			// Sends the "account" broadcast restricted to this app's package, returns RESULT_OK to
			// the caller, and finishes.
			if ("1".equals(responseCode)) {
				// request successful
				MyToast.showMessage(RefundActivity.this, "提交申请退货成功");
				intent = new Intent();
				intent.setAction("account");
				String packageName = getPackageName();
				intent.setPackage(packageName);
				sendBroadcast(intent);
				setResult(RESULT_OK);
				finish();
			} else if ("-1".equals(responseCode)) {
				// A "-1" code shows the server's "responseMsg" text as is.
				String message = JsonUtils.parse(response, null,
						"responseMsg", -1) + "";
				MyToast.showMessage(RefundActivity.this, message);
			} else {
				// request failed
				MyToast.showMessage(RefundActivity.this, getString(R.string.unknown_error));

			}
		}

		private void dismissLoading(String s, Exception e) {
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
		}
		
	}

}
