/*
 * Android system checks: whether a named process is running, whether external storage is mounted,
 * and creating a directory tree.
 */
package com.dalnorel.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.List;

public class SystemUtil {
	
	/**
	 * Scans the running app processes for one whose process name equals packageName exactly,
	 * logging either outcome under the NotificationLaunch tag.
	 */
	public static boolean isAppAlive(Context context, String packageName)
	{
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
		List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
		for(int i = 0; i < processInfos.size(); i++)
		{
			if(processInfos.get(i).processName.equals(packageName))
			{
				Log.i("NotificationLaunch",String.format("the %s is running, isAppAlive return true", packageName));
				return true;
			}
		}
		Log.i("NotificationLaunch",String.format("the %s is not running, isAppAlive return false", packageName));
		return false;
    }
	
	/**
	 * Storage counts as available only in the MEDIA_MOUNTED state; read-only mounts return false.
	 */
	public static boolean checkSDCard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}
	
	/**
	 * Returns true when the path already exists, even as a plain file; otherwise it returns
	 * whatever mkdirs reports after creating any missing parents.
	 */
	public static boolean mkDirs(File path){
		boolean res = false;
		if(!path.exists() && !path.isDirectory())   
		{ 
		     System.out.println("文件夹不存在");
		     res = path.mkdirs();
		 }else{
		     System.out.println("文件已经存在");
		     res = true;
		 }
		
		return res;
	}
	
}
