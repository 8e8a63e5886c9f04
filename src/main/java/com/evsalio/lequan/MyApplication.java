/*
 * Sets up process-wide services when the app starts and holds session values that other screens
 * read through the static instance. onCreate stores this object in instance first. It then
 * configures the HTTP client, the image loader with its disk cache, the share API, push messaging
 * and the share-platform keys. The push click handler turns a message's extras into an activity
 * launch, and puts the welcome screen underneath when no main screen instance exists. Static
 * helpers build a JSON string of device identifiers and check a runtime permission in a way that
 * works both below and from API 23.
 */
package com.evsalio.lequan;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.evsalio.lequan.activity.GoodDetailActivity;
import com.evsalio.lequan.activity.GroupBuyingActivity;
import com.evsalio.lequan.activity.GroupDetailActivity;
import com.evsalio.lequan.activity.LogisticsActivity;
import com.evsalio.lequan.activity.MainActivity;
import com.evsalio.lequan.activity.WebGoodsH5Activity;
import com.evsalio.lequan.activity.WelcomeActivity;
import com.evsalio.lequan.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

public class MyApplication extends Application {

	// 该类的全局单例对象
	public static MyApplication instance;
	/**
	 * The session values below are plain fields with no persistence in this class, so they last
	 * only as long as the process.
	 */
	private String userToken;
	private String interfaceToken;
	private String address;
	/**
	 * Holds the last intent built by the push click handler; each routed click overwrites it and
	 * nothing here clears it.
	 */
	private Intent pendingIntent;

	/**
	 * Boxed Boolean that starts at false, so getLoggedIn returns null only if setLoggedIn was
	 * given null.
	 */
	private Boolean loggedIn = false;
	private boolean master;
	private boolean shareBoardEnabled;
	private String shareUrl;

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getInterfaceToken() {
		return interfaceToken;
	}

	public void setInterfaceToken(String interfaceToken) {
		this.interfaceToken = interfaceToken;
	}

