package com.evsalio.lequan.util;

import com.evsalio.lequan.MyApplication;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.TreeMap;

/**
 * Utility class to generate signature for HTTP request query, all APIs
 *
 */
@SuppressWarnings("unchecked")
public class RequestSigner {

    private static final String CLIENT_DEVICE_TYPE = "Android";

    private static final String NewVersion = "V2.8.1";

    private static final String CODE_STRING = "abcdefghijklmnopqrstuvwxyz0123456789";

    private static final String SECRET_KEY = "SIGN_SALT_PLACEHOLDER";

    /**
     * get timestamp
     * 
     * @return timestamp
     */
    public static String getTimeStamp() {
        return System.currentTimeMillis() + "";
    }

    /**
     * Generate a random string, length 32
     * 
     * @return random string
     */
    public static String getRandomSignCode() {
        Random random = new Random();
        StringBuffer sbf = new StringBuffer();
        for (int i = 0; i < 32; i++) {
            String ch = CODE_STRING.charAt(random.nextInt(CODE_STRING.length()))+"";
            sbf.append(ch);
        }
        return sbf.toString();
    }

    /**
     * Generate sign
     * 
     * @param timestamp
     *            timestamp
     * @param randomStr
     *            random code
     * @return sign
     */
    public static String createSign(String timestamp, String randomStr) {
        return Md5Utils.md5Hex(timestamp + SECRET_KEY + randomStr);
    }

