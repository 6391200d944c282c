/*
 * Persists string settings in a Java Properties file called config inside the app's private config
 * directory, through one shared instance created on first request. get() reloads the whole file on
 * every call and gives an empty Properties when reading fails, so callers always receive a
 * non-null object. Both set overloads read the current file, merge in the new values and rewrite
 * the whole file through setProps, so every write is a read-modify-write. getSharedPreferences is
 * separate and returns the default SharedPreferences.
 */
package com.dalnorel.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class AppConfig {
	
	public static final String SAVE_IMAGE_PATH = "images";

	public static final String CONF_APP_UNIQUEID = "APP_UNIQUEID";
	private final static String APP_CONFIG = "config";

	/**
	 * Evaluated once at class load and ends with a separator, so file names can be appended
	 * directly.
	 */
	public final static String DEFAULT_SAVE_PATH = Environment.getExternalStorageDirectory()+File.separator+"DalnoRel"+File.separator;

	private Context context;
	private static AppConfig appConfig;

	/**
	 * The first caller's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
			appConfig.context = context;
		}
		return appConfig;
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	
	
	/**
	 * 获取配置文件中的属性
	 */
	public String get(String key){
		// Returns null when the key is absent, which includes the case where the file could not be
		// read.
		Properties props = get();
		return (props != null) ? props.getProperty(key) : null;
	}

	public Properties get(){
		FileInputStream fis = null;
		Properties props = new Properties();
		try{
			//读取app_config目录下的config
			File dirConf = context.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);
			
			props.load(fis);
		}catch(Exception e){
       	}finally{
			try {
				fis.close();
			} catch (Exception e) {}
		}
		return props;
	}

	private void setProps(Properties p){
		FileOutputStream fos = null;
		try{
			//把config建在app_config的目录下
			File dirConf = context.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			File conf = new File(dirConf, APP_CONFIG);
			fos = new FileOutputStream(conf);

			p.store(fos, null);
			fos.flush();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				fos.close();
			}catch(Exception e){}
		}
	}

	/**
	 * 保存配置属性
	 */
	public void set(Properties ps){
	    Properties props = get();
		props.putAll(ps);
		setProps(props);
	}

	public void set(String key, String value){
	    Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}





}
