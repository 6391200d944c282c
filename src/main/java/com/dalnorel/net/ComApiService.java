/*
 * Static client for the merchant side of the server: three-step registration, login and auto
 * login, profile updates, three-step password reset, and reads of promotions and their validation
 * logs. Each method pairs an "action" value naming the server operation with its fields and posts
 * them through ApiClient.httpPost, or, when a logo file is uploaded, builds its own HttpClient
 * multipart request and runs it through ApiClient.execute. The JSON reply is then mapped to a
 * StatusMessage from "status" and "info", or to VBusiness and list models. No state is kept;
 * multi-step flows are chained only by the caller calling the steps in order with the same phone
 * number.
 */
package com.dalnorel.net;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppException;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.model.BusReadTg;
import com.dalnorel.model.BusTgValiLog;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.model.TgCell;
import com.dalnorel.model.VBusiness;
import com.dalnorel.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields; every method is static and builds a fresh request per call, so calls share
 * nothing.
 */
public class ComApiService {
	/**
	 * 商户注册第一步：获取短信验证码
	 * @param app
	 * @param phone
	 * @return
	 * @throws Exception
	 */
	public static StatusMessage sendComRegisterSms(AppContext app,String phone)throws Exception{
		// Starts empty and is filled only after a reply parses, so a network or JSON failure
		// throws before any StatusMessage reaches the caller.
		StatusMessage sm = new StatusMessage();
		
		NameValuePair actionPair = new NameValuePair("action","com_register_one");
		NameValuePair phonePair = new NameValuePair("user_phone",phone);
		
		NameValuePair[]pairs = new NameValuePair[]{
				actionPair,
				phonePair
		};
		
		// A reply that lacks "status" or "info" makes JSONObject.getString throw JSONException,
		// which leaves through the declared throws Exception rather than becoming a false status.
		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/business/com_register.php", pairs);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		sm.setStatus(StringUtil.getBoolByString(status));
		sm.setMessage(jsonObj.getString("info"));
		return sm;
	}
	
	/**
	 * 商户注册第二步：注册用户
	 * @param app
	 * @param phone
	 * @param pass
	 * @param sms
	 * @param cityIds
	 * @param cityNmaes
	 * @return
	 * @throws Exception
	 */
	public static StatusMessage comRegister(AppContext app,String phone,String pass,String sms,String cityIds,String cityNmaes)throws Exception{
		// Second step of the same endpoint as sendComRegisterSms: the sms code received after step
		// one is sent back with the same phone and the chosen password.
		StatusMessage sm = new StatusMessage();
		
		NameValuePair actionPair = new NameValuePair("action","com_register_two");
		NameValuePair phonePair = new NameValuePair("user_phone",phone);
		NameValuePair smsPair = new NameValuePair("sms_code",sms);
		NameValuePair passPair = new NameValuePair("user_pass",pass);
		
		// City ids and names are each sent as one string exactly as given; any joining of several
		// cities must be done by the caller.
		NameValuePair cityIdsPair = new NameValuePair("city_ids",cityIds);
		NameValuePair cityNamesPair = new NameValuePair("city_names",cityNmaes);
		
		NameValuePair[]pairs = new NameValuePair[]{
				actionPair,
				phonePair,
				smsPair,
				passPair,
				cityIdsPair,
				cityNamesPair
		};
		
		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/business/com_register.php", pairs);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		sm.setStatus(StringUtil.getBoolByString(status));
		sm.setMessage(jsonObj.getString("info"));
		return sm;
	}
	
