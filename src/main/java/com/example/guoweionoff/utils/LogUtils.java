/*
 * Writes timestamped entries to a log file with the newest entry at the top, echoes them to
 * logcat, and can also show a toast. Each entry is written into a scratch file named with
 * FileUtils.TEMP_EXT_NAME, the old log is copied after it, and the scratch file is then moved over
 * the log with FileUtils.rename. A log over 3 MB is first moved to a .back file, replacing any
 * earlier one. The app and program entry points both end at the file named by Constant.logconfig.
 */
package com.example.guoweionoff.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.example.guoweionoff.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class LogUtils {

	public static void appLog2File(String string, String logFile) {
		writeToFile(string, logFile);
	}
	
	/**
	 * The class-level lock keeps two threads from interleaving the scratch-file steps; Java locks
	 * are reentrant, so a nested log call from FileUtils on the same thread does not block.
	 */
	private static synchronized void writeToFile(String string, String logFile) {
		FileOutputStream fileOutput = null;
		FileInputStream fileInput = null;
		try {
			// Entry layout: separator, full date and time, " ->", separator, message, separator.
			String log = FileUtils.lineSeparator + SimpleDateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL)
					.format(System.currentTimeMillis()) + " ->" + FileUtils.lineSeparator + string + FileUtils.lineSeparator;
			File file = FileUtils.createFileAlways(logFile);
			//日志超出3M，则转存为.back文件
			if(file.length() > 3145728){
				FileUtils.rename(file, new File(logFile+".back"), true);
				FileUtils.createFileAlways(file);
			}
			File tempFile = FileUtils.createFileAlways(logFile + FileUtils.TEMP_EXT_NAME);
			fileOutput = new FileOutputStream(tempFile);
			fileOutput.write(log.getBytes());
			// Prepending: the new entry is already in the scratch file, and the existing log is
			// copied after it, so reading from the top shows the newest entry first.
			fileInput = new FileInputStream(logFile);
			FileUtils.copyStream(fileInput, fileOutput);

			fileOutput.flush();
			fileOutput.getFD().sync();
			fileOutput.close();
			fileInput.close();
			// Replaces the log; with cover true, rename deletes the old file before moving the
			// scratch file onto its path.
			FileUtils.rename(tempFile, file, true);
		} catch (Exception e) {
			e.printStackTrace();
			if (fileOutput != null) {
				try {
					fileOutput.getFD().sync();
					fileOutput.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fileInput != null) {
				try {
					fileInput.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public static void appLog2File(String string) {
		Log.i("appLog2File", string);
		appLog2File(string, Constant.logconfig);
	}
	
	public static void appLog2File(String string, Exception e) {
		appLog2File(string + FileUtils.lineSeparator + getThrowableString(e));
	}
	
	/**
	 * Reaches the same file as appLog2File and differs only in the logcat tag.
	 */
	public static void programLog2File(String string, Exception e) {
		programLog2File(string + FileUtils.lineSeparator + getThrowableString(e));
	}
	
	public static void programLog2File(String string) {
		Log.i("programLog2File", string);
		appLog2File(string, Constant.logconfig);
	}
	
	@NonNull
	public static String getThrowableString(Throwable throwable){
		StringBuilder builder = new StringBuilder();
		builder.append(throwable.toString()).append(FileUtils.lineSeparator);
		StackTraceElement[] elements = throwable.getStackTrace();
		for (StackTraceElement stackTraceElement : elements) {
			builder.append(stackTraceElement.toString()).append(FileUtils.lineSeparator);
		}		
		return builder.toString();
	}
	
	
	@NonNull
	public static String getThreadString(Thread thread){
		StringBuilder builder = new StringBuilder();
		
		builder.append(thread.toString()).append(System.getProperty("line.separator", "\n"));
		StackTraceElement[] elements = thread.getStackTrace();
		for (StackTraceElement stackTraceElement : elements) {
			builder.append(stackTraceElement.toString()).append(System.getProperty("line.separator", "\n"));
		}		
		return builder.toString();
	}
	
	public static void i(String tag, String message){
		appLog2File(tag + " --> " + message);
	}
	
	/**
	 * 显示普通的一条消息（同时在日志中显示）
	 * @param context
	 * @param resId 显示信息的字符串资源id
	 * @param duration 显示时间
	 */ 
	public static void toast(Context context, int resId, int duration) {
	    toast(context, context.getResources().getText(resId).toString(), duration);
	}
	
	/**
	 * 显示普通的一条消息（同时在日志中显示）
	 * @param context
	 * @param message 显示信息
	 * @param duration 显示时间
	 */ 
	public static void toast(Context context, String message, int duration) {
	    Toast.makeText(context, message, duration).show();
	    // Every toast is also written to the log file.
	    appLog2File(message);
	}
	
	
}
