/*
 * Builds and parses the JSON texts exchanged with the chat server. Every builder sets a "type"
 * string: "1" login, "2" chat message, "3" message addressed by group, "4" user list, "5", "6" and
 * "99" window closing, and "8" login result. extractType reads that value back so a receiver can
 * choose the matching extractor. The parsers never throw: on bad input they print the exception
 * and return null, 0, false or an empty list.
 */
package com.dalnorel.im;

import com.dalnorel.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONObject;

public class IMJsonUtils {
	
	/**
	 * 解析服务器返回的登录信封
	 * @param json
	 * @return
	 */
	public static UserXml paserLoginJson(String json){
		// Any missing key or non-JSON text yields null; the type is set to 1 without reading the
		// "type" key.
		UserXml xml = null;
		try {
			xml = new UserXml();
			JSONObject jsonObj = new JSONObject(json);
			xml.setType(1);
			
			xml.setUserId(jsonObj.getString("userId"));
			xml.setUserName(jsonObj.getString("userName"));
			xml.setUserDevice(jsonObj.getString("device"));
			xml.setUserRandom(jsonObj.getString("random"));
		}catch(Exception e){
			e.printStackTrace();
			xml = null;
		}
		
		return xml;
	}
	/**
	 * Creates an empty dom4j Document with a root element named message.
	 */
	private static Document construcyDocument(){
		Document doc = DocumentHelper.createDocument();
		Element root = DocumentHelper.createElement("message");
		doc.setRootElement(root);
		return doc;
	}
	
	
	/**
	 * 构建用户登录的信封
	 * @param user
	 * @return
	 */
	public static String construcyLoginJson(User user,String randomKey){
		String json = null;
		Map<String, Object> map = new HashMap<String, Object>();
		// Stored as the string "1", which extractType turns back into an int with
		// Integer.parseInt.
		map.put("type", "1");
		map.put("userId", user.getUserId());
		map.put("userName", user.getUserName());
		map.put("device", "android");
		map.put("random", randomKey);
		// Keys come from a HashMap, so their order in the output text is not fixed.
		JSONObject jsonObj = new JSONObject(map);
		json = jsonObj.toString();
		return json;
	}
	
	/**
	 * 信息的json包
	 * @param user
	 * @param message
	 * @param group
	 * @return
	 */
	public static String construcyMessageJson(User user,String message,String group){
		// Produces the same keys and values as constructMessageXML.
		String json = null;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", "2");
		map.put("userId", user.getUserId());
		map.put("userName", user.getUserName());
		map.put("content", message);
		map.put("group", group);
		JSONObject jsonObj = new JSONObject(map);
		json = jsonObj.toString();
		return json;
	}
	
	/**
	 * 从json中解析出用户名
	 * @param json
	 * @return
	 */
	public static String extractUsername(String json){
		// Null when the text is not JSON or has no userName.
		String userName = null;
		try {
			JSONObject jsonObj = new JSONObject(json);
			userName = jsonObj.getString("userName");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userName;
	}
	
	/**
	 * Copies the set into a list in its iteration order, e.g. {a, b} gives
	 * {"type":"4","users":["a","b"]} with that order not fixed.
	 */
	public static String constructUserListJson(Set<String> users){
		String resultStr = null;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", "4");
		List<String> mapSub = new ArrayList<String>();
		Iterator<String> it = users.iterator();
		while(it.hasNext()){
			String user = it.next();
			mapSub.add(user);
		}
		map.put("users", mapSub);
		JSONObject jsonObj = new JSONObject(map);
		resultStr = jsonObj.toString();
		return resultStr;
	}
	
	/**
	 * Expects a top-level array whose items use user_id and user_name. A bad item stops the loop
	 * and keeps the users read so far, and text that is not an array gives an empty list.
	 */
	public static List<User> extractUserList(String json){
		List<User> list = new ArrayList<User>();
		try {
			JSONArray userListJsonArray = new JSONArray(json);

			for(int i=0;i<userListJsonArray.length();i++){
				JSONObject tempUserJson = userListJsonArray.getJSONObject(i);
				User user = new User();
				user.setUserId(tempUserJson.getString("user_id"));
				user.setUserName(tempUserJson.getString("user_name"));
				list.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 提取json中的类型
	 * @param json
	 * @return
	 */
	public static int extractType(String json){
		// 0 is returned when the text is not JSON, has no type, or the type is not numeric; no
		// builder here emits 0.
		int type = 0;
		try {
			JSONObject jsonObj = new JSONObject(json);
			type = Integer.parseInt(jsonObj.getString("type"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}
	
	/**
	 * 构建发送消息的json
	 * @param user
	 * @param message
	 * @return
	 */
	public static String constructMessageXML(User user,String message,String group){
		String json = null;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", "2");
		map.put("userId", user.getUserId());
		map.put("userName", user.getUserName());
		map.put("group", group);
		map.put("content", message);
		JSONObject jsonObj = new JSONObject(map);
		json = jsonObj.toString();
		return json;
	}
	
	/**
	 * SocketThread reads this for type 3 texts; null on failure.
	 */
	public static String extractMessageContent(String json){
		String content = null;
		try {
			JSONObject jsonObj = new JSONObject(json);
			content = jsonObj.getString("content");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
	
	public static String extractMessageUserName(String json){
		String userName = null;
		try {
			JSONObject jsonObj = new JSONObject(json);
			userName = jsonObj.getString("userName");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userName;
	}
	
	public static String extractMessageGroup(String json){
		String group = null;
		try {
			JSONObject jsonObj = new JSONObject(json);
			group = jsonObj.getString("group");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return group;
	}
	
	/**
	 * 构建发送给用户消息的Json
	 * @param message
	 * @param username
	 * @param groupId
	 * @return
	 */
	public static String constructServerMessageXMLbYGroup(String message,String username,int groupId){
		// Stores group as an int here, while type 2 messages carry it as a string.
		String json = null;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", "3");
		map.put("content", message);
		map.put("userName", username);
		map.put("group", groupId);
		
		JSONObject jsonObj = new JSONObject(map);
		json = jsonObj.toString();
		return json;
	}
	
	public static String constructCloseServerWindowXML(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", "6");
		
		JSONObject jsonObj = new JSONObject(map);
		return jsonObj.toString();
	}
	
	public static String constructCloseClientWindowXML(String username){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", "5");
		// The key here is "user", not the "userName" used by other messages.
		map.put("user", username);
		
		JSONObject jsonObj = new JSONObject(map);
		return jsonObj.toString();
	}
	
	public static String constructCloseClientWindowConfirmXML(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", "99");
		
		JSONObject jsonObj = new JSONObject(map);
		return jsonObj.toString();
	}
	
	/**
	 * 服务器返回给用户登录的消息
	 * @param isSuccess
	 * @return
	 */
	public static String constructLoginResultXML(boolean isSuccess){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", "8");
		// The result travels as "1" or "0", the strings extractLoginResult compares against.
		if(isSuccess){
			map.put("result", "1");
		}else{
			map.put("result", "0");
		}
		
		JSONObject jsonObj = new JSONObject(map);
		return jsonObj.toString();
	}
	
	/**
	 * 提取json中的登录结果
	 * @param xml
	 * @return
	 */
	public static boolean extractLoginResult(String xml){
		// False for missing or unparsable text and for any value other than "1".
		boolean result = false;
		
		try {
			JSONObject jsonObj = new JSONObject(xml);
			String flag = jsonObj.getString("result");
			if(flag.equals("1")){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