	public boolean isMaster() {
		return master;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	public boolean isShareBoardEnabled() {
		return shareBoardEnabled;
	}

	public void setShareBoardEnabled(boolean shareBoardEnabled) {
		this.shareBoardEnabled = shareBoardEnabled;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Boolean getLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(Boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/**
	 * Returns null until onCreate has run, because instance is assigned only there.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// instance is assigned before any initializer runs, so code they trigger can already reach
		// getInstance(). The remaining order is HTTP client, image loader, share API, push, then
		// platform keys.
		super.onCreate();
		// 设置当前类对象为全局类对象
		instance = this;
		//OkGo初始化
		initOkGo();
		// 初始化ImageLoader
		initImageLoader(this);
		// 初始化umeng分享
		UMShareAPI.get(this);
		//设置push
		setupPush();
		//友盟平台配置
		initPlatformConfig();
	}

	/**
	 * Configures the push agent, installs a click handler that routes custom actions by the extra
	 * "type", then registers the device. A successful registration only logs the device token, and
	 * onFailure does nothing.
	 */
	private void setupPush() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDisplayNotificationNumber(0);
		mPushAgent.setDebugMode(false);
		mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler(){
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				// The extras map drives routing: "type" picks the screen and the other keys carry
				// its arguments. String.valueOf turns a missing type into "null", which matches no
				// case, so such a click does nothing.
				Map<String, String> extra = msg.extra;
				//根据type来跳转不通的页面
				switch (String.valueOf(extra.get("type"))){
					//商品详情
					case "1":
						String commodityId = extra.get("commodityid");
						if (StringUtils.isNotBlank(commodityId)) {
							// Each case follows one pattern: build the target intent and keep it
							// in pendingIntent. FLAG_ACTIVITY_NEW_TASK is added because the start
							// comes from the application context rather than from an activity.
							pendingIntent = new Intent(MyApplication.this.getApplicationContext(),
									GoodDetailActivity.class);
							pendingIntent.putExtra("commodityId",commodityId);
							pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// With a live MainActivity only the target is started. Otherwise
							// WelcomeActivity is launched first so that it sits beneath the
							// target, because startActivities puts the last intent of the array on
							// top.
							if (MainActivity.instance != null) {
								Intent[] intents = new Intent[]{pendingIntent};
								startActivities(intents);
							} else {
								Intent welcomeIntent = new Intent(MyApplication.this.getApplicationContext(),
										WelcomeActivity.class);
								welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Intent[] intents = new Intent[]{welcomeIntent, pendingIntent};
								startActivities(intents);
							}
						}
					break;
					//H5页面
					case "2":
						String url = extra.get("url");
						// Nothing is started when the url is blank; cases 1 and 3 likewise skip a
						// blank id.
						if (StringUtils.isNotBlank(url)) {
							pendingIntent = new Intent(MyApplication.this.getApplicationContext(),
									WebGoodsH5Activity.class);
							pendingIntent.putExtra("linkUrl",url);
							pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (MainActivity.instance != null) {
								Intent[] intents = new Intent[]{pendingIntent};
								startActivities(intents);
							} else {
								Intent welcomeIntent = new Intent(MyApplication.this.getApplicationContext(),
										WelcomeActivity.class);
								welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Intent[] intents = new Intent[]{welcomeIntent, pendingIntent};
								startActivities(intents);
							}
						}
					break;
					//拼团详情
					case "3":
						String groupBuyId = extra.get("groupid");
						if (StringUtils.isNotBlank(groupBuyId)) {
							pendingIntent = new Intent(MyApplication.this.getApplicationContext(),
									GroupDetailActivity.class);
							pendingIntent.putExtra("groupBuyId",groupBuyId);
							pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (MainActivity.instance != null) {
								Intent[] intents = new Intent[]{pendingIntent};
								startActivities(intents);
							} else {
								Intent welcomeIntent = new Intent(MyApplication.this.getApplicationContext(),
										WelcomeActivity.class);
								welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Intent[] intents = new Intent[]{welcomeIntent, pendingIntent};
								startActivities(intents);
							}
						}
					break;
					//拼团
					case "4":
						pendingIntent = new Intent(MyApplication.this.getApplicationContext(),
								GroupBuyingActivity.class);
						// Type 4 needs no extra from the message, so it always launches, with flag
						// fixed at 0.
						pendingIntent.putExtra("flag",0);
						pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (MainActivity.instance != null) {
							Intent[] intents = new Intent[]{pendingIntent};
							startActivities(intents);
						} else {
							Intent welcomeIntent = new Intent(MyApplication.this.getApplicationContext(),
									WelcomeActivity.class);
							welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Intent[] intents = new Intent[]{welcomeIntent, pendingIntent};
							startActivities(intents);
						}
					break;
					//商品物流
					case "5":
						String logisticsCode = extra.get("logisticsCode");
						String logisticNo = extra.get("logisticNo");
						// Both logistics values must be non-blank. The number is read from the
						// extra "logisticNo" and passed on under the key "logisticsNo".
						if (StringUtils.isNotBlank(logisticsCode) && StringUtils.isNotBlank(logisticNo)) {
							pendingIntent = new Intent(MyApplication.this.getApplicationContext(),
									LogisticsActivity.class);
							pendingIntent.putExtra("logisticsCode",logisticsCode);
							pendingIntent.putExtra("logisticsNo",logisticNo);
							pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (MainActivity.instance != null) {
								Intent[] intents = new Intent[]{pendingIntent};
								startActivities(intents);
							} else {
								Intent welcomeIntent = new Intent(MyApplication.this.getApplicationContext(),
										WelcomeActivity.class);
								welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Intent[] intents = new Intent[]{welcomeIntent, pendingIntent};
								startActivities(intents);
							}
						}
					break;
				}
			}
		});
		mPushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				// Logs the device token under the tag "MyApplication".
				Log.i("MyApplication",deviceToken);
			}

