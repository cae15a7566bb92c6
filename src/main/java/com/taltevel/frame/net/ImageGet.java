/*
 * Image download job. run fetches the URL with an HTTP POST through Apache HttpClient, reads the
 * whole body into a byte array, and hands the listener the type string, the position and either
 * the bytes or the Throwable thrown by get. The callback is skipped when the request number is
 * found in the DataProcessor cancel list. Timer supervision is switched on in the constructor, so
 * DataProcTimer can stop the job after its survival time.
 */
package com.taltevel.frame.net;

import com.taltevel.frame.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ImageGet extends DataHandler {

	private DataProcessor dataProc;
	private String imageUrl;
	private String type;
	private int position;
	private static String ENCODE = "utf-8";

	private boolean isTransLocation;
	private int tryLocationTimes;

	public ImageGet(String imageUrl, int position, String type,
			DataProcessor dataProc, int dataHandlerNo, CallbackListener listener) {
		super(dataHandlerNo, listener);
		setBolNeedTimer(true); 
		this.dataProc = dataProc;
		this.position = position;
		this.imageUrl = imageUrl;
		this.type = type;
		isTransLocation = false;
		tryLocationTimes = 0;
	}

	/**
	 * Returns a copy that is 1024 bytes longer: a 100-byte array becomes 1124 bytes, with the
	 * first 100 bytes copied.
	 */
	private byte[] addCapacity(byte[] bySource) {
		byte[] bytResult = new byte[(bySource.length + 1024)];
		System.arraycopy(bySource, 0, bytResult, 0, bySource.length);
		return bytResult;
	}
 
	public byte[] get(String url) {
		byte[] result = null;
		InputStream inputStream = null;
		ByteArrayOutputStream baos = null;
		// hc is reset so the finally block and stopConnect see no connection left over from an
		// earlier pass.
		hc = null;
		HttpClient client = null;

		// A SecurityException, IOException or NullPointerException leaves result null. Any other
		// exception propagates to run, which passes it to the callback.
		try {

			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					DataProcessor.CONNECT_HTTP_TIMEOUT); 
			HttpConnectionParams.setSoTimeout(httpParams,
					DataProcessor.CONNECT_HTTP_TIMEOUT);

			client = new DefaultHttpClient(httpParams); 
			HttpPost httpPost = new HttpPost(url);
			HttpResponse response = client.execute(httpPost); 
			final HttpEntity entity = response.getEntity();
			byte[] data = null;
			if (entity != null) {
				InputStream content = entity.getContent();
				// A response without an entity leaves data null, so get returns null.
				data = FileUtil.getBytesFromIS(content);
				content.close();
				entity.consumeContent();
			}
			client.getConnectionManager().shutdown();
			result = data;

		} catch (SecurityException e) {
		} catch (InterruptedIOException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		} catch (NullPointerException e) {
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (baos != null) {
					baos.close();
				}
				if (hc != null) {
					hc.disconnect();
				}
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
				// stopConnect runs on every path, so the timer drops this handler on its next
				// pass.
				stopConnect();
			} catch (IOException e) {
				stopConnect();
			}
		}

		return result;
	}

	public void run() {
		Object data = null;
		try {
			byte[] tmpData = get(imageUrl);
			// A null from get leaves data null, so the listener receives null rather than a
			// Throwable.
			if (tmpData != null) {
				data = tmpData;
			}
		} catch (Throwable t) {
			data = t;
		}

		// While isTransLocation is set and tryLocationTimes is below 3, the handler reruns on a new
		// thread and skips the callback for this pass.
		if (isTransLocation && tryLocationTimes < 3) {
			isTransLocation = false;
			transLocation();
		} else {
			// Calls back only if this number was not cancelled; a matching cancel entry is
			// consumed here.
			if (dataProc.checkNoCancelQueue(getDataHandlerNo())) {
				getCallbackListener().callback(type, position, data);
			}
		}
	}
 
	/**
	 * Runs this same object again on a new thread, keeping its number, URL and listener.
	 */
	public void transLocation() { 
		Thread t = new Thread(this);
		t.start();
	}

}