	/**
	 * 注册第三步：完善注册信息
	 * @param app
	 * @param phone
	 * @param address
	 * @param comJd
	 * @param comWd
	 * @param comName
	 * @param lxr
	 * @param lxPhone
	 * @param comDesc
	 * @param comType
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
	public static StatusMessage comRegisterUpdate(AppContext app,String phone,String address,String comJd,
			String comWd,String comName,String lxr,String lxPhone,String comDesc,String comType,String filePath)throws Exception{
		// Builds its own client instead of using ApiClient.httpPost because the request carries a
		// file part, which needs a multipart body rather than name-value pairs.
		StatusMessage sm = new StatusMessage();
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,new DefaultHttpMethodRetryHandler());
		// Connection and socket timeouts are both 20 * 1000 = 20000 ms, so a stalled server fails
		// the call after about 20 seconds per phase.
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(20 * 1000);
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(20 * 1000);
		httpClient.getParams().setContentCharset("UTF-8");
		PostMethod httpPost = new PostMethod("http://www.api-server.example/app/business/com_register.php");
		//设置获取数据的超时时间
		httpPost.getParams().setSoTimeout(20 * 1000);
		
		// Free-text fields (address, name, contact, description) get an explicit UTF-8 charset so
		// non-ASCII text is encoded correctly; the ids, coordinates and phone numbers use
		// StringPart's default charset. FilePart throws FileNotFoundException when filePath does
		// not name a readable file, before anything is sent.
		Part[] parts = {
				new StringPart("action","com_register_three"),
				new StringPart("com_phone",phone),
				new StringPart("com_address",address,HTTP.UTF_8),
				new StringPart("com_jd",comJd),
				new StringPart("com_wd",comWd),
				new StringPart("com_name",comName,HTTP.UTF_8),
				new StringPart("com_lxr",lxr,HTTP.UTF_8),
				new StringPart("com_lx_phone",lxPhone),
				new StringPart("com_desc",comDesc,HTTP.UTF_8),
				new StringPart("com_type",comType),
				new FilePart("com_image",new File(filePath))
		};
		// 通过以下方法可以模拟页面参数提交
		MultipartRequestEntity entry = new MultipartRequestEntity(parts,httpPost.getParams());
		// The entity must be attached before execute, otherwise the POST goes out with no body.
		httpPost.setRequestEntity(entry);
		String jsonString = ApiClient.execute(httpClient, httpPost);
		
		JSONObject jsonObj = new JSONObject(jsonString);
		
		String status = jsonObj.getString("status");
		String info = jsonObj.getString("info");
		
		// Only the exact string "1" counts as success; "0" or any other value gives false with the
		// server's info text, and no status value throws here.
		if(status.equals("1")){
			sm.setStatus(true);
		}else{
			sm.setStatus(false);
		}
		sm.setMessage(info);
		return sm;
	}
	
	/**
	 * 商户登录
	 * @param username
	 * @param password
	 * @return
	 * @throws Exception
	 */
	public static VBusiness comLogin(AppContext app,String username,String password)throws Exception{
		// Unlike comAutoLogin, every failure here is reported by throwing AppException, so a
		// returned VBusiness is always fully filled.
		VBusiness bus = new VBusiness();
		
		NameValuePair actionPair = new NameValuePair("action","com_login");
		NameValuePair usernamePair = new NameValuePair("username",username);
		NameValuePair passwordPair = new NameValuePair("password",password);
		
		NameValuePair[]pairs = new NameValuePair[]{
				actionPair,usernamePair,passwordPair
		};
		
		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/business/public.php", pairs);
		JSONObject jsonObj = new JSONObject(json);
		
		String status = jsonObj.getString("status");
		// On success the account fields are nested under "user_info"; any missing key there throws
		// JSONException.
		if(status.equals("1")){
			JSONObject infoJsonObj = jsonObj.getJSONObject("user_info");
			
			//判断是否为锁定，锁定不允许登录
			boolean isDlok = StringUtil.getBoolByString(infoJsonObj.getString("dlok"));
			// A locked account throws before any field is copied, so the caller never sees a
			// half-built object.
			if(!isDlok){
				throw new AppException("该账号被锁定!请联系客服开通,客服电话：400-000-0000");
			}
			
			bus.setuId(infoJsonObj.getString("uid"));
			bus.setTypeId(infoJsonObj.getString("utype"));
			
			bus.setuName(infoJsonObj.getString("uname"));
			bus.setuPass(infoJsonObj.getString("upass"));
			
			bus.setLxrname(infoJsonObj.getString("clxname"));
			bus.setCitiesIds(infoJsonObj.getString("cityids"));
			
			bus.setCityName(infoJsonObj.getString("cityname"));
			bus.setAddress(infoJsonObj.getString("address"));
			
			bus.setMapPointX(infoJsonObj.getString("mapxx"));
			bus.setMapPointY(infoJsonObj.getString("mapyy"));
			
			bus.setCompanyName(infoJsonObj.getString("company"));
			bus.setTel(infoJsonObj.getString("tel"));
			
			bus.setCompanyDesc(infoJsonObj.getString("content"));
			
			
			// "wapurl" is read only when "wapok" is true, so accounts without it need not send
			// that key at all.
			boolean isHasVurl = StringUtil.getBoolByString(infoJsonObj.getString("wapok"));
			bus.setHasVurl(isHasVurl);
			if(isHasVurl){
				//如果包含虚拟一卡通，则生成虚拟一卡通地址
				bus.setVurl(infoJsonObj.getString("wapurl"));
			}
			
			// The icon comes from "logo" here, while comAutoLogin reads "logo2".
			bus.setCompanyIconUrl(infoJsonObj.getString("logo"));
			
			// uToken is filled from the same "upass" value as uPass; this token is what later
			// calls send as userToken or comToken.
			bus.setuToken(infoJsonObj.getString("upass"));
			return bus;
		}else if(status.equals("0")){
			String errorInfo = jsonObj.getString("error");
			throw new AppException(errorInfo);
		}else{
			throw new AppException("未知错误");
		}
	}
	