			@Override
			public void onFailure(String s, String s1) {

			}
		});
	}



	/**
	 * Returns a JSON string with "mac" and "device_id". device_id falls back in order: first the
	 * telephony device id (read only when READ_PHONE_STATE is granted), then the MAC, then
	 * Settings.Secure.ANDROID_ID. Any exception is printed and null is returned.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
					context.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = null;
			if (checkPermission2(context, Manifest.permission.READ_PHONE_STATE)) {
				device_id = tm.getDeviceId();
			}

			String macAddress;
			java.io.FileReader fstream = null;
			try {
				// The MAC is the first line of the wlan0 address file, falling back to eth0. If
				// eth0 is missing too, that FileNotFoundException reaches the outer catch and the
				// whole method returns null.
				fstream = new java.io.FileReader("/sys/class/net/wlan0/address");
			} catch (FileNotFoundException e) {
				fstream = new java.io.FileReader("/sys/class/net/eth0/address");
			}
			java.io.BufferedReader in = null;
			if (fstream != null) {
				try {
					in = new java.io.BufferedReader(fstream, 1024);
					macAddress = in.readLine();
				}catch (java.io.IOException e) {
					if (fstream != null) {
						try {
							fstream.close();
						} catch (java.io.IOException e1) {
							e1.printStackTrace();
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (java.io.IOException e2) {
							e2.printStackTrace();
						}
					}
					macAddress = null;
				}finally {
					if (fstream != null) {
						try {
							fstream.close();
						} catch (java.io.IOException e) {
							e.printStackTrace();
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (java.io.IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				macAddress = null;
			}
			json.put("mac", macAddress);
			// TextUtils.isEmpty treats null and "" alike. For example, a denied permission leaves
			// the id null, so the MAC is used, and if that is also empty the id comes from
			// ANDROID_ID.
			if(TextUtils.isEmpty(device_id)) {
				device_id = macAddress;
			}
			if(TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * From API 23, Context.checkSelfPermission is invoked through reflection, and any reflection
	 * failure yields false. Below 23, PackageManager.checkPermission is asked about this app's own
	 * package. Only PERMISSION_GRANTED gives true.
	 */
	public static boolean checkPermission2(Context context, String permission) {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				Class<?> clazz = Class.forName("android.content.Context");
				Method method = clazz.getMethod("checkSelfPermission", String.class);
				int rest = (Integer) method.invoke(context, permission);
				if (rest == PackageManager.PERMISSION_GRANTED) {
					result = true;
				} else {
					result = false;
				}
			} catch (Exception e) {
				result = false;
			}
		} else {
			PackageManager pm = context.getPackageManager();
			if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 初始化OkGo
	 */
	private void initOkGo(){
		//必须调用初始化
		OkGo.init(this);
		///以下都不是必须的，根据需要自行选择
		try {

			//以下设置的所有参数是全局参数,同样的参数可以在请求的时候单独设置,推荐不要全局设置，有时候只是某个页面需要。
			OkGo.getInstance()
					.setConnectTimeout(15 * 1000)              //全局的连接超时时间
					.setReadTimeOut(15 * 1000)                 //全局的读取超时时间
					.setWriteTimeOut(15 * 1000)                //全局的写入超时时间
			;
		} catch (Exception e) {
			// The three timeouts above are 15 * 1000 = 15000 ms each. OkGo.init has already run,
			// and an exception while applying the timeouts is only printed, so startup continues.
			e.printStackTrace();
		}
	}

	/**
	 * umeng 平台配置
	 */
	private void initPlatformConfig(){
		// Registers app credentials with PlatformConfig for three share platforms; the second also
		// takes a redirect callback address.
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET",
				"http://sns.whalecloud.com/sina2/callback");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}

	/**
	 * 图片加载
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.diskCache(createDiskCache(context))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Builds an LRU disk cache in the "LeQuan/imagesCache" directory from StorageUtils. It names
	 * files by MD5 and is capped at 50 * 1024 * 1024 = 52,428,800 bytes. initImageLoader above
	 * pairs this cache with task priority NORM_PRIORITY - 2 = 3 and LIFO order, so the newest
	 * request is handled first.
	 */
	private static DiskCache createDiskCache(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "LeQuan/imagesCache");
		try {
			return new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
			// On IOException the null result goes straight into the ImageLoader builder's
			// diskCache call.
			return null;
		}
	}
}
