/*
 * Extracts zip archives into a directory, from a file path (unzip, Extract) or from the app's
 * assets (assetsUnzip). Each routine reads entries in turn from a ZipInputStream, joins the entry
 * name to the destination, drops entries whose canonical path falls outside it through
 * isInsideBase, creates parent directories and copies the bytes. unzip and assetsUnzip prepare
 * each target through isExistsFile, log an error on one entry and go on to the next. Extract
 * returns the written paths, ends on its first error and records the outcome in sErrorMessage.
 */
package com.taltevel.frame.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	private static ArrayList allFiles = new ArrayList();
	/**
	 * 这个数值是CompressionLevel是0到9，0是不压缩,9是最大压缩率
	 */
	public static int iCompressLevel;
	/**
	 * 错误信息
	 */
	public static String sErrorMessage;
	/**
	 * 是否覆盖文件
	 */
	public static boolean bOverWrite;
	
	
    
      
   /**
    * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
    * test. A trailing separator on base is put back on its canonical form: with base
    * "/sdcard/out/", "/sdcard/out/a/../../x" resolves to "/sdcard/x" and is rejected, while
    * "/sdcard/out/img/a.png" passes. An empty base stands for the current directory.
    */
   private static boolean isInsideBase(String base, File target) throws IOException {
       String basePath = new File(base.length() == 0 ? "." : base).getCanonicalPath();
       if (base.length() == 0 || base.endsWith("/") || base.endsWith(File.separator)) {
           if (!basePath.endsWith(File.separator))
               basePath = basePath + File.separator;
       }
       return target.getCanonicalPath().startsWith(basePath);
   }

   /**
    * Creates the directory filePath with a one-level mkdir and an empty file at name if either is
    * missing. name must be a full path because it is not joined to filePath. Both storage states
    * run the same steps, and the result is false only when an IOException is thrown.
    */
   public static synchronized boolean isExistsFile(String filePath, String name) {  
       try  
       {        
           if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))  
           {  
               File rootFile = new File(filePath);  
               if(!rootFile.exists())  
                   rootFile.mkdir();  
               File newFile = new File(name);  
               if(!newFile.exists())  
                   newFile.createNewFile();  
           }  
           else   
           {  
               File rootFile = new File(filePath);  
               if(!rootFile.exists())  
                   rootFile.mkdir();  
               File newFile = new File(name);  
               if(!newFile.exists())  
                   newFile.createNewFile();  
           }  
            
       } catch (FileNotFoundException e){  
           e.printStackTrace();  
           return false;  
       } catch (IOException e) {  
           e.printStackTrace();  
           return false;  
       }  
        
       return true;  
           
   }             
        
    
  /**
   * Extracts the zip file at zipSrc under zipDtc and replaces existing files. zipDtc is joined to
   * entry names by plain concatenation, so it needs a trailing separator: "/sdcard/out/" with
   * "img/a.png" gives /sdcard/out/img/a.png, but "/sdcard/out" would give /sdcard/outimg/a.png.
   */
  public static void unzip(String zipSrc, String zipDtc) {  
       ZipInputStream zis = null;
       try  
       {  
           int size;  
           int bufferSize = 4096;     // 缓冲区大小
           byte[] buffer = new byte[bufferSize];  
              
           FileInputStream fis = new FileInputStream(zipSrc);
           zis=new ZipInputStream(new BufferedInputStream(fis)); 
           ZipEntry zipEntry = null;  
           while ((zipEntry =   zis.getNextEntry())!=null)  
           {  
               FileOutputStream fos = null;
               try
               {  
                   buffer = new byte[bufferSize];  
                   String strEntry = zipEntry.getName();              
                       
                   File entry = new File(zipDtc + strEntry);
                   if (!isInsideBase(zipDtc, entry))
                       continue;
                   // For a directory entry such as "img/", the parent is the destination itself,
                   // so "img" is created only when a file inside it is written.
                   File entryDir = new File(entry.getParent());  
                   if (!entryDir.exists())  
                   {  
                       entryDir.mkdirs();  
                   }
                   // 如果是目录则跳过到下一个目录 
                   int ss = (zipDtc + strEntry).lastIndexOf("/");
                   // A path ending in "/" is a directory: in "/sdcard/out/img/" the last slash is
                   // at index 15 and the length is 16, so the entry is skipped.
                   if((zipDtc + strEntry).length() == ss+1)
                	   continue; 
                   
                   if (isExistsFile(entryDir.getPath(), entry.getAbsolutePath()))  
                   {  
                       fos = new FileOutputStream(entry);  
                       BufferedOutputStream bos = new BufferedOutputStream(fos, bufferSize);  
                          
                       // read returns -1 at the end of the current entry, not of the archive, so
                       // this copies exactly one entry.
                       while ((size = zis.read(buffer, 0, bufferSize)) != -1)  
                       {  
                           bos.write(buffer, 0, size);  
                       }  
                       bos.flush();  
                          
                       bos.close();  
                   }  
                   else   
                   {  
                       Log.i("Unzip:", "FileNotFoundException:" + entry.getName());  
                   }  
               }  
               catch(Exception ex)  
               {  
                   ex.printStackTrace();  
               }  
               finally
               {
                   // A failed entry skips the close above; its file is closed here.
                   try
                   {
                       if (fos != null)
                           fos.close();
                   }
                   catch(IOException ex) {}
               }
   
           }  
             
           zis.close();
       }  
       catch (Exception e)  
       {  
           e.printStackTrace();  
       }  
       finally
       {
           // Closed here too when a read error skipped the close above.
           try
           {
               if (zis != null)
                   zis.close();
           }
           catch(IOException e) {}
       }
   }  
	
	 /**
	  * Runs the same steps as unzip, but the archive is read from the app's assets by its asset
	  * path; zipDtc needs the same trailing separator.
	  */
	 public static void assetsUnzip(Context context, String zipSrc, String zipDtc) {  
	       ZipInputStream zis = null;
	       try  
	       {  
	           int size;  
	           int bufferSize = 4096;     // 缓冲区大小
	           byte[] buffer = new byte[bufferSize];  
	              
	           // ACCESS_BUFFER asks AssetManager to load the asset into memory for fast small
	           // reads.
	           InputStream is = context.getAssets().open(zipSrc, AssetManager.ACCESS_BUFFER);  //打开程序中assets文件夹下的资源包   
	           zis=new ZipInputStream(new BufferedInputStream(is));
	           ZipEntry zipEntry = null;  
	           while ((zipEntry =   zis.getNextEntry())!=null)  
	           {  
	               FileOutputStream fos = null;
	               try
	               {  
	                   buffer = new byte[bufferSize];  
	                   String strEntry = zipEntry.getName();              
	                       
	                   File entry = new File(zipDtc + strEntry);
	                   if (!isInsideBase(zipDtc, entry))
	                	   continue;
	                   File entryDir = new File(entry.getParent());  
	                   if (!entryDir.exists())  
	                   {  
	                       entryDir.mkdirs();  
	                   }
	                   // 如果是目录则跳过到下一个目录 
	                   int ss = (zipDtc + strEntry).lastIndexOf("/");
	                   if((zipDtc + strEntry).length() == ss+1)
	                	   continue; 
	                   
	                   if (isExistsFile(entryDir.getPath(), entry.getAbsolutePath()))  
	                   {  
	                       fos = new FileOutputStream(entry);  
	                       BufferedOutputStream bos = new BufferedOutputStream(fos, bufferSize);  
	                          
	                       while ((size = zis.read(buffer, 0, bufferSize)) != -1)  
	                       {  
	                           bos.write(buffer, 0, size);  
	                       }  
	                       bos.flush();  
	                          
	                       bos.close();  
	                   }  
	                   else {  
	                        
	                       Log.i("Unzip:", "FileNotFoundException:" + entry.getName());  
	                   }  
	               }  
	               catch(Exception ex)  
	               {  
	                   ex.printStackTrace();  
	               }  
	               finally
	               {
	                   // A failed entry skips the close above; its file is closed here.
	                   try
	                   {
	                       if (fos != null)
	                           fos.close();
	                   }
	                   catch(IOException ex) {}
	               }
	   
	           }  
	             
	           zis.close();
	       }  
	       catch (Exception e)  
	       {  
	           e.printStackTrace();  
	       }  
	       finally
	       {
	           // Closed here too when a read error skipped the close above.
	           try
	           {
	               if (zis != null)
	                   zis.close();
	           }
	           catch(IOException e) {}
	       }
	   }  
	
	/**
	   * 解压缩zip包
	   * @param zipFile  zip包所在的路径 如  /mnt/sdcard/img.zip
	   * @param tarPath  解压后放在的文件夹 如  /mnt/sdcard/
	   * @return 解压后的所有文件路径
	   */
	  public static ArrayList Extract(String zipFile, String tarPath)  {
      	// Holds the absolute path of each file actually written; directories and skipped entries
      	// are not listed.
      	ArrayList str = new ArrayList();
      	ZipInputStream zipinput = null;
      	FileOutputStream os = null;
		 try {
		
			
		byte b[] = new byte[8192];
		FileInputStream fistream = new FileInputStream(zipFile);
	    zipinput = new ZipInputStream(fistream);
	    ZipEntry zEntry = null;

		while((zEntry = zipinput.getNextEntry()) != null) {
		      	 
	         // tarPath is joined by concatenation too, so it needs a trailing separator, as in the
	         // /mnt/sdcard/ example.
	         File Zfile = new File(tarPath + zEntry.getName());
	         if (!isInsideBase(tarPath, Zfile)) {
	            // closeEntry skips the rest of the rejected entry before the next one is read.
	            zipinput.closeEntry();
	            continue;
	         }
	         
	         File tarPathFile = new File(Zfile.getParentFile().getPath());

			//跳过目录，只解压缩文件
	        if (zEntry.isDirectory()) {
	            // Here directory entries are found with ZipEntry.isDirectory and created, empty
	            // ones included.
	            File tarPath1 = new File(tarPath + zEntry.getName());
	            if(!tarPath1.exists())
	            	tarPath1.mkdirs();
			    zipinput.closeEntry();
			    continue;
	        }
               
	         if(!tarPathFile.exists())
	        	 tarPathFile.mkdirs();
	         
	          Log.e("ZipUtils", "============================== ZipUtils Zfile Path: ================================");
	          Log.e("ZipUtils", ""+Zfile.getName());
	          // The check uses FileUtil.APP_PATH plus only the entry's bare file name, so entry
	          // "img/a.png" checks APP_PATH + "/a.png". The entry is written and listed only when
	          // FileUtil.isExistsFile returns true; otherwise its bytes are passed over by the
	          // next getNextEntry.
	          String tempFile=FileUtil.APP_PATH + "/" + Zfile.getName();
	          if(FileUtil.isExistsFile(tempFile)){
		         os = new FileOutputStream(Zfile);
		         str.add(Zfile.getAbsolutePath());
		         int c;     
		         while ((c = zipinput.read(b)) != -1) 
		        	 os.write(b, 0, c);
		         zipinput.closeEntry();
		         os.close();
	         }
            
        }//end of while
        
		fistream.close();
		zipinput.close();
			
	    // Set to "OK" after a full run or to the exception's message after a failure; str still
	    // holds the files written before the failure.
	    sErrorMessage = "OK";
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Extract error:" + e.getMessage());
			sErrorMessage = e.getMessage();
		} finally {
			// An error mid-entry skips the closes above, so the streams are closed here.
			try {
				if (os != null)
					os.close();
				if (zipinput != null)
					zipinput.close();
			} catch (IOException e) {
			}
		};
		
	    // Runs after both success and failure, just before the list is returned.
	    allFiles.clear(); //清空缓存
	    return str;
	 }
}
