/*
 * Reports whether an active network exists and is connected, answering false when the connectivity
 * service or active network is absent.
 */
package com.evsalio.lequan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	/**
	 * Tell the network availability
	 * @param context
	 * @return connected
	 */
    public static boolean isNetworkConnected(Context context) {
    	boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo active = cm.getActiveNetworkInfo();               
            // isConnected is required, so a network that is still connecting counts as not
            // connected.
            connected = active != null && active.isConnected();            
        }
        return connected;
    }
    
}
