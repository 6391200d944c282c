/*
 * Wraps the shop server's account, address, order, recharge and payment requests for the app. Each
 * method that posts reads the user token and user id from the application's AppContext, packs them
 * with an action name and any arguments into NameValuePair form fields, sends them through
 * ApiClient.httpPost, and parses the reply as JSON whose string field status decides the outcome.
 * Some lookups come in two steps: one method posts and returns the raw JSON, and separate parse
 * methods such as getAccountLog, getOrderList, getPayList, getMoney and getIntegral turn a raw
 * string into model objects without another request. The class has no fields, so all state lives
 * in AppContext and on the server.
 */
package com.dalnorel.net;

import android.content.Context;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.model.BoolMessage;
import com.dalnorel.model.City;
import com.dalnorel.model.CzLevel;
import com.dalnorel.model.Goods;
import com.dalnorel.model.HongBao;
import com.dalnorel.model.MoneyCzData;
import com.dalnorel.model.OperLog;
import com.dalnorel.model.Order;
import com.dalnorel.model.PayType;
import com.dalnorel.model.User;
import com.dalnorel.model.WeiXinPayParameters;
import com.dalnorel.util.StringUtil;

import java.util.ArrayList;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccountServcie {
	
	//获取用户红包列表
	public static ArrayList<HongBao> getHongBaoList(Context context)throws LoginTimeOutException, Exception{
		// Posts action hongbao_list to the account endpoint and turns each hongbao_list entry into
		// a HongBao. The list created here is returned both on success and when status is none of
		// 0, 1 or 2, so an unrecognised status yields an empty list rather than an exception.
		ArrayList<HongBao> hongBaoList = new ArrayList<HongBao>();
		// The cast requires the application object to be an AppContext, or it throws
		// ClassCastException. Token and user id are read from it on every call, so the values
		// current at call time are sent.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "hongbao_list");
		NameValuePair public_token = new NameValuePair("public_token", app.getUserToken());
		NameValuePair cookie = new NameValuePair("cookie", "");
		NameValuePair user_id = new NameValuePair("user_id",app.getUserId_2());
		NameValuePair[] params = {action,public_token,cookie,user_id};
		String json = ApiClient.httpPost(app,"http://www.shop.example/app/account.php", params);
		JSONObject jsonObj = new JSONObject(json);
		// getString throws JSONException when the reply has no status field, so a malformed reply
		// fails before any status check. Status 0 is reported as network failure and 2 as login
		// timeout; both are thrown as plain Exception with a Chinese message, not as
		// LoginTimeOutException, so a caller catching only that type will not see them from this
		// method.
		String status = jsonObj.getString("status");
		if("0".equals(status)){
			throw new Exception("网络连接失败");
		}
		if("2".equals(status)){
			throw new Exception("登录超时");
		}
		if("1".equals(status)){
			// hongbao_list is fetched as a string and parsed again, so its value must be a JSON
			// array or array text; an object or plain text makes the JSONArray constructor throw.
			JSONArray jsonArray = new JSONArray(jsonObj.getString("hongbao_list"));
			for(int i=0;i<jsonArray.length();i++){
				JSONObject tempJson = jsonArray.getJSONObject(i);
				HongBao hongbao = new HongBao();
				// Every field is read with getString, so a single entry missing any of these keys
				// aborts the whole list with JSONException; no partial list is returned.
				hongbao.setSn(tempJson.getString("bonus_sn"));
				hongbao.setName(tempJson.getString("type_name"));
				hongbao.setMoney(tempJson.getString("type_money"));
				hongbao.setUseMinPrice(tempJson.getString("min_goods_amount"));
				// Start and end dates go through StringUtil.getFormatDate before being stored; the
				// raw server values are not kept on the HongBao.
				hongbao.setStartTime(StringUtil.getFormatDate(tempJson.getString("use_start_date")));
				hongbao.setEndTime(StringUtil.getFormatDate(tempJson.getString("use_end_date")));
				hongbao.setStatus(tempJson.getString("status"));
				hongbao.setStatusString(tempJson.getString("status_str"));
				hongBaoList.add(hongbao);
			}
			return hongBaoList;
		}
		return hongBaoList;
	}
	//获取用户资金记录
	public static String getAccountLogString(Context context)throws LoginTimeOutException, Exception{
		// Posts action money_log and returns the reply text unchanged once statuses 0 and 2 are
		// ruled out; any other status, not only 1, passes through. Parsing is left to
		// getAccountLog and the other string parsers.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "money_log");
		NameValuePair public_token = new NameValuePair("public_token", app.getUserToken());
		NameValuePair cookie = new NameValuePair("cookie", "");
		NameValuePair user_id = new NameValuePair("user_id",app.getUserId_2());
		NameValuePair[] params = {action,public_token,cookie,user_id};
		String json = ApiClient.httpPost(app,"http://www.shop.example/app/account.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		if("0".equals(status)){
			throw new Exception("网络连接失败");
		}
		if("2".equals(status)){
			throw new Exception("登录超时");
		}
		return json;
	}
	//获取用户积分记录
	public static String getIntegralLogString(Context context)throws LoginTimeOutException, Exception{
		// Same request shape as getAccountLogString with action integral_log; the returned text
		// carries the integral_log array that getIntegralLog reads.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "integral_log");
		NameValuePair public_token = new NameValuePair("public_token", app.getUserToken());
		NameValuePair cookie = new NameValuePair("cookie", "");
		NameValuePair user_id = new NameValuePair("user_id",app.getUserId_2());
		NameValuePair[] params = {action,public_token,cookie,user_id};
		String json = ApiClient.httpPost(app,"http://www.shop.example/app/account.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		if("0".equals(status)){
			throw new Exception("网络连接失败");
		}
		if("2".equals(status)){
			throw new Exception("登录超时");
		}
		return json;
	}
	
	/**
	 * Parses the money_log array of a raw reply, the form getAccountLogString returns, into
	 * OperLog rows in server order. No status check happens here, so the string passed in should
	 * already have been checked.
	 */
	public static ArrayList<OperLog> getAccountLog(String json)throws Exception{
		ArrayList<OperLog> logList = new ArrayList<OperLog>();
		JSONObject jsonObj = new JSONObject(json);
		JSONArray jsonArray = new JSONArray(jsonObj.getString("money_log"));
		for(int i=0;i<jsonArray.length();i++){
			JSONObject tempJson = jsonArray.getJSONObject(i);
			OperLog log = new OperLog();
			log.setOperTime(StringUtil.getFormatDate(tempJson.getString("change_time")));
			log.setOperDesc(tempJson.getString("change_desc"));
			// Float.parseFloat throws NumberFormatException on non-numeric user_money, which
			// aborts the whole list rather than skipping the row.
			float change = Float.parseFloat(tempJson.getString("user_money"));
			float absChange = Math.abs(change);
			// Splits the signed change into two display strings. For "30", change is 30.0, so add
			// is "30.0" and sub is ""; for "-12.5", add is "" and sub is "12.5". Zero is not
			// positive, so "0" lands in sub as "0.0".
			if(change>0){
				// absChange+"" uses Float's string form, so whole amounts gain ".0" and the
				// server's own formatting, such as two decimals, is not kept.
				log.setAddString(absChange+"");
				log.setSubString("");
			}else{
				log.setAddString("");
				log.setSubString(absChange+"");
			}
			logList.add(log);
		}
		return logList;
	}
	
	/**
	 * Mirrors getAccountLog for integral_log, reading the signed pay_points value; a change of
	 * "-100" becomes add "" and sub "100.0", and "20" becomes add "20.0".
	 */
	public static ArrayList<OperLog> getIntegralLog(String json)throws Exception{
		ArrayList<OperLog> logList = new ArrayList<OperLog>();
		JSONObject jsonObj = new JSONObject(json);
		JSONArray jsonArray = new JSONArray(jsonObj.getString("integral_log"));
		for(int i=0;i<jsonArray.length();i++){
			JSONObject tempJson = jsonArray.getJSONObject(i);
			OperLog log = new OperLog();
			log.setOperTime(StringUtil.getFormatDate(tempJson.getString("change_time")));
			log.setOperDesc(tempJson.getString("change_desc"));
			float change = Float.parseFloat(tempJson.getString("pay_points"));
			float absChange = Math.abs(change);
			if(change > 0){
				log.setAddString(absChange+"");
				log.setSubString("");
			}else{
				log.setAddString("");
				log.setSubString(absChange+"");
			}
			logList.add(log);
		}
		return logList;
	}
	
	//获取用户账户余额
	public static String getMoney(String json)throws Exception{
		// Reads money from a raw reply string with no status check; a reply without that key
		// throws JSONException.
		JSONObject jsonObj = new JSONObject(json);
		return jsonObj.getString("money");
	}
	//获取用户积分
	public static String getIntegral(String json)throws Exception{
		// Reads integral from a raw reply string the same way getMoney reads money.
		JSONObject jsonObj = new JSONObject(json);
		return jsonObj.getString("integral");
	}
	
	//获取用户订单列表字符串
	public static String getOrderListJsonString(Context context,int pageNow)throws LoginTimeOutException, Exception{
		// Same as getAccountLogString plus a page field holding pageNow as decimal text; pageNow
		// is not range-checked, so zero or negative values go to the server as they are.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "order_list");
		NameValuePair public_token = new NameValuePair("public_token", app.getUserToken());
		NameValuePair cookie = new NameValuePair("cookie", "");
		NameValuePair user_id = new NameValuePair("user_id",app.getUserId_2());
		NameValuePair page = new NameValuePair("page",pageNow+"");
		NameValuePair[] params = {action,public_token,cookie,user_id,page};
		String json = ApiClient.httpPost(app,"http://www.shop.example/app/account.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		if("0".equals(status)){
			throw new Exception("网络连接失败");
		}
		if("2".equals(status)){
			// Unlike the other lookups, a timeout here is thrown as LoginTimeOutException with
			// code 1, so a caller can tell it apart from the network failure thrown for status 0.
			throw new LoginTimeOutException("登录超时", 1);
		}
		return json;
	}
	
	//获取用户订单列表
	public static ArrayList<Order> getOrderList(String json) throws Exception{
		// Builds one Order per order_list entry, each holding its own Goods list taken from that
		// order's goods_list. There is no status check; the input is a raw reply string such as
		// getOrderListJsonString returns.
		JSONObject jsonObj = new JSONObject(json);
		ArrayList<Order> orderList = new ArrayList<Order>();
		JSONArray jsonArray = new JSONArray(jsonObj.getString("order_list"));
		for(int i=0;i<jsonArray.length();i++){
			JSONObject orderJson = jsonArray.getJSONObject(i);
			// goods_list is read before the Order is filled, so an order lacking it throws before
			// any of its fields are set.
			JSONArray goodsListJson = new JSONArray(orderJson.getString("goods_list"));
			Order order = new Order();
			order.setOrderId(orderJson.getString("order_id"));
			order.setOrderSn(orderJson.getString("order_sn"));
			order.setOrderUserName(orderJson.getString("consignee"));
			order.setOrderPrice(orderJson.getString("total_fee"));
			order.setStatusString(orderJson.getString("order_status_str"));
			// Order time uses StringUtil.getFormatTime, while red-packet and log dates use
			// getFormatDate.
			order.setOrderTime(StringUtil.getFormatTime(orderJson.getString("add_time")));
			order.setPayId((orderJson.getString("pay_id")));
			// Every parsed order starts with show set to false; nothing in this file sets it to
			// true.
			order.setShow(false);
			ArrayList<Goods> goodsList = new ArrayList<Goods>();
			for(int j=0;j<goodsListJson.length();j++){
				JSONObject goodsJson = goodsListJson.getJSONObject(j);
				Goods goods = new Goods();
				goods.setName(goodsJson.getString("goods_name"));
				// goods_number is parsed as int and subtotal as float; a non-numeric value in
				// either throws and discards all orders parsed so far.
				goods.setNumber(Integer.parseInt(goodsJson.getString("goods_number")));
				goods.setId(goodsJson.getString("goods_id"));
				// The image path is the server's image directory with goods_img appended directly,
				// so goods_img must be a name relative to that directory.
				goods.setImagePath("http://www.shop.example/app/images/"+goodsJson.getString("goods_img"));
				// The subtotal field goes into shopPrice; for a line of 2 items at 15 each with
				// subtotal "30", shopPrice becomes 30.0.
				goods.setShopPrice(Float.parseFloat(goodsJson.getString("subtotal")));
				goodsList.add(goods);
			}
			order.setGoodsList(goodsList);
			orderList.add(order);
		}
		return orderList;
	}
	
	//获取支付类型列表
	public static ArrayList<PayType> getPayList(String json) throws Exception{
		// Reads pay_list from a raw reply with no status check into PayType rows holding pay_id
		// and the display text pay_str, keeping server order.
		ArrayList<PayType> payList = new ArrayList<PayType>();
		JSONObject jsonObj = new JSONObject(json);
		JSONArray jsonArray = new JSONArray(jsonObj.getString("pay_list"));
		for(int i=0;i<jsonArray.length();i++){
			PayType pay = new PayType();
			JSONObject payJson = jsonArray.getJSONObject(i);
			pay.setPayId(payJson.getString("pay_id"));
			pay.setPayName(payJson.getString("pay_str"));
			payList.add(pay);
		}
		return payList;
	}
	
	//获取全部省份及其省份下的城市列表
	public static ArrayList<City> getCities(Context context) throws Exception{
		// Posts action getCities and builds a three-level region tree: each top-level entry holds
		// its city_list entries as sub cities, and each of those holds its area_list entries. Area
		// entries get no sub list set here.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "getCities");
		// This endpoint takes the token under user_token, while the account endpoint above takes
		// it as public_token.
		NameValuePair user_token = new NameValuePair("user_token", app.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", app.getUserId_2());
		NameValuePair[] params = {action,user_token,user_id};
		String json = ApiClient.httpPost(app,"http://www.shop.example/app/user_account_shop.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		// Any status other than 1, a timeout included, is reported as network failure here.
		if(!"1".equals(status)){
			throw new Exception("网络连接失败");
		}else{
			ArrayList<City> cityList = new ArrayList<City>();
			JSONArray jsonArray = new JSONArray(jsonObj.getString("cities"));
			for(int i=0;i<jsonArray.length();i++){
				City city = new City();
				JSONObject cityJson = jsonArray.getJSONObject(i);
				city.setCityId(cityJson.getString("region_id"));
				city.setCityName(cityJson.getString("region_name"));
				// region_type is parsed to int as the grade at all three levels; non-numeric text
				// throws NumberFormatException and the whole tree is lost.
				city.setCityGrade(Integer.parseInt(cityJson.getString("region_type")));
				JSONArray subCityArray = new JSONArray(cityJson.getString("city_list"));
				ArrayList<City> subCityArrayList = new ArrayList<City>();
				for(int k=0;k<subCityArray.length();k++){
					City subCity = new City();
					JSONObject subCityJson = subCityArray.getJSONObject(k);
					ArrayList<City> areaArrayList = new ArrayList<City>();
					subCity.setCityId(subCityJson.getString("region_id"));
					subCity.setCityName(subCityJson.getString("region_name"));
					subCity.setCityGrade(Integer.parseInt(subCityJson.getString("region_type")));
					// Each city entry must carry an area_list array, even an empty one, or
					// getString throws JSONException.
					JSONArray areaArray = new JSONArray(subCityJson.getString("area_list"));
					for(int x=0;x<areaArray.length();x++){
						City areaCity = new City();
						JSONObject areaJson = areaArray.getJSONObject(x);
						areaCity.setCityId(areaJson.getString("region_id"));
						areaCity.setCityName(areaJson.getString("region_name"));
						areaCity.setCityGrade(Integer.parseInt(areaJson.getString("region_type")));
						areaArrayList.add(areaCity);
					}
					subCity.setSubCities(areaArrayList);
					subCityArrayList.add(subCity);
				}
				city.setSubCities(subCityArrayList);
				cityList.add(city);
			}
			return cityList;
		}
	}
	
	//保存用户地址
	public static BoolMessage addUserAddress(Context context,String addressUname,String extAddress,String proName,String cityName,
			String areaName,String userPhone,String zipcode,boolean isDefault) throws Exception{
		// Posts action saveUserAddress with the address fields; isDefault is sent as "1" or "0".
		// On status 1 the BoolMessage carries the new address_id as its message; on any other
		// status only the false flag is set and the message keeps whatever BoolMessage starts
		// with.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action","saveUserAddress");
		NameValuePair user_token = new NameValuePair("user_token", app.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", app.getUserId_2());
		NameValuePair user_name = new NameValuePair("user_name", addressUname);
		NameValuePair user_phone = new NameValuePair("user_phone", userPhone);
		NameValuePair zipcode1 = new NameValuePair("zipcode", zipcode);
		NameValuePair ext_address = new NameValuePair("ext_address", extAddress);
		NameValuePair pro_name = new NameValuePair("pro_name", proName);
		NameValuePair city_name = new NameValuePair("city_name", cityName);
		NameValuePair area_name = new NameValuePair("area_name", areaName);
		NameValuePair if_default = new NameValuePair("is_default", isDefault?"1":"0");
		
		// Parameter order follows the fields built above; form fields are matched by name, so the
		// order does not decide which field a value fills.
		NameValuePair[] params = {action,user_token,user_id,user_name,user_phone,zipcode1,ext_address,pro_name,city_name,area_name,if_default};
		String json = ApiClient.httpPost(app,"http://www.shop.example/app/user_account_shop.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		BoolMessage bm = new BoolMessage();
		if("1".equals(status)){
			bm.setBool(true);
			bm.setMessage(jsonObj.getString("address_id"));
		}else{
			bm.setBool(false);
		}
		return bm;
	}
	
	
	//修改用户地址
	public static boolean updateUserAddress(Context context,String addressUname,String extAddress,String proName,String cityName,
			String areaName,String userPhone,String zipcode,boolean isDefault,String addressId) throws Exception{
		// Sends the same fields as addUserAddress plus address_id to name the record being edited.
		// Returns true only for status 1; any other status gives false, while a reply with no
		// status field throws.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action","updateUserAddress");
		NameValuePair user_token = new NameValuePair("user_token", app.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", app.getUserId_2());
		NameValuePair user_name = new NameValuePair("user_name", addressUname);
		NameValuePair user_phone = new NameValuePair("user_phone", userPhone);
		NameValuePair zipcode1 = new NameValuePair("zipcode", zipcode);
		NameValuePair ext_address = new NameValuePair("ext_address", extAddress);
		NameValuePair pro_name = new NameValuePair("pro_name", proName);
		NameValuePair city_name = new NameValuePair("city_name", cityName);
		NameValuePair area_name = new NameValuePair("area_name", areaName);
		NameValuePair if_default = new NameValuePair("is_default", isDefault?"1":"0");
		NameValuePair address_id = new NameValuePair("address_id", addressId);
		
		NameValuePair[] params = {action,user_token,user_id,user_name,user_phone,zipcode1,ext_address,pro_name,city_name,area_name,if_default,address_id};
		String json = ApiClient.httpPost(app,"http://www.shop.example/app/user_account_shop.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		return "1".equals(status);
	}
	
	/**
	 * 修改订单时 修改订单收货地址信息之 拼团版
	 */
	public static boolean updateUserAddressWithOrderPt(Context context,String addressUname,String extAddress,String proName,String cityName,
			String areaName,String userPhone,String zipcode,boolean isDefault,String addressId,String orderId) throws Exception{
		// Sends the same action and fields as updateUserAddressWithOrder, but to a separate
		// endpoint for Pt orders; order_id links the address edit to that order.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action","updateUserAddressWithOrder");
		NameValuePair user_token = new NameValuePair("user_token", app.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", app.getUserId_2());
		NameValuePair user_name = new NameValuePair("user_name", addressUname);
		NameValuePair user_phone = new NameValuePair("user_phone", userPhone);
		NameValuePair zipcode1 = new NameValuePair("zipcode", zipcode);
		NameValuePair ext_address = new NameValuePair("ext_address", extAddress);
		NameValuePair pro_name = new NameValuePair("pro_name", proName);
		NameValuePair city_name = new NameValuePair("city_name", cityName);
		NameValuePair area_name = new NameValuePair("area_name", areaName);
		NameValuePair if_default = new NameValuePair("is_default", isDefault?"1":"0");
		NameValuePair address_id = new NameValuePair("address_id", addressId);
		NameValuePair order_id = new NameValuePair("order_id", orderId);
		
		NameValuePair[] params = {action,user_token,user_id,user_name,user_phone,zipcode1,ext_address,pro_name,city_name,area_name,if_default,address_id,order_id};
		String json = ApiClient.httpPost(app, "http://www.shop.example/app/pt_shop_account.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		return "1".equals(status);
	}
	/**
	 * 修改订单时 修改订单收货地址信息
	 */
	public static boolean updateUserAddressWithOrder(Context context,String addressUname,String extAddress,String proName,String cityName,
			String areaName,String userPhone,String zipcode,boolean isDefault,String addressId,String orderId) throws Exception{
		// Edits the address record addressId and links it to orderId on the shop account endpoint;
		// true only when status is 1.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action","updateUserAddressWithOrder");
		NameValuePair user_token = new NameValuePair("user_token", app.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", app.getUserId_2());
		NameValuePair user_name = new NameValuePair("user_name", addressUname);
		NameValuePair user_phone = new NameValuePair("user_phone", userPhone);
		NameValuePair zipcode1 = new NameValuePair("zipcode", zipcode);
		NameValuePair ext_address = new NameValuePair("ext_address", extAddress);
		NameValuePair pro_name = new NameValuePair("pro_name", proName);
		NameValuePair city_name = new NameValuePair("city_name", cityName);
		NameValuePair area_name = new NameValuePair("area_name", areaName);
		NameValuePair if_default = new NameValuePair("is_default", isDefault?"1":"0");
		NameValuePair address_id = new NameValuePair("address_id", addressId);
		NameValuePair order_id = new NameValuePair("order_id", orderId);
		
		NameValuePair[] params = {action,user_token,user_id,user_name,user_phone,zipcode1,ext_address,pro_name,city_name,area_name,if_default,address_id,order_id};
		String json = ApiClient.httpPost(app,"http://www.shop.example/app/user_account_shop.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		return "1".equals(status);
	}
	//修改用户分销资料
	public static boolean updateFenHongData(Context context,String name,String phone,String zhifubaoName,String zhifubaoNum,
			String BankName,String BankUserName,String BankNum,boolean isDefault,String userIdMe) throws Exception{
		// Posts action update_share_info with payout details to the share-centre endpoint.
		// zhifubaoNum is sent under the key zhifubao_phone, and userIdMe goes as share_user_id
		// alongside the logged-in user_id. Returns true only for status 1.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action","update_share_info");
		NameValuePair user_token = new NameValuePair("user_token", app.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", app.getUserId_2());
		NameValuePair user_name = new NameValuePair("user_name", name);
		NameValuePair user_phone = new NameValuePair("user_phone", phone);
		NameValuePair zhifubao_name = new NameValuePair("zhifubao_name", zhifubaoName);
		NameValuePair zhifubao_phone = new NameValuePair("zhifubao_phone", zhifubaoNum);
		NameValuePair bank_name = new NameValuePair("bank_name", BankName);
		NameValuePair bank_user_name = new NameValuePair("bank_user_name", BankUserName);
		NameValuePair bank_num = new NameValuePair("bank_num", BankNum);
		NameValuePair is_default = new NameValuePair("is_default", isDefault?"1":"0");
		NameValuePair share_user_id = new NameValuePair("share_user_id", userIdMe);
		
		NameValuePair[] params = {action,user_token,user_id,user_name,user_phone,zhifubao_name,zhifubao_phone,bank_name,bank_user_name,bank_num,is_default,share_user_id};
		String json = ApiClient.httpPost(app,"http://www.shop.example/app/share_center.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		return "1".equals(status);
	}
	
	/**
	 * 修改拼团订单 地址id
	 */
	public static BoolMessage updatePtOrderAddressId(Context context,String addressId,String orderId) throws Exception{
		// Posts update_order_address_id to the Pt endpoint. On status 1 the message holds
		// all_yunfei as the server's text, so the caller parses it if it needs a number; otherwise
		// only the false flag is set.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "update_order_address_id");
		NameValuePair user_token = new NameValuePair("user_token", app.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", app.getUserId_2());
		NameValuePair address_id = new NameValuePair("address_id", addressId);
		NameValuePair order_id = new NameValuePair("order_id", orderId);
		NameValuePair[] params = {action,user_token,user_id,address_id,order_id};
		String json = ApiClient.httpPost(app,"http://www.shop.example/app/pt_shop_account.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		BoolMessage bm = new BoolMessage();
		if("1".equals(status)){
			bm.setBool(true);
			bm.setMessage(jsonObj.getString("all_yunfei"));  //总运费
		}else{
			bm.setBool(false);
		}
		return bm;
	}
	
	//修改订单地址id
	public static BoolMessage updateOrderAddressId(Context context,String addressId,String orderId) throws Exception{
		// Same request as updatePtOrderAddressId but to the shop account endpoint; on success
		// all_yunfei comes back as text in the message.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "update_order_address_id");
		NameValuePair user_token = new NameValuePair("user_token", app.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", app.getUserId_2());
		NameValuePair address_id = new NameValuePair("address_id", addressId);
		NameValuePair order_id = new NameValuePair("order_id", orderId);
		NameValuePair[] params = {action,user_token,user_id,address_id,order_id};
		String json = ApiClient.httpPost(app,"http://www.shop.example/app/user_account_shop.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		BoolMessage bm = new BoolMessage();
		if("1".equals(status)){
			bm.setBool(true);
			bm.setMessage(jsonObj.getString("all_yunfei"));  //总运费
		}else{
			bm.setBool(false);
		}
		return bm;
	}
	
	//会员余额支付已生成的订单
	public static BoolMessage goodsOrderYuEPay(Context context,String oderId) throws Exception{
		// Asks the server to settle order oderId from the member balance. Only status is read: the
		// flag is true for status 1 and false otherwise, and the message is never set.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "goods_order_yue_pay");
		NameValuePair user_token = new NameValuePair("user_token", app.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", app.getUserId_2());
		NameValuePair order_id = new NameValuePair("order_id", oderId);
		NameValuePair[] params = {action,user_token,user_id,order_id};
		String json = ApiClient.httpPost(app,"http://www.shop.example/app/user_account_shop.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		BoolMessage bm = new BoolMessage();
		if("1".equals(status)){
			bm.setBool(true);
		}else{
			bm.setBool(false);
		}
		return bm;
	}
	
	/**
	 * 微信支付已生成的订单 拼团
	 */
	public static WeiXinPayParameters goodsPtOrderWeiXinPay(Context context,String oderId) throws Exception{
		// Requests payment parameters for a Pt order. On status 1 the order id passed in plus
		// partnerid, prepayid, noncestr, timestamp and sign from the nested appApiParameters are
		// copied into the result. Any other status throws Exception carrying the server's info
		// text, or JSONException if info is absent.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "goods_order_weixin_pay");
		NameValuePair user_token = new NameValuePair("user_token", app.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", app.getUserId_2());
		NameValuePair order_id = new NameValuePair("order_id", oderId);
		NameValuePair[] params = {action,user_token,user_id,order_id};
		String json = ApiClient.httpPost(app,"http://www.shop.example/app/pt_shop_account.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		WeiXinPayParameters weiXinPayParameters = new WeiXinPayParameters();
		if(status.equals("1")){
			weiXinPayParameters.setOrderId(oderId);
			// appApiParameters is parsed as a second JSON object from its string form; a missing
			// key inside it throws before anything is returned.
			JSONObject orderObj = new JSONObject(jsonObj.getString("appApiParameters")); //取出微信参数对象
			weiXinPayParameters.setPartnerId(orderObj.getString("partnerid"));
			weiXinPayParameters.setPrepayId(orderObj.getString("prepayid"));
			weiXinPayParameters.setNoncestr(orderObj.getString("noncestr"));
			weiXinPayParameters.setTimestamp(orderObj.getString("timestamp"));
			weiXinPayParameters.setSign(orderObj.getString("sign"));
			// Prints the parameters object to standard output through its toString before
			// returning it.
			System.out.println(weiXinPayParameters);
			return weiXinPayParameters;
		}else{
			throw new Exception(jsonObj.getString("info"));
		}
	}
	//微信支付已生成的订单
	public static WeiXinPayParameters goodsOrderWeiXinPay(Context context,String oderId) throws Exception{
		// Same as goodsPtOrderWeiXinPay but posted to the shop account endpoint for ordinary
		// orders.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "goods_order_weixin_pay");
		NameValuePair user_token = new NameValuePair("user_token", app.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", app.getUserId_2());
		NameValuePair order_id = new NameValuePair("order_id", oderId);
		NameValuePair[] params = {action,user_token,user_id,order_id};
		String json = ApiClient.httpPost(app,"http://www.shop.example/app/user_account_shop.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		WeiXinPayParameters weiXinPayParameters = new WeiXinPayParameters();
		if(status.equals("1")){
			weiXinPayParameters.setOrderId(oderId);
			JSONObject orderObj = new JSONObject(jsonObj.getString("appApiParameters")); //取出微信参数对象
			weiXinPayParameters.setPartnerId(orderObj.getString("partnerid"));
			weiXinPayParameters.setPrepayId(orderObj.getString("prepayid"));
			weiXinPayParameters.setNoncestr(orderObj.getString("noncestr"));
			weiXinPayParameters.setTimestamp(orderObj.getString("timestamp"));
			weiXinPayParameters.setSign(orderObj.getString("sign"));
			System.out.println(weiXinPayParameters);
			return weiXinPayParameters;
		}else{
			throw new Exception(jsonObj.getString("info"));
		}
	}
	
	/**
	 * 支付宝已生成的订单  拼团版
	 */
	public static String goodsPtOrderAliPay(Context context,String oderId)throws Exception{
		// On status 1 returns appApiParameters unparsed as a string; any other status throws with
		// the server's info text.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "goods_order_alipay_pay");
		NameValuePair user_token = new NameValuePair("user_token", app.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", app.getUserId_2());
		NameValuePair order_id = new NameValuePair("order_id", oderId);
		NameValuePair[] params = {action,user_token,user_id,order_id};
		String json = ApiClient.httpPost(app,"http://www.shop.example/app/pt_shop_account.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		if("1".equals(status)){
			return jsonObj.getString("appApiParameters");
		}else{
			throw new Exception(jsonObj.getString("info"));
		}
	}
	
	//支付宝支付已生成的订单
	public static String goodsOrderAliPay(Context context,String oderId)throws Exception{
		// Same as goodsPtOrderAliPay but posted to the shop account endpoint.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "goods_order_alipay_pay");
		NameValuePair user_token = new NameValuePair("user_token", app.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", app.getUserId_2());
		NameValuePair order_id = new NameValuePair("order_id", oderId);
		NameValuePair[] params = {action,user_token,user_id,order_id};
		String json = ApiClient.httpPost(app,"http://www.shop.example/app/user_account_shop.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		if("1".equals(status)){
			return jsonObj.getString("appApiParameters");
		}else{
			throw new Exception(jsonObj.getString("info"));
		}
	}
	
	//获取会员信息
	public static User getUserInfo(Context context)throws LoginTimeOutException, Exception{
		// Only user_name is copied into the returned User, so its other fields keep their
		// defaults. Status 2 throws a timeout Exception and any status other than 1 or 2 a
		// network-failure Exception.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "getUserInfo");
		NameValuePair publicToken = new NameValuePair("public_token", app.getUserToken());
		NameValuePair userId = new NameValuePair("user_id", app.getUserId_2());
		NameValuePair[] params = {action,publicToken,userId};
		String json = ApiClient.httpPost(app,"http://www.shop.example/app/account.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		User user = new User();
		if("1".equals(status)){
			user.setUserName(jsonObj.getString("user_name"));
			return user;
		}else if("2".equals(status)){
			throw new Exception("登录超时");
		}else{
			throw new Exception("网络连接失败");
		}
	}
	//修改会员信息
	public static int updateUserInfo(Context context,String newName) throws Exception{
		// Returns the numeric status itself, leaving the caller to tell codes apart; a non-numeric
		// status throws NumberFormatException.
		AppContext app = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "updateUserInfo");
		NameValuePair publicToken = new NameValuePair("public_token", app.getUserToken());
		NameValuePair userId = new NameValuePair("user_id", app.getUserId_2());
		NameValuePair userName = new NameValuePair("user_name", newName);
		NameValuePair[] params = {action,publicToken,userId,userName};
		String json = ApiClient.httpPost(app,"http://www.shop.example/app/account.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		return Integer.parseInt(status);
	}
	
	//获取分红账户余额充值信息
	public static MoneyCzData shareUserMoneyCzData(Context context) throws Exception{
		// Loads recharge options for the share account: a slogan plus levels keyed cz_id, cz_num
		// and zengsong_num, which differ from the cl_ keys used by userMoneyCzData. Any status but
		// 1 throws.
		AppContext appContext = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "get_share_money_cz_info");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", appContext.getUserId_2());
		NameValuePair[] params = {action,user_token,user_id};
		String json = ApiClient.httpPost(appContext,"http://www.shop.example/app/ajax_oper_user.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		MoneyCzData czData = new MoneyCzData();
		if(!"1".equals(status)){
			throw new Exception("网络连接失败");
		}else{
			czData.setCzSlogan(jsonObj.getString("chongzhi_slogan"));
			ArrayList<CzLevel> czLevelArray = new ArrayList<CzLevel>();
			JSONArray jsonArray = new JSONArray(jsonObj.getString("cz_level_list"));
			for(int i=0;i<jsonArray.length();i++){
				CzLevel czLevel = new CzLevel();
				JSONObject levelJson = jsonArray.getJSONObject(i);
				czLevel.setId(levelJson.getString("cz_id"));
				// cz_num and zengsong_num are parsed as floats; a non-numeric value aborts the
				// whole load.
				czLevel.setCzNum(Float.parseFloat(levelJson.getString("cz_num")));
				czLevel.setZengSongIntegral(Float.parseFloat(levelJson.getString("zengsong_num")));
				// Preselects the first level only: for levels A, B and C, A is selected and B and
				// C are not. An empty list leaves nothing selected.
				if(i == 0){
					czLevel.setSelect(true);
				}else{
					czLevel.setSelect(false);
				}
				czLevelArray.add(czLevel);
			}
			czData.setCzLevelArray(czLevelArray);
			return czData;
		}
	}
	
	//获取用户余额充值信息
	public static MoneyCzData userMoneyCzData(Context context) throws Exception{
		// Like shareUserMoneyCzData but also reads min_cz, is_vip through
		// StringUtil.getBoolByString, and per level cl_id, cl_num, cl_jf, zengsong_jf and
		// user_level_id.
		AppContext appContext = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "get_money_cz_info");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", appContext.getUserId_2());
		NameValuePair[] params = {action,user_token,user_id};
		String json = ApiClient.httpPost(appContext,"http://www.shop.example/app/ajax_oper_user.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		MoneyCzData czData = new MoneyCzData();
		if(!"1".equals(status)){
			throw new Exception("网络连接失败");
		}else{
			czData.setCzSlogan(jsonObj.getString("chongzhi_slogan"));
			// min_cz is parsed as a float; a non-numeric value throws before any level is read.
			czData.setMinCzNum(Float.parseFloat(jsonObj.getString("min_cz")));
			czData.setUserVip(StringUtil.getBoolByString(jsonObj.getString("is_vip")));//是否是vip
			ArrayList<CzLevel> czLevelArray = new ArrayList<CzLevel>();
			JSONArray jsonArray = new JSONArray(jsonObj.getString("cz_level_list"));
			for(int i=0;i<jsonArray.length();i++){
				CzLevel czLevel = new CzLevel();
				JSONObject levelJson = jsonArray.getJSONObject(i);
				czLevel.setId(levelJson.getString("cl_id"));
				czLevel.setCzNum(Float.parseFloat(levelJson.getString("cl_num")));
				czLevel.setIntegral(Float.parseFloat(levelJson.getString("cl_jf"))); //会员充值得到的积分
				czLevel.setZengSongIntegral(Float.parseFloat(levelJson.getString("zengsong_jf"))); //赠送的积分
				czLevel.setUserLevelId(levelJson.getString("user_level_id")); //vip级别id
				if(i==0){
					czLevel.setSelect(true);
				}else{
					czLevel.setSelect(false);
				}
				czLevelArray.add(czLevel);
			}
			czData.setCzLevelArray(czLevelArray);
		}
		return czData;
	}
	
	//获取用户积分充值信息
	public static MoneyCzData userIntegralCzData(Context context) throws Exception{
		// Same as userMoneyCzData plus cz_bili parsed as a float into czBiLi; the level keys and
		// first-level preselection are the same.
		AppContext appContext = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "get_integral_cz_info");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", appContext.getUserId_2());
		NameValuePair[] params = {action,user_token,user_id};
		String json = ApiClient.httpPost(appContext,"http://www.shop.example/app/ajax_oper_user.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		MoneyCzData czData = new MoneyCzData();
		if(!"1".equals(status)){
			throw new Exception("网络连接失败");
		}else{
			czData.setCzSlogan(jsonObj.getString("chongzhi_slogan"));
			czData.setMinCzNum(Float.parseFloat(jsonObj.getString("min_cz")));
			czData.setUserVip(StringUtil.getBoolByString(jsonObj.getString("is_vip")));
			czData.setCzBiLi(Float.parseFloat(jsonObj.getString("cz_bili")));
			ArrayList<CzLevel> czLevelArray = new ArrayList<CzLevel>();
			JSONArray jsonArray = new JSONArray(jsonObj.getString("cz_level_list"));
			for(int i=0;i<jsonArray.length();i++){
				CzLevel czLevel = new CzLevel();
				JSONObject levelJson = jsonArray.getJSONObject(i);
				czLevel.setId(levelJson.getString("cl_id"));
				czLevel.setCzNum(Float.parseFloat(levelJson.getString("cl_num")));	//会员充值金额
				czLevel.setIntegral(Float.parseFloat(levelJson.getString("cl_jf")));	//会员充值得到的积分
				czLevel.setZengSongIntegral(Float.parseFloat(levelJson.getString("zengsong_jf")));	//赠送的积分
				czLevel.setUserLevelId(levelJson.getString("user_level_id")); //vip级别id
				if(i==0){
					czLevel.setSelect(true);
				}else{
					czLevel.setSelect(false);
				}
				czLevelArray.add(czLevel);
			}
			czData.setCzLevelArray(czLevelArray);
		}
		return czData;
	}
	//用户分红账号充值已生成的订单 微信
	public static WeiXinPayParameters shareMoneyCzWeiXinPay(Context context,String czId) throws Exception{
		// Posts share_money_cz_oper with the chosen level id. Unlike goodsOrderWeiXinPay, no order
		// id is set on the returned parameters; any status but 1 throws with the server's info
		// text.
		AppContext appContext = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "share_money_cz_oper");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", appContext.getUserId_2());
		NameValuePair czLevelId = new NameValuePair("cz_level_id", czId);
		NameValuePair[] params = {action,user_token,user_id,czLevelId};
		String json = ApiClient.httpPost(appContext,"http://www.shop.example/app/ajax_oper_user.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		WeiXinPayParameters weiXinPayParameters = new WeiXinPayParameters();
		if(status.equals("1")){
			JSONObject orderObj = new JSONObject(jsonObj.getString("appApiParameters")); //取出微信参数对象
			weiXinPayParameters.setPartnerId(orderObj.getString("partnerid"));
			weiXinPayParameters.setPrepayId(orderObj.getString("prepayid"));
			weiXinPayParameters.setNoncestr(orderObj.getString("noncestr"));
			weiXinPayParameters.setTimestamp(orderObj.getString("timestamp"));
			weiXinPayParameters.setSign(orderObj.getString("sign"));
			System.out.println(weiXinPayParameters);
			return weiXinPayParameters;
		}else{
			throw new Exception(jsonObj.getString("info"));
		}
	}
	
	//用户分红账号充值已生成的订单 支付宝
	public static String shareMoneyCzAliPay(Context context,String czId) throws Exception{
		// Alipay counterpart of shareMoneyCzWeiXinPay; on status 1 returns appApiParameters as a
		// raw string.
		AppContext appContext = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "share_money_cz_oper_alipay");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", appContext.getUserId_2());
		NameValuePair czLevelId = new NameValuePair("cz_level_id", czId);
		NameValuePair[] params = {action,user_token,user_id,czLevelId};
		String json = ApiClient.httpPost(appContext,"http://www.shop.example/app/ajax_oper_user.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		if(status.equals("1")){
			return jsonObj.getString("appApiParameters");
		}else{
			throw new Exception(jsonObj.getString("info"));
		}
	}
	//用户账号充值已生成的订单 微信
	public static WeiXinPayParameters moneyCzWeiXinPay(Context context,String czId) throws Exception{
		// Balance recharge for level czId using the same five-field parsing as the other WeiXin
		// methods, with no order id and no console print.
		AppContext appContext = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "money_cz_oper");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", appContext.getUserId_2());
		NameValuePair czLevelId = new NameValuePair("cz_level_id", czId); //充值金额的级别
		NameValuePair[] params = {action,user_token,user_id,czLevelId};
		String json = ApiClient.httpPost(appContext,"http://www.shop.example/app/ajax_oper_user.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		WeiXinPayParameters weiXinPayParameters = new WeiXinPayParameters();
		if(status.equals("1")){
			JSONObject orderObj = new JSONObject(jsonObj.getString("appApiParameters")); //取出微信参数对象
			weiXinPayParameters.setPartnerId(orderObj.getString("partnerid"));
			weiXinPayParameters.setPrepayId(orderObj.getString("prepayid"));
			weiXinPayParameters.setNoncestr(orderObj.getString("noncestr"));
			weiXinPayParameters.setTimestamp(orderObj.getString("timestamp"));
			weiXinPayParameters.setSign(orderObj.getString("sign"));
			return weiXinPayParameters;
		}else{
			throw new Exception(jsonObj.getString("info"));
		}
	}
	//用户账号充值已生成的订单 支付宝
	public static String moneyCzAliPay(Context context,String czId) throws Exception{
		// Balance recharge through money_cz_oper_alipay; returns appApiParameters unparsed on
		// status 1, or throws with the server's info text.
		AppContext appContext = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "money_cz_oper_alipay");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", appContext.getUserId_2());
		NameValuePair czLevelId = new NameValuePair("cz_level_id", czId); //充值金额的级别
		NameValuePair[] params = {action,user_token,user_id,czLevelId};
		String json = ApiClient.httpPost(appContext,"http://www.shop.example/app/ajax_oper_user.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		if(status.equals("1")){
			return jsonObj.getString("appApiParameters");
		}else{
			throw new Exception(jsonObj.getString("info"));
		}
	}
	//用户积分账号充值已生成的订单 支付宝
	public static String IntegralCzAliPay(Context context,String czId) throws Exception{
		// Points recharge through integral_cz_oper_alipay; the level id comes from the CzLevel ids
		// loaded by userIntegralCzData.
		AppContext appContext = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "integral_cz_oper_alipay");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", appContext.getUserId_2());
		NameValuePair czLevelId = new NameValuePair("cz_level_id", czId); //充值金额的级别
		NameValuePair[] params = {action,user_token,user_id,czLevelId};
		String json = ApiClient.httpPost(appContext,"http://www.shop.example/app/ajax_oper_user.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		if(status.equals("1")){
			return jsonObj.getString("appApiParameters");
		}else{
			throw new Exception(jsonObj.getString("info"));
		}
	}
	//用户积分充值已生成的订单  微信
	public static WeiXinPayParameters integralCzWeiXinPay(Context context,String czId) throws Exception{
		// Points recharge through integral_cz_oper; fills the five WeiXin fields from
		// appApiParameters and sets no order id.
		AppContext appContext = (AppContext)context.getApplicationContext();
		NameValuePair action = new NameValuePair("action", "integral_cz_oper");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair user_id = new NameValuePair("user_id", appContext.getUserId_2());
		NameValuePair czLevelId = new NameValuePair("cz_level_id", czId); //充值金额的级别
		NameValuePair[] params = {action,user_token,user_id,czLevelId};
		String json = ApiClient.httpPost(appContext,"http://www.shop.example/app/ajax_oper_user.php", params);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		WeiXinPayParameters weiXinPayParameters = new WeiXinPayParameters();
		if(status.equals("1")){
			JSONObject orderObj = new JSONObject(jsonObj.getString("appApiParameters")); //取出微信参数对象
			weiXinPayParameters.setPartnerId(orderObj.getString("partnerid"));
			weiXinPayParameters.setPrepayId(orderObj.getString("prepayid"));
			weiXinPayParameters.setNoncestr(orderObj.getString("noncestr"));
			weiXinPayParameters.setTimestamp(orderObj.getString("timestamp"));
			weiXinPayParameters.setSign(orderObj.getString("sign"));
			return weiXinPayParameters;
		}else{
			throw new Exception(jsonObj.getString("info"));
		}
	}
}