    public static String createSignFromMap(Map<String, Object> map) {
        Map<String, Object> newLinkList = new TreeMap(new StringComparator());
        newLinkList.putAll(map);
        StringBuffer sb = new StringBuffer();
        for (Entry<String, Object> entry : newLinkList.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        return Md5Utils.md5Hex(sb.toString());
    }

    /**
     * add sign to url
     * 
     * @param url
     *            base url
     * @return url which added sign parameters
     */
    public static String appendSignParams(String url) {
        String signTimestamp = getTimeStamp();

        String signCode = getRandomSignCode();

        String sign = createSign(signTimestamp, signCode);

        return url + ("signTimeStamp=" + signTimestamp)
                + "&signCode=" + signCode + "&sign=" + sign + "&interfaceVersion=" + NewVersion
                + "&clientdeviceType=" + CLIENT_DEVICE_TYPE;
    }

    /**
     * add sign to url
     * 
     * @param url
     *            base url
     * @return url which added sign parameters
     */
    public static String appendSignToParams(String url, Map<String, Object> m) {
        // add timestamp
        String signTimestamp = getTimeStamp();
        // add random code
        String signCode = getRandomSignCode();
        // create sign
        String sign = createSign(signTimestamp, signCode);

        m.put("signTimeStamp", signTimestamp);
        m.put("signCode", signCode);
        m.put("interfaceVersion", NewVersion);
        m.put("clientdeviceType", CLIENT_DEVICE_TYPE);

        Map<String, Object> newLinkList = new TreeMap(new StringComparator());
        newLinkList.putAll(m);
        StringBuffer sb = new StringBuffer();
        for (Entry<String, Object> entry : newLinkList.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        return url + sb.toString() + "&sign=" + sign;
    }

    /**
     * 构建带签名的URL query
     * 
     * @param url
     * @param m
     * @param app
     * @return
     */
    public static String buildSignedQuery(String url, Map<String, Object> m, MyApplication app) {
     // add unique parameters of user
        m = addUserParams(m, app);

      Map<String, Object> newLinkList = new TreeMap(new StringComparator());
      newLinkList.putAll(m);
      StringBuffer sb = new StringBuffer();
      for (Entry<String, Object> entry : newLinkList.entrySet()) {
          sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
      }
      sb.deleteCharAt(sb.length() - 1);
      return url + sb.toString();
    }

    /**
     * add common parameters
     * 
     * @param m
     *            parameter map
     * @return parameter list with common parameters added
     */
    public static Map<String, Object> addCommonParams(Map<String, Object> m) {
        // add timestamp
        String signTimestamp = getTimeStamp();
        m.put("signTimeStamp", signTimestamp);
        // add NewVersion
        m.put("interfaceVersion", NewVersion);
        // add client
        m.put("clientdeviceType", CLIENT_DEVICE_TYPE);

        // add random code
        String signCode = getRandomSignCode();
        m.put("signCode", signCode);
        // add sign
        String sign = createSign(signTimestamp, signCode);
        m.put("sign", sign);

        return m;
    }

    /**
     * add common parameters
     * 
     * @param m
     *            parameter map
     * @return parameter list with common parameters added
     */
    public static Map<String, String> addCommonStringParams(Map<String, String> m) {
        // add timestamp
        String signTimestamp = getTimeStamp();
        m.put("signTimeStamp", signTimestamp);
        // add NewVersion
        m.put("interfaceVersion", NewVersion);
        // add client
        m.put("clientdeviceType", CLIENT_DEVICE_TYPE);

        // add random code
        String signCode = getRandomSignCode();
        m.put("signCode", signCode);
        // add sign
        String sign = createSign(signTimestamp, signCode);
        m.put("sign", sign);

        return m;
    }

    /**
     * add unique parameters of user
     * 
     * @param m
     *            parameter map
     * @param app
     *            Application object
     * @return parameter list with common parameters added
     */
    public static Map<String, Object> addUserParams(Map<String, Object> m, MyApplication app) {
        // add timestamp
        m.put("signTimeStamp", getTimeStamp());
        // add random code
        m.put("signCode", getRandomSignCode());

        // add NewVersion
        m.put("interfaceVersion", NewVersion);
        // add client
        m.put("clientdeviceType", CLIENT_DEVICE_TYPE);
        // add user token
        m.put("userId", app.getUserToken());
        // add interface token
        m.put("interfaceToken", app.getInterfaceToken());
        String sign = createSignFromMap(m);
        m.put("sign", sign);

        return m;
    }

    /**
     * add unique parameters of user
     * 
     * @param m
     *            parameter map
     * @param app
     *            Application object
     * @return parameter list with common parameters added
     */
    public static Map<String, String> addUserStringParams(Map<String, String> m, MyApplication app) {
        // add timestamp
        String signTimestamp = getTimeStamp();

        // add random code
        String signCode = getRandomSignCode();
        m.put("signCode", signCode);
        m.put("signTimeStamp", signTimestamp);

        // add NewVersion
        m.put("interfaceVersion", NewVersion);
        // add client
        m.put("clientdeviceType", CLIENT_DEVICE_TYPE);
        // add user token
        m.put("userId", app.getUserToken());
        // add interface token
        m.put("interfaceToken", app.getInterfaceToken());
        String sign = createSignFromStringMap(m);
        m.put("sign", sign);

        return m;
    }

    /**
     * 构建带签名的URL query
     * 
     * @param url
     * @param m
     * @param app
     * @return
     */
    public static String buildSignedStringQuery(String url, Map<String, String> m, MyApplication app) {
     // add unique parameters of user
        m = addSignedUserStringParams(m, app);

      Map<String, String> newLinkList = new TreeMap(new StringComparator());
      newLinkList.putAll(m);
      StringBuffer sb = new StringBuffer();
      for (Entry<String, String> entry : newLinkList.entrySet()) {
          sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
      }
      sb.deleteCharAt(sb.length() - 1);
      return url + sb.toString();
    }
    
    /**
     * add unique parameters of user. this method will generate sign for the
     * parameter.
     * 
     * @param m
     *            parameters
     * @param app
     *            Application object
     * @return parameters with parameters added
     */
    public static Map<String, String> addSignedUserStringParams(Map<String, String> m, MyApplication app) {
        // add timestamp
        String signTimestamp = getTimeStamp();

        // add random code
        String signCode = getRandomSignCode();
        m.put("signCode", signCode);
        m.put("signTimeStamp", signTimestamp);

        // add NewVersion
        m.put("interfaceVersion", NewVersion);
        // add client
        m.put("clientdeviceType", CLIENT_DEVICE_TYPE);
        // add user token
        m.put("userId", app.getUserToken());
        // add interface token
        m.put("interfaceToken", app.getInterfaceToken());
        String sign = createSignFromStringMap(m);
        m.put("sign", sign);

        return m;
    }
    
    public static String createSignFromStringMap(Map<String, String> map){
        Map<String, String> newLinkList = new TreeMap(new StringComparator());
        newLinkList.putAll(map);
        StringBuffer sb = new StringBuffer();
        for (Entry<String, String> entry : newLinkList.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        return Md5Utils.md5Hex(sb.toString());
    }
}
