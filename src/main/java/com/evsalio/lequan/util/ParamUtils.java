package com.evsalio.lequan.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.entity.CommodityProperty;
import com.evsalio.lequan.entity.InventoryProperty;
import com.evsalio.lequan.entity.Parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @describe 读取raw/param中的参数信息
 */
public class ParamUtils {
	/**
	 * @description 读取全部参数,取到ParaId和ParaName
	 * @param context
	 * @param i paraType
	 * @return
	 */
	public static List<String> getParamLabels(Context context,Integer i){
		List<String> list=new ArrayList<String>();
		List<Object> ret;
		ret = (List<Object>) JsonUtils.parse(RawResourceReader.readRawResource(context, R.raw.param), new Parameter(), "pareType",1);
		if(ret!=null){
			for(int j=0;j<ret.size();j++){
				final int paraType = Integer.parseInt(((Parameter)ret.get(j)).getParaType().trim());
				//筛选条件
				if(i==paraType){
					list.add(((Parameter)ret.get(j)).getParaId()+"*"+((Parameter)ret.get(j)).getParaName());//可以读取到全部参数,取到ParaId和ParaName
				}
			}
		}
		return list;
	}
	/**
	 * @description 读取全部参数,只取ParaName
	 * @param context
	 * @param i paraType
	 * @return
	 */
	public static List<String> getParamNames(Context context,Integer i){
		List<String> list=new ArrayList<String>();
		List<Object> ret;
		ret = (List<Object>) JsonUtils.parse(RawResourceReader.readRawResource(context, R.raw.param), new Parameter(), "pareType",1);
		if(ret!=null){
			for(int j=0;j<ret.size();j++){
				final int paraType = Integer.parseInt(((Parameter)ret.get(j)).getParaType().trim());
				if(i==paraType){
					list.add(((Parameter)ret.get(j)).getParaName());//可以读取到全部参数,只取ParaName
				}
			}
		}
		return list;
	}
	/**
	 * @description 读取全部参数,只取ParaId
	 * @param context
	 * @param i paraType
	 * @return
	 */
	public static List<String> getParamIds(Context context,Integer i){
		List<String> list=new ArrayList<String>();
		List<Object> ret;
		ret = (List<Object>) JsonUtils.parse(RawResourceReader.readRawResource(context, R.raw.param), new Parameter(), "pareType",1);
		if(ret!=null){
			for(int j=0;j<ret.size();j++){
				final int paraType = Integer.parseInt(((Parameter)ret.get(j)).getParaType().trim());
				//筛选条件
				if(i==paraType){
					list.add(((Parameter)ret.get(j)).getParaId());//可以读取到全部参数,只取ParaId
				}
			}
		}
		return list;
	}
	
	public static String getParamNameById(Context context,Integer i,String paraId){
		String ret = "";
		List<Object> list;
		list = (List<Object>) JsonUtils.parse(RawResourceReader.readRawResource(context, R.raw.param), new Parameter(), "pareType",1);
		if(list!=null){
			for(int j=0;j<list.size();j++){
				final int paraType = Integer.parseInt(((Parameter)list.get(j)).getParaType().trim());
				final String paraId_copy = ((Parameter)list.get(j)).getParaId().trim();
				//筛选参数类型
				if(i==paraType){
					//筛选Id
					if(paraId.equals(paraId_copy)){
						ret = ((Parameter)list.get(j)).getParaName();
						break;
					}
				}
			}
		}
		return ret;
	}

	/*
	 * Json相关工具类: Turns JSON text into Java collections and entity lists using fastjson. The map-based parsers
	 * deserialize into LinkedHashMap, so the JSON key order survives into the returned list. Keys, and
	 * string values where noted, are trimmed on the way. The two entity parsers return null, not an
	 * empty list, for blank input.
	 */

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
