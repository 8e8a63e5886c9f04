/*
 * Turns JSON text into Java collections and entity lists using fastjson. The map-based parsers
 * deserialize into LinkedHashMap, so the JSON key order survives into the returned list. Keys, and
 * string values where noted, are trimmed on the way. The two entity parsers return null, not an
 * empty list, for blank input.
 */
package com.evsalio.lequan.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evsalio.lequan.entity.CommodityProperty;
import com.evsalio.lequan.entity.InventoryProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Json相关工具类
 */
public class ParamUtils2 {
    /**
     * 将JSON数组字符串转换为List<String>
     */
    public static List<String> parseStringList(String propertyValueList) {
        JSONArray fromArray = JSONArray.parseArray(propertyValueList);
        List<String> toValue = new ArrayList<String>();
        Iterator<Object> iterator = fromArray.iterator();
        while (iterator.hasNext()) {
            // Non-string elements are kept as their text form, and every value is trimmed.
            String result = iterator.next().toString();
            toValue.add(result.trim());
        }
        return toValue;
    }

    /**
     * json转为map字符串
     */
    public static Map<String, String> parseStringMap(String fromValue) {
        JSONObject fromJson = JSONObject.parseObject(fromValue);
        Iterator<?> iterator = fromJson.keySet().iterator();
        String key = "";
        // A HashMap does not keep JSON key order. Keys that become equal after trimming collapse
        // into one entry, and the later one wins.
        Map<String, String> toValue = new HashMap<String, String>();
        while (iterator.hasNext()) {
            key = (String) iterator.next();
            toValue.put(key.trim(), fromJson.getString(key).trim());
        }
        return toValue;
    }

    /**
     * 将JSONObject转换为LinkedHashMap
     */
    public static LinkedHashMap<String, String> parseLinkedMap(String propertyValueList) {
        // Keys and values are kept exactly as in the JSON, untrimmed and in JSON order.
        LinkedHashMap<String, String> toValue = JSON.parseObject(propertyValueList, new TypeReference<LinkedHashMap<String, String>>() {
        });
        return toValue;
    }

    /**
     * 将JSONObject转换为标签分组列表
     */
    public static ArrayList<LinkedHashMap<String, Object>> parseLabelGroups(String propertyValues) {
        // Expects an object whose values are string arrays, for example {"size":["S","M"]}.
        LinkedHashMap<String, ArrayList<String>> propertyValueList =
                JSON.parseObject(propertyValues, new TypeReference<LinkedHashMap<String, ArrayList<String>>>() {
                });
        ArrayList<LinkedHashMap<String, Object>> arrayList = new ArrayList<LinkedHashMap<String, Object>>();
        Set<Map.Entry<String, ArrayList<String>>> set = propertyValueList.entrySet();
        for (Map.Entry<String, ArrayList<String>> entry : set) {
            // Each entry becomes a map with "type" holding the trimmed group name and "lable"
            // holding the parsed value list itself.
            LinkedHashMap<String, Object> toValue = new LinkedHashMap<String, Object>();
            toValue.put("type", entry.getKey().trim());
            toValue.put("lable", entry.getValue());
            arrayList.add(toValue);
        }
        return arrayList;
    }

    /**
     * 商品属性（参数）
     */
    public static ArrayList<CommodityProperty> parseCommodityProperties(String commodityProperties) {
        ArrayList<CommodityProperty> propertyList;
        // Blank input returns null rather than an empty list.
        if (!StringUtils.isNotBlank(commodityProperties)) {
            propertyList = null;
        } else {
            LinkedHashMap<String, ArrayList<String>> propertyValueList =
                    JSON.parseObject(commodityProperties, new TypeReference<LinkedHashMap<String, ArrayList<String>>>() {
                    });
            propertyList = new ArrayList<CommodityProperty>();
            Set<Map.Entry<String, ArrayList<String>>> set = propertyValueList.entrySet();
            for (Map.Entry<String, ArrayList<String>> entry : set) {
                CommodityProperty value = new CommodityProperty();
                value.setPropertyName(entry.getKey().trim());
                // The parsed value list is stored as is; only the property name is trimmed.
                value.setPropertyValueList(entry.getValue());
                propertyList.add(value);
            }
        }
        return propertyList;
    }

    /**
     * 商品规格
     */
    public static ArrayList<InventoryProperty> parseInventoryProperties(String properties) {
        ArrayList<InventoryProperty> result;
        if (!StringUtils.isNotBlank(properties)) {
            result = null;
        } else {
            LinkedHashMap<String, String> inventoryPropertiesList = JSON.parseObject(properties, new TypeReference<LinkedHashMap<String, String>>() {
            });
            result = new ArrayList<>();
            // Each entry becomes one trimmed name/value pair, in JSON order. For example,
            // {"color":"red"} yields one InventoryProperty.
            for (Map.Entry<String, String> entry : inventoryPropertiesList.entrySet()) {
                InventoryProperty value = new InventoryProperty();
                value.setpName(entry.getKey().trim());
                value.setpValue(entry.getValue().trim());
                result.add(value);
            }
        }
        return result;
    }

}
