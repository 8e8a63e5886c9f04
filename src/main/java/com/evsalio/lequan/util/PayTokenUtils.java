/*
 * Obtains an interface token from the pay service and builds signed, encrypted request parameters.
 * The two refresh methods encrypt the caller's parameter, post it as requestObject, decrypt
 * responseObject from the reply and store interfaceToken in the application when code is "1";
 * buildSignedParams then reads that stored token as its appid, so a refresh has to have succeeded
 * first for signing to carry a token.
 */
package com.evsalio.lequan.util;

import android.content.Context;
import android.content.Intent;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.activity.LoginActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付Token处理工具类，用于刷新token以及生成签名参数
 * 
 */
public class PayTokenUtils {
	/**
	 * Shared across calls; holds the most recent login intent started by refreshTokenOrLogin.
	 */
	private static Intent loginIntent;
	
	private static String tokenUrl = "http://pay.example/user/pay/get/token";
	/**
	 * 刷新接口token
	 * @param param
	 * @param application
	 */
	public static void refreshToken(String param,final MyApplication application) {
		String encrParam;
		try {
			// A null or failed encryption aborts before any request is sent.
			encrParam = CryptoUtils.getInstance().encrypt(param);
			if (encrParam == null)
				return;
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("requestObject", encrParam);
		PostRequest request = OkGo.post(tokenUrl);

		request
			.params(params)
			.execute(new StringCallback() {
					@Override
					public void onSuccess(String response, Call call, okhttp3.Response response1) {
						handleResponse(response,call,response1);
					}

					public void handleResponse(String response, Call call, okhttp3.Response response1) {
						if (StringUtils.isNotBlank(response)) {
							try {
								JSONObject jObject = new JSONObject(response);
								// org.json getString throws when the key is missing, so a reply
								// without responseObject ends in the catch below and leaves the
								// stored token as it was.
								String response_obj = jObject.getString("responseObject");
								if (response_obj != null) {
									String decrRes = CryptoUtils.getInstance().decrypt(response_obj);
									if (decrRes != null) {
										jObject = new JSONObject(decrRes);
										if ("1".equals(jObject.getString("code"))) {
											String interfaceToken = jObject.getString("interfaceToken");
											application.setInterfaceToken(interfaceToken);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 刷新接口token，失败时跳转登录页
	 * @param param
	 * @param context
	 * @param application
	 */
	public static void refreshTokenOrLogin(String param,final Context context,final MyApplication application) {
		String encParam = null;
		try {
			encParam = CryptoUtils.getInstance().encrypt(param);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Unlike refreshToken, a failing encryption is only logged here, and this null check does
		// the return.
		if(encParam==null)
			return;
		Map<String, String> params = new HashMap<String, String>();
		params.put("requestObject", encParam);
		PostRequest request = OkGo.post(tokenUrl);
		request
				.params(params)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String response, Call call, okhttp3.Response response1) {
						handleResponse(response,call,response1);
					}

					public void handleResponse(String response,Call call, okhttp3.Response response1) {
						if (StringUtils.isNotBlank(response)) {
							try {
								JSONObject jObject = new JSONObject(response);
								String response_obj = jObject.getString("responseObject");
								if (response_obj != null) {
									String decrRes = CryptoUtils.getInstance().decrypt(response_obj);
									if (decrRes != null) {
										jObject = new JSONObject(decrRes);
										if ("1".equals(jObject.getString("code"))) {
											String interfaceToken = jObject.getString("interfaceToken");
											application.setInterfaceToken(interfaceToken);
										}else{//刷新失败，需要登录
											// Only a decoded reply whose code is not "1" opens the
											// login screen; unparseable replies, missing fields or
											// failed decryption are just logged.
											loginIntent = new Intent(context,LoginActivity.class);
											context.startActivity(loginIntent);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 生成签名参数
	 * @param application
	 * @param items
	 * @return
	 */
	public static String buildSignedParams(MyApplication application,
			Map<String, String> items) {
		// ltv为md5，tas为sha1
		String appid, ltv, tas = "";
		long timestamp;
		appid = application.getInterfaceToken();
		// 初始化sortedList
		ArrayList<String> sortedList = new ArrayList<String>();
		String userid = application.getUserToken();
		JSONObject jObject = new JSONObject(items);
		String tvs = "";
		try {
			tvs = CryptoUtils.getInstance().encrypt(jObject.toString());
			// ltv is the MD5 hex of the encrypted payload, binding the signature to the exact
			// ciphertext sent as v.
			ltv = Md5Utils.md5Hex(tvs);
			timestamp = System.currentTimeMillis();
			String ts = "" + timestamp;
			sortedList.add(appid);
			sortedList.add(ltv);
			sortedList.add(ts);
			// A missing user token enters the signature as the literal text "null"; the user token
			// itself is never placed in the output map.
			if (userid != null) {
				sortedList.add(userid);
			} else {
				sortedList.add("null");
			}
			// The four strings are ordered by SortOrderComparator and concatenated, and tas is the
			// SHA-1 hex of that text.
			Collections.sort(sortedList, new SortOrderComparator(-1));
			StringBuffer sb = new StringBuffer();
			Iterator<String> sortedit = sortedList.iterator();
			while (sortedit.hasNext()) {
				String a = sortedit.next();
				sb = sb.append(a);
			}
			tas = Sha1Utils.sha1Hex(sb.toString());

			// 生成待加密的jObject原文
			Map<String, String> jo = new HashMap<String, String>();
			// Output fields: a appid, l MD5, s signature, t timestamp in milliseconds, v encrypted
			// items; this map is then encrypted again as a whole.
			jo.put("a", appid);
			jo.put("l", ltv);
			jo.put("s", tas);
			jo.put("t", ts);
			jo.put("v", tvs);
			JSONObject ejObject = new JSONObject(jo);
			String encRes = CryptoUtils.getInstance().encrypt(
					ejObject.toString());
			return encRes;

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception yields an empty string rather than null.
			return "";
		}

	}
}
