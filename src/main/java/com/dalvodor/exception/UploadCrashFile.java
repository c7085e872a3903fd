/*
 * Singleton over the crash folder that DefaultExceptionHandler writes to; the folder is created
 * when the class is first used. listFile logs the number of saved files and the absolute path of
 * each one, and returns early when the listing is null.
 */
package com.dalvodor.exception;

import android.util.Log;

import com.dalvodor.data.StaticData;

import java.io.File;

/**
 * crash文件目录的工具类，用于列出已保存的crash文件
 * 
 */
public class UploadCrashFile {
	private static final String CRASH_PATH = StaticData.getCacheDir() + "/crash";
	
	private static UploadCrashFile instance = new UploadCrashFile();
	private File crashFileDir = new File(CRASH_PATH);
	
	private UploadCrashFile(){
		if(!crashFileDir.exists()) crashFileDir.mkdirs();
	}
	
	public static UploadCrashFile getInstance(){
		return instance;
	}
	
	public void listFile(){
		File[] files = crashFileDir.listFiles();
		// 目录不存在或无法读取时返回null
		if (files == null) {
			return;
		}
		Log.e("--", "----->" + files.length);
		for(File file : files){
			Log.e("--", "->" + file.getAbsolutePath());
		}
	}
}
