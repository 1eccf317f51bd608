/*
 * Downloads a bitmap for one image reference on a background thread, then on the UI thread saves
 * it under the reference's name and reports to a callback. downloadAll starts one task per
 * distinct SIM operator code, each with its own copy of the reference. While fetching, a positive
 * x-star response header sets the star flag on the shared SIM records whose operator code matches.
 */
package com.rennerio.fab.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.rennerio.device.DeviceManager;
import com.rennerio.device.SimInfo;
import com.rennerio.fab.ImageStorage;
import com.rennerio.util.AppLogger;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ImageDownloader extends AsyncTask<Object, Object, Object> {
	private Context context;
	private DownloadCallback listener;
	private ImageRef request;
	/**
	 * Set by doInBackground only when decoding yields an image; onPostExecute reads it to choose
	 * success or failure.
	 */
	private Bitmap bitmap;
	public interface DownloadCallback {
		public void onSuccess(String name, Bitmap image);
		public void onFailure();
	}
	public ImageDownloader(Context context, ImageRef request, DownloadCallback listener) {
		this.context = context;
		this.listener = listener;
		this.request = request;
	}
	// Starts one download per distinct operator code among the known SIMs.
	public static void downloadAll(Context context, ImageRef request, DownloadCallback callback) {
		// Operator codes already started, so two SIMs on the same code start only one task.
		List<String> carrier_codes = new ArrayList<String>();
		List<SimInfo> allSims = DeviceManager.getInstance().getSimManager().sims;
		for (int i = 0; i < allSims.size(); i++) {
			SimInfo simInfo = allSims.get(i);
			if (!carrier_codes.contains(simInfo.operatorCode)) {
				carrier_codes.add(simInfo.operatorCode);
				// The caller's request is changed in place and ends up holding the last started
				// code; copy() gives each task its own snapshot, so later iterations do not rename
				// a running task.
				request.name = simInfo.operatorCode;
				ImageDownloader downloader = new ImageDownloader(context, request.copy(), callback);
				downloader.execute();
			}
		}
	}
	/**
	 * Any exception while connecting, reading headers or decoding is logged and leaves bitmap
	 * null, which onPostExecute turns into onFailure.
	 */
	@Override
	protected Object doInBackground(Object... arg0) {
		try {
	        URL url = new URL(request.getUrl());
			AppLogger.info("ImageDownloader", "executing " + url + " ...");
	        URLConnection conn = url.openConnection();
	        String carrierName = conn.getHeaderField("x-carrier");
	        String isStar = conn.getHeaderField("x-star");
	        AppLogger.info("ImageDownloader", "found carrier: " + carrierName + ", isStar: " + isStar);
	        // The server flags the carrier through the x-star header; mark matching SIMs.
	        if (isStar != null && (isStar.equals("yes") || isStar.equals("true"))) {
		        // Only yes or true count; request.name holds the operator code that downloadAll
		        // set, so only SIMs on that code are flagged.
		        for (SimInfo simInfo : DeviceManager.getInstance().getSimManager().sims) {
		        	if (request.name.equals(simInfo.operatorCode)) {
		        		simInfo.star = true;
		        	}
		        }
	        }

	    	// The stream is closed once decoding ends; decodeStream returns null for undecodable
	    	// data, which also ends in onFailure.
	    	try (InputStream is = conn.getInputStream()) {
	    		int contentLength = is.available();
	    		if (contentLength >= 0) {
	    			bitmap = BitmapFactory.decodeStream(is);
	    		}
	    	}
			
		} catch (Exception e) {
			AppLogger.errorWithException("ImageDownloader", "doInBackground", e);
			arg0 = null;
		}
		return arg0;
	}
	@Override
	protected void onPostExecute(Object result) {
		// The image is saved before the listener hears of it, and a null listener only skips the
		// callback.
		if (bitmap != null) {
    		ImageStorage.saveImage(context, bitmap, request.name);
    		if (listener != null) {
    			listener.onSuccess(request.name, bitmap);
    		}
    	} else {
    		if (listener != null) {
    			listener.onFailure();
    		}
    	}
	}
}
