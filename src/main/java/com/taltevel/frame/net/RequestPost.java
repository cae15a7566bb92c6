/*
 * Runs one HTTP POST on its own thread and hands the outcome to a callback. The constructor stores
 * the URL, body, position and type. start spawns a thread whose run calls post, which sends the
 * body as a chunked octet stream, joins the reply lines and picks the first object of the reply's
 * "parameters" JSON array. Failures come back as the caught exception object rather than being
 * thrown. run passes the result to the listener only when the DataProcessor's queue check for this
 * handler's number returns true, and two static helpers convert between strings and UTF-8 bytes by
 * hand.
 */
package com.taltevel.frame.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPost extends DataHandler {

	/* 编码 */
	private static final String ENCODE = "UTF-8";

	/* 线程访问的URL */
	private String url;
	/* POST数据 */
	private String data;
	/* 位置 */
	private int position;
	/* 类型 */
	private String type;

	/**
	 * Queried in run with this handler's number to decide whether the callback is made.
	 */
	private DataProcessor dataProc;

	/**
	 * 
	 * @param url
	 *            访问的URL
	 * @param data
	 *            POST数据
	 * @param position
	 *            位置
	 * @param type
	 *            类型
	 * @param bolNeedTimer
	 *            是否需要定时结束
	 * @param dataProc
	 * @param threadNo
	 * @param callbackListener
	 *            回调接口
	 */
	public RequestPost(String url, String data, int position, String type, boolean bolNeedTimer, DataProcessor dataProc,
			int threadNo, CallbackListener callbackListener) {
		super(threadNo, callbackListener);

		// bolNeedTimer is only passed on to the superclass; nothing in this class reads it.
		super.setBolNeedTimer(bolNeedTimer);
		this.url = url;
		this.data = data;
		this.position = position;
		this.type = type;
		this.dataProc = dataProc;
	}

	/**
	 * 扩容1024字节
	 * 
	 * @param src
	 *            原字节数组
	 * @return 扩容后字节数组
	 */
	private byte[] addCapacity(byte[] src) {
		// Returns a copy 1024 bytes longer, with the old bytes at the start and zeros after; a
		// 10-byte array becomes 1034 bytes.
		byte[] temp = new byte[src.length + 1024];
		System.arraycopy(src, 0, temp, 0, src.length);
		return temp;
	}

	/**
	 * 字节流 编码转换为UTF-8字符串（只读取第一行）
	 * 
	 * @param buff
	 *            字节流
	 * @return 结果
	 */
	public static String convertByteArray2UTF8String(byte[] buff) {
		// Decodes only up to the first '\n' and drops every '\r', so the bytes "ab\r\ncd" give
		// "ab"; a null buffer gives null.
		String result = null;
		if (buff != null) {
			ByteArrayInputStream byteArrayIns = new ByteArrayInputStream(buff, 0, buff.length);
			InputStreamReader in = null;
			int c = -1;
			try {
				in = new InputStreamReader(byteArrayIns, ENCODE);
			} catch (IOException e) {
			} catch (Exception e) {
				in = new InputStreamReader(byteArrayIns);
			}
			StringBuffer sb = new StringBuffer();
			try {
				while ((c = in.read()) != -1 && c != '\n') {
					if (c != '\r') {
						sb.append((char) c);
					}
				}
			} catch (IOException e) {
			} catch (Exception e) {
			}
			// 关闭连接
			result = sb.toString();
			try {
				if (in != null) {
					in.close();
				}
				if (byteArrayIns != null) {
					byteArrayIns.close();
				}
			} catch (Exception e) {
			}
			// An empty line must be told apart from no data. If reading stopped on '\n' (c is not
			// -1), as for "\r\nx", the result is ""; if the stream ended with nothing read, as for
			// an empty array, it is null.
			if (result.length() == 0) {
				if (c != -1) {
					result = "";
				} else {
					result = null;
				}
			}
		}
		return result;
	}

	/**
	 * unicode转换utf-8编码
	 * 
	 * @param theString
	 *            源字符串
	 * @return 字节数组
	 */
	public static byte[] convertUnicode2UTF8Byte(String theString) {
		char aChar;
		byte[] retVal;
		// A null or empty string gives null, not an empty array.
		if (theString == null || theString.length() == 0) {
			retVal = null;
		} else {
			int len = theString.length();
			// Three bytes is the most any single UTF-16 char needs, so this buffer cannot
			// overflow; it is trimmed to byteIndex at the end.
			int bytelen = len * 3;
			byte[] tempbytes = new byte[bytelen];
			int byteIndex = 0;
			for (int i = 0; i < len; i++) {
				aChar = theString.charAt(i);
				// Each char is encoded on its own; 'é' (0xE9) takes the two-byte branch, giving
				// 0xC0|(0xE9>>6)=0xC3 and 0x80|(0xE9&0x3F)=0xA9. A surrogate pair therefore yields
				// two three-byte groups.
				if (0x0080 > aChar) {
					// single-byte
					tempbytes[byteIndex++] = (byte) aChar;
				} else if (0x0800 > aChar) {
					// two-byte
					tempbytes[byteIndex++] = (byte) (0xC0 | (aChar >> 6));
					tempbytes[byteIndex++] = (byte) (0x80 | (0x3F & aChar));
				} else {
					// three-byte
					tempbytes[byteIndex++] = (byte) (0xE0 | (aChar >> 12));
					tempbytes[byteIndex++] = (byte) (0x80 | ((0xFC0 & aChar) >> 6));
					tempbytes[byteIndex++] = (byte) (0x80 | (0x3F & aChar));
				}
			}
			retVal = new byte[byteIndex];
			System.arraycopy(tempbytes, 0, retVal, 0, byteIndex);
		}
		return retVal;
	}

	/**
	 * 发送POST请求
	 * 
	 * @param postData 请求数据
	 * @param requestUrl 请求URL
	 */
	public Object post(String postData, String requestUrl) {
		// Returns the first object of the reply's "parameters" array, null on an empty reply, an
		// empty or missing array or bad JSON, or the caught exception on a request error.
		Object result = null;
		InputStream inStream = null;
		OutputStream out = null;
		ByteArrayOutputStream tBAOS = null;
		HttpClient client = null;
		Log.v("url", ":@" + requestUrl);
		Log.i("req", ":@" + postData);
		try {
			byte[] dataBytes = postData.getBytes("UTF-8");
			
			BasicHttpParams httpParams = new BasicHttpParams();
			// The same timeout constant bounds both connecting and each wait for reply data; when
			// it expires, the exception is handled by the InterruptedIOException catch below.
			HttpConnectionParams.setConnectionTimeout(httpParams, DataProcessor.CONNECT_HTTP_TIMEOUT);//设置连接超时
			HttpConnectionParams.setSoTimeout(httpParams, DataProcessor.CONNECT_HTTP_TIMEOUT);//设置请求超时
			client = new DefaultHttpClient(httpParams);
			HttpPost request = new HttpPost(requestUrl);
			
			InputStream input = new ByteArrayInputStream(dataBytes);
			InputStreamEntity entity = new InputStreamEntity(input, 1024);
			entity.setContentType("binary/octet-stream");
			// Chunked transfer is set so the body is streamed instead of being announced with a
			// fixed Content-Length.
			entity.setChunked(true);
			request.setEntity(entity);
			
			//接收服务传回的参数
			HttpResponse re = client.execute(request);
			HttpEntity resEntity = re.getEntity();
			InputStream is=null;
			String str=null;
			StringBuffer sb=new StringBuffer();
			if(resEntity!=null){
				is=resEntity.getContent();
				InputStreamReader isr=new InputStreamReader(is,"UTF-8");
				BufferedReader br=new BufferedReader(isr);
				// readLine drops line breaks, so a reply spread over several lines is joined into
				// one string before JSON parsing.
				while((str=br.readLine())!=null){
					sb.append(str);
				}
				is.close();
				resEntity.consumeContent();
			}
			//关闭连接
			client.getConnectionManager().shutdown();
			
			// Returning here still runs the finally block, so stopConnect is called on this path
			// too.
			if(sb.toString()==null||"".equals(sb.toString())){
				return null;
			}else{
				try{
					Log.i("msg", ":@"+sb.toString());
					JSONObject json=new JSONObject(sb.toString());
					// A missing "parameters" key throws JSONException and yields null;
					// {"parameters":[{"a":1}]} returns {"a":1}, while {"parameters":[]} returns
					// null.
					JSONArray array=json.getJSONArray("parameters");
					if(array!=null&&array.length()>0){
						json=array.getJSONObject(0);
					}else{
						json=null;
					}
					result=json;
				}catch(JSONException ex){
					Log.v("netjsonerr", ""+ex.getMessage());
					return null;
				}
			}
		} catch (SecurityException e) {
			result = e;
		} catch (InterruptedIOException e) {
			// 超时
			System.out.println(e.getMessage());
			// This catch must come before the IOException one because InterruptedIOException is
			// its subclass; socket and connect timeouts are handled here.
			result = e;
		} catch (IOException e) {
			System.out.println("ioe:" + e.getMessage());
			result = e;
		} catch (NullPointerException e) {
			result = e;
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (out != null) {
					out.close();
				}
				if (tBAOS != null) {
					tBAOS.close();
				}
				if (hc != null) {
					hc.disconnect();
				}
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
				// stopConnect is reached both when the closes succeed and when one throws
				// IOException.
				stopConnect();
			} catch (IOException e) {
				stopConnect();
			}
		}
		return result;
	}

	/**
	 * 线程run方法
	 */
	public void run() {
		Object result = null;
		try {
			result = post(data, url);
			if (result != null && result instanceof JSONObject) {
				try {
					if (((JSONObject) result).getString("clazz").equals("Error")) {

					}
				} catch (JSONException e) {
				}
			}
			Log.v("result", "" + result);
		} catch (Throwable e) {
			// Any Throwable from post becomes the result, so it is handed to the callback instead
			// of ending the thread.
			result = e;
		}
		// When checkNoCancelQueue returns false for this handler's number, the result is discarded
		// and the listener is not called.
		if (dataProc.checkNoCancelQueue(super.getDataHandlerNo())) {
			getCallbackListener().callback(type, position, result);
		}
	}

	/**
	 * 启动线程
	 */
	public void start() {
		// Each call starts a new thread running run, so calling start twice sends the request
		// twice.
		Thread td = new Thread(this);
		td.start();
	}
}
