/*
 * Wraps the shop's account and cart requests as static calls that each post a form to a server
 * script and turn the JSON reply into model objects or flags. Every call gets the AppContext from
 * the given Context's application context and reads the user token from it; most also send the
 * stored user id. Each builds an ordered array of name/value pairs headed by an "action" pair,
 * passes it to ApiClient.httpPost and reads the reply's "status" field. Status "1" means success;
 * "2" makes most calls throw a login-timeout exception; several calls also throw a network-failure
 * exception on "0"; other values give an empty or false result.
 */
package com.dalnorel.net;

import android.content.Context;

import com.dalnorel.app.AppContext;
import com.dalnorel.model.Address;
import com.dalnorel.model.BoolMessage;
import com.dalnorel.model.Goods;
import com.dalnorel.model.User;
import com.dalnorel.util.StringUtil;

import java.util.ArrayList;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so calls share no state here; the only shared state is the AppContext that they
 * read and that chengCartNum updates.
 */
public class UserService {
	/**
	 * Always returns a non-null User: status "1" fills id, name and phone-binding data, "0" fills
	 * only the error message, and any other status returns a User with nothing set. A missing key
	 * in the reply makes getString throw JSONException.
	 */
	public static User userLogin(Context context, String userName, String password) throws JSONException, Exception {
		AppContext appContext = (AppContext) context.getApplicationContext();
		
		NameValuePair action = new NameValuePair("action","login");
		// The user token is sent even on login, so the AppContext must already hold one.
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());;
		NameValuePair userNamePair = new NameValuePair("username",userName);
		NameValuePair passwordPair = new NameValuePair("password",password);
		NameValuePair[] params = new NameValuePair[4];
		params[0] = action;
		params[1] = user_token;
		params[2] = userNamePair;
		params[3] = passwordPair;
		// The reply body must be a JSON object, or the JSONObject constructor below throws
		// JSONException.
		String resultStr = ApiClient.httpPost(appContext, "http://www.shop.example/app/public.php", params);
		JSONObject json = new JSONObject(resultStr);
		
		User user = new User();
		String status = json.getString("status");
		if("1".equals(status))
		{
			//登录成功获取用户信息
			user.setUserId(json.getString("userId"));
			user.setUserName(json.getString("username"));
			String isBindPhoneStr = json.getString("bind_phone");
			// The "mobile" key is read only when this flag is true, so a reply without a bound
			// phone may leave it out.
			boolean isBindPhone = StringUtil.getBoolByString(isBindPhoneStr);
			user.setBindPhone(isBindPhone);
			if(isBindPhone){
				String mobile = json.getString("mobile");
				// The User keeps the value returned by mobilePhoneEncode, not the raw number from
				// the reply.
				user.setBindNumber(StringUtil.mobilePhoneEncode(mobile));
			}
		}
		else if("0".equals(status))
		{
			//登录失败
			user.setErrorMessage(json.getString("error"));
		}
		
