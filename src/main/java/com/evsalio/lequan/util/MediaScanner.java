/*
 * Adds one file to the media store. The constructor connects, the scan starts only in the
 * connected callback, and the connection is closed once the scan completes.
 */
package com.evsalio.lequan.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements
		MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection connection;
	
	private String filePath;

	public MediaScanner(Context context,String filePath) {
		this.filePath=filePath;
		connection = new MediaScannerConnection(context, this);
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		connection.scanFile(filePath, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		connection.disconnect();
	}

}
