/*
 * Holds process-wide app state as the Android Application: login sessions for a user and a
 * business account, cached home-page, goods and category data, location fields, search state and
 * chat-connection state, mostly exposed through getters and setters that return the stored objects
 * themselves. onCreate runs once per process and sets up SystemConfig, then this state through
 * initApp, then the image loader, JPush, the location service, the vibrator and the map SDK, in
 * that order. initApp creates the empty collections and both SharedPreferences files first,
 * because the later steps read from them; it then restores saved logins, parses two city JSON
 * assets and picks an image directory. Logins move between memory and the preferences files
 * through the save, init, logout and timeout methods, and a user login also starts the chat socket
 * thread once.
 */
package com.dalnorel.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Vibrator;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.mapapi.SDKInitializer;
import com.dalnorel.im.ChatLog;
import com.dalnorel.im.SocketThread;
import com.dalnorel.im.TalkingRoom;
import com.dalnorel.model.City;
import com.dalnorel.model.ComCate;
import com.dalnorel.model.ComInfo;
import com.dalnorel.model.Goods;
import com.dalnorel.model.GoodsCate;
import com.dalnorel.model.SiteInfo;
import com.dalnorel.model.TgCell;
import com.dalnorel.model.User;
import com.dalnorel.model.VBusiness;
import com.dalnorel.model.VImage;
import com.dalnorel.model.VType;
import com.dalnorel.model.WxThirdUserInfo;
import com.dalnorel.ui.Displayer;
import com.dalnorel.util.SystemUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppContext extends Application {
	private LocationService locationService;
	private VBusiness loginCom; // 登录的商家账号
	/**
	 * comId, comName, comToken and comPass mirror the keys of the same names in comSp; initBusInfo
	 * loads them at startup and saveBusInfo replaces the first three after a business login.
	 */
	private String comId;
	private String comName;
	private String comToken;
	private String comPass;
	/**
	 * Created empty in initApp and never filled by this class; it changes only through
	 * setCityList, unlike cityAllList, which initCityList fills.
	 */
	private ArrayList<City> cityList; // 城市列表
	/**
	 * Filled by initCityList with a three-level tree: each top entry keeps its cities in
	 * subCities, and each of those cities keeps its areas in subCities.
	 */
	private ArrayList<City> cityAllList; // 所有城市列表
	/**
	 * A flat lookup keyed by region_id, filled once by initCityMap. Each entry also stores its
	 * parent id, so the parent is found by looking that id up in this same map.
	 */
	private HashMap<String, City> cityMap; // 城市索引map
	private HashMap<String, VType> typeMap; // 商家分类map
	// 判断是否有登录的商家 true表示正在登录 false 表示没有登录 初始化值应该为false
	private boolean isComLogin;
	private SharedPreferences comSp; // 保存商家登录信息
	private boolean isRemberComPass;
	private boolean isComAutoLogin;

	private VImage userAccountAd; // 用户账号界面广告
	// 首页广告1
	private ArrayList<VImage> indexAdList1;
	private ArrayList<VImage> indexAdList2;
	private ArrayList<VImage> indexAdList3;
	private ArrayList<TgCell> indexTgList; // 首页推广信息
	private User loginUser; // 登录的用户
	/**
	 * userId, userToken and userPass mirror the keys of the same names in userSp; userName has no
	 * stored copy.
	 */
	private String userId;
	private String userName;
	private String userToken;
	private String userPass;
	private ArrayList<ComInfo> indexComList;
	private ArrayList<Goods> indexGoodsList;
	private ArrayList<Goods> indexTuiJianGoodsList; // 首页推荐商品信息
	private ArrayList<VImage> goodsIndexAdList; // 商品首页广告
	private ArrayList<VImage> goodsIndexScrollAdList; // 商城首页滚动页面

	private HashMap<String, ComCate> comCates; // 商家分类
	private HashMap<String, GoodsCate> goodsCates; // 商品分类

	private City targetCity; // 目标城市
	private String selectArea;
	private City userCity;
	private City userPro;
	private City userArea;

	/**
	 * These start as empty strings, so their getters return "" rather than null until a location
	 * setter runs.
	 */
	private String lastCity = "";
	private String lastProvince = "";
	private String lastDistrict = "";

	/**
	 * Both coordinates stay 0.0 until their setters are called.
	 */
	private double lastLongitude;
	private double lastLatitude;
	// 判断是否有登录的用户
	private boolean isUserLogin;
	private boolean isUserAutoLogin;
	private SharedPreferences userSp; // 保存用户登录信息

	private boolean isRemberUserPass;
	private Bitmap userImage;
	private Bitmap comImage;
	private SiteInfo siteInfo; // 网站基本信息

	/**
	 * These hold the search currently in progress, in memory only; the saved search history lives
	 * separately in userSp under goods_search_keys and com_search_keys.
	 */
	private String goodsSearchKey = ""; // 商品搜索关键字
	private String comSearchKey = ""; // 商家搜索关键字
	private boolean isGoodsSearchKeyNow; // 是否是商品搜索关键字
	private boolean isComSearchKeyNow; // 是否是商家搜索关键字
	private String targetComId = ""; // 目标商家ID

	// 商家搜索
	private String comFilterCateId = ""; // 选择的分类ID
	private String comFilterCateName = "";
	private boolean isComFilterCateNow; // 是否是搜搜条件选择的商家分类

	private ArrayList<GoodsCate> goodsCateList;
	private ArrayList<GoodsCate> shareGoodsCateList; // 共享商品分类
	private ArrayList<GoodsCate> haitaoGoodsCateList;
	private ArrayList<Goods> ptGoodsList;

	private String shareWxId = ""; // 分享的微信id

	private DisplayImageOptions options; // imageloader 配置信息
	private DisplayImageOptions options2; // imageloader 配置信息

	// 通知
	private boolean isNeedShowNotify; // 是否需要显示通知
	private int notifyType; // 通知类型
	private String notifyTargetId = ""; // 通告对应的id
	private String notifyTitle = ""; // 推送的title

	// 聊天总列表
	private ArrayList<ChatLog> chatLogArray = new ArrayList<ChatLog>();
	private TalkingRoom.TalkingRoomHandler talkingRoomHandler; // 聊天界面handler
	/**
	 * saveUserInfo sets this to true before the socket thread is even created, so the flag also
	 * stops a second login from starting another thread. It is volatile because it is read and
	 * written from more than one thread.
	 */
	private volatile boolean isSocketSuccess; // 是否连接聊天服务成功
	private SocketThread socketThread; // 连接聊天的线程
	private long randomKey; // 客户端生成的随机key

	private String androidDeviceToken; // android手机客户端 token

	/**
	 * A string flag that starts at "0"; this class only stores it and hands it back.
	 */
	private String isOtherPay = "0"; // 第三方微信支付 订单成功的标志

	// 微信公众号appId 和 AppSceret
	public final String WX_APPID = "YOUR_WX_APP_ID";
	public final String WX_AppSecret = "YOUR_WX_APP_SECRET";

	private boolean isNeedWxlogin; // 是否需要微信授权登录

	private WxThirdUserInfo wxUserInfo; // 微信授权接口返回的登录信息

	// 第三方微信API
	private IWXAPI iWxApi;

	/**
	 * This field has no accessors, so it is read and written directly; it starts at
	 * AppStatus.weixinPayReset.
	 */
	public int weixinPayStatus = AppStatus.weixinPayReset; // 999没有结果

	public ArrayList<ChatLog> getChatLogArray() {
		return chatLogArray;
	}

	public TalkingRoom.TalkingRoomHandler getTalkingRoomHandler() {
		return talkingRoomHandler;
	}

	public void setTalkingRoomHandler(TalkingRoom.TalkingRoomHandler talkingRoomHandler) {
		this.talkingRoomHandler = talkingRoomHandler;
	}

	public boolean isSocketSuccess() {
		return isSocketSuccess;
	}

	public void setSocketSuccess(boolean isSocketSuccess) {
		this.isSocketSuccess = isSocketSuccess;
	}

	public SocketThread getSocketThread() {
		return socketThread;
	}

	public void setSocketThread(SocketThread socketThread) {
		this.socketThread = socketThread;
	}

	/**
	 * Chosen once in onCreate and never changed, so it stays fixed for the life of the process.
	 */
	public long getRandomKey() {
		return randomKey;
	}

	public String getIsOtherPay() {
		return isOtherPay;
	}

	public void setIsOtherPay(String isOtherPay) {
		this.isOtherPay = isOtherPay;
	}

	public String getShareWxId() {
		return shareWxId;
	}

	public void setShareWxId(String shareWxId) {
		this.shareWxId = shareWxId;
	}

	public String getTargetComId() {
		return targetComId;
	}

	public void setTargetComId(String targetComId) {
		this.targetComId = targetComId;
	}

	public ArrayList<City> getCityAllList() {
		return cityAllList;
	}

	public void setCityAllList(ArrayList<City> cityAllList) {
		this.cityAllList = cityAllList;
	}

	public String getAndroidDeviceToken() {
		return androidDeviceToken;
	}

	public void setAndroidDeviceToken(String androidDeviceToken) {
		this.androidDeviceToken = androidDeviceToken;
	}

	public String getComFilterCateName() {
		return comFilterCateName;
	}

	public void setComFilterCateName(String comFilterCateName) {
		this.comFilterCateName = comFilterCateName;
	}

	public boolean isNeedWxlogin() {
		return isNeedWxlogin;
	}

	public void setNeedWxlogin(boolean isNeedWxlogin) {
		this.isNeedWxlogin = isNeedWxlogin;
	}

	public WxThirdUserInfo getWxUserInfo() {
		return wxUserInfo;
	}

	public void setWxUserInfo(WxThirdUserInfo wxUserInfo) {
		this.wxUserInfo = wxUserInfo;
	}

	public IWXAPI getiWxApi() {
		return iWxApi;
	}

	public void setiWxApi(IWXAPI iWxApi) {
		this.iWxApi = iWxApi;
	}

	public ArrayList<Goods> getPtGoodsList() {
		return ptGoodsList;
	}

	public void setPtGoodsList(ArrayList<Goods> ptGoodsList) {
		this.ptGoodsList = ptGoodsList;
	}

	public ArrayList<Goods> getIndexTuiJianGoodsList() {
		return indexTuiJianGoodsList;
	}

	public void setIndexTuiJianGoodsList(ArrayList<Goods> indexTuiJianGoodsList) {
		this.indexTuiJianGoodsList = indexTuiJianGoodsList;
	}

	public ArrayList<VImage> getGoodsIndexScrollAdList() {
		return goodsIndexScrollAdList;
	}

	public void setGoodsIndexScrollAdList(
			ArrayList<VImage> goodsIndexScrollAdList) {
		this.goodsIndexScrollAdList = goodsIndexScrollAdList;
	}

	public ArrayList<VImage> getGoodsIndexAdList() {
		return goodsIndexAdList;
	}

	public void setGoodsIndexAdList(ArrayList<VImage> goodsIndexAdList) {
		this.goodsIndexAdList = goodsIndexAdList;
	}

	public HashMap<String, ComCate> getComCates() {
		return comCates;
	}

	public void setComCates(HashMap<String, ComCate> comCates) {
		this.comCates = comCates;
	}

	public HashMap<String, GoodsCate> getGoodsCates() {
		return goodsCates;
	}

	public void setGoodsCates(HashMap<String, GoodsCate> goodsCates) {
		this.goodsCates = goodsCates;
	}

	public SiteInfo getSiteInfo() {
		return siteInfo;
	}

	public void setSiteInfo(SiteInfo siteInfo) {
		this.siteInfo = siteInfo;
	}

	public LocationService getLocationService() {
		return locationService;
	}

	// 手机震动
	private Vibrator mVibrator;

	@Override
	public void onCreate() {
		// The base Application must finish its own setup before any of the context calls below.
		super.onCreate();

		// 初始化SystemConfig
		SystemConfig.init(getApplicationContext());

		// Math.random() is in [0, 1), so the result lies between 100000 and 999999 and always has
		// six digits. For example, 0.5 gives 0.5 * 899999 + 100000 = 549999.5, which rounds to
		// 550000.
		randomKey = Math.round(Math.random() * 899999 + 100000);

		// An exception from initApp is printed and startup continues with whatever state initApp
		// had reached. For example, a parse failure in city_cengci.json leaves cityMap empty and
		// saveImagePath null, because those steps come later.
		try {
			initApp(); // 全局App变量初始化
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs before any screen can request an image, since ImageLoader must be initialised
		// before its first display call.
		initImageLoader(this); // 初始化imageloader
		// 极光推送设置
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush
		// The JPush registration id is read straight after init and kept as androidDeviceToken for
		// later requests.
		androidDeviceToken = JPushInterface.getRegistrationID(this);

		/***
		 * 初始化定位sdk，建议在Application中创建
		 */
		locationService = new LocationService(getApplicationContext());
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		// The map SDK is initialised with the application context rather than this object, in the
		// same way as the location service above.
		SDKInitializer.initialize(getApplicationContext());

	}

	// 购物车加一减一问题
	private int cartGoodsNumber = 0;

	/**
	 * A plain counter with no bounds checks; setCartGoodsNumber overwrites it with any value,
	 * negative values included.
	 */
	public int getCartGoodsNumber() {
		return cartGoodsNumber;
	}

	public void setCartGoodsNumber(int cartGoodsNumberT) {
		this.cartGoodsNumber = cartGoodsNumberT;
	}

	/**
	 * 初始化配置 UIL配置
	 */
	public void initImageLoader(Context context) {
		// Sets loading threads to priority 3 and a FIFO memory cache capped at 1024 * 1024 * 2 =
		// 2,097,152 bytes, which evicts the oldest entries first. Only one decoded size of each
		// image is kept in memory. Disc cache files are named by the MD5 of the image URI, and at
		// most 60 files are kept. With LIFO order, the most recently requested image loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(3)
				.memoryCache(new FIFOLimitedMemoryCache(1024 * 1024 * 2))
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCacheFileCount(60)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// options and options2 both cache in memory and on disc and differ only in their
		// displayer. With a radius of 0, RoundedBitmapDisplayer draws square corners.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0))
				.build();
		options2 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).displayer(new Displayer(0)).build();
		// ImageLoader is a process-wide singleton, so this configuration applies to every later
		// getInstance() caller.
		ImageLoader.getInstance().init(config);
	}

	public DisplayImageOptions getOptions() {
		return options;
	}

	public DisplayImageOptions getOptions2() {
		return options2;
	}

	private String saveImagePath; // 存储图片的路劲

	public void initApp() throws Exception {
		// 初始化网站基本信息
		siteInfo = new SiteInfo();
		// Both preference files must exist before initUserInfo, initBusInfo or any search-history
		// method runs, because those methods read userSp and comSp without null checks.
		userSp = getSharedPreferences("user", MODE_PRIVATE);
		comSp = getSharedPreferences("com", MODE_PRIVATE);
		indexAdList1 = new ArrayList<VImage>();
		indexAdList2 = new ArrayList<VImage>();
		indexAdList3 = new ArrayList<VImage>();
		indexTgList = new ArrayList<TgCell>();
		// cityAllList and cityMap must be created before initCityList and initCityMap, which only
		// add to them.
		cityAllList = new ArrayList<City>();
		cityList = new ArrayList<City>();
		cityMap = new HashMap<String, City>();
		typeMap = new HashMap<String, VType>();
		goodsCateList = new ArrayList<GoodsCate>();
		shareGoodsCateList = new ArrayList<GoodsCate>();
		haitaoGoodsCateList = new ArrayList<GoodsCate>();
		comCates = new HashMap<String, ComCate>();
		goodsCates = new HashMap<String, GoodsCate>();
		indexComList = new ArrayList<ComInfo>();
		indexGoodsList = new ArrayList<Goods>();
		ptGoodsList = new ArrayList<Goods>();
		indexTuiJianGoodsList = new ArrayList<Goods>();
		goodsIndexAdList = new ArrayList<VImage>();
		goodsIndexScrollAdList = new ArrayList<VImage>();
		// Creates the WeChat API handle with signature checking on, then registers the app id so
		// that later WeChat calls through getiWxApi can use it.
		iWxApi = WXAPIFactory.createWXAPI(this, WX_APPID, true);
		iWxApi.registerApp(WX_APPID);

		// 读取本地用户的id和 token值
		initUserInfo();
		// Runs after initUserInfo, and both run before the city assets are parsed, so saved logins
		// are restored even if city parsing later throws.
		initBusInfo();
		// 初始化城市列表
		initCityList();
		// 初始化城市索引
		initCityMap();
		// The directory is tried under AppConfig.DEFAULT_SAVE_PATH first.
		saveImagePath = AppConfig.DEFAULT_SAVE_PATH + "images"; // 存储图片路径
		File savePathFile = new File(saveImagePath);
		boolean success1 = SystemUtil.mkDirs(savePathFile);
		// 如果默认路径创建失败就保存到data 目录
		if (!success1) {
			// Fallback path: if the default directory cannot be made, <filesDir>/images is tried
			// instead. If that also fails, saveImagePath keeps the default path string.
			String homeDirectory = getApplicationContext().getFilesDir()
					.getAbsolutePath();
			File savePathFile2 = new File(homeDirectory + File.separator + "images");
			boolean success2 = SystemUtil.mkDirs(savePathFile2);
			if (success2) {
				saveImagePath = homeDirectory + File.separator + "images";
			}
		}

	}

	// 初始化城市索引MAP
	private void initCityMap() throws Exception {
		// Reads the whole asset into one string, 1024 bytes at a time, before any JSON parsing.
		StringBuffer sb = new StringBuffer();
		InputStream is = getAssets().open("city_index.json");
		byte[] buf = new byte[1024];
		int len = 0;
		while ((len = is.read(buf)) != -1) {
			sb.append(new String(buf, 0, len));
		}
		is.close();

		// The asset must be an object whose "cities" value is an array; getString returns that
		// array as JSON text, which is then parsed again as a JSONArray.
		JSONObject locationJsonObj = new JSONObject(sb.toString());
		JSONArray allCityArray = new JSONArray(
				locationJsonObj.getString("cities"));
		for (int i = 0; i < allCityArray.length(); i++) {
			JSONObject tempJson = allCityArray.getJSONObject(i);
			City city = new City();
			city.setCityId(tempJson.getString("region_id"));
			city.setParentCityId(tempJson.getString("parent_id"));
			city.setCityName(tempJson.getString("region_name"));
			// region_type must be an integer string. Otherwise NumberFormatException leaves this
			// method and also leaves initApp, which skips the image path setup.
			city.setCityGrade(Integer.parseInt(tempJson
					.getString("region_type")));
			city.setCitySx(tempJson.getString("pinyin_index"));
			// Lower-casing with Locale.US keeps the pinyin the same whatever the device locale, so
			// searches against it compare the same way on every device.
			city.setPinYin(tempJson.getString("pinyin_all").trim()
					.toLowerCase(Locale.US));
			// If region_id repeats, the later entry replaces the earlier one in the map.
			cityMap.put(tempJson.getString("region_id"), city);
		}

	}

	// 初始化城市列表
	private void initCityList() throws Exception {
		StringBuffer sb = new StringBuffer();
		// Reads city_cengci.json in the same way as initCityMap reads its asset.
		InputStream is = getAssets().open("city_cengci.json");
		byte[] buf = new byte[1024];
		int len = 0;
		while ((len = is.read(buf)) != -1) {
			sb.append(new String(buf, 0, len));
		}
		is.close();

		JSONObject jsonObj = new JSONObject(sb.toString());
		// Each top entry carries a city_list, and each city in it carries an area_list. Areas are
		// leaves and get no subCities.
		JSONArray jsonArray = new JSONArray(jsonObj.getString("cities"));
		for (int i = 0; i < jsonArray.length(); i++) {
			City city = new City();
			JSONObject cityJson = jsonArray.getJSONObject(i);
			city.setCityId(cityJson.getString("region_id"));
			city.setCityName(cityJson.getString("region_name"));
			city.setCityGrade(Integer.parseInt(cityJson
					.getString("region_type")));
			JSONArray subCityArray = new JSONArray(
					cityJson.getString("city_list"));
			ArrayList<City> subCityArrayList = new ArrayList<City>();
			for (int k = 0; k < subCityArray.length(); k++) {
				City subCity = new City();
				JSONObject subCityJson = subCityArray.getJSONObject(k);
				ArrayList<City> areaArrayList = new ArrayList<City>();
				subCity.setCityId(subCityJson.getString("region_id"));
				subCity.setCityName(subCityJson.getString("region_name"));
				subCity.setCityGrade(Integer.parseInt(subCityJson
						.getString("region_type")));
				JSONArray areaArray = new JSONArray(
						subCityJson.getString("area_list"));
				for (int x = 0; x < areaArray.length(); x++) {
					City areaCity = new City();
					JSONObject areaJson = areaArray.getJSONObject(x);
					areaCity.setCityId(areaJson.getString("region_id"));
					areaCity.setCityName(areaJson.getString("region_name"));
					areaCity.setCityGrade(Integer.parseInt(areaJson
							.getString("region_type")));
					areaArrayList.add(areaCity);
				}
				subCity.setSubCities(areaArrayList);
				subCityArrayList.add(subCity);
			}
			city.setSubCities(subCityArrayList);
			// Appends rather than replaces, so this method relies on being called once, on the
			// fresh list created in initApp.
			cityAllList.add(city);
		}

	}

	// 获取所有的搜索关键字
	public String getUserSearchGoodsKeyList() {
		// Returns the raw stored string with its trailing comma, for example "shoes,bag,", or ""
		// when nothing is saved; callers split it themselves.
		return userSp.getString("goods_search_keys", "");
	}

	// 添加商品搜索关键字
	public void appendUserSearchGoodsKeyList(String newKey) {
		// History is one comma-terminated string. Starting from "", adding "shoes" stores
		// "shoes,"; adding "bag" then stores "shoes,bag,"; adding "shoes" again finds it in the
		// list and writes nothing.
		SharedPreferences.Editor edit = userSp.edit();
		String oldGoodsKeys = userSp.getString("goods_search_keys", "");
		StringBuffer newGoodsKeys = new StringBuffer(oldGoodsKeys);
		if (oldGoodsKeys.equals("")) {
			newGoodsKeys.append(newKey).append(",");
			edit.putString("goods_search_keys", newGoodsKeys.toString());
			edit.commit();
		} else {
			// split drops trailing empty strings, so "shoes,bag," becomes ["shoes", "bag"] and the
			// last key is compared correctly.
			String[] stringArr = oldGoodsKeys.split(",");// 字符串转数组
			List<String> keyArrayList = new ArrayList<String>(
					Arrays.asList(stringArr));
			// Only a new key is appended and committed, so keys keep the order in which they were
			// first searched.
			if (!keyArrayList.contains(newKey)) {
				newGoodsKeys.append(newKey).append(",");
				edit.putString("goods_search_keys", newGoodsKeys.toString());
				edit.commit();
			}
		}
	}

	// 清空所有的搜索关键字
	public void clearUserSearchKeyList() {
		// Clears goods and business history together in a single commit.
		SharedPreferences.Editor edit = userSp.edit();
		edit.putString("goods_search_keys", "");
		edit.putString("com_search_keys", "");
		edit.commit();
	}

	// 获取所有的搜索关键字
	public String getUserSearchComKeyList() {
		return userSp.getString("com_search_keys", "");
	}

	// 添加商家搜索关键字
	public void appendUserSearchComKeyList(String newKey) {
		// Works like appendUserSearchGoodsKeyList, but uses the com_search_keys entry.
		SharedPreferences.Editor edit = userSp.edit();
		String oldComKeys = userSp.getString("com_search_keys", "");
		StringBuffer newComKeys = new StringBuffer(oldComKeys);
		if (oldComKeys.equals("")) {
			newComKeys.append(newKey).append(",");
			edit.putString("com_search_keys", newComKeys.toString());
			edit.commit();
		} else {
			String[] stringArr = oldComKeys.split(",");// 字符串转数组
			List<String> keyArrayList = new ArrayList<String>(
					Arrays.asList(stringArr));
			if (!keyArrayList.contains(newKey)) {
				newComKeys.append(newKey).append(",");
				edit.putString("com_search_keys", newComKeys.toString());
				edit.commit();
			}
		}
	}

	/**
	 * Returns the default path, the filesDir fallback, or null if initApp failed before reaching
	 * the path step.
	 */
	public String getImagePath() {
		return saveImagePath;
	}

	// 初始化用户信息 保存userId userToken
	public void initUserInfo() {
		// Missing keys read as "", so a first run yields empty strings here, not null.
		userId = userSp.getString("userId", "");
		userToken = userSp.getString("userToken", "");
		userPass = userSp.getString("userPass", "");
		// Auto-login needs both a stored id and a stored token; the password is not checked.
		// isUserLogin is false in both branches, and only saveUserInfo sets it to true.
		if (!"".equals(userId) && !"".equals(userToken)) {
			isUserAutoLogin = true;
			isUserLogin = false;
		} else {
			isUserAutoLogin = false;
			isUserLogin = false;
		}
	}

	// 保存用户登录的信息
	public synchronized void saveUserInfo(User user) {
		// synchronized, so two logins finishing together cannot interleave their preference writes
		// or both pass the socket check below.
		SharedPreferences.Editor edit = userSp.edit();
		edit.putString("userId", user.getUserId());
		edit.putString("userToken", user.getUserToken());
		// The password is kept only when the remember flag is set and a password was entered;
		// otherwise the stored copy is blanked.
		if (isRemberUserPass && userPass != null) {
			edit.putString("userPass", userPass);
		} else {
			edit.putString("userPass", "");
		}
		this.userId = user.getUserId();
		this.userToken = user.getUserToken();
		// commit writes synchronously, so the stored login is saved before the session fields
		// change below.
		edit.commit();
		loginUser = null;
		loginUser = user;
		// 当用户登录之后启用socket线程
		if (!isSocketSuccess) {
			// The flag is set before any thread exists, so a later call during the same session
			// skips starting a second socket thread.
			isSocketSuccess = true;
			// The SocketThread is built and started on a separate thread, and socketThread is
			// assigned from there. getSocketThread can therefore still return null just after this
			// method returns.
			new Thread(new Runnable() {
				@Override
				public void run() {
					System.out.println("进入socket初始化了");
					SocketThread st = new SocketThread(AppContext.this);
					socketThread = st;
					st.start();
				}
			}).start();
		}
		// Set last, after the stored and in-memory login data are both in place.
		isUserLogin = true;
	}

	public ArrayList<City> getCityList() {
		return cityList;
	}

	public void setCityList(ArrayList<City> cityList) {
		this.cityList = cityList;
	}

	public HashMap<String, VType> getTypeMap() {
		return typeMap;
	}

	public void setTypeMap(HashMap<String, VType> typeMap) {
		this.typeMap = typeMap;
	}

	/**
	 * There is no setter; initCityMap fills this map once during initApp.
	 */
	public HashMap<String, City> getCityMap() {
		return cityMap;
	}

	public String getLastDistrict() {
		return lastDistrict;
	}

	public void setLastDistrict(String lastDistrict) {
		this.lastDistrict = lastDistrict;
	}

	public double getLastLongitude() {
		return lastLongitude;
	}

	public void setLastLongitude(double lastLongitude) {
		this.lastLongitude = lastLongitude;
	}

	public double getLastLatitude() {
		return lastLatitude;
	}

	public void setLastLatitude(double lastLatitude) {
		this.lastLatitude = lastLatitude;
	}

	/**
	 * Returns the id loaded by initUserInfo or set by saveUserInfo or setUserId.
	 */
	public String getUserId_2() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLastProvince() {
		return lastProvince;
	}

	public void setLastProvince(String lastProvince) {
		this.lastProvince = lastProvince;
	}

	public String getLastCity() {
		return lastCity;
	}

	public void setLastCity(String lastCity) {
		this.lastCity = lastCity;
	}

	public String getSelectArea() {
		return selectArea;
	}

	public void setSelectArea(String selectArea) {
		this.selectArea = selectArea;
	}

	public City getTargetCity() {
		return targetCity;
	}

	public void setTargetCity(City targetCity) {
		this.targetCity = targetCity;
	}

	// 保存商家登录的信息
	public void saveBusInfo(VBusiness bus) {
		// Unlike saveUserInfo, this method is not synchronized.
		SharedPreferences.Editor edit = comSp.edit();
		edit.putString("comId", bus.getuId());
		edit.putString("comName", bus.getuName());
		edit.putString("comToken", bus.getuToken());
		// Uses the same rule as for users: comPass is stored only when remembered and non-null;
		// otherwise it is blanked.
		if (isRemberComPass && comPass != null) {
			edit.putString("comPass", comPass);
		} else {
			edit.putString("comPass", "");
		}

		this.comId = bus.getuId();
		this.comName = bus.getuName();
		this.comToken = bus.getuToken();

		// 极光推送的别名和标签
		Set<String> tags = new HashSet<String>();
		// Push tags: "com" for every business, one tag for this business id, one per city and one
		// for its type.
		tags.add("com"); // 所有商家标签
		tags.add("comId_" + bus.getuId());
		String cityIds = bus.getCitiesIds();
		// The first and last characters of cityIds are dropped, and the rest is split on "|". For
		// example, "|12|34|" becomes ["12", "34"], giving the tags city1_12 and city2_34, numbered
		// by position.
		String[] cities = cityIds.substring(1, cityIds.length() - 1).split(
				"\\|");
		for (int i = 0; i < cities.length; i++) {
			tags.add("city" + (i + 1) + "_" + cities[i]);
		}
		tags.add("type_" + bus.getTypeId());
		// setTags replaces the device's whole tag set; the callback prints the same line whatever
		// result code it receives.
		JPushInterface.setTags(this, tags, new TagAliasCallback() {

			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
				System.out.println("设置tag成功!!!");
			}
		});
		// The alias matches the comId_ tag, so a push can be addressed to this one business.
		JPushInterface.setAlias(this, "comId_" + bus.getuId(), new TagAliasCallback() {

			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
			}
		});

		// Preferences are committed only after the push calls are issued; loginCom and isComLogin
		// change last.
		edit.commit();
		loginCom = bus;
		isComLogin = true;
	}

	// 初始化商家信息 保存comId comToken
	public void initBusInfo() {
		// Unlike the user check, business auto-login requires the stored name as well as the id
		// and token.
		comId = comSp.getString("comId", "");
		comName = comSp.getString("comName", "");
		comToken = comSp.getString("comToken", "");
		comPass = comSp.getString("comPass", "");
		if (!"".equals(comId) && !"".equals(comName) && !"".equals(comToken)) {
			isComAutoLogin = true;
			isComLogin = false;
		} else {
			isComAutoLogin = false;
			isComLogin = false;
		}
	}

	// 用户退出
	public void userLogout() {
		// Clears the in-memory session flags first; the userId and userToken fields keep their
		// values, and only the stored copies are blanked below.
		isUserLogin = false;
		isUserAutoLogin = false;
		loginUser = null;
		userImage = null;
		SharedPreferences.Editor edit = userSp.edit();
		// Blanking the id and token makes the next initUserInfo skip auto-login.
		edit.putString("userId", "");
		edit.putString("userToken", "");
		if (isRemberUserPass && userPass != null) {
			edit.putString("userPass", userPass);
		} else {
			edit.putString("userPass", "");
		}
		edit.commit();
	}

	// 商家退出
	public void comLoginout() {
		isComLogin = false;
		isComAutoLogin = false;
		loginCom = null;
		comImage = null;
		// An empty alias and an empty tag set remove both push registrations made by saveBusInfo.
		JPushInterface.setAliasAndTags(this, "", new HashSet<String>(),
				new TagAliasCallback() {

					@Override
					public void gotResult(int arg0, String arg1, Set<String> arg2) {
					}
				});
		SharedPreferences.Editor edit = comSp.edit();
		// comName stays in the preferences, but initBusInfo also needs a non-empty comId, so
		// auto-login is still off after this.
		edit.putString("comId", "");
		edit.putString("comToken", "");
		if (isRemberComPass && comPass != null) {
			edit.putString("comPass", comPass);
		} else {
			edit.putString("comPass", "");
		}
		edit.commit();
	}

	// 用户登录超时
	public void userLoginTimeOut() {
		// Changes memory only; the stored token is untouched, so a process restart sees it again
		// and turns auto-login back on.
		isUserLogin = false;
		isUserAutoLogin = false;
		userToken = "";
	}

	// 商家登录超时
	public void comLoginTimeOut() {
		// Changes memory only, in the same way as userLoginTimeOut; comSp still holds the old
		// token.
		isComLogin = false;
		isComAutoLogin = false;
		comToken = "";
	}

	public VImage getUserAccountAd() {
		return userAccountAd;
	}

	public void setUserAccountAd(VImage userAccountAd) {
		this.userAccountAd = userAccountAd;
	}

	public SharedPreferences getUserSp() {
		return userSp;
	}

	/**
	 * Replacing this changes where the login, logout and search-history methods read and write.
	 */
	public void setUserSp(SharedPreferences userSp) {
		this.userSp = userSp;
	}

	public SharedPreferences getComSp() {
		return comSp;
	}

	public void setComSp(SharedPreferences comSp) {
		this.comSp = comSp;
	}

	public User getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(User loginUser) {
		this.loginUser = loginUser;
	}

	public VBusiness getLoginCom() {
		return loginCom;
	}

	public void setLoginCom(VBusiness loginCom) {
		this.loginCom = loginCom;
	}

	public boolean isUserLogin() {
		return isUserLogin;
	}

	public void setUserLogin(boolean isUserLogin) {
		this.isUserLogin = isUserLogin;
	}

	public boolean isComLogin() {
		return isComLogin;
	}

	public void setComLogin(boolean isComLogin) {
		this.isComLogin = isComLogin;
	}

	public ArrayList<VImage> getIndexAdList1() {
		return indexAdList1;
	}

	public void setIndexAdList1(ArrayList<VImage> indexAdList1) {
		this.indexAdList1 = indexAdList1;
	}

	public ArrayList<VImage> getIndexAdList2() {
		return indexAdList2;
	}

	public void setIndexAdList2(ArrayList<VImage> indexAdList2) {
		this.indexAdList2 = indexAdList2;
	}

	public ArrayList<VImage> getIndexAdList3() {
		return indexAdList3;
	}

	public void setIndexAdList3(ArrayList<VImage> indexAdList3) {
		this.indexAdList3 = indexAdList3;
	}

	public ArrayList<TgCell> getIndexTgList() {
		return indexTgList;
	}

	public void setIndexTgList(ArrayList<TgCell> indexTgList) {
		this.indexTgList = indexTgList;
	}

	public String getComId() {
		return comId;
	}

	public void setComId(String comId) {
		this.comId = comId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getComToken() {
		return comToken;
	}

	public void setComToken(String comToken) {
		this.comToken = comToken;
	}

	public Bitmap getUserImage() {
		return userImage;
	}

	public void setUserImage(Bitmap userImage) {
		this.userImage = userImage;
	}

	public Bitmap getComImage() {
		return comImage;
	}

	public void setComImage(Bitmap comImage) {
		this.comImage = comImage;
	}

	public boolean isRemberComPass() {
		return isRemberComPass;
	}

	public void setRemberComPass(boolean isRemberComPass) {
		this.isRemberComPass = isRemberComPass;
	}

	public boolean isRemberUserPass() {
		return isRemberUserPass;
	}

	public void setRemberUserPass(boolean isRemberUserPass) {
		this.isRemberUserPass = isRemberUserPass;
	}

	public String getUserPass() {
		return userPass;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public String getComPass() {
		return comPass;
	}

	public void setComPass(String comPass) {
		this.comPass = comPass;
	}

	public boolean isComAutoLogin() {
		return isComAutoLogin;
	}

	public void setComAutoLogin(boolean isComAutoLogin) {
		this.isComAutoLogin = isComAutoLogin;
	}

	public boolean isUserAutoLogin() {
		return isUserAutoLogin;
	}

	public void setUserAutoLogin(boolean isUserAutoLogin) {
		this.isUserAutoLogin = isUserAutoLogin;
	}

	public ArrayList<ComInfo> getIndexComList() {
		return indexComList;
	}

	public void setIndexComList(ArrayList<ComInfo> indexComList) {
		this.indexComList = indexComList;
	}

	public ArrayList<Goods> getIndexGoodsList() {
		return indexGoodsList;
	}

	public void setIndexGoodsList(ArrayList<Goods> indexGoodsList) {
		this.indexGoodsList = indexGoodsList;
	}

	public City getUserPro() {
		return userPro;
	}

	public void setUserPro(City userPro) {
		this.userPro = userPro;
	}

	public City getUserCity() {
		return userCity;
	}

	public void setUserCity(City userCity) {
		this.userCity = userCity;
	}

	public City getUserArea() {
		return userArea;
	}

	public void setUserArea(City userArea) {
		this.userArea = userArea;
	}

	public String getGoodsSearchKey() {
		return goodsSearchKey;
	}

	public void setGoodsSearchKey(String goodsSearchKey) {
		this.goodsSearchKey = goodsSearchKey;
	}

	public String getComSearchKey() {
		return comSearchKey;
	}

	public void setComSearchKey(String comSearchKey) {
		this.comSearchKey = comSearchKey;
	}

	public boolean isGoodsSearchKeyNow() {
		return isGoodsSearchKeyNow;
	}

	public void setGoodsSearchKeyNow(boolean isGoodsSearchKeyNow) {
		this.isGoodsSearchKeyNow = isGoodsSearchKeyNow;
	}

	public boolean isComSearchKeyNow() {
		return isComSearchKeyNow;
	}

	public void setComSearchKeyNow(boolean isComSearchKeyNow) {
		this.isComSearchKeyNow = isComSearchKeyNow;
	}

	public String getComFilterCateId() {
		return comFilterCateId;
	}

	public void setComFilterCateId(String comFilterCateId) {
		this.comFilterCateId = comFilterCateId;
	}

	public boolean isComFilterCateNow() {
		return isComFilterCateNow;
	}

	public void setComFilterCateNow(boolean isComFilterCateNow) {
		this.isComFilterCateNow = isComFilterCateNow;
	}

	public ArrayList<GoodsCate> getGoodsCateList() {
		return goodsCateList;
	}

	public void setGoodsCateList(ArrayList<GoodsCate> goodsCateList) {
		this.goodsCateList = goodsCateList;
	}

	public ArrayList<GoodsCate> getShareGoodsCateList() {
		return shareGoodsCateList;
	}

	public void setShareGoodsCateList(ArrayList<GoodsCate> shareGoodsCateList) {
		this.shareGoodsCateList = shareGoodsCateList;
	}

	public ArrayList<GoodsCate> getHaitaoGoodsCateList() {
		return haitaoGoodsCateList;
	}

	public void setHaitaoGoodsCateList(ArrayList<GoodsCate> haitaoGoodsCateList) {
		this.haitaoGoodsCateList = haitaoGoodsCateList;
	}

	public boolean isNeedShowNotify() {
		return isNeedShowNotify;
	}

	public void setNeedShowNotify(boolean isNeedShowNotify) {
		this.isNeedShowNotify = isNeedShowNotify;
	}

	public int getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}

	public String getNotifyTargetId() {
		return notifyTargetId;
	}

	public void setNotifyTargetId(String notifyTargetId) {
		this.notifyTargetId = notifyTargetId;
	}

	public String getNotifyTitle() {
		return notifyTitle;
	}

	public void setNotifyTitle(String notifyTitle) {
		this.notifyTitle = notifyTitle;
	}
}
