package com.evsalio.lequan.util;

/**
 *  json响应堆返回结果码
 * 
 */
public interface ResultCodes {
	/**
	 * 缺省状态
	 */
	String CODE_DEFAULT = "0";
	/**
	 * 成功状态
	 */
	String CODE_SUCCESS = "1";
	/**
	 * 失败状态
	 */
	String CODE_FAILURE = "-1";
}
