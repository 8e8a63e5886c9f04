/*
 * Collects real-name identity details: name, phone, ID number, photos of both sides of the ID
 * card, and the wechat and alipay accounts. The "flag" extra picks the mode. In "first" mode the
 * user fills the form and gets each photo from the camera or gallery through a popup, then a crop
 * activity. Commit validates the form, writes both cropped bitmaps to JPEG files and uploads them
 * with signed parameters as one multipart request. In "update" mode most inputs are locked, commit
 * is hidden, and the saved record is fetched and shown. Both requests share one loading dialog and
 * are tagged with the activity, so onDestroy cancels them together.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Authentication;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.ValidationUtils;
import com.evsalio.lequan.view.CameraPopup;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.RatioImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the two image views and the commit button all go through the
 * single onClick switch on view id.
 */
public class AuthenticationActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * In each request code the hundreds digit is the card side (1 front, 2 back) and the last
	 * digit is the step (1 capture, 2 pick, 3 crop); onActivityResult switches on them, so all six
	 * must stay distinct.
	 */
	public static final int REQUEST_POSITIVE_CAPTURE = 101;//正面照相机拍照
	public static final int REQUEST_POSITIVE_PICK = 102;//正面相册选取
	public static final int REQUEST_POSITIVE_CROP = 103;//裁剪图片
	public static final int REQUEST_OPPOSITE_CAPTURE = 201;//反面照相机拍照
	public static final int REQUEST_OPPOSITE_PICK = 202;//反面相册选取
	public static final int REQUEST_OPPOSITE_CROP = 203;//裁剪图片


	private EditText nameEdit;//姓名输入框
	private EditText phoneEdit;//手机号输入框
	private EditText wechatEdit;//微信号输入框
	private EditText alipayEdit;//支付宝账号输入框
	private EditText idCardEdit;//身份证号输入框
	private RatioImageView positiveImageView;//身份证正面图片显示
	private RatioImageView oppositeImageView;//身份证反面图片显示
	private TextView headerView;//标题栏
	private TextView commitView;//提交

	private String addVerifiedUrl = "https://app.shop.example/userFans/addVerified.html?";//实名认证的地址
	private String identityDetailUrl = "https://app.shop.example/userFans/identityDetail.html?";//获取实名认证信息

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Boxed flags set to true only when a crop returns a bitmap. First-mode commit refuses to
	 * submit until both are true. They start as false, so unboxing them in onClick cannot hit a
	 * null.
	 */
	private Boolean positiveSelected = false;//是否在本机选择身份证正面照标志
	private Boolean oppositeSelected = false;//是否在本机选择身份证反面照标志
	/**
	 * Shared by every launcher; each camera, gallery or crop launch overwrites it before calling
	 * startActivityForResult.
	 */
	private Intent intent;
	private Bitmap positiveBitmap;//身份证正面图片
	private Bitmap oppositeBitmap;//身份证反面图片
	private ByteArrayOutputStream imageStream;
	/**
	 * Read once in onCreate; initViews runs only when it equals "first" or "update", and later
	 * code compares against those two values.
	 */
	private String flag;//首次参加还是更新认证
	private CameraPopup photoPopup;
	/**
	 * Built only in update mode, before loadAuthentication starts, because parseAuthentication
	 * passes it to displayImage.
	 */
	private DisplayImageOptions imageOptions;

	private MyApplication application;
	/**
	 * Created lazily by whichever request's onBefore runs first, then reused, so both requests
	 * show and dismiss the same dialog.
	 */
	private CustomLoadingDialog loadingDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_authentication);
		application = (MyApplication) getApplication();
		// With no extras, or a flag that is neither "first" nor "update", the activity shows a
		// toast and finishes without calling initViews, so every view field stays null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			flag = bundle.getString("flag");
			if (flag != null && ("first".equals(flag) || "update".equals(flag)))
			{
				initViews();
			}
			else
			{
				//标志位缺失或取值异常
				MyToast.showMessage(this, getString(R.string.program_exception));
				this.finish();
			}
		}
		else
		{
			MyToast.showMessage(this, getString(R.string.program_exception));
			this.finish();
		}
	}

	private void initViews()
	{
		headerView = (TextView) findViewById(R.id.tv_header);
		headerView.setText(getString(R.string.lequan_realname_authentication));
		nameEdit = (EditText) findViewById(R.id.et_name);
		idCardEdit = (EditText) findViewById(R.id.et_id_num);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		positiveImageView = (RatioImageView) findViewById(R.id.riv_pisitive);
		positiveImageView.setOnClickListener(this);
		oppositeImageView = (RatioImageView) findViewById(R.id.riv_opposite);
		oppositeImageView.setOnClickListener(this);
		wechatEdit = (EditText) findViewById(R.id.et_wechat);
		alipayEdit = (EditText) findViewById(R.id.et_zhifubao);
		commitView = (TextView) findViewById(R.id.tv_commit);
		commitView.setOnClickListener(this);

		// Update mode locks the identity fields, both images and the alipay field, and hides
		// commit; wechatEdit is the only input not disabled here.
		if ("update".equals(flag))
		{
			nameEdit.setEnabled(false);
			idCardEdit.setEnabled(false);
			phoneEdit.setEnabled(false);
			positiveImageView.setClickable(false);
			oppositeImageView.setClickable(false);
			alipayEdit.setEnabled(false);

			commitView.setVisibility(View.GONE);
			imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200) // 正在加载中显示的图片
				.showImageForEmptyUri(R.drawable.image_loading_200_200) // 当URL为空时显示的图片
				.showImageOnFail(R.drawable.image_loading_200_200) // 当图片加载/解码失败时显示的图片
				.cacheInMemory(false) // 不启用内存缓存
				.cacheOnDisk(true) // 启用外存缓存
				.considerExifParams(true) // 考虑JPEG图像的EXIF参数
				.build();

			// The saved record is fetched only when a network is connected; otherwise the locked
			// fields stay empty and just a toast is shown.
			if (NetworkUtils.isNetworkConnected(this))
			{
				loadAuthentication();
			}
			else
			{
				MyToast.showMessage(this, getString(R.string.network_is_not_connected));
			}
		}
	}

	/**
	 * Sends only the signing parameters added by RequestSigner from the application's user data.
	 * onSuccess hands the body to parseAuthentication, which fills the form.
	 */
	private void loadAuthentication()
	{
		Map<String, String> params = new HashMap<String, String>();
		// The map returned by RequestSigner replaces the local one, so the request must use this
		// returned value.
		params = RequestSigner.addSignedUserStringParams(params, application);
		StringCallback callback = new StringCallback()
		{
			// onBefore shows the dialog and onAfter, which OkGo runs after either onSuccess or
			// onError, dismisses it; the null check in onAfter covers a dialog never created.
			@Override
			public void onBefore(BaseRequest request)
			{
				if (loadingDialog == null)
				{
					loadingDialog = CustomLoadingDialog.createDialog(AuthenticationActivity.this);
				}
				loadingDialog.show();
			}

			@Override
			public void onSuccess(String s, Call call, Response response)
			{
				parseAuthentication(s, call, response);
			}

			@Override
			public void onError(Call call, Response response, Exception e)
			{
				MyToast.showMessage(AuthenticationActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
			}

			@Override
			public void onAfter(String s, Exception e)
			{
				if (loadingDialog != null)
				{
					loadingDialog.dismiss();
				}
			}

			public void parseAuthentication(String str, Call call, Response response)
			{
				// Concatenating with "" turns whatever JsonUtils.parse returns into a String, so
				// the code can be compared to "1" and "-1". A null result becomes "null" and falls
				// through to the unknown-error toast.
				String responseCode = "" + JsonUtils.parse(str, null, "responseCode", -1);
				if ("1".equals(responseCode))
				{
					Authentication authentication = null;
					try
					{
						// responseObj is pulled out with org.json and re-serialized for Gson. A
						// JSONException, for example when responseObj is missing, leaves
						// authentication null, so no field is filled and no message is shown.
						JSONObject object = new JSONObject(str);
						JSONObject responseObj = object.getJSONObject("responseObj");
						authentication = new Gson().fromJson(responseObj.toString(), Authentication.class);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					if (authentication != null)
					{
						String consigneeName = authentication.getUserName();
						nameEdit.setText(consigneeName);
						String phone = authentication.getPhone();
						phoneEdit.setText(phone);
						String idCard = authentication.getIdCard();
						idCardEdit.setText(idCard);
						String frontImage = authentication.getFrontImage();
						if (StringUtils.isNotBlank(frontImage))
						{
							// The server sends relative image paths, so each is joined to the
							// image host prefix. A blank path is skipped and that view keeps its
							// current drawable.
							imageLoader.displayImage("http://img.shop.example" + frontImage, positiveImageView, imageOptions);
						}
						String backImage = authentication.getBackImage();
						if (StringUtils.isNotBlank(backImage))
						{
							imageLoader.displayImage("http://img.shop.example" + backImage, oppositeImageView, imageOptions);
						}
						String alipay = authentication.getAlipay();
						alipayEdit.setText(alipay);
					}
				}
				else if ("-1".equals(responseCode))
				{
					// On code -1 the server's own responseMsg is shown as the toast text.
					String responseMsg = "" + JsonUtils.parse(str, null, "responseMsg", -1);
					MyToast.showMessage(AuthenticationActivity.this, responseMsg);
				}
				else
				{
					MyToast.showMessage(AuthenticationActivity.this, getString(R.string.unknown_error));
				}
			}
		};
		PostRequest request = OkGo.post(identityDetailUrl).params(params).tag(this);
		request.execute(callback);
	}

	//提交实名认证
	private void submit(String consigneeName, String phone, String idCard, String wechat, String alipay)
	{
		// Only the two optional accounts are left out when blank. Name, phone and ID are always
		// sent, since onClick checks them before calling here.
		Map<String, String> params = new HashMap<String, String>();
		params.put("consigneeName", consigneeName);//真实姓名
		params.put("phone", phone);//手机号
		params.put("idCard", idCard);//身份证号
		if (StringUtils.isNotBlank(wechat))
		{
			params.put("wechat", wechat);//微信号
		}
		if (StringUtils.isNotBlank(alipay))
		{
			params.put("alipay", alipay);//支付宝账号
		}
		params = RequestSigner.addSignedUserStringParams(params, application);
		// These are the same paths the camera writes its full-size capture to. Writing the cropped
		// bitmaps here replaces the captured photos with the 200x200 crops.
		final File positiveFile = new File(Environment.getExternalStorageDirectory() + "/temp1.jpg");
		final File oppsiteFile = new File(Environment.getExternalStorageDirectory() + "/temp2.jpg");
		// Returns silently if either bitmap is missing. onClick reaches this only after both
		// selected flags are true, and each flag is set together with its bitmap.
		if (positiveBitmap == null || oppositeBitmap == null)
		{
			return;
		}
		try
		{
			// Each stream is closed in a finally block, so a failed compress or flush still
			// releases the file. The IOException then reaches the outer catch, which deletes both
			// files and shows program_exception.
			BufferedOutputStream positiveOutputStream = new BufferedOutputStream(new FileOutputStream(positiveFile));
			try
			{
				positiveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, positiveOutputStream);
				positiveOutputStream.flush();
			}
			finally
			{
				positiveOutputStream.close();
			}

			// The back image is written only after the front file is closed. A failure here still
			// goes to the same catch, which removes the front file too.
			BufferedOutputStream oppsiteoutputStream = new BufferedOutputStream(new FileOutputStream(oppsiteFile));
			try
			{
				oppositeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, oppsiteoutputStream);
				oppsiteoutputStream.flush();
			}
			finally
			{
				oppsiteoutputStream.close();
			}
			StringCallback callback = new StringCallback()
			{
				@Override
				public void onBefore(BaseRequest request)
				{
					if (loadingDialog == null)
					{
						loadingDialog = CustomLoadingDialog.createDialog(AuthenticationActivity.this);
					}
					loadingDialog.show();
				}

				@Override
				public void onSuccess(String s, Call call, Response response)
				{
					handleSubmitResult(s, call, response);
				}

				@Override
				public void onError(Call call, Response response, Exception e)
				{
					MyToast.showMessage(AuthenticationActivity.this, getString(R.string.please_check_the_network_or_try_again_later));
				}

				@Override
				public void onAfter(String s, Exception e)
				{
					if (loadingDialog != null)
					{
						loadingDialog.dismiss();
					}
					// The temp files are removed only once the request has finished, success or
					// error. Deleting them right after execute could remove them before the
					// multipart body is read.
					positiveFile.delete();
					oppsiteFile.delete();
				}

				public void handleSubmitResult(String str, Call call, Response response)
				{
					String responseCode = "" + JsonUtils.parse(str, null, "responseCode", -1);
					// On success the activity returns RESULT_OK to its caller and finishes. Codes
					// -1 and anything else keep the form open with a toast, so the user can retry.
					if ("1".equals(responseCode))
					{
						MyToast.showMessage(AuthenticationActivity.this, "提交成功");
						setResult(RESULT_OK);
						finish();
					}
					else if ("-1".equals(responseCode))
					{
						String responseMsg = "" + JsonUtils.parse(str, null, "responseMsg", -1);
						MyToast.showMessage(AuthenticationActivity.this, responseMsg);
					}
					else
					{
						MyToast.showMessage(AuthenticationActivity.this, getString(R.string.unknown_error));
					}
				}
			};
			// Sends a multipart body: the signed text parameters plus the front file as
			// plusCardImage and the back file as antiCardImage, each with a .jpeg filename.
			PostRequest request = OkGo.post(addVerifiedUrl)
				.tag(this).isMultipart(true).params(params)
				.params("plusCardImage", positiveFile, "plusCardImage" + ".jpeg")
				.params("antiCardImage", oppsiteFile, "antiCardImage" + ".jpeg");
			// 上传文件
			request.execute(callback);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			positiveFile.delete();
			oppsiteFile.delete();
			MyToast.showMessage(this, getString(R.string.program_exception));
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.riv_pisitive://身份证正面照
				// Tapping either image while the popup is showing only closes it. Otherwise a new
				// popup is built with that side's listeners, so one photoPopup field serves both
				// sides.
				if (photoPopup != null && photoPopup.isShowing())
				{
					photoPopup.hideWithAnimation(this);
				}
				else
				{
					photoPopup = new CameraPopup(this, "拍照", "从相册选择", takePositivePhotoListener, pickPositivePhotoListener);
					photoPopup.showAtLocation((View) this.findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			case R.id.riv_opposite://身份证反面照
				if (photoPopup != null && photoPopup.isShowing())
				{
					photoPopup.hideWithAnimation(this);
				}
				else
				{
					photoPopup = new CameraPopup(this, "拍照", "从相册选择", takeOppositePhotoListener, pickOppositePhotoListener);
					photoPopup.showAtLocation((View) this.findViewById(R.id.layout_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			case R.id.tv_commit:
				// Without a network connection no field is checked and only a toast is shown.
				if (NetworkUtils.isNetworkConnected(this))
				{
					String name = nameEdit.getText().toString().trim();//姓名
					String phone = phoneEdit.getText().toString().trim();//手机号码
					String idCard = idCardEdit.getText().toString().trim();//身份证号
					String wechat = wechatEdit.getText().toString().trim();//微信号
					String alipay = alipayEdit.getText().toString().trim();//支付宝账户
					// First-mode checks run in a fixed order, and only the first failure is shown.
					// Name length is counted after trim: a 2-character name passes, while 1 or 6
					// characters fail. Only when every check passes is submit called.
					if ("first".equals(flag))
					{
						if ("".equals(name))
						{
							MyToast.showMessage(this, "请输入真实姓名");
						}
						else if (name.length() < 2 || name.length() > 5)
						{
							MyToast.showMessage(this, "姓名的长度须为2～5位");
						}
						else
						{
							if ("".equals(phone))
							{
								MyToast.showMessage(this, "请输入手机号码");
							}
							else if (!ValidationUtils.isMobile(phone))
							{
								MyToast.showMessage(this, "请输入正确的手机号码");
							}
							else
							{
								if ("".equals(idCard))
								{
									MyToast.showMessage(this, "请输入身份证号");
								}
								else if (!ValidationUtils.isIdCard(idCard))
								{
									MyToast.showMessage(this, "请输入正确的身份证号");
								}
								else
								{
									if (!positiveSelected)
									{
										MyToast.showMessage(this, "请上传身份证正面照");
									}
									else if (!oppositeSelected)
									{
										MyToast.showMessage(this, "请上传身份证反面照");
									}
									else if ("".equals(alipay))
									{
										MyToast.showMessage(this, "请输入支付宝账号");
									}
									else if (!"".equals(alipay) && !ValidationUtils.isMobile(alipay) && !ValidationUtils.isEmail(alipay))
									{
										MyToast.showMessage(this, "请输入正确的支付宝号");
									}
									else
									{
										submit(name, phone, idCard, wechat, alipay);
									}
								}
							}
						}
					}
					else
					{
						// In update mode at least one of the two accounts must be filled, and each
						// non-empty one must pass its own pattern check.
						if ("".equals(wechat) && "".equals(alipay))
						{
							MyToast.showMessage(this, "请至少输入微信号，支付宝账号中的一项");
						}
						else if (!"".equals(wechat) && !ValidationUtils.isWechat(wechat))
						{
							MyToast.showMessage(this, "请输入正确的微信号");
						}
						else if (!"".equals(alipay) && !ValidationUtils.isMobile(alipay) && !ValidationUtils.isEmail(alipay))
						{
							MyToast.showMessage(this, "请输入正确的支付宝号");
						}
					}
				}
				else
				{
					MyToast.showMessage(this, getString(R.string.network_is_not_connected));
				}
				break;
		}
	}

	/**
	 * Hides the popup, then passes the CAMERA permission and two Runnables to checkPermission. The
	 * first Runnable launches the camera; the second is empty.
	 */
	private View.OnClickListener takePositivePhotoListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			photoPopup.hideWithAnimation(AuthenticationActivity.this);
			checkPermission(1, Manifest.permission.CAMERA, new Runnable()
			{
				@Override
				public void run()
				{
					// The camera output file lives on external storage, so capture is offered only
					// while that storage is mounted.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						// 调用系统照相机拍摄照片
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						String packageName = getPackageName();
						File imagePath = new File(Environment.getExternalStorageDirectory(), "temp1.jpg");
						// 将File对象转换为Uri并启动照相程序
						Uri imageUri = FileProvider.getUriForFile(AuthenticationActivity.this, packageName, imagePath);
						// EXTRA_OUTPUT makes the camera write the full photo to temp1.jpg. The
						// capture result Intent therefore carries no image, and onActivityResult
						// rebuilds the same path.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivityForResult(intent, REQUEST_POSITIVE_CAPTURE);
					}
					else
					{
						MyToast.showMessage(AuthenticationActivity.this, "SD卡不存在");
					}
				}
			}, new Runnable()
			{
				@Override
				public void run()
				{
				}
			});
		}
	};
	/**
	 * The gallery pick needs no permission check here; the chosen image's URI comes back through
	 * data.getData() in onActivityResult.
	 */
	private View.OnClickListener pickPositivePhotoListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			photoPopup.hideWithAnimation(AuthenticationActivity.this);
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_POSITIVE_PICK);
		}
	};

	/**
	 * Same flow as the front-side capture, but it writes temp2.jpg and uses
	 * REQUEST_OPPOSITE_CAPTURE, which onActivityResult maps to cropOpposite.
	 */
	private View.OnClickListener takeOppositePhotoListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			photoPopup.hideWithAnimation(AuthenticationActivity.this);
			checkPermission(1, Manifest.permission.CAMERA, new Runnable()
			{
				@Override
				public void run()
				{
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						// 调用系统照相机拍摄照片
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						String packageName = getPackageName();
						File imagePath = new File(Environment.getExternalStorageDirectory(), "temp2.jpg");
						// 将File对象转换为Uri并启动照相程序
						Uri imageUri = FileProvider.getUriForFile(AuthenticationActivity.this, packageName, imagePath);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivityForResult(intent, REQUEST_OPPOSITE_CAPTURE);
					}
					else
					{
						MyToast.showMessage(AuthenticationActivity.this, "SD卡不存在");
					}
				}
			}, new Runnable()
			{
				@Override
				public void run()
				{
				}
			});
		}
	};
	/**
	 * Back-side counterpart of the gallery pick; its result arrives as REQUEST_OPPOSITE_PICK.
	 */
	private View.OnClickListener pickOppositePhotoListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			photoPopup.hideWithAnimation(AuthenticationActivity.this);
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_OPPOSITE_PICK);
		}
	};

	//身份证正面照裁剪
	public void cropPositive(Uri uri)
	{
		// Asks for a square 1:1 crop scaled to 200x200 and, with return-data set, for the bitmap
		// itself in the result extras under "data". The read grant lets the crop app open
		// FileProvider URIs from the capture step.
		intent = new Intent("com.android.camera.action.CROP");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_POSITIVE_CROP);
	}

	//身份证背面照裁剪
	public void cropOpposite(Uri uri)
	{
		// Identical to cropPositive except for the request code, so any change to the crop extras
		// has to be made in both.
		intent = new Intent("com.android.camera.action.CROP");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_OPPOSITE_CROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored, so an earlier bitmap and its selected flag stay
		// as they were.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case REQUEST_POSITIVE_CAPTURE://身份证正面照拍照
					// This path must match the one built in takePositivePhotoListener, because the
					// camera returned no data and the photo exists only in that file.
					File imagePath = new File(Environment.getExternalStorageDirectory() + "/temp1.jpg");
					// 将File对象转换为Uri并开启裁剪
					Uri imageUri = FileProvider.getUriForFile(this, this.getPackageName(), imagePath);
					cropPositive(imageUri);
					break;
				case REQUEST_OPPOSITE_CAPTURE://身份证反面照拍照
					imagePath = new File(Environment.getExternalStorageDirectory() + "/temp2.jpg");
					// 将File对象转换为Uri并开启裁剪
					imageUri = FileProvider.getUriForFile(this, this.getPackageName(), imagePath);
					cropOpposite(imageUri);
					break;
				case REQUEST_POSITIVE_PICK://身份证正面照从相册选择
					// A pick result with no Intent is dropped; otherwise the returned URI goes
					// straight to the crop step.
					if (data != null)
					{
						cropPositive(data.getData());
					}
					break;
				case REQUEST_OPPOSITE_PICK://身份证反面照从相册选择
					if (data != null)
					{
						cropOpposite(data.getData());
					}
					break;
				case REQUEST_POSITIVE_CROP://身份证正面照裁剪结束
					// The bitmap is taken from the "data" extra set by return-data. Only when it
					// is present are the bitmap replaced, the preview updated and positiveSelected
					// set, so picking again simply overwrites the previous choice.
					Bundle bundle = data != null ? data.getExtras() : null;
					if (bundle != null && bundle.getParcelable("data") != null)
					{
						// 若有缩略图，取出并显示
						positiveBitmap = bundle.getParcelable("data");
						imageStream = new ByteArrayOutputStream();
						positiveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageStream);

						positiveImageView.setImageBitmap(positiveBitmap);
						positiveSelected = true;

						MyToast.showMessage(this, "选择成功");
					}
					break;
				case REQUEST_OPPOSITE_CROP://身份证反面照裁剪结束
					// Back-side counterpart: oppositeBitmap and oppositeSelected change only when
					// the crop returns a bitmap.
					Bundle bundle1 = data != null ? data.getExtras() : null;

					if (bundle1 != null && bundle1.getParcelable("data") != null)
					{
						// 若有缩略图，取出并显示
						oppositeBitmap = bundle1.getParcelable("data");
						imageStream = new ByteArrayOutputStream();
						oppositeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageStream);

						oppositeImageView.setImageBitmap(oppositeBitmap);
						oppositeSelected = true;

						MyToast.showMessage(this, "选择成功");
					}
					break;
			}
		}
	}

	/**
	 * 返回键抬起时若选图弹窗正在显示，则先关闭弹窗
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean handled = false;
		// Only the back key's up event is consumed, and only while the popup is showing. Every
		// other event, including the matching down event, goes to super.dispatchKeyEvent.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			if (photoPopup != null && photoPopup.isShowing())
			{
				photoPopup.hideWithAnimation(this);
				handled = true;
			}
		}
		if (!handled)
		{
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Both requests were built with tag(this), so this cancels any load or upload still
		// pending when the activity is destroyed.
		OkGo.getInstance().cancelTag(this);
	}
}
