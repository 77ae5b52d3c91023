/*
 * Prepares paths on external storage. One method makes a directory and returns its absolute path;
 * the other prepares an update file and leaves the outcome in static fields.
 */
package com.calrotia.facilitate.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtil {
	private static final String TAG = "FileUtil";
	/**存放下载的更新文件的路径名*/
	public static File updateDir = null;
	/**
	 * Set by createFile together with updateDir; both stay null until a call finds storage
	 * mounted.
	 */
	public static File updateFile = null;
	/**是否创建文件成功*/
	public static boolean isCreateFileSucess;
	/**
	 * 获取指定相对路径的绝对路径
	 * @param filePath  相对路径
	 * @return 返回该路径的绝对路径值
	 */
	public static String getDirectoryAbsolutePath(String filePath){
		File f = new File(Environment.getExternalStorageDirectory(),filePath );
		// mkdirs returns false when the directory already exists, so the exists check keeps an
		// existing directory from counting as a failure; null means neither holds.
		if(f==null || !f.mkdirs()  // 在根目录下创建指定文件夹
				&& !f.exists() ){ // 如果没有创建成功，则验证是否存在
			LogUtil.e(TAG, "目录创建失败："+f.getPath());
			return null;
		}
		return f.getAbsolutePath();
	}
	/**
	 *创建文件
	 */
	public static void createFile(String app_name){
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			//如果存在SD卡
			isCreateFileSucess = true;
			updateDir = new File(Environment.getExternalStorageDirectory()+"/tebianli/");
			// For "demo" this is tebianli/demo.apk under the storage root.
			updateFile = new File(updateDir + "/"+ app_name+".apk");
			if(!updateDir.exists()){
				updateDir.mkdirs();
			}
			if(!updateFile.exists()){
				try {
					updateFile.createNewFile();
				} catch (IOException e) {
					// The flag was set true up front; only a failed createNewFile or unmounted
					// storage turns it false.
					isCreateFileSucess = false;
					e.printStackTrace();
				}
			}
		}else{
			isCreateFileSucess = false;
		}
	}
}
