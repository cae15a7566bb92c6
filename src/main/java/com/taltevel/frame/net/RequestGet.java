/*
 * Sends an HTTP GET with Apache HttpClient on a worker thread and parses the response body as a
 * JSON object. start runs run on a new Thread. run calls get with the url field and passes the
 * outcome to the listener with type and position. It does so only when dataProc.checkNoCancelQueue
 * accepts this handler's number. The outcome is a JSONObject, null, or the exception that stopped
 * the request. The static converters are standalone byte and string helpers.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestGet extends DataHandler {
	/**
	 * Charset used to decode the response body.
	 */
	private static final String ENCODE="UTF-8";//编码
	private String url;
	private int position;
	private String type;
	private DataProcessor dataProc;
		
	public RequestGet(String url, int position, String type, 
			boolean bolNeedTimer,
			DataProcessor dataProc, int tag, CallbackListener listener) {
		super(tag, listener);
		this.setBolNeedTimer(bolNeedTimer);
		this.url = url;
		this.position = position;
		this.type = type;
		this.dataProc = dataProc;
	}

    // 扩充缓存
    private byte[] addCapacity(byte[] bytesIn) {
        // Returns a copy that is 1024 bytes longer, with the original bytes first.
        byte[] temp = new byte[bytesIn.length + 1024];
        System.arraycopy(bytesIn, 0, temp, 0, bytesIn.length);
        return temp;
    }
    
    /**
     * 将byte[]转换成UTF-8编码type的String
     * 
     * @param source
     * @return UTF-8编码
     */
    public static String convertByteArray2UTF8String(byte[] source) {
        // Returns the text before the first newline with carriage returns removed, or null for a
        // null array or one that holds no characters.
        if (source == null)
            return null;
        String ret = null;
        InputStreamReader insr = null;
        InputStream in = null;
        int charcode = -1;
        try {
            in = new ByteArrayInputStream(source, 0, source.length);
            try {
                insr = new InputStreamReader(in, "UTF-8");
            } catch (IOException e) {
                
            } catch (Exception e) {
                insr = new InputStreamReader(in);
            }
            StringBuffer strBuffer = new StringBuffer();
            try {
                while ((charcode = insr.read()) != -1) {
                    if ((char) charcode == '\n') {
                        break;
                    } else if ((char) charcode != '\r') {
                        strBuffer.append((char) charcode);
                    }
                }
            } catch (IOException e) {
                
            } catch (Exception e) {             
            }
            ret = strBuffer.toString();
        } finally {
            try {
                if (insr != null) {
                    insr.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                
            }
        }

        // A blank first line, as in "\nx", yields "" because charcode still holds the newline; an
        // empty array leaves charcode at -1 and yields null.
        if (ret.length() == 0)
            ret = charcode != -1 ? "" : null;
        return ret;
    }
    
    public static byte[] convertUnicode2UTF8Byte(String str) {
        if (str == null || str.length() == 0)
            return null;
        
        int length = str.length();
        // The buffer is sized for three bytes per char and trimmed to count afterwards; "aé" gives
        // 3 bytes: 97, 195, 169.
        byte[] ret = new byte[3 * length];
        int count = 0;
        for(int i = 0; i < length; i++){
            char curChar = str.charAt(i);
            if(128 > curChar){
                ret[count++] = (byte) curChar;
            }else if(2048 > curChar){
                ret[count++] = (byte) (curChar >> 6 | 192);
                ret[count++] = (byte) (curChar & 63 | 128);
            }else{
                ret[count++] = (byte) (curChar >> 12 | 224);
                ret[count++] = (byte) ((curChar & 4032) >> 6 | 128);
                ret[count++] = (byte) (curChar & 63 | 128);
            }
         }

        byte res[] = new byte[count];
        System.arraycopy(ret, 0, res, 0, count);
        return res;
    }

	/**
	 * Returns the parsed JSONObject, null when the body is empty or not valid JSON, or the
	 * SecurityException, IOException or NullPointerException that stopped it. Callers must check
	 * the result's type; other exceptions propagate to run.
	 */
	public Object get(String url) {
		Log.v("url", ":@" + url);
    	JSONObject json = null;
    	InputStream inputStream = null;
    	OutputStream outStream = null;
    	ByteArrayOutputStream bas = null;
    	HttpClient httpClient = null;
    	try {
			BasicHttpParams params = new BasicHttpParams();  
			// DataProcessor.CONNECT_HTTP_TIMEOUT bounds both connecting and each socket read.
			HttpConnectionParams.setConnectionTimeout(params, DataProcessor.CONNECT_HTTP_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, DataProcessor.CONNECT_HTTP_TIMEOUT);
			
			httpClient = new DefaultHttpClient(params);
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response =  httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// The status code is only logged, and the body is parsed whatever the status.
			Log.e("reqGet", "responseCode:"+response.getStatusLine().getStatusCode());
			StringBuffer sb = new StringBuffer();
			if (entity != null) {
				InputStream instream = entity.getContent();
				InputStreamReader insr = new InputStreamReader(instream,ENCODE); 
				BufferedReader br = new BufferedReader(insr);
				// readLine strips line terminators, so a multi-line body is joined into one string
				// before JSON parsing.
				while (true) {
					String line = br.readLine();
					if (line == null) {
						break;
					}
					sb.append(line);
				}

				// Closing the input stream will trigger connection release
				instream.close();

				entity.consumeContent();
			}
			// A new client is built on every call, so its connection manager is shut down here,
			// and again in finally when an error skipped this.
			httpClient.getConnectionManager().shutdown();
			
			if(sb.toString() != null && !"".equals(sb.toString())){
				try{
					Log.i("msg", ":@" + sb.toString());
					json = new JSONObject(sb.toString());
				}catch(JSONException e){
					Log.v("netjsonerr", "" + e.getMessage());
					return null;
				}
			}
		} catch (SecurityException e) {
			return e;
		} catch (InterruptedIOException e) {
			System.out.println(e.getMessage());
			return e;
		} catch (IOException e) {
			System.out.println("ioe:"+e.getMessage());
			return e;
        } catch (NullPointerException np){
			return np;
        } finally{
			try {
				if(inputStream != null){
					inputStream.close();
				}

				if(outStream != null){
					outStream.close();
				}
				
				if(bas != null){
					bas.close();
				}
				
				if(hc != null){
					hc.disconnect();
				}
				if(httpClient != null){
					httpClient.getConnectionManager().shutdown();
				}
				stopConnect();
			} catch (IOException e) {
				stopConnect();
			}
        }
		return json;
	}	
	@Override
	public void run() {
		Object obj = null;
		try {
			// Throwables that get does not catch, such as other runtime exceptions, reach the
			// listener as the result.
			obj = this.get(url);
			Log.v("result", "" + obj);
		} catch (Throwable t) {
			obj = t;
		}
		// The callback is skipped when dataProc.checkNoCancelQueue rejects this handler's number.
		if (dataProc.checkNoCancelQueue(this.getDataHandlerNo())) {
			getCallbackListener().callback(type, position, obj);
		}
	}

	public void start() {
		// Each call starts a new thread that runs run.
		new Thread(this).start();
	}

}
