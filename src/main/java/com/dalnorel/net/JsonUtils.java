package com.dalnorel.net;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * 解析简单类型单个值json
	 * @param json
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static String parseSimpleJsonByKey(String json,String key)throws JSONException{
		return new JSONObject(json).getString(key);
	}
}
