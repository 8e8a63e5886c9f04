package com.evsalio.lequan.util;

import android.content.Context;

import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.entity.Parameter;

import java.util.ArrayList;
import java.util.List;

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
}
