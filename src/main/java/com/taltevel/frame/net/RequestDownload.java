/*
 * Downloads a URL into a .tmp file under FileUtil.APP_PATH/dir on a worker thread, resuming after
 * the bytes that file already holds. start runs run on a new Thread. run calls post with the url
 * field and passes the result to the listener with type and position. post sends progress
 * percentages to the Handler while writing, and returns a DataProcessor.DownloadStatus. On failure
 * it also sets FileUtil.networkError. The static converters are standalone byte and string
 * helpers.
 */
package com.taltevel.frame.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.taltevel.frame.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestDownload extends DataHandler {
	private String url;
	private int startPos;
	private int endPos;
	private int position;
	private String filePathName;
	private String type;
	/**
	 * Receives progress from post: one what-11 message with the starting percentage, then a what-7
	 * message each time the integer percentage changes.
	 */
	private Handler handler;
	/**
	 * Supplies the connection timer that post registers with, and the cancel check that run
	 * consults before calling back.
	 */
	private DataProcessor dataProc;
	private Context context;
	/**
	 * Subdirectory of FileUtil.APP_PATH in which post creates the .tmp file.
	 */
	private String dir;
		
	public RequestDownload(Context context, String url, int startPos, int endPos, int position,
			String filePathName, String type, boolean bolNeedTimer, Handler handler,
			DataProcessor dataProc, int tag, CallbackListener listener) {
		super(tag, listener);
		this.setBolNeedTimer(bolNeedTimer);
		this.url = url;
		this.startPos = startPos;
		this.position = position;
		this.filePathName = filePathName;
		this.type = type;
		this.handler = handler;
		this.dataProc = dataProc;
		this.context = context;
	}
	
	public RequestDownload(Context context, String url,  String filePathName,
			String type, int position, boolean bolNeedTimer, Handler handler,
			DataProcessor dataProc, int tag, CallbackListener listener, String dir) {
		super(tag, listener);
		this.setBolNeedTimer(bolNeedTimer);
		this.url = url;
		this.filePathName = filePathName;
		this.type = type;
		this.position = position;
		this.handler = handler;
		this.dataProc = dataProc;
		this.context = context;
		this.dir = dir; //存放的路径
	} 

    // 扩充缓存
    private byte[] addCapacity(byte[] bytesIn) {
        // Returns a copy that is 1024 bytes longer, with the old bytes at the front and zeros
        // after them.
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
        // Decodes only the first line: reading stops at the first '\n', every '\r' is dropped, and
        // read errors end the line early without being reported.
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

        // An empty result becomes "" when reading stopped at a newline, and null when the bytes
        // ran out, so "\r\nabc" yields "" while an empty array yields null.
        if (ret.length() == 0)
            ret = charcode != -1 ? "" : null;
        return ret;
    }
    
    public static byte[] convertUnicode2UTF8Byte(String str) {
        if (str == null || str.length() == 0)
            return null;
        
        int length = str.length();
        // Each UTF-16 char needs at most three bytes, so 3 * length always fits, and only the
        // count bytes actually written are copied out at the end.
        byte[] ret = new byte[3 * length];
        int count = 0;
        for(int i = 0; i < length; i++){
            char curChar = str.charAt(i);
            // Chars below 128 take one byte, chars below 2048 take two bytes, and the rest take
            // three; 'é' (233) becomes 195 (233 >> 6 | 192) and 169 (233 & 63 | 128).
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
	 * Returns NET_SUCCESS, NET_INPUTSTREAM_NULL, NET_SDCARD_NO_EXIST, NET_FAILURE or NET_INTRUPT,
	 * and each failure also writes FileUtil.networkError; any exception in the try ends as
	 * NET_INTRUPT.
	 */
	public Object post(String url) {
		DataProcessor.DownloadStatus ret = DataProcessor.DownloadStatus.NET_SUCCESS;
		
		InputStream inStream = null;
		OutputStream os = null;
		ByteArrayOutputStream bos = null;
		RandomAccessFile threadfile = null;
		
		try {
			System.out.println("url:" + url);
			hc = (HttpURLConnection) (new URL(url)).openConnection();
			hc.setConnectTimeout(60 * 1000);
			hc.setReadTimeout(60 * 1000);
			hc.setRequestProperty("Connection", "Keep-Alive");
			hc.connect();
			// The finally block disconnects hc and calls stopConnect on every exit from the try,
			// including the early returns below.
			this.startConnect();
			this.dataProc.getDataTimer().addConnect(this);
			
	        int responseCode = hc.getResponseCode();
	        System.out.println("code:"+responseCode);
	        // getContentLength gives -1 when the server sends no length, and that makes
	        // realReadLen negative, which selects the unbounded copy further down.
	        int fileLength = hc.getContentLength();
	        System.out.println("len:"+fileLength);
	        byte[] buffer = new byte[1024 * 4];
	        	       
			inStream = hc.getInputStream();		
			if(inStream == null){
				ret = DataProcessor.DownloadStatus.NET_INPUTSTREAM_NULL;
				FileUtil.networkError = "Network connection fail.";	
				return ret;
			}
			File dirPath = new File(FileUtil.APP_PATH + "/" + this.dir);
			if(!dirPath.exists()){dirPath.mkdirs();}
			File file = new File(FileUtil.APP_PATH + "/" + this.dir + "/" + this.filePathName + ".tmp");		
			int totalread = 0;
			System.out.println("dir path:" + file.getAbsolutePath());
			// The temp file length counts as bytes already stored. The response stream is skipped
			// by that count and writing continues at the offset that the skip reached. The int
			// cast limits this to files under 2 GB.
			if(file.exists()){
				// resume: skip what is already stored in the temp file
				threadfile = new RandomAccessFile(file,"rw");
				totalread = (int)file.length();
				System.out.println("已有文件大小为:" + totalread);
				// skip may return fewer bytes than asked, so totalread becomes the count actually
				// skipped and writing resumes at that offset; if a 1000-byte file gets only 600
				// skipped, writing starts at 600.
				totalread = (int)inStream.skip(totalread);
				threadfile.seek(totalread);
			} else {
				try {
					file.createNewFile(); 
					threadfile = new RandomAccessFile(file,"rw");
				} catch (Exception e) {
					ret = DataProcessor.DownloadStatus.NET_SDCARD_NO_EXIST;
					FileUtil.networkError = "Can't find your SDCard or your device store is full.";	
					return ret;
				}
			}
			
			float totallength = fileLength;
			int realReadLen = fileLength - totalread;
			float downloaded = 0 + totalread;
			// The starting percentage is stored bytes over content length: 250 stored out of 1000
			// gives 25.
			int currdown = (int) (100 * downloaded / totallength);	
	        Message msg;
	        // Both branches send what 11 with the starting percentage as arg1; it is 0 when
	        // nothing is stored yet.
	        if(currdown != 0){
	    		msg = this.handler.obtainMessage(11, currdown, 0);
	    		this.handler.sendMessage(msg);
	        } else {
	    		msg = this.handler.obtainMessage(11, 0, 0);
	    		this.handler.sendMessage(msg);
	        }
	        
	        if (realReadLen > 0) {	    	    
	    	    int count = -1;
	    		// The loop ends when realReadLen reaches zero or the stream ends, and it messages
	    		// the handler only when the integer percentage changes, so progress messages stay
	    		// at most about one per percent.
	    		while (realReadLen > 0
	    				&& (count = inStream.read(buffer, 0, buffer.length)) != -1) {		
	    			threadfile.write(buffer, 0, count);
	    			realReadLen -= count;
	    			downloaded += count;
	    			int percent = (int) (100 * downloaded / totallength);
	    	        if(percent != currdown){
	    	    		msg = this.handler.obtainMessage(7, percent, 0);
	    	    		this.handler.sendMessage(msg);
	    	    		currdown = percent;
	    	        }
	    		}
	        } else {
	        	// Reached when the length is unknown (-1) or nothing remains by the header count;
	        	// bytes are copied one at a time until end of stream, and totallength grows by one
	        	// per byte.
	        	int b;
	        	while ((b = inStream.read()) != -1) {
	        		threadfile.write(b);
	        		totallength++;
	        	}
	        }

	        // With an unknown length and 3 bytes received, totallength is -1 + 3 = 2 and passes;
	        // with nothing received it stays -1 and NET_FAILURE is returned.
	        if(totallength <= 0){
	    		ret = DataProcessor.DownloadStatus.NET_FAILURE;
				FileUtil.networkError = "Network Failure.";	
				return ret;
	        }       
	        ret = DataProcessor.DownloadStatus.NET_SUCCESS;
		} catch (Exception e) {
			FileUtil.networkError = "Network Interrupt.";
			ret = DataProcessor.DownloadStatus.NET_INTRUPT;
		} finally{
			try {
				if(inStream != null){
					inStream.close();
				}
				if(os != null){
					os.close();
				}
				if(bos != null){
					bos.close();
				}
				if(threadfile != null){
					threadfile.close();
				}
				if(hc != null){
					hc.disconnect();
				}
				stopConnect();
			} catch (IOException e) {
				stopConnect();
			}	
		}
		return ret;
	}	

	@Override
	public void run() {
		Object obj = null;
		try {
			// Any Throwable that escapes post is handed to the listener as the result in place of
			// a status.
			obj = this.post(url);
		} catch (Throwable t) {
			obj = t;
		}
		
		// The callback is skipped when dataProc.checkNoCancelQueue rejects this handler's number.
		if (dataProc.checkNoCancelQueue(this.getDataHandlerNo())) {
			getCallbackListener().callback(type, position, obj);
		}
	}

	public void start() {
		System.out.println("start Thread................");
		// Each call starts a fresh thread, so the listener is called off the caller's thread.
		new Thread(this).start();
	}

}
