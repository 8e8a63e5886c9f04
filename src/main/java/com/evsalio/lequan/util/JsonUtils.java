/*
 * Reads one key from a JSON object string, either as a raw value with an int fallback or as a list
 * of beans built with Gson.
 */
package com.evsalio.lequan.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * JSON解析工具类
 */
public class JsonUtils {

    /**
     * 读取JSON字符串中key对应的内容
     *
     * @param json         JSON字符串
     * @param bean         为null时取key对应的值；否则把key对应的数组解析为与bean同类的对象列表(ArrayList)
     * @param key          键名
     * @param defaultValue bean为null时，key不存在或json无法解析所返回的值
     * @return key对应的值、对象列表，或缺省值（列表解析失败时为null）
     */
    @SuppressWarnings("unchecked")
    public static <T> T parse(String json, Object bean, String key, int defaultValue) {
        try {
            // opt returns null for an absent key; a JSON null comes back as JSONObject.NULL, which
            // is not null and is returned as is.
            Object value = new JSONObject(json).opt(key);
            if (bean == null) {
                // The cast is unchecked, so a caller expecting the wrong type gets a
                // ClassCastException at its own assignment, not here.
                return (T) (value == null ? Integer.valueOf(defaultValue) : value);
            }
            if (!(value instanceof JSONArray)) {
                return null;
            }
            // Only bean's runtime class is used, so passing new ShareGood() yields an ArrayList of
            // ShareGood parsed from the array.
            return new Gson().fromJson(value.toString(),
                    TypeToken.getParameterized(ArrayList.class, bean.getClass()).getType());
        } catch (Exception e) {
            // Unparseable JSON, including null or empty input, ends here.
            return bean == null ? (T) Integer.valueOf(defaultValue) : null;
        }
    }
}
