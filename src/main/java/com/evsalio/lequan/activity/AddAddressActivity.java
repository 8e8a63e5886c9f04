/*
 * Lets the user enter or edit a delivery address and send it to the server as a signed multipart
 * POST. The address fields are consignee, an 11-character phone, a region, a detail line, an
 * optional ID card number and optional front and back ID card photos. The launching intent's
 * "flag" extra picks add or update mode; in update mode the passed Address prefills the form and
 * supplies the record id. The region comes back from ChangeCityActivity through onActivityResult.
 * Each photo goes from camera or gallery through a crop activity into a bitmap field. Both bitmaps
 * are written to cache files only when the user saves, and SaveAddressCallback drives the loading
 * dialog, the result and the cleanup of those files.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Address;
import com.evsalio.lequan.util.ByteEncoder;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.view.CameraPopup;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes 10x route results for the front photo and 20x for the back, with separate
	 * camera, pick and crop steps, so onActivityResult knows which bitmap and ImageView to update;
	 * code 1 is used for the region picker.
	 */
	public static final int REQUEST_CAMERA_POSITIVE = 101;
	public static final int REQUEST_PICK_POSITIVE = 102;
	public static final int REQUEST_CROP_POSITIVE = 103;

	public static final int REQUEST_CAMERA_NEGATIVE = 201;
	public static final int REQUEST_PICK_NEGATIVE = 202;
	public static final int REQUEST_CROP_NEGATIVE = 203;

	/**
	 * Value of the "flag" extra. Only "add" and "update" lead to a request in submitAddress; any
	 * other value shows the add title, but saving then sends nothing.
	 */
	private String mode;
	/**
	 * Set only in update mode; it prefills the form and provides the id sent with the update.
	 */
	private Address address;
	/**
	 * The three region names are sent as separate params; onActivityResult may shift them when the
	 * picked region has no area level.
	 */
	private String provinceName;
	private String cityName;
	private String areaName;

	private TextView titleView;
	private TextView saveButton;
	private FrameLayout saveLayout;
	private EditText nameEdit;
	private EditText phoneEdit;
	private TextView areaView;
	private EditText addressEdit;
	private EditText idCardEdit;
	private ImageView positiveImage;
	private ImageView negativeImage;
	private ImageView defaultImage;

	private DisplayImageOptions positiveOptions;
	private DisplayImageOptions negativeOptions;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private CameraPopup photoPopup;
	/**
	 * One shared field reused for every intent this screen launches.
	 */
	private Intent intent;
	/**
	 * Cropped bitmaps from the crop activity. Images are uploaded only when both are non-null.
	 */
	private Bitmap positiveBitmap;
	private Bitmap negativeBitmap;
	/**
	 * Overwritten by each crop result.
	 */
	private ByteArrayOutputStream imageStream;
	private byte[] imageBytes;

	private CustomLoadingDialog loadingDialog;
	private String addUrl = "https://app.shop.example/address/add.html?";
	private String updateUrl = "https://app.shop.example/address/update.html?";
	private MyApplication app;

	/**
	 * Toggled by the default icon and sent as "1" or "0"; in update mode it starts from the stored
	 * flag.
	 */
	private boolean isDefault = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);

		Bundle extras = getIntent().getExtras();
		// Without extras the mode is unknown, so the screen closes with an error toast and
		// initViews never runs.
		if (extras != null) {
			mode = extras.getString("flag");

			// Update mode relies on the caller also passing a Serializable Address under
			// "address", since initViews reads it without a null check.
			if ("update".equals(mode)) {
				address = (Address) extras.getSerializable("address");
			}
			initViews();
		} else {
			finish();
			MyToast.showMessage(AddAddressActivity.this, getString(R.string.program_exception));
		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_header);

		saveButton = (TextView) findViewById(R.id.tv_do);
		saveButton.setText(getString(R.string.save));

		saveLayout = (FrameLayout) findViewById(R.id.layout_do);
		saveLayout.setOnClickListener(this);

		nameEdit = (EditText) findViewById(R.id.et_name);
		phoneEdit = (EditText) findViewById(R.id.et_phone);

		areaView = (TextView) findViewById(R.id.tv_area);
		areaView.setOnClickListener(this);

		addressEdit = (EditText) findViewById(R.id.et_address);
		idCardEdit = (EditText) findViewById(R.id.et_id_num);

		positiveImage = (ImageView) findViewById(R.id.iv_positive);
		positiveImage.setOnClickListener(this);

		negativeImage = (ImageView) findViewById(R.id.iv_negative);
		negativeImage.setOnClickListener(this);

		defaultImage = (ImageView) findViewById(R.id.iv_is_default);
		defaultImage.setOnClickListener(this);

		// Placeholder ID card icons are shown while loading, for an empty URI and on failure;
		// results are cached on disk only.
		positiveOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_idcard_p)
				.showImageForEmptyUri(R.drawable.icon_idcard_p).showImageOnFail(R.drawable.icon_idcard_p).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true).build();

		negativeOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_idcard_n)
				.showImageForEmptyUri(R.drawable.icon_idcard_n).showImageOnFail(R.drawable.icon_idcard_n).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true).build();

		if ("update".equals(mode)) {
			titleView.setText(getString(R.string.update_new_my_address));

			nameEdit.setText(address.getConsigneeName());
			phoneEdit.setText(address.getPhone());
			provinceName = address.getProvinceName();
			cityName = address.getCityName();
			areaName = address.getAreaName();
			// Names are joined without a separator, e.g. province "A", city "B" and area "C"
			// display as "ABC".
			areaView.setText((provinceName + cityName + areaName));
			addressEdit.setText(address.getAddressDetails());

			String idCard = address.getIdCard();
			if (idCard != null && !"".equals(idCard)) {
				idCardEdit.setText(idCard);
			}

			String plusImage = address.getPlusCardImage();
			String antiImage = address.getAntiCardImage();

			// Stored image paths are relative and get the image host prefixed; empty or null paths
			// keep the placeholder.
			if (plusImage != null && !"".equals(plusImage)) {
				imageLoader.displayImage("http://img.shop.example" + plusImage, positiveImage, positiveOptions);
			}

			if (antiImage != null && !"".equals(antiImage)) {
				imageLoader.displayImage("http://img.shop.example" + antiImage, negativeImage, negativeOptions);
			}

			// 0为否，1为是
			if (address.getIs_default() == 1) {
				isDefault = true;
				defaultImage.setImageResource(R.drawable.icon_on);
			} else {
				isDefault = false;
				defaultImage.setImageResource(R.drawable.icon_off);
			}

		} else {
			titleView.setText(getString(R.string.add_new_my_address));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_do:
			// Checks run in order (name, phone, phone length, area, detail) and the first failure
			// shows a toast and stops. The ID card number is optional and, unlike the other
			// fields, is not trimmed.
			String name = nameEdit.getText().toString().trim();
			String phone = phoneEdit.getText().toString().trim();
			String area = areaView.getText().toString().trim();
			String address = addressEdit.getText().toString().trim();
			String idCard = idCardEdit.getText().toString();

			if ("".equals(name)) {
				MyToast.showMessage(AddAddressActivity.this, getString(R.string.please_enter_the_consignee));
				return;
			}

			if ("".equals(phone)) {
				MyToast.showMessage(AddAddressActivity.this, getString(R.string.please_enter_the_phone_number));
				return;
			}

			// Only the length is checked here: "1380013800" (10 characters) is rejected, while any
			// 11-character text passes.
			if (phone.length() != 11) {
				MyToast.showMessage(AddAddressActivity.this, getString(R.string.please_enter_the_correct_phone_number));
				return;
			}

			// The area label stays empty until a region is picked or prefilled in update mode.
			if ("".equals(area)) {
				MyToast.showMessage(AddAddressActivity.this, getString(R.string.please_choose_the_area));
				return;
			}

			if ("".equals(address)) {
				MyToast.showMessage(AddAddressActivity.this, getString(R.string.please_enter_the_address));
				return;
			}

			// submit
			if (NetworkUtils.isNetworkConnected(AddAddressActivity.this)) {
				submitAddress(name, phone, address, idCard);
			} else {
				MyToast.showMessage(AddAddressActivity.this, getString(R.string.network_is_not_connected));
			}

			break;
		case R.id.tv_area:
			// Request code 1 matches the region branch in onActivityResult.
			intent = new Intent(AddAddressActivity.this, ChangeCityActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.iv_positive:
			// A second tap while the popup is open hides it rather than stacking another popup.
			// Otherwise a new popup is built with the front-photo listeners, and the static
			// CameraPopup.shown flag is kept in step with showing and dismissing.
			if (photoPopup != null && photoPopup.isShowing()) {
				photoPopup.hideWithAnimation(AddAddressActivity.this);
			} else {
				photoPopup = new CameraPopup(AddAddressActivity.this, "拍照", "从相册选择", positiveCameraListener, positivePickListener);
				photoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						CameraPopup.shown = false;
					}
				});

				// The popup is anchored to the bottom center of the root layout.
				photoPopup.showAtLocation((View) findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				CameraPopup.shown = true;
			}

			break;
		case R.id.iv_negative:
			// Same flow as the front photo, but with the back-photo listeners, so results arrive
			// under the 20x codes.
			if (photoPopup != null && photoPopup.isShowing()) {
				photoPopup.hideWithAnimation(AddAddressActivity.this);
			} else {
				photoPopup = new CameraPopup(AddAddressActivity.this, "拍照", "从相册选择", negativeCameraListener, negativePickListener);
				photoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						CameraPopup.shown = false;
					}
				});

				photoPopup.showAtLocation((View) findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				CameraPopup.shown = true;
			}

			break;
		case R.id.iv_is_default:
			// Only the local flag and icon change; nothing is saved until the user submits.
			if (isDefault) {
				isDefault = false;
				defaultImage.setImageResource(R.drawable.icon_off);
			} else {
				isDefault = true;
				defaultImage.setImageResource(R.drawable.icon_on);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the text params, signs them, writes the two bitmaps to cache files and posts to the
	 * add or update URL by mode. The files are attached only when both photos exist.
	 */
	private void submitAddress(String name, String phone, String address, String idCard) {
		app = (MyApplication) getApplication();

		Map<String, String> params = new HashMap<String, String>();
		params.put("consigneeName", name);
		params.put("phone", phone);
		params.put("provinceName", provinceName);
		params.put("cityName", cityName);
		params.put("areaName", areaName);
		params.put("addressDetails", address);
		if ("update".equals(mode)) {
			// The record id is sent only for updates, so the server can tell which address to
			// change.
			params.put("id", this.address.getId());
		}

		if (isDefault) {
			params.put("isDefault", "1");
		} else {
			params.put("isDefault", "0");
		}

		// Sent even when empty, because the field is optional.
		params.put("idCard", idCard);

		// sign
		params = RequestSigner.addSignedUserStringParams(params, app);

		// These are the same cache names the camera writes to, so a captured original is
		// overwritten by the cropped bitmap; the callback deletes both after the request.
		File positiveFile = new File(getCacheDir(), "temp1.jpg");
		File negativeFile = new File(getCacheDir(), "temp2.jpg");
		File negativeFileToUse = null;
		// Both photos are required for an upload; with only one chosen, neither is sent.
		if (positiveBitmap != null && negativeBitmap != null) {
			BufferedOutputStream bos1 = null;
			BufferedOutputStream bos2 = null;
			try {
				bos1 = new BufferedOutputStream(new FileOutputStream(positiveFile));
				positiveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos1);
				bos1.flush();
				bos1.close();
				bos2 = new BufferedOutputStream(new FileOutputStream(negativeFile));
				negativeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos2);
				bos2.flush();
				bos2.close();
				// Set only after both files were written.
				negativeFileToUse = negativeFile;
			} catch (IOException e) {
				e.printStackTrace();
				// nothing is uploaded if writing the images failed
				MyToast.showMessage(AddAddressActivity.this, "操作失败");
				return;
			} finally {
				closeStream(bos1);
				closeStream(bos2);
			}
		} else {
			// Nulling both forces the branches below to post without file parts.
			positiveFile = null;
			negativeFileToUse = null;
		}

		if ("add".equals(mode)) {
			if (positiveFile != null && negativeFileToUse != null) {
				// The four branches differ only in URL and whether file parts are added. tag(this)
				// lets onDestroy cancel the request.
				PostRequest postRequest = OkGo.post(addUrl).tag(this).isMultipart(true).params(params);
				postRequest.params("plusCardImage", positiveFile, "plusCardImage.jpeg");
				postRequest.params("antiCardImage", negativeFileToUse, "antiCardImage.jpeg");
				postRequest.execute(new SaveAddressCallback());
			} else {
				PostRequest postRequest = OkGo.post(addUrl).tag(this).isMultipart(true).params(params);
				postRequest.execute(new SaveAddressCallback());
			}
		} else if ("update".equals(mode)) {
			if (positiveFile != null && negativeFileToUse != null) {
				PostRequest postRequest = OkGo.post(updateUrl).tag(this).isMultipart(true).params(params);
				postRequest.params("plusCardImage", positiveFile, "plusCardImage.jpeg");
				postRequest.params("antiCardImage", negativeFileToUse, "antiCardImage.jpeg");
				postRequest.execute(new SaveAddressCallback());
			} else {
				PostRequest postRequest = OkGo.post(updateUrl).tag(this).isMultipart(true).params(params);
				postRequest.execute(new SaveAddressCallback());
			}
		}
	}

	/**
	 * Closing is best effort: a null stream (when opening failed) is skipped and close errors are
	 * only printed.
	 */
	private void closeStream(BufferedOutputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so cancelled or failed results are ignored.
		if (resultCode == -1)
			switch (requestCode) {
			case 1:
				// ChangeCityActivity returns the names under the keys "province", "city" and
				// "area".
				Bundle extras = data.getExtras();
				provinceName = extras.getString("province");
				cityName = extras.getString("city");
				areaName = extras.getString("area");
				// The label is set before the shift below, so it shows the names as picked.
				areaView.setText((provinceName + cityName + areaName));

				// With no area level the names move up one step: province "X", city "Y", area ""
				// are submitted as city "X" and area "Y", while the label reads "XY".
				if ("".equals(areaName)) {
					areaName = cityName;
					cityName = provinceName;
				}
				break;
			case REQUEST_CAMERA_POSITIVE: {
				// The camera wrote the full photo to this file through EXTRA_OUTPUT. The crop
				// activity gets a content URI with the package name as authority, the same
				// authority used when the camera was launched.
				File temp = new File(getCacheDir(), "temp1.jpg");
				String fileProviderName = getPackageName();
				Uri contentUri = FileProvider.getUriForFile(this, fileProviderName, temp);
				cropPositiveImage(contentUri);
				break;
			}
			case REQUEST_PICK_POSITIVE:
				// A gallery pick returns the chosen image's content URI in data.
				if (data != null) {
					cropPositiveImage(data.getData());
				}
				break;
			case REQUEST_CROP_POSITIVE:
				// The crop request asks for return-data, so the cropped bitmap arrives inline
				// under the "data" extra rather than as a file.
				Bundle bundle = data != null ? data.getExtras() : null;
				if (bundle != null && bundle.getParcelable("data") != null) {
					positiveBitmap = bundle.getParcelable("data");
					imageStream = new ByteArrayOutputStream();
					positiveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageStream);
					imageBytes = imageStream.toByteArray();

					String base64String = new String(ByteEncoder.encode(imageBytes));

					// The cropped bitmap replaces the placeholder as a preview; it is written to
					// disk only on submit.
					positiveImage.setImageBitmap(positiveBitmap);
					MyToast.showMessage(AddAddressActivity.this, "选择成功");
				}
				break;

			case REQUEST_CAMERA_NEGATIVE: {
				File temp = new File(getCacheDir(), "temp2.jpg");
				String fileProviderName = getPackageName();
				Uri contentUri = FileProvider.getUriForFile(this, fileProviderName, temp);
				cropNegativeImage(contentUri);
				break;
			}
			case REQUEST_PICK_NEGATIVE:
				if (data != null) {
					cropNegativeImage(data.getData());
				}
				break;
			case REQUEST_CROP_NEGATIVE:
				Bundle bundle2 = data != null ? data.getExtras() : null;
				if (bundle2 != null && bundle2.getParcelable("data") != null) {
					negativeBitmap = bundle2.getParcelable("data");
					imageStream = new ByteArrayOutputStream();
					negativeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageStream);
					imageBytes = imageStream.toByteArray();

					String base64String = new String(ByteEncoder.encode(imageBytes));

					negativeImage.setImageBitmap(negativeBitmap);
					MyToast.showMessage(AddAddressActivity.this, "选择成功");
				}
				break;
			}
	}

	/**
	 * Asks a crop activity for a 1:1 square scaled to 200x200 and returned inline. The read grant
	 * lets it open a FileProvider URI, and the result is routed to REQUEST_CROP_POSITIVE.
	 */
	public void cropPositiveImage(Uri uri){
		intent = new Intent("com.android.camera.action.CROP");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP_POSITIVE);
	}

	/**
	 * Identical to cropPositiveImage except that the result is routed to REQUEST_CROP_NEGATIVE.
	 */
	public void cropNegativeImage(Uri uri){
		intent = new Intent("com.android.camera.action.CROP");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP_NEGATIVE);
	}

	/**
	 * Hides the popup and calls checkPermission for CAMERA. The first Runnable launches the
	 * camera; the second is empty.
	 */
	private View.OnClickListener positiveCameraListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			photoPopup.hideWithAnimation(AddAddressActivity.this);
			checkPermission(1, Manifest.permission.CAMERA, new Runnable() {
				@Override
				public void run() {
					// The camera is launched only when external storage is MEDIA_MOUNTED;
					// otherwise a toast is shown.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

						String fileProviderName = getPackageName();
						Uri uri = FileProvider.getUriForFile(
								AddAddressActivity.this,
								fileProviderName,
								new File(getCacheDir()
										, "temp1.jpg"));
						// The camera writes into temp1.jpg through the FileProvider URI, and
						// REQUEST_CAMERA_POSITIVE then hands the same file to the cropper.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						startActivityForResult(intent, REQUEST_CAMERA_POSITIVE);
					} else {
						MyToast.showMessage(AddAddressActivity.this, "SD卡不存在");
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
	 * Opens the system image picker over external media; the result comes back as
	 * REQUEST_PICK_POSITIVE.
	 */
	private View.OnClickListener positivePickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			photoPopup.hideWithAnimation(AddAddressActivity.this);
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_PICK_POSITIVE);
		}
	};

	/**
	 * Same as the front camera flow, but the camera writes to temp2.jpg and returns under
	 * REQUEST_CAMERA_NEGATIVE.
	 */
	private View.OnClickListener negativeCameraListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			photoPopup.hideWithAnimation(AddAddressActivity.this);
			checkPermission(1, Manifest.permission.CAMERA, new Runnable() {
				@Override
				public void run() {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						String fileProviderName = getPackageName();
						Uri uri = FileProvider.getUriForFile(
								AddAddressActivity.this,
								fileProviderName,
								new File(getCacheDir()
										, "temp2.jpg"));
						intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						startActivityForResult(intent, REQUEST_CAMERA_NEGATIVE);
					} else {
						MyToast.showMessage(AddAddressActivity.this, "SD卡不存在");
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
	 * Opens the image picker for the back photo; the result comes back as REQUEST_PICK_NEGATIVE.
	 */
	private View.OnClickListener negativePickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			photoPopup.hideWithAnimation(AddAddressActivity.this);
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_PICK_NEGATIVE);
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On release of the back key, an open photo popup is closed and the key is consumed, so
		// the screen stays open; otherwise the default handling applies.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (photoPopup != null && photoPopup.isShowing()) {
				photoPopup.hideWithAnimation(AddAddressActivity.this);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * OkGo callback for both add and update requests. onBefore shows a lazily created loading
	 * dialog, and onAfter runs whatever the outcome, dismissing the dialog and deleting both cache
	 * images.
	 */
	class SaveAddressCallback extends StringCallback {
		@Override
		public void onAfter(String s, Exception e) {
			dismissLoading(s, e);
			// the ID card pictures are kept only until they are sent
			new File(getCacheDir(), "temp1.jpg").delete();
			new File(getCacheDir(), "temp2.jpg").delete();
		}

		@Override
		public void onSuccess(String s, Call call, Response response) {
			handleResponse(s, call, response);
		}

		@Override
		public void onError(Call call, Response response, Exception e) {
			MyToast.showMessage(AddAddressActivity.this, "操作失败");
		}

		@Override
		public void onBefore(BaseRequest request) {
			if (loadingDialog == null) {
				loadingDialog = CustomLoadingDialog.createDialog(AddAddressActivity.this);
			}
			loadingDialog.show();
		}

		public void handleResponse(String s, Call call, Response response) {
			// -1 is the fallback when the key is missing, and it never equals "1"; only a
			// responseCode of 1 counts as success.
			String responseCode = "" + JsonUtils.parse(s, null, "responseCode", -1);
			if ("1".equals(responseCode)) {
				MyToast.showMessage(AddAddressActivity.this, "操作成功");
				// The launching activity receives RESULT_OK, and this screen closes only on
				// success.
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				// On any other code the server's responseMsg is shown and the form stays open for
				// another try.
				String responseMsg = "" + JsonUtils.parse(s, null, "responseMsg", -1);
				MyToast.showMessage(AddAddressActivity.this, responseMsg);
			}
		}

		public void dismissLoading(String s, Exception e) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with this activity in submitAddress, so callbacks don't run
		// against a destroyed screen.
		OkGo.getInstance().cancelTag(this);
	}

}