	/**
	 * 商管信息修改提交
	 * @param app
	 * @param typeId
	 * @param isSetImage
	 * @param imagePath
	 * @param cityIds
	 * @param cityNames
	 * @param mapJd
	 * @param mapWd
	 * @param address
	 * @param comName
	 * @param lxName
	 * @param lxPhone
	 * @param comDesc
	 * @param userId
	 * @param userToken
	 * @return
	 */
	public static StatusMessage comInfoUpdate(AppContext app,String typeId,boolean isSetImage,String imagePath,
			String cityIds,String cityNames,String mapJd,String mapWd,String address,
			String comName,String lxName,String lxPhone,String comDesc,String userId,String userToken)throws Exception{
		// Same multipart setup as comRegisterUpdate, but posts to the account endpoint and also
		// sends the merchant id and token for authorisation.
		StatusMessage sm = new StatusMessage();
		HttpClient httpClient = new HttpClient();
		
		httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);  
		
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,new DefaultHttpMethodRetryHandler());
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,new DefaultHttpMethodRetryHandler());
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(20 * 1000);
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(20 * 1000);
		httpClient.getParams().setContentCharset(HTTP.UTF_8);
		PostMethod httpPost = new PostMethod("http://www.api-server.example/app/business/account_new.php");
		//设置获取数据的超时时间
		httpPost.getParams().setSoTimeout(20 * 1000);
		// The array is 15 slots with an image (file plus flag) and 14 without; slots 0 to 12 are
		// shared. For example, with isSetImage false, slot 13 holds an empty isChangeLogo. Any
		// field added or removed means changing both sizes and every index after it, or a slot is
		// left null or out of range.
		Part[]parts = null;
		if(isSetImage){
			parts = new Part[15];
		}else{
			parts = new Part[14];
		}
		parts[0] = new StringPart("action","com_info_update");
		parts[1] = new StringPart("typeId",typeId,HTTP.UTF_8);
		
		parts[2] = new StringPart("cityIds",cityIds,HTTP.UTF_8);
		parts[3] = new StringPart("cityNames",cityNames,HTTP.UTF_8);
		
		parts[4] = new StringPart("mapJd",mapJd,HTTP.UTF_8);
		parts[5] = new StringPart("mapWd",mapWd,HTTP.UTF_8);
		
		parts[6] = new StringPart("address",address,HTTP.UTF_8);
		
		parts[7] = new StringPart("comName",comName,HTTP.UTF_8);
		parts[8] = new StringPart("lxName",lxName,HTTP.UTF_8);
		parts[9] = new StringPart("lxPhone",lxPhone,HTTP.UTF_8);
		parts[10] = new StringPart("comDesc",comDesc,HTTP.UTF_8);
		
		// Id and token are sent without an explicit charset, since only the free-text fields need
		// UTF-8.
		parts[11] = new StringPart("comId",userId);
		parts[12] = new StringPart("comToken",userToken);
		
		// The flag is "1" only when a new logo file is attached; otherwise it is sent empty so the
		// server keeps the current logo.
		if(isSetImage){
			parts[13] = new FilePart("com_image",new File(imagePath));
			parts[14] = new StringPart("isChangeLogo","1");
		}else{
			parts[13] = new StringPart("isChangeLogo","");
		}
		
		// 通过以下方法可以模拟页面参数提交
		MultipartRequestEntity entry = new MultipartRequestEntity(parts,httpPost.getParams());
		httpPost.setRequestEntity(entry);
		String jsonString = ApiClient.execute(httpClient, httpPost);
		JSONObject jsonObj = new JSONObject(jsonString);
		
		String status = jsonObj.getString("status");
		String info = jsonObj.getString("info");
		
		// Status "-2" throws LoginTimeOutException with code 2 instead of returning, so the caller
		// can treat an expired token apart from an ordinary failure, whose info is returned with
		// status false.
		if(status.equals("1")){
			sm.setStatus(true);
		}else{
			sm.setStatus(false);
			if(status.equals("-2")){
				throw new LoginTimeOutException(info, 2);
			}
		}
		sm.setMessage(info);
		return sm;
	}
	
	/**
	 * Sends the same action and field names to the same endpoint as comInfoUpdate, but as plain
	 * form pairs through ApiClient.httpPost; isChangeLogo is always empty, so no logo is sent.
	 * Status "-2" is not turned into an exception here and simply returns false.
	 */
	public static StatusMessage comInfoUpdate2(AppContext app,String typeId,boolean isSetImage,String imagePath,
			String cityIds,String cityNames,String mapJd,String mapWd,String address,
			String comName,String lxName,String lxPhone,String comDesc,String userId,String userToken)throws Exception{
		StatusMessage sm = new StatusMessage();
		
		NameValuePair actionPair = new NameValuePair("action","com_info_update");
		NameValuePair cityIdsPair = new NameValuePair("cityIds",cityIds);
		NameValuePair cityNamesPair = new NameValuePair("cityNames",cityNames);
		
		NameValuePair typeIdPair = new NameValuePair("typeId",typeId);
		NameValuePair mapJdPair = new NameValuePair("mapJd",mapJd);
		NameValuePair mapWdPair = new NameValuePair("mapWd",mapWd);
		
		NameValuePair addressPair = new NameValuePair("address",address);
		
		NameValuePair comNamePair = new NameValuePair("comName",comName);
		NameValuePair lxNamePair = new NameValuePair("lxName",lxName);
		NameValuePair lxPhonePair = new NameValuePair("lxPhone",lxPhone);
		NameValuePair comDescPair = new NameValuePair("comDesc",comDesc);
		NameValuePair userIdPair = new NameValuePair("comId",userId);
		NameValuePair userTokenPair = new NameValuePair("comToken",userToken);
		NameValuePair isChangeLogoPair = new NameValuePair("isChangeLogo","");
		
		NameValuePair[]pairs = new NameValuePair[]{
				actionPair,
				cityIdsPair,
				cityNamesPair,
				typeIdPair,
				mapJdPair,
				mapWdPair,
				addressPair,
				comNamePair,
				lxNamePair,
				lxPhonePair,
				comDescPair,
				userIdPair,
				userTokenPair,
				isChangeLogoPair
		};
		
		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/business/account_new.php", pairs);
		JSONObject jsonObj = new JSONObject(json);
		
		String status = jsonObj.getString("status");
		String info = jsonObj.getString("info");
		
		if(status.equals("1")){
			sm.setStatus(true);
		}else{
			sm.setStatus(false);
		}
		sm.setMessage(info);
		return sm;
	}
	
	/**
	 * 根据userId和userToken获取我创建的推广信息列表
	 * @param app
	 * @param userId
	 * @param userToken
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<BusReadTg> getTgInfoList(AppContext app,String userId,
			String userToken)throws Exception{
		// Returns an empty list when the server's "tg" array is empty; any status other than "1"
		// throws instead of returning a partial list.
		ArrayList<BusReadTg> tgArrayList = new ArrayList<BusReadTg>();
		NameValuePair actionPair = new NameValuePair("action","get_tg_info");
		NameValuePair userIdPair = new NameValuePair("userId",userId);
		NameValuePair userTokenPair = new NameValuePair("userToken",userToken);
		
		NameValuePair [] pairs = new NameValuePair[]{
				actionPair,
				userIdPair,
				userTokenPair
		};
		
		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/business/account.php", pairs);
		JSONObject jsonObj = new JSONObject(json);
		if(jsonObj.getString("status").equals("1")){
			// "tg" is read with getString and then parsed as an array, so the value must be
			// array-shaped JSON.
			JSONArray tgJsonArray = new JSONArray(jsonObj.getString("tg"));
			for(int i = 0;i < tgJsonArray.length();i++){
				JSONObject tgJson = tgJsonArray.getJSONObject(i);
				BusReadTg tg = new BusReadTg();
				tg.setTgId(tgJson.getString("jhsid"));
				tg.setTgTitle(tgJson.getString("jhstitle"));
				tg.setTargetTcName(tgJson.getString("tcname"));
				tg.setTargetTcId(tgJson.getString("tcid"));
				// The four counts use getInt, which throws JSONException if a value cannot be read
				// as a number.
				tg.setYmcNum(tgJson.getInt("ymc"));
				tg.setBdValiNum(tgJson.getInt("bd_yz"));
				tg.setAllValiNum(tgJson.getInt("all_yz"));
				tg.setWfkNum(tgJson.getInt("wfk"));
				tg.setTcOldPrice(tgJson.getString("tcyj"));
				tg.setTcNewPrice(tgJson.getString("tcxj"));
				tgArrayList.add(tg);
			}
		}else{
			// The server's "info" text becomes the message of a plain Exception.
			throw new Exception(jsonObj.getString("info"));
		}
		return tgArrayList;
	}
	
	/**
	 * 获取推广验证日志信息
	 * @param app
	 * @param userId
	 * @param userToken
	 * @param tgId
	 * @param tcId
	 * @param pageNext
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<BusTgValiLog> getTgValiLog(AppContext app,String userId,
			String userToken,String tgId,String tcId,int pageNext)throws Exception{
		ArrayList<BusTgValiLog> logArrayList = new ArrayList<BusTgValiLog>();
		NameValuePair actionPair = new NameValuePair("action","get_tgvali_log");
		NameValuePair userIdPair = new NameValuePair("userId",userId);
		NameValuePair userTokenPair = new NameValuePair("userToken",userToken);
		NameValuePair tgIdPair = new NameValuePair("tgId",tgId);
		NameValuePair tcIdPair = new NameValuePair("tcId",tcId);
		// The page number is sent as its decimal string, for example 2 becomes "2".
		NameValuePair pagePair = new NameValuePair("page",pageNext+"");
		
		NameValuePair[]pairs = new NameValuePair[]{
				actionPair,
				userIdPair,
				userTokenPair,
				tgIdPair,
				tcIdPair,
				pagePair
		};
		
		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/business/account.php", pairs);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		if(status.equals("1")){
			// Each entry becomes one BusTgValiLog, in the order the server sends them; an empty
			// array yields an empty list.
			JSONArray logJsonArray = new JSONArray(jsonObj.getString("log"));
			for(int i = 0;i < logJsonArray.length();i++){
				JSONObject logJson = logJsonArray.getJSONObject(i);
				BusTgValiLog log = new BusTgValiLog();
				log.setValiTime(logJson.getString("yztime"));
				log.setValiName(logJson.getString("yzn"));
				// The description wraps the "yznum" count in a fixed phrase, keeping the raw count
				// text as sent.
				log.setValiDesc("验证了"+logJson.getString("yznum")+"单");
				log.setValiOrder(logJson.getString("orderid"));
				log.setUserPhone(logJson.getString("otel"));
				
				// An empty "myname" gives the fixed member label alone; otherwise the name is
				// added in parentheses, so "abc" becomes the label followed by "(abc)".
				String uname = logJson.getString("myname");
				if(uname.equals("")){
					uname = "星享会员";
				}else{
					uname = "星享会员("+uname+")";
				}
				
				log.setUserName(uname);
				log.setPayNum(logJson.getString("onum"));
				
				logArrayList.add(log);
			}
		}else{
			throw new Exception(jsonObj.getString("info"));
		}
		return logArrayList;
	}
	
	/**
	 * 商户置重密码：发送重置短信
	 * 直接返回StatusMessage对象
	 * @param app
	 * @param phone
	 * @return
	 * @throws Exception
	 */
	public static StatusMessage resetComPassSms(AppContext app,String phone)throws Exception{
		// The reset flow uses a separate account endpoint from registration and login, and this
		// first step only needs the phone number.
		StatusMessage sm = new StatusMessage();
		
		NameValuePair actionPair = new NameValuePair("action","com_reset_pass_sms");
		NameValuePair phonePair = new NameValuePair("user_phone",phone);
		
		NameValuePair[]pairs = new NameValuePair[]{
				actionPair,
				phonePair
		};
		
		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/account.php", pairs);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		
		sm.setStatus(StringUtil.getBoolByString(status));
		sm.setMessage(jsonObj.getString("info"));
		
		return sm;
	}
	
	/**
	 * 商户重置密码，审核短信
	 * @param app
	 * @param phone
	 * @param smsCode
	 * @return
	 * @throws Exception
	 */
	public static StatusMessage checkComResetPassSms(AppContext app,String phone,String smsCode)throws Exception{
		// Second reset step: confirms the sms code for the phone; the result only reports status
		// and message and does not return a token for the next step.
		StatusMessage sm = new StatusMessage();
		
		NameValuePair actionPair = new NameValuePair("action","com_reset_pass_check_sms");
		NameValuePair phonePair = new NameValuePair("user_phone",phone);
		NameValuePair smsPair = new NameValuePair("sms_code",smsCode);
		
		NameValuePair[] pairs = new NameValuePair[]{
				actionPair,
				phonePair,
				smsPair
		};
		
		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/account.php", pairs);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		
		sm.setStatus(StringUtil.getBoolByString(status));
		sm.setMessage(jsonObj.getString("info"));
		
		return sm;
	}
	
	/**
	 * 商户重置密码，提交密码
	 * @param app
	 * @param phone
	 * @param pass
	 * @return
	 * @throws Exception
	 */
	public static StatusMessage resetComPassFinal(AppContext app,String phone,String pass)throws Exception{
		// Final reset step: sends the new password keyed by phone alone, so callers should reach
		// it only after checkComResetPassSms succeeded.
		StatusMessage sm = new StatusMessage();
		
		NameValuePair actionPair = new NameValuePair("action","com_reset_pass_final");
		NameValuePair phonePair = new NameValuePair("user_phone",phone);
		NameValuePair passPair = new NameValuePair("user_pass",pass);
		
		NameValuePair[] pairs = new NameValuePair[]{
				actionPair,
				phonePair,
				passPair
		};
		
		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/account.php", pairs);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		
		sm.setStatus(StringUtil.getBoolByString(status));
		sm.setMessage(jsonObj.getString("info"));
		
		return sm;
	}
	
	/**
	 * The reply is a bare JSON array with no status wrapper, so an error object or other non-array
	 * reply throws JSONException.
	 */
	public static ArrayList<TgCell> getComTgList(AppContext app,String comId)throws Exception{
		ArrayList<TgCell> tgList = new ArrayList<TgCell>();
		
		NameValuePair actionPair = new NameValuePair("action","com_tg_list");
		NameValuePair comIdPair = new NameValuePair("com_id",comId);
		
		NameValuePair[] pairs = new NameValuePair[]{
				actionPair,
				comIdPair
		};
		
		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/com.php", pairs);
		
		JSONArray jsonArray = new JSONArray(json);
		for(int i = 0;i < jsonArray.length();i++){
			JSONObject tempJson = jsonArray.getJSONObject(i);
			TgCell tg = new TgCell();
			// "natype" is read as text and parsed with Integer.parseInt; a non-numeric value
			// throws NumberFormatException and ends the whole list.
			tg.setTgType(Integer.parseInt(tempJson.getString("natype")));
			tg.setTgId(tempJson.getString("jhsid"));
			tg.setTgTitle(tempJson.getString("jhstitle"));
			tg.setTgInfo(tempJson.getString("jhsinfo"));
			tg.setTgImageUrl(tempJson.getString("jhsfiles"));
			
			tg.setNowPrice(tempJson.getString("tcxj"));
			tg.setOldPrice(tempJson.getString("tcyj"));
			
			tg.setZk(tempJson.getString("tczk"));
			
			tgList.add(tg);
		}
		
		return tgList;
	}
	
	/**
	 * 商户自动登录
	 * 直接通过AppContext的userId，userName，userToken进行登录
	 * @param app
	 * @return
	 */
	public static VBusiness comAutoLogin(AppContext app)throws Exception{
		// Sends the id, name and token held in AppContext, so that state must already hold a
		// previous login; unlike comLogin, lock and ordinary failures come back as an error flag
		// on the returned object.
		VBusiness bus = new VBusiness();
		NameValuePair actionPair = new NameValuePair("action","auto_login");
		NameValuePair userIdPair = new NameValuePair("userId",app.getComId());
		NameValuePair userNamePair = new NameValuePair("userName",app.getComName());
		NameValuePair userTokenPair = new NameValuePair("userToken",app.getComToken());
		NameValuePair[]pairs = new NameValuePair[]{
				actionPair,
				userIdPair,
				userNamePair,
				userTokenPair
		};
		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/business/account.php", pairs);
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		if(status.equals("1")){
			JSONObject infoJsonObj = jsonObj.getJSONObject("user_info");
			
			//判断是否为锁定，锁定不允许登录
			boolean isDlok = StringUtil.getBoolByString(infoJsonObj.getString("dlok"));
			// A locked account returns at once with only the error flag and message set; callers
			// must check the flag before reading any field.
			if(!isDlok){
				bus.setError(true);
				bus.setErrorInfo("该账号被锁定!请联系客服开通,客服电话：400-000-0000");
				return bus;
			}
			
			bus.setuId(infoJsonObj.getString("uid"));
			bus.setTypeId(infoJsonObj.getString("utype"));
			
			bus.setuName(infoJsonObj.getString("uname"));
			bus.setuPass(infoJsonObj.getString("upass"));
			
			bus.setLxrname(infoJsonObj.getString("clxname"));
			bus.setCitiesIds(infoJsonObj.getString("cityids"));
			
			bus.setCityName(infoJsonObj.getString("cityname"));
			bus.setAddress(infoJsonObj.getString("address"));
			
			bus.setMapPointX(infoJsonObj.getString("mapxx"));
			bus.setMapPointY(infoJsonObj.getString("mapyy"));
			
			bus.setCompanyName(infoJsonObj.getString("company"));
			bus.setTel(infoJsonObj.getString("tel"));
			
			bus.setCompanyDesc(infoJsonObj.getString("content"));
			
			boolean isHasVurl = StringUtil.getBoolByString(infoJsonObj.getString("wapok"));
			bus.setHasVurl(isHasVurl);
			if(isHasVurl){
				//如果包含虚拟一卡通，则生成虚拟一卡通地址
				bus.setVurl(infoJsonObj.getString("wapurl"));
			}
			
			// The icon comes from "logo2", unlike "logo" in comLogin.
			bus.setCompanyIconUrl(infoJsonObj.getString("logo2"));
			
			bus.setuToken(infoJsonObj.getString("upass"));
		}else if(status.equals("-2")){
			throw new LoginTimeOutException(jsonObj.getString("info"),2);
		}else{
			bus.setError(true);
			bus.setErrorInfo(jsonObj.getString("error"));
		}
		return bus;
	}
}
