/*
 * Copies a file through NIO channels and deletes files, reporting any failure by printing its
 * stack trace instead of throwing, so callers get no sign of the outcome.
 */
package com.dalvodor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {	
	public static void copyFile(String sourceFile, String destFile) {
		File sFile = new File(sourceFile);
		File dFile = new File(destFile);
		copyFile(sFile, dFile);
	}
	
	public static void copyFile(File sourceFile, File destFile) {		
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			try {
				inStream = new FileInputStream(sourceFile);
			} catch (IOException e) {
				e.printStackTrace();
				// A failed open ends the copy; the finally block still closes whatever was opened,
				// such as the input stream when only the output failed.
				return;
			}
			try {
				outStream = new FileOutputStream(destFile);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			try {
				inChannel = inStream.getChannel();
				outChannel = outStream.getChannel();
				// Asks to move the whole source length, starting at offset 0, straight to the
				// destination channel.
				inChannel.transferTo(0, inChannel.size(), outChannel);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		} finally {
			try {
				// streams/channels may be null if opening failed
				if (inStream != null)
					inStream.close();
				if (inChannel != null)
					inChannel.close();
				if (outStream != null)
					outStream.close();
				if (outChannel != null)
					outChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	
	public void deleteFile(String filePath){
		File file = new File(filePath);
		deleteFile(file);
	}
	
	public void deleteFile(File file){
		try{
			// The boolean result of delete is discarded.
			file.delete();
		}catch(Exception e){
			e.printStackTrace();
		}
	}


}
