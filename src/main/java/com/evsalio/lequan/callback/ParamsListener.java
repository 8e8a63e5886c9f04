/*
 * Callback pair that hands back a parameter map on success or failure.
 */
package com.evsalio.lequan.callback;

import java.util.HashMap;

public interface ParamsListener {
	void onParamsReady(HashMap<String, String> params);
	void onParamsFailed(HashMap<String, String> params);
}