		return user;
	}
	
	/**
	 * Fetches one address by id. Status "0" and "2" throw with different messages, "1" fills every
	 * field, and any other status returns an Address with no fields set.
	 */
	public static Address getUserAddressInfo(Context context, String addressId) throws Exception, Exception{
		Address address = new Address();
		AppContext appContext = (AppContext) context.getApplicationContext();
		
		NameValuePair action = new NameValuePair("action","address_info");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		// The cookie pair is always sent with an empty value.
		NameValuePair cookie = new NameValuePair("cookie","");
		NameValuePair userId = new NameValuePair("user_id",appContext.getUserId_2());
		NameValuePair addressID = new NameValuePair("address_id",addressId);
		NameValuePair[] params = new NameValuePair[5];
		
		params[0] = action;
		params[1] = user_token;
		params[2] = cookie;
		params[3] = userId;
		params[4] = addressID;
		
		String resultStr = ApiClient.httpPost(appContext, "http://www.shop.example/app/user_account_shop.php", params);
		// Writes the raw reply to standard output before it is parsed.
		System.out.println("得到的数据是:"+resultStr);
		JSONObject json = new JSONObject(resultStr);
		String status = json.getString("status");
		if("0".equals(status))
		{
			throw new Exception("网络连接失败");
		}
		else if("2".equals(status))
		{
			throw new Exception("登录超时");
		}
		else if("1".equals(status))
		{
			// The nested address is read as text and parsed into its own object, whose
			// "address_info" key holds the street detail, not the outer object.
			JSONObject temp = new JSONObject(json.getString("address_info"));
			address.setAddressId(temp.getString("address_id"));
			address.setAddressName(temp.getString("address_name"));
			address.setAddressPhone(temp.getString("address_phone"));
			// The three region names are joined with no separator, e.g. "A", "B", "C" give "ABC";
			// each part is also stored on its own below.
			address.setBaseAddress(new StringBuilder().append(temp.getString("pro_name")).append(temp.getString("city_name")).append(temp.getString("area_name")).toString());
			address.setProName(temp.getString("pro_name"));
			address.setCityName(temp.getString("city_name"));
			address.setAreaName(temp.getString("area_name"));
			address.setExtAddress(temp.getString("address_info"));
			address.setZipCode(temp.getString("zip_code"));
			String isDefaultStr = temp.getString("is_default");
			// Only the exact text "1" marks the default address; "0", "true" or an empty string
			// all give false.
			if(isDefaultStr.equals("1")){
				address.setDefault(true);
			}else{
				address.setDefault(false);
			}
		}
		return address;
	}
	
	/**
	 * Returns every saved address of the stored user id, mapped field by field in the same way as
	 * getUserAddressInfo. The list is empty when the status is neither "0", "1" nor "2", or when
	 * the array has no entries.
	 */
	public static ArrayList<Address> getUserAddress(Context context) throws Exception, Exception{
		ArrayList<Address> mList = new ArrayList<Address>();	//初始化一个list
		AppContext appContext = (AppContext) context.getApplicationContext();

		NameValuePair action = new NameValuePair("action","getUserAddress");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair cookie = new NameValuePair("cookie","");
		NameValuePair userId = new NameValuePair("user_id",appContext.getUserId_2());
		NameValuePair[] params = new NameValuePair[4];
		
		params[0] = action;
		params[1] = user_token;
		params[2] = cookie;
		params[3] = userId;
		
		String resultStr = ApiClient.httpPost(appContext, "http://www.shop.example/app/user_account_shop.php", params);
		JSONObject json = new JSONObject(resultStr);
		String status = json.getString("status");
		if("0".equals(status))
		{
			throw new Exception("网络连接失败");
		}
		else if("2".equals(status))
		{
			throw new Exception("登录超时");
		}
		else if("1".equals(status))
		{
			// The array is read as text and parsed again, and the list keeps the server's order.
			JSONArray jsonArray = new JSONArray(json.getString("user_address"));
			
			for(int i=0; i < jsonArray.length(); i++)
			{
				JSONObject temp = jsonArray.getJSONObject(i);
				Address addressTemp = new Address();
				addressTemp.setAddressId(temp.getString("address_id"));
				addressTemp.setAddressName(temp.getString("address_name"));
				addressTemp.setAddressPhone(temp.getString("address_phone"));
				addressTemp.setBaseAddress(new StringBuilder().append(temp.getString("pro_name")).append(temp.getString("city_name")).append(temp.getString("area_name")).toString());
				addressTemp.setProName(temp.getString("pro_name"));
				addressTemp.setCityName(temp.getString("city_name"));
				addressTemp.setAreaName(temp.getString("area_name"));
				addressTemp.setExtAddress(temp.getString("address_info"));
				addressTemp.setZipCode(temp.getString("zip_code"));
				String isDefaultStr = temp.getString("is_default");
				if(isDefaultStr.equals("1")){
					addressTemp.setDefault(true);
				}else{
					addressTemp.setDefault(false);
				}
				mList.add(addressTemp);
			}
		}
		return mList;
	}
	
	/**
	 * Returns the user's collected goods, one Goods per array entry in server order. Status "0"
	 * and "2" throw; other unknown statuses give an empty list.
	 */
	public static ArrayList<Goods> getCollectionGoods(Context context) throws Exception, Exception{
		ArrayList<Goods> mList = new ArrayList<Goods>();	//初始化一个list
		AppContext appContext = (AppContext) context.getApplicationContext();
		NameValuePair action = new NameValuePair("action","getCollectGoods");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair cookie = new NameValuePair("cookie","");
		NameValuePair userId = new NameValuePair("user_id",appContext.getUserId_2());
		NameValuePair[] params = new NameValuePair[4];
		
		params[0] = action;
		params[1] = user_token;
		params[2] = cookie;
		params[3] = userId;
		
		String resultStr = ApiClient.httpPost(appContext, "http://www.shop.example/app/user_account_shop.php", params);
		JSONObject json = new JSONObject(resultStr);
		String status = json.getString("status");
		if("0".equals(status))
		{
			throw new Exception("网络连接失败");
		}
		else if("2".equals(status))
		{
			throw new Exception("登录超时");
		}
		else if("1".equals(status))
		{
			JSONArray jsonArray = new JSONArray(json.getString("collect_goods"));
			for(int i=0; i < jsonArray.length(); i++)
			{
				JSONObject temp = jsonArray.getJSONObject(i);
				Goods goodsTemp = new Goods();
				goodsTemp.setId(temp.getString("goods_id"));
				goodsTemp.setName(temp.getString("goods_name"));
				// Both prices arrive as text; Float.parseFloat turns "12.50" into 12.5f and throws
				// NumberFormatException on an empty or non-numeric value, which aborts the whole
				// list.
				goodsTemp.setShopPrice(Float.parseFloat(temp.getString("goods_price")));
				goodsTemp.setMarketPrice(Float.parseFloat(temp.getString("market_price")));
				// The image value is appended to the site root, so the server must send a relative
				// path such as "img/a.jpg".
				goodsTemp.setImagePath("http://www.shop.example/"+temp.getString("goods_image"));
				// This "c_id" value is kept apart from the goods id because removeCollectGoods
				// takes a collection id.
				goodsTemp.setCollectionId(temp.getString("c_id"));
				mList.add(goodsTemp);
			}
		}
		return mList;
	}
	
	//意见反馈
	public static boolean userFeedback(Context activity, String feedbackContent) throws Exception{
		boolean result = false;
		AppContext appContext = (AppContext) activity.getApplicationContext();
		NameValuePair action = new NameValuePair("action","feedback");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		String userId;
		// A visitor who is not logged in is sent as user id "0", so feedback works without an
		// account.
		if(appContext.isUserLogin()){
			userId = appContext.getUserId_2();
		}else{
			userId = "0";
		}
		NameValuePair userIdPair = new NameValuePair("user_id",userId);
		NameValuePair context = new NameValuePair("context",feedbackContent);
		NameValuePair[] params = new NameValuePair[4];
		
		params[0] = action;
		params[1] = user_token;
		params[2] = userIdPair;
		params[3] = context;
		
		String resultStr = ApiClient.httpPost(appContext, "http://www.shop.example/app/user_account_shop.php", params);
		if("1".equals(resultStr)){
			result = true;
		}
		
		return result;
	}
	//移到收藏夹
	public static boolean moveToCollection(Context context, String[] goodsIds) throws Exception, Exception{
		StringBuffer targetStr = new StringBuffer();
		// Joins the ids with commas and no trailing comma: {"3","7","9"} becomes "3,7,9", a single
		// id is sent as is, and an empty array sends an empty string.
		for(int i=0;i<goodsIds.length ; i++){
			if(i != goodsIds.length -1){
				targetStr.append(goodsIds[i]).append(",");
			}else{
				targetStr.append(goodsIds[i]);
			}
		}
		
		AppContext appContext = (AppContext) context.getApplicationContext();
		NameValuePair action = new NameValuePair("action","moveToCollection");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair userIdPair = new NameValuePair("user_id",appContext.getUserId_2());
		NameValuePair goods_ids = new NameValuePair("goods_ids",targetStr.toString());
		NameValuePair[] params = new NameValuePair[4];
		
		params[0] = action;
		params[1] = user_token;
		params[2] = userIdPair;
		params[3] = goods_ids;
		String resultStr = ApiClient.httpPost(appContext, "http://www.shop.example/app/user_account_shop.php", params);
		
		JSONObject jsonObj = new JSONObject(resultStr);
		String status = jsonObj.getString("status");
		if("0".equals(status)){
			throw new Exception("网络连接失败");
		}
		else if("2".equals(status)){
			throw new Exception("登录超时");
		}
		else{
			// Reached for any status besides "0" and "2", so an unknown value such as "3" gives
			// false rather than an exception.
			return "1".equals(status) ? true:false;
		}
	}
	//删除购物车商品
	public static boolean delGoods(Context context, String[] goodsIds) throws Exception, Exception{
		StringBuffer targetStr = new StringBuffer();
		// Same joining as moveToCollection: {"4","5"} is sent as "4,5".
		for(int i=0;i<goodsIds.length ; i++){
			if(i != goodsIds.length -1){
				targetStr.append(goodsIds[i]).append(",");
			}else{
				targetStr.append(goodsIds[i]);
			}
		}
		AppContext appContext = (AppContext) context.getApplicationContext();
		NameValuePair action = new NameValuePair("action","delCartGoods");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair userIdPair = new NameValuePair("user_id",appContext.getUserId_2());
		NameValuePair goods_ids = new NameValuePair("goods_ids",targetStr.toString());
		NameValuePair[] params = new NameValuePair[4];
		
		params[0] = action;
		params[1] = user_token;
		params[2] = userIdPair;
		params[3] = goods_ids;
		String resultStr = ApiClient.httpPost(appContext, "http://www.shop.example/app/user_account_shop.php", params);
		

		JSONObject jsonObj = new JSONObject(resultStr);
		String status = jsonObj.getString("status");
		if("0".equals(status)){
			throw new Exception("网络连接失败");
		}
		else if("2".equals(status)){
			throw new Exception("登录超时");
		}
		else{
			return "1".equals(status) ? true:false;
		}
	}
	//更改商品数量
	public static boolean chengCartNum(Context context, String cartId, int nowNum) throws Exception, Exception{
		boolean result = false;
		AppContext appContext = (AppContext) context.getApplicationContext();
		NameValuePair action = new NameValuePair("action","change_cart_num");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair userIdPair = new NameValuePair("user_id",appContext.getUserId_2());
		NameValuePair cartIdPair = new NameValuePair("cart_id",cartId);
		// The int is sent as its decimal text, e.g. 3 becomes "3"; the value is not range-checked
		// here.
		NameValuePair nowNumPair = new NameValuePair("now_num",nowNum+"");
		NameValuePair[] params = new NameValuePair[5];
		
		params[0] = action;
		params[1] = user_token;
		params[2] = userIdPair;
		params[3] = cartIdPair;
		params[4] = nowNumPair;
		String resultStr = ApiClient.httpPost(appContext, "http://www.shop.example/app/user_account_shop.php", params);
		
		JSONObject jsonObj = new JSONObject(resultStr);
		String status = jsonObj.getString("status");
		if("0".equals(status)){
			throw new Exception("网络连接失败");
		}
		else if("2".equals(status)){
			throw new Exception("登录超时");
		}
		else if("1".equals(status)){
			// The total must be an integer string, or Integer.parseInt throws
			// NumberFormatException after the server has already applied the change, and
			// AppContext is then not updated.
			int cart_num = Integer.parseInt(jsonObj.getString("cart_num"));
			// Stored only on success, so a failed change leaves the local count as it was.
			appContext.setCartGoodsNumber(cart_num);
			result = true;
		}
		else{
			result = false;
		}
		return result;
	}
	
	//删除收藏
	public static boolean removeCollectGoods(Context context, String collectionId) throws Exception, Exception{
		boolean result = true;
		AppContext appContext = (AppContext) context.getApplicationContext();
		NameValuePair action = new NameValuePair("action","deleteCollectGoodsById");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair cookie = new NameValuePair("cookie","");
		NameValuePair userId = new NameValuePair("user_id",appContext.getUserId_2());
		NameValuePair goodsId = new NameValuePair("goods_id",collectionId);
		NameValuePair[] params = new NameValuePair[5];
		
		params[0] = action;
		params[1] = user_token;
		params[2] = cookie;
		params[3] = userId;
		params[4] = goodsId;
		String resultStr = ApiClient.httpPost(appContext, "http://www.shop.example/app/user_account_shop.php", params);
		
		JSONObject jsonObj = new JSONObject(resultStr);
		String status = jsonObj.getString("status");
		// The initial true is always replaced here, so the result depends only on the status.
		if("1".equals(status)){
			result = true;
		}
		else if("2".equals(status)){
			result = false;
			throw new Exception("登录超时，请重新登录");
		}
		else{
			result = false;
		}
		return result;
	}
	//添加收藏
	public static boolean addCollectGoods(Context context, String goodsId) throws Exception, Exception{
		boolean result = true;
		AppContext appContext = (AppContext) context.getApplicationContext();
		NameValuePair action = new NameValuePair("action","addCollectGoods");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair cookie = new NameValuePair("cookie","");
		NameValuePair userId = new NameValuePair("user_id",appContext.getUserId_2());
		NameValuePair goodsIdPair = new NameValuePair("goods_id",goodsId);
		NameValuePair[] params = new NameValuePair[5];
		
		params[0] = action;
		params[1] = user_token;
		params[2] = cookie;
		params[3] = userId;
		params[4] = goodsIdPair;
		
		String resultStr = ApiClient.httpPost(appContext, "http://www.shop.example/app/user_account_shop.php", params);
		JSONObject jsonObj = new JSONObject(resultStr);
		String status = jsonObj.getString("status");
		if("1".equals(status)){
			result = true;
		}
		else if("2".equals(status)){
			result = false;
			throw new Exception("登录超时，请重新登录");
		}
		else{
			result = false;
		}
		return result;
	}
	
	//添加商品到购物车
	public static BoolMessage addToCart(Context context, String goodsId,String mainBuyProId,String subBuyProId,long buyNum) throws Exception, Exception{
		BoolMessage bm = new BoolMessage();
		AppContext appContext = (AppContext) context.getApplicationContext();
		NameValuePair action = new NameValuePair("action","add_to_cart");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair userId = new NameValuePair("user_id",appContext.getUserId_2());
		NameValuePair goodsIdPair = new NameValuePair("goods_id",goodsId);
		NameValuePair mainPair = new NameValuePair("main",mainBuyProId);
		NameValuePair subPair = new NameValuePair("sub",subBuyProId);
		// The long quantity is sent as decimal text, e.g. 2L becomes "2".
		NameValuePair buyNumPiar = new NameValuePair("buy_num",buyNum+"");
		NameValuePair[] params = new NameValuePair[7];
		params[0] = action;
		params[1] = user_token;
		params[2] = userId;
		params[3] = goodsIdPair;
		params[4] = mainPair;
		params[5] = subPair;
		params[6] = buyNumPiar;
		
		String resultStr = ApiClient.httpPost(appContext, "http://www.shop.example/app/user_account_shop.php", params);
		JSONObject jsonObj = new JSONObject(resultStr);
		String status = jsonObj.getString("status");
		if("1".equals(status)){
			bm.setBool(true);
			// The "num" value is passed through as text and not parsed here.
			bm.setMessage(jsonObj.getString("num"));
		}
		else if("2".equals(status)){
			bm.setBool(false);
			throw new Exception("登录超时，请重新登录");
		}
		else{
			bm.setBool(false);
		}
		return bm;
	}
	//更改当前买的商品属性的商品
	public static BoolMessage changeGoodsBuyPro(Context context, String goodsCartId,String mainBuyProId,String subBuyProId) throws Exception, Exception{
		BoolMessage bm = new BoolMessage();
		AppContext appContext = (AppContext) context.getApplicationContext();
		NameValuePair action = new NameValuePair("action","change_goods_buy_pro");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair userId = new NameValuePair("user_id",appContext.getUserId_2());
		NameValuePair cartIdPair = new NameValuePair("cart_id",goodsCartId);
		NameValuePair mainPair = new NameValuePair("main",mainBuyProId);
		NameValuePair subPair = new NameValuePair("sub",subBuyProId);
		NameValuePair[] params = new NameValuePair[6];
		
		params[0] = action;
		params[1] = user_token;
		params[2] = userId;
		params[3] = cartIdPair;
		params[4] = mainPair;
		params[5] = subPair;
		
		String resultStr = ApiClient.httpPost(appContext, "http://www.shop.example/app/user_account_shop.php", params);
		JSONObject jsonObj = new JSONObject(resultStr);
		String status = jsonObj.getString("status");
		if("1".equals(status)){
			bm.setBool(true);
			bm.setMessage("");
		}
		else if("2".equals(status)){
			bm.setBool(false);
			throw new Exception("登录超时，请重新登录");
		}
		else{
			bm.setBool(false);
			// Unlike the other BoolMessage calls, the failure branch carries the server's
			// explanation for display.
			bm.setMessage(jsonObj.getString("info"));
		}
		return bm;
	}
	//直接购买当前商品
	public static BoolMessage goodsBuyNow(Context context, String goodsId,String mainBuyProId,String subBuyProId,long buyNum) throws Exception, Exception{
		BoolMessage bm = new BoolMessage();
		AppContext appContext = (AppContext) context.getApplicationContext();
		NameValuePair action = new NameValuePair("action","goods_buy_now");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair userId = new NameValuePair("user_id",appContext.getUserId_2());
		NameValuePair goodsIdPair = new NameValuePair("goods_id",goodsId);
		NameValuePair mainPair = new NameValuePair("main",mainBuyProId);
		NameValuePair subPair = new NameValuePair("sub",subBuyProId);
		NameValuePair buyNumPiar = new NameValuePair("buy_num",buyNum+"");
		NameValuePair[] params = new NameValuePair[7];
		params[0] = action;
		params[1] = user_token;
		params[2] = userId;
		params[3] = goodsIdPair;
		params[4] = mainPair;
		params[5] = subPair;
		params[6] = buyNumPiar;
		
		String resultStr = ApiClient.httpPost(appContext, "http://www.shop.example/app/user_account_shop.php", params);
		JSONObject jsonObj = new JSONObject(resultStr);
		String status = jsonObj.getString("status");
		if("1".equals(status)){
			bm.setBool(true);
			// The order id is kept as text for the caller to use in later order requests.
			bm.setMessage(jsonObj.getString("order_id"));
		}
		else if("2".equals(status)){
			bm.setBool(false);
			throw new Exception("登录超时，请重新登录");
		}
		else{
			bm.setBool(false);
		}
		return bm;
	}
	//团购立刻购买
	public static BoolMessage ptBuyNow(Context context, String goodsId,String mainBuyProId,String subBuyProId,long buyNum, String ptTeamId) throws Exception, Exception{
		BoolMessage bm = new BoolMessage();
		AppContext appContext = (AppContext) context.getApplicationContext();
		NameValuePair action = new NameValuePair("action","pt_order");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair userId = new NameValuePair("user_id",appContext.getUserId_2());
		NameValuePair goodsIdPair = new NameValuePair("goods_id",goodsId);
		NameValuePair mainPair = new NameValuePair("main",mainBuyProId);
		NameValuePair subPair = new NameValuePair("sub",subBuyProId);
		NameValuePair buyNumPiar = new NameValuePair("buy_num",buyNum+"");
		// The team id is passed through unchanged; its allowed values are decided by the server.
		NameValuePair target_team_id = new NameValuePair("target_team_id",ptTeamId);
		NameValuePair[] params = new NameValuePair[8];
		params[0] = action;
		params[1] = user_token;
		params[2] = userId;
		params[3] = goodsIdPair;
		params[4] = mainPair;
		params[5] = subPair;
		params[6] = buyNumPiar;
		params[7] = target_team_id;
		
		// Goes to the group-buy script, not the one used for plain purchases.
		String resultStr = ApiClient.httpPost(appContext, "http://www.shop.example/app/pt_shop_account.php", params);
		JSONObject jsonObj = new JSONObject(resultStr);
		String status = jsonObj.getString("status");
		if("1".equals(status)){
			bm.setBool(true);
			bm.setMessage(jsonObj.getString("order_id"));
		}
		else if("2".equals(status)){
			bm.setBool(false);
			throw new Exception("登录超时，请重新登录");
		}
		else{
			bm.setBool(false);
		}
		return bm;
	}
	//提交购物车订单
	public static BoolMessage submitCartOrder(Context context, String[] goodsIds) throws Exception, Exception{
		BoolMessage bm = new BoolMessage();
		StringBuffer targetStr = new StringBuffer();
		// {"3","7"} is sent as "3,7"; an empty array sends an empty string.
		for(int i=0;i<goodsIds.length ; i++){
			if(i != goodsIds.length -1){
				targetStr.append(goodsIds[i]).append(",");
			}else{
				targetStr.append(goodsIds[i]);
			}
		}
		
		AppContext appContext = (AppContext) context.getApplicationContext();
		NameValuePair action = new NameValuePair("action","user_cart_order");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair userIdPair = new NameValuePair("user_id",appContext.getUserId_2());
		NameValuePair goods_ids = new NameValuePair("goods_ids",targetStr.toString());
		NameValuePair[] params = new NameValuePair[4];
		
		params[0] = action;
		params[1] = user_token;
		params[2] = userIdPair;
		params[3] = goods_ids;
		String resultStr = ApiClient.httpPost(appContext, "http://www.shop.example/app/user_account_shop.php", params);
		
		JSONObject jsonObj = new JSONObject(resultStr);
		String status = jsonObj.getString("status");
		if("1".equals(status)){
			bm.setBool(true);
			bm.setMessage(jsonObj.getString("order_id"));
		}
		else if("2".equals(status)){
			bm.setBool(false);
			throw new Exception("登录超时，请重新登录");
		}
		else{
			bm.setBool(false);
		}
		return bm;
	}
	//用户删除普通商品订单
	public static BoolMessage userDelOrder(Context context, String orderId) throws Exception, Exception{
		BoolMessage bm = new BoolMessage();
		AppContext appContext = (AppContext) context.getApplicationContext();
		NameValuePair action = new NameValuePair("action","del_order");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair userIdPair = new NameValuePair("user_id",appContext.getUserId_2());
		NameValuePair order_id = new NameValuePair("order_id",orderId);
		NameValuePair[] params = new NameValuePair[4];
		
		params[0] = action;
		params[1] = user_token;
		params[2] = userIdPair;
		params[3] = order_id;
		// This script differs from the cart script and from the group-buy one.
		String resultStr = ApiClient.httpPost(appContext, "http://www.shop.example/app/user_account.php", params);
		JSONObject jsonObj = new JSONObject(resultStr);
		String status = jsonObj.getString("status");
		if("1".equals(status)){
			bm.setBool(true);
			bm.setMessage("");
		}
		else if("2".equals(status)){
			bm.setBool(false);
			throw new Exception("登录超时，请重新登录");
		}
		else{
			bm.setBool(false);
		}
		return bm;
	}
	//用户删除团购商品订单
	public static BoolMessage userDelPtOrder(Context context, String orderId) throws Exception, Exception{
		BoolMessage bm = new BoolMessage();
		AppContext appContext = (AppContext) context.getApplicationContext();
		NameValuePair action = new NameValuePair("action","del_order");
		NameValuePair user_token = new NameValuePair("user_token", appContext.getUserToken());
		NameValuePair userIdPair = new NameValuePair("user_id",appContext.getUserId_2());
		NameValuePair order_id = new NameValuePair("order_id",orderId);
		NameValuePair[] params = new NameValuePair[4];
		
		params[0] = action;
		params[1] = user_token;
		params[2] = userIdPair;
		params[3] = order_id;
		// Passing a plain order id here, or a group-buy id to userDelOrder, reaches the wrong
		// script for that order.
		String resultStr = ApiClient.httpPost(appContext, "http://www.shop.example/app/pt_shop_account.php", params);
		JSONObject jsonObj = new JSONObject(resultStr);
		String status = jsonObj.getString("status");
		if("1".equals(status)){
			bm.setBool(true);
			bm.setMessage("");
		}
		else if("2".equals(status)){
			bm.setBool(false);
			throw new Exception("登录超时，请重新登录");
		}
		else{
			bm.setBool(false);
		}
		return bm;
	}
	
	
}
