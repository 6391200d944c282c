/*
 * Turns screen requests into form POSTs through ApiClient.httpPost and turns the JSON replies into
 * model objects. Startup loaders such as setAppData and setHomeData parse a whole reply into local
 * collections first and only then clear and refill the AppContext collections, returning false
 * instead of throwing. Per-user calls take the user id and token as arguments or read them from
 * AppContext, and the newer ones share postForData, which maps status -2 to LoginTimeOutException
 * and any status other than "1" to AppException. Some calls return the raw JSONObject so several
 * parsers, such as getComInfo, getComInfoTg and getComInfoComment, read one response. WeChat login
 * runs getWxUserToken, then getWxUserInfo, then userWxLogin.
 */
package com.dalnorel.net;

import android.content.Context;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppDataModel;
import com.dalnorel.app.AppException;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.model.ActivityCell;
import com.dalnorel.model.Address;
import com.dalnorel.model.AppInfo;
import com.dalnorel.model.BoolMessage;
import com.dalnorel.model.CaiWuLog;
import com.dalnorel.model.City;
import com.dalnorel.model.ComCate;
import com.dalnorel.model.ComCell;
import com.dalnorel.model.ComInfo;
import com.dalnorel.model.ComPayInfo;
import com.dalnorel.model.ComPayNum;
import com.dalnorel.model.ComTgCell;
import com.dalnorel.model.Comment;
import com.dalnorel.model.DfRoom;
import com.dalnorel.model.FenHongCenterInfo;
import com.dalnorel.model.FenHongUserCaiwuLog;
import com.dalnorel.model.FenHongUserInfo;
import com.dalnorel.model.Goods;
import com.dalnorel.model.GoodsCate;
import com.dalnorel.model.GoodsOrder;
import com.dalnorel.model.HdInfo;
import com.dalnorel.model.KdLog;
import com.dalnorel.model.KdLogItem;
import com.dalnorel.model.PtOrderInfo;
import com.dalnorel.model.ScrollerItemModel;
import com.dalnorel.model.SheQuModel;
import com.dalnorel.model.SimpleUserInfo;
import com.dalnorel.model.SiteInfo;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.model.TGModel;
import com.dalnorel.model.TcInfo;
import com.dalnorel.model.TgCell;
import com.dalnorel.model.TgInfoComCell;
import com.dalnorel.model.TgOrder;
import com.dalnorel.model.TiXianLog;
import com.dalnorel.model.User;
import com.dalnorel.model.UserCollect;
import com.dalnorel.model.UserNotify;
import com.dalnorel.model.VImage;
import com.dalnorel.model.VMoneyLog;
import com.dalnorel.model.VMoneyOper;
import com.dalnorel.model.VType;
import com.dalnorel.model.WeiXinPayParameters;
import com.dalnorel.model.WxThirdUserInfo;
import com.dalnorel.model.YhjLog;
import com.dalnorel.model.ZjMenber;
import com.dalnorel.util.MyXmlTool;
import com.dalnorel.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; all cached state lives in AppContext. Replies come in three status styles: status
 * "0" with an error key (the loaders and userLogin), status "1" for success with an info key (most
 * account calls), and bare JSON arrays with no status at all (getTgList, getComList,
 * getCommentList and others), where an error object from the server makes the JSONArray
 * constructor throw.
 */
public class ApiService {

	/**
	 * Picks the longitude to send: the last known value, unless both last coordinates are below
	 * 1.0 and site info has loaded, in which case the site's configured longitude. Example: last
	 * (0.0, 0.0) with site longitude 120.1 gives 120.1; last (113.2, 0.5) keeps 113.2 because only
	 * one coordinate is below 1.0.
	 */
	public static double getLong(AppContext app) {
		double longituge = app.getLastLongitude();
		double latitude = app.getLastLatitude();
		if (longituge < 1.0 && latitude < 1.0) {
			SiteInfo siteInfo = app.getSiteInfo();
			if (siteInfo != null) {
				longituge = siteInfo.getSiteLong();
			}
		}
		return longituge;
	}
	
	/**
	 * Applies the same two-coordinate test as getLong, so for a given pair of last coordinates
	 * both methods switch to the site values together; before setAppData has stored a SiteInfo,
	 * the raw last latitude is returned even when it is 0.0.
	 */
	public static double getLat(AppContext app) {
		double longituge = app.getLastLongitude();
		double latitude = app.getLastLatitude();
		if (longituge < 1.0 && latitude < 1.0) {
			SiteInfo siteInfo = app.getSiteInfo();
			if (siteInfo != null) {
				latitude = siteInfo.getSiteLat();
			}
		}
		return latitude;
	}

	// 设置首页所需要的用户数据,设定静态常量数据
	public static boolean setAppData(AppContext app) {

		// Starts true and drops to false in the catch, so any failure from the request, a missing
		// key or a bad number gives false rather than an exception.
		boolean res = true;

		NameValuePair actionPair = new NameValuePair("action", "app_data");

		NameValuePair[] pairs = { actionPair };

		try {

			// Loads the static app data with a single action pair; the reply must be a JSON object
			// with a status key, or the constructor or getString throws into the catch below.
			String json = ApiClient.httpPost(app, "http://www.api-server.example/app/public.php",
					pairs);

			JSONObject jsonObj = new JSONObject(json);

			String status = jsonObj.getString("status");

			// Status "0" carries its reason under error; the AppException is caught at the bottom,
			// so callers only ever see false and the printed trace.
			if (status.equals("0")) {
				throw new AppException(jsonObj.getString("error"));
			}

			// Android's org.json getString returns a nested object's JSON text, so reparsing works
			// whether site_info arrives as an object or as an encoded string; the same pattern
			// reads every array below.
			JSONObject siteJson = new JSONObject(jsonObj.getString("site_info"));

			SiteInfo siteInfo = new SiteInfo();
			siteInfo.setSiteName(siteJson.getString("site_name"));
			siteInfo.setSiteNameAll(siteJson.getString("site_name_all"));
			// Coordinates and the minimum amount arrive as strings and are parsed here; a missing
			// or non-numeric value throws NumberFormatException before setSiteInfo runs, so no
			// half-filled SiteInfo is ever stored.
			siteInfo.setSiteLat(Double.parseDouble(siteJson
					.getString("site_lat")));
			siteInfo.setSiteLong(Double.parseDouble(siteJson
					.getString("site_long")));
			siteInfo.setHelpPhone1(siteJson.getString("help_phone"));
			siteInfo.setHelpPhone2(siteJson.getString("help_phone2"));
			siteInfo.setSiteAddress(siteJson.getString("shop_address"));
			siteInfo.setMinTixianNum(Float.parseFloat(siteJson
					.getString("min_tixian_num")));
			// Stored as the result of StringUtil.getBoolByString on the server string, the same
			// conversion every other flag in this class goes through.
			siteInfo.setNeedTuiJian(StringUtil.getBoolByString(siteJson
					.getString("is_need_tuijian")));
			// The icon path is joined to the API host with no check for an existing http prefix,
			// unlike the user image fields further down, so the reply is expected to hold a
			// host-relative path.
			siteInfo.setShopIcon("http://www.api-server.example/"
					+ siteJson.getString("shop_icon"));
			siteInfo.setShopName(siteJson.getString("shop_name"));

			JSONArray comCateArray = new JSONArray(
					jsonObj.getString("com_cate_list"));
			JSONArray goodsCateArray = new JSONArray(
					jsonObj.getString("goods_cate_list"));
			JSONArray shareGoodsCateArray = new JSONArray(
					jsonObj.getString("share_goods_cate_list"));
			JSONArray haitaoGoodsCateArray = new JSONArray(
					jsonObj.getString("haitao_goods_cate_list"));

			// Maps give lookup by cate_id and lists keep the server's order; the share and haitao
			// categories get only lists.
			HashMap<String, ComCate> comCates = new HashMap<String, ComCate>();
			HashMap<String, GoodsCate> goodsCates = new HashMap<String, GoodsCate>();
			ArrayList<GoodsCate> goodsCateList = new ArrayList<GoodsCate>();
			ArrayList<GoodsCate> shareGoodsCateList = new ArrayList<GoodsCate>();
			ArrayList<GoodsCate> haitaoGoodsCateList = new ArrayList<GoodsCate>();

			for (int i = 0; i < comCateArray.length(); i++) {
				JSONObject tempJson = comCateArray.getJSONObject(i);
				ComCate comCate = new ComCate();
				comCate.setCateId(tempJson.getString("cate_id"));
				comCate.setCateIcon("http://www.api-server.example/"
						+ tempJson.getString("cate_icon"));
				comCate.setCateName(tempJson.getString("cate_name"));
				// is_df becomes the category's Df flag through StringUtil.getBoolByString.
				comCate.setDf(StringUtil
						.getBoolByString(tempJson.getString("is_df")));
				// A repeated cate_id replaces the earlier category in the map, since HashMap.put
				// keeps the last value.
				comCates.put(tempJson.getString("cate_id"), comCate);
			}

			for (int i = 0; i < goodsCateArray.length(); i++) {
				JSONObject tempJson = goodsCateArray.getJSONObject(i);
				GoodsCate goodsCate = new GoodsCate();
				goodsCate.setCateId(tempJson.getString("cate_id"));
				goodsCate.setCateIcon("http://www.api-server.example/"
						+ tempJson.getString("cate_icon"));
				goodsCate.setCateName(tempJson.getString("cate_name"));
				goodsCates.put(tempJson.getString("cate_id"), goodsCate);
				// Each goods category goes into both the map and the list, so a repeated cate_id
				// leaves two list entries but only the later one in the map.
				goodsCateList.add(goodsCate);
			}

			// 共享商品分类
			for (int i = 0; i < shareGoodsCateArray.length(); i++) {
				JSONObject tempJson = shareGoodsCateArray.getJSONObject(i);
				GoodsCate goodsCate = new GoodsCate();
				goodsCate.setCateId(tempJson.getString("cate_id"));
				goodsCate.setCateIcon("http://www.api-server.example/"
						+ tempJson.getString("cate_icon"));
				goodsCate.setCateName(tempJson.getString("cate_name"));
				shareGoodsCateList.add(goodsCate);
			}

			// 海淘商品分类
			for (int i = 0; i < haitaoGoodsCateArray.length(); i++) {
				JSONObject tempJson = haitaoGoodsCateArray.getJSONObject(i);
				GoodsCate goodsCate = new GoodsCate();
				goodsCate.setCateId(tempJson.getString("cate_id"));
				goodsCate.setCateIcon("http://www.api-server.example/"
						+ tempJson.getString("cate_icon"));
				goodsCate.setCateName(tempJson.getString("cate_name"));
				haitaoGoodsCateList.add(goodsCate);
			}
			// 清空原有的所有数据
			app.getComCates().clear();
			app.getGoodsCates().clear();
			app.getGoodsCateList().clear();
			app.getShareGoodsCateList().clear();
			app.getHaitaoGoodsCateList().clear();

			// These adds, like the clears above, run only after every array has parsed, so a
			// malformed reply leaves the previous categories in place; the app's existing
			// collections are refilled rather than replaced.
			app.getComCates().putAll(comCates);
			app.getGoodsCates().putAll(goodsCates);
			app.getGoodsCateList().addAll(goodsCateList);
			app.getShareGoodsCateList().addAll(shareGoodsCateList);
			app.getHaitaoGoodsCateList().addAll(haitaoGoodsCateList);
			// Site info is set last; from here on getLong and getLat can fall back to its
			// coordinates.
			app.setSiteInfo(siteInfo);

		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}

		return res;
	}

	// 设置首页所需要的用户数据,设定动态数据
	public static boolean setHomeData(AppContext app) {

		// Returns false on any failure instead of throwing; on success it replaces the home and
		// shop-home lists in the app context and may also set the target city.
		boolean res = true;

		NameValuePair actionPair = new NameValuePair("action", "home");
		// Position goes through getLong and getLat, so once setAppData has run the server still
		// gets the site's coordinates when there is no fix.
		NameValuePair longPair = new NameValuePair("long", String
				.valueOf(getLong(app)));
		NameValuePair latPair = new NameValuePair("lat", String
				.valueOf(getLat(app)));
		NameValuePair provincePair = new NameValuePair("pro", app
				.getLastProvince());
		NameValuePair cityPair = new NameValuePair("city", app.getLastCity());
		NameValuePair areaPair = new NameValuePair("area", app
				.getLastDistrict());

		// Without a chosen city the request sends city_id "0"; the reply's region_info is then
		// used below to pick one.
		String targetCityId = "0";
		City targetCity = app.getTargetCity();
		if (targetCity != null) {
			targetCityId = app.getTargetCity().getCityId();
		}

		NameValuePair cityIdPair = new NameValuePair("city_id", targetCityId);

		NameValuePair[] pairs = { actionPair, longPair, latPair, provincePair,
				cityPair, areaPair,cityIdPair};

		try {

			String json = ApiClient.httpPost(app, "http://www.api-server.example/app/public.php",
					pairs);

			JSONObject jsonObj = new JSONObject(json);

			String status = jsonObj.getString("status");

			// Same status convention as setAppData: "0" with an error key, turned into false by
			// the catch.
			if (status.equals("0")) {
				throw new AppException(jsonObj.getString("error"));
			}

			ArrayList<ComInfo> indexComList = new ArrayList<ComInfo>();
			ArrayList<Goods> indexGoodsList = new ArrayList<Goods>();

			ArrayList<VImage> indexAdList = new ArrayList<VImage>();
			ArrayList<VImage> subIndexAdList1 = new ArrayList<VImage>();
			ArrayList<VImage> subIndexAdList2 = new ArrayList<VImage>();

			ArrayList<Goods> ptGoodsList = new ArrayList<Goods>();
			ArrayList<Goods> tuiJianGoodsList = new ArrayList<Goods>();
			ArrayList<VImage> goodsIndexAdList = new ArrayList<VImage>();
			ArrayList<VImage> goodsIndexScrollAdList = new ArrayList<VImage>();

			// Every array is pulled out before any entry is parsed, so a reply missing one of
			// these keys fails before any app state changes.
			JSONArray adList = new JSONArray(jsonObj.getString("ad_list"));
			JSONArray subAdList1 = new JSONArray(
					jsonObj.getString("sub_ad_list_1"));
			JSONArray subAdList2 = new JSONArray(
					jsonObj.getString("sub_ad_list_2"));

			JSONArray comList = new JSONArray(jsonObj.getString("com_list"));

			JSONArray goodsList = new JSONArray(jsonObj.getString("goods_list"));

			// 商城首页的数据
			JSONArray ptGoodsJsonList = new JSONArray(
					jsonObj.getString("pt_goods_list"));
			JSONArray tuiJianGoodsJsonList = new JSONArray(
					jsonObj.getString("tuijian_goods_list"));
			JSONArray goodsAdJsonList = new JSONArray(
					jsonObj.getString("goods_ad_list"));
			JSONArray goodsScrollAdJsonList = new JSONArray(
					jsonObj.getString("goods_scroll_ad_list"));

			// Runs only when no target city is set, so the server-chosen region becomes the target
			// once and later calls send its id instead of "0". The city is stored before the ad,
			// company and goods entries are parsed, so it stays set even if one of those later
			// fails.
			if (app.getTargetCity() == null) {

				JSONObject regionInfo = new JSONObject(
						jsonObj.getString("region_info"));

				City city = new City();
				city.setCityId(regionInfo.getString("region_id"));
				city.setParentCityId(regionInfo.getString("parent_id"));
				city.setCityName(regionInfo.getString("region_name"));
				// region_type must be an integer string; anything else throws before the city is
				// stored.
				city.setCityGrade(Integer.parseInt(regionInfo
						.getString("region_type")));
				System.out.println(city);
				app.setTargetCity(city);
			}

			// Each banner entry becomes a VImage with the host-prefixed image, numeric ad_type and
			// external link; the three loops match getHomeAdList except for the list they fill.
			for (int i = 0; i < adList.length(); i++) {
				JSONObject tempJson = adList.getJSONObject(i);
				VImage image = new VImage();
				image.setImageId(tempJson.getString("ad_id"));
				image.setImageUrl("http://www.api-server.example/"
						+ tempJson.getString("ad_image"));
				image.setTargetType(Integer.parseInt(tempJson
						.getString("ad_type")));
				image.setImageCateId(tempJson.getString("cate_id"));
				image.setGoUrl(tempJson.getString("ext_url"));
				image.setTargetId(tempJson.getString("target_id"));
				indexAdList.add(image);
			}

			for (int i = 0; i < subAdList1.length(); i++) {
				JSONObject tempJson = subAdList1.getJSONObject(i);
				VImage image = new VImage();
				image.setImageId(tempJson.getString("ad_id"));
				image.setImageUrl("http://www.api-server.example/"
						+ tempJson.getString("ad_image"));
				image.setTargetType(Integer.parseInt(tempJson
						.getString("ad_type")));
				image.setImageCateId(tempJson.getString("cate_id"));
				image.setGoUrl(tempJson.getString("ext_url"));
				image.setTargetId(tempJson.getString("target_id"));
				subIndexAdList1.add(image);
			}

			for (int i = 0; i < subAdList2.length(); i++) {
				JSONObject tempJson = subAdList2.getJSONObject(i);
				VImage image = new VImage();
				image.setImageId(tempJson.getString("ad_id"));
				image.setImageUrl("http://www.api-server.example/"
						+ tempJson.getString("ad_image"));
				image.setTargetType(Integer.parseInt(tempJson
						.getString("ad_type")));
				image.setImageCateId(tempJson.getString("cate_id"));
				image.setGoUrl(tempJson.getString("ext_url"));
				image.setTargetId(tempJson.getString("target_id"));
				subIndexAdList2.add(image);
			}

			// Each company gets eight image URLs, all host-prefixed even when a slot is empty, and
			// juli parsed with Integer.parseInt, so a decimal distance such as "12.5" throws and
			// the whole call returns false.
			for (int i = 0; i < comList.length(); i++) {
				JSONObject tempJson = comList.getJSONObject(i);
				ComInfo comInfo = new ComInfo();
				comInfo.setComId(tempJson.getString("com_id"));
				comInfo.setComName(tempJson.getString("com_name"));
				comInfo.setComDesc(tempJson.getString("com_desc"));
				comInfo.setComContent(tempJson.getString("com_content"));
				comInfo.setAddress(tempJson.getString("com_address"));
				comInfo.setComImageUrl("http://www.api-server.example/"
						+ tempJson.getString("com_image"));
				comInfo.setComImageUrl2("http://www.api-server.example/"
						+ tempJson.getString("com_image_2"));
				comInfo.setComImageUrl3("http://www.api-server.example/"
						+ tempJson.getString("com_image_3"));
				comInfo.setComImageUrl4("http://www.api-server.example/"
						+ tempJson.getString("com_image_4"));
				comInfo.setComImageUrl5("http://www.api-server.example/"
						+ tempJson.getString("com_image_5"));
				comInfo.setComImageUrl6("http://www.api-server.example/"
						+ tempJson.getString("com_image_6"));
				comInfo.setComImageUrl7("http://www.api-server.example/"
						+ tempJson.getString("com_image_7"));
				comInfo.setComImageUrl8("http://www.api-server.example/"
						+ tempJson.getString("com_image_8"));
				comInfo.setComMapLat(tempJson.getString("com_map_lat"));
				comInfo.setComMapLong(tempJson.getString("com_map_long"));
				comInfo.setComPhone(tempJson.getString("com_tel"));
				comInfo.setComCateId(tempJson.getString("com_cate_id"));
				comInfo.setYingyeTime(tempJson.getString("yingye_time"));
				comInfo.setDistancd(Integer.parseInt(tempJson
						.getString("juli")));
				indexComList.add(comInfo);

			}

			// Home goods set both image paths from goods_image; getHomeGoodsList, used for the
			// shop-home lists, sets only ImagePath.
			for (int i = 0; i < goodsList.length(); i++) {
				JSONObject tempJson = goodsList.getJSONObject(i);
				Goods tempGoods = new Goods();
				tempGoods.setId(tempJson.getString("goods_id"));
				tempGoods.setName(tempJson.getString("goods_name"));
				tempGoods.setMarketPrice(Float.parseFloat(tempJson
						.getString("market_price")));
				tempGoods.setShopPrice(Float.parseFloat(tempJson
						.getString("goods_price")));
				tempGoods.setDesc(tempJson.getString("goods_desc"));
				tempGoods.setImagePath("http://www.api-server.example/"
						+ tempJson.getString("goods_image"));
				tempGoods.setHeigestImagePath("http://www.api-server.example/"
						+ tempJson.getString("goods_image"));
				tempGoods.setPayType(Integer.parseInt(tempJson
						.getString("pay_type")));
				tempGoods.setNeedPayNum(Float.parseFloat(tempJson
						.getString("need_pay_num")));
				indexGoodsList.add(tempGoods);
			}

			// Shop-home lists go through the shared helpers; their parse errors land in the same
			// catch.
			ptGoodsList.addAll(getHomeGoodsList(ptGoodsJsonList));
			tuiJianGoodsList.addAll(getHomeGoodsList(tuiJianGoodsJsonList));
			goodsIndexAdList.addAll(getHomeAdList(goodsAdJsonList));
			goodsIndexScrollAdList.addAll(getHomeAdList(goodsScrollAdJsonList));

			// Lists are cleared only now, after every parse above succeeded, so a failure anywhere
			// leaves the previous home data in the app.
			app.getPtGoodsList().clear();
			app.getIndexTuiJianGoodsList().clear();
			app.getGoodsIndexAdList().clear();
			app.getGoodsIndexScrollAdList().clear();

			app.getPtGoodsList().addAll(ptGoodsList);
			app.getIndexTuiJianGoodsList().addAll(tuiJianGoodsList);
			app.getGoodsIndexAdList().addAll(goodsIndexAdList);
			app.getGoodsIndexScrollAdList().addAll(goodsIndexScrollAdList);

			app.getIndexComList().clear();
			app.getIndexGoodsList().clear();

			app.getIndexAdList1().clear();
			app.getIndexAdList2().clear();
			app.getIndexAdList3().clear();

			app.getIndexComList().addAll(indexComList);
			app.getIndexGoodsList().addAll(indexGoodsList);

			// Slots shift by one: ad_list fills IndexAdList1, sub_ad_list_1 fills IndexAdList2 and
			// sub_ad_list_2 fills IndexAdList3. setAppIndexAd writes the same three lists, so
			// whichever call finishes last decides their content.
			app.getIndexAdList1().addAll(indexAdList);
			app.getIndexAdList2().addAll(subIndexAdList1);
			app.getIndexAdList3().addAll(subIndexAdList2);

		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}

		return res;
	}

	// 解析首页的广告列表
	private static ArrayList<VImage> getHomeAdList(JSONArray adJsonList)
			throws JSONException {
		// Builds one VImage per entry with the same fields as the banner loops in setHomeData; a
		// non-numeric ad_type throws NumberFormatException, which is not declared but still
		// reaches setHomeData's catch.
		ArrayList<VImage> images = new ArrayList<VImage>();
		for (int i = 0; i < adJsonList.length(); i++) {
			JSONObject tempJson = adJsonList.getJSONObject(i);
			VImage image = new VImage();
			image.setImageId(tempJson.getString("ad_id"));
			image.setImageUrl("http://www.api-server.example/"
					+ tempJson.getString("ad_image"));
			image.setTargetType(Integer.parseInt(tempJson
					.getString("ad_type")));
			image.setImageCateId(tempJson.getString("cate_id"));
			image.setGoUrl(tempJson.getString("ext_url"));
			image.setTargetId(tempJson.getString("target_id"));
			images.add(image);
		}
		return images;
	}

	// 解析商城首页的商品列表
	private static ArrayList<Goods> getHomeGoodsList(JSONArray goodsJsonList)
			throws JSONException {
		// Parses shop-home goods; both prices and need_pay_num must be numeric strings and
		// pay_type an integer, and the heigest image path is left unset here.
		ArrayList<Goods> goods = new ArrayList<Goods>();
		for (int i = 0; i < goodsJsonList.length(); i++) {
			JSONObject tempJson = goodsJsonList.getJSONObject(i);
			Goods tempGoods = new Goods();
			tempGoods.setId(tempJson.getString("goods_id"));
			tempGoods.setName(tempJson.getString("goods_name"));
			tempGoods.setMarketPrice(Float.parseFloat(tempJson
					.getString("market_price")));
			tempGoods.setShopPrice(Float.parseFloat(tempJson
					.getString("goods_price")));
			tempGoods.setDesc(tempJson.getString("goods_desc"));
			tempGoods.setImagePath("http://www.api-server.example/"
					+ tempJson.getString("goods_image"));
			tempGoods.setPayType(Integer.parseInt(tempJson
					.getString("pay_type")));
			tempGoods.setNeedPayNum(Float.parseFloat(tempJson
					.getString("need_pay_num")));
			goods.add(tempGoods);
		}
		return goods;
	}

	// 获取所有的城市列表
	public static AppDataModel getCityList(AppContext app) throws AppException {
		// Unlike the loaders above, failure here is thrown, but always as a fixed network-error
		// AppException: the catch replaces the server's own error text from the status "0" branch
		// as well as any parse error.
		AppDataModel dataModel = new AppDataModel();

		NameValuePair actionPair = new NameValuePair("action", "get_city");
		NameValuePair tokenPair = new NameValuePair("token",
				"YOUR_API_TOKEN");

		NameValuePair[] pairs = { actionPair, tokenPair };

		try {

			String json = ApiClient.httpPost(app, "http://www.api-server.example/app/public.php",
					pairs);

			JSONObject jsonObj = new JSONObject(json);

			String status = jsonObj.getString("status");

			if (status.equals("0")) {
				throw new AppException(jsonObj.getString("error"));
			}

			// Both maps are keyed by region_id, so a city repeated within one list keeps only its
			// last entry; the returned model holds the maps as built, and no app state changes.
			HashMap<String, City> hotCityMap = new HashMap<String, City>();

			HashMap<String, City> allCityMap = new HashMap<String, City>();

			JSONArray hotCityArray = new JSONArray(jsonObj.getString("hot_list"));

			JSONArray allCityArray = new JSONArray(jsonObj.getString("all_list"));

			for (int i = 0; i < hotCityArray.length(); i++) {
				JSONObject tempJson = hotCityArray.getJSONObject(i);
				City city = new City();
				city.setCityId(tempJson.getString("region_id"));
				city.setParentCityId(tempJson.getString("parent_id"));
				city.setCityName(tempJson.getString("region_name"));
				city.setCityGrade(Integer.parseInt(tempJson
						.getString("region_type")));
				city.setCitySx(tempJson.getString("pinyin_index"));
				hotCityMap.put(tempJson.getString("region_id"), city);
			}

			for (int i = 0; i < allCityArray.length(); i++) {
				JSONObject tempJson = allCityArray.getJSONObject(i);
				City city = new City();
				city.setCityId(tempJson.getString("region_id"));
				city.setParentCityId(tempJson.getString("parent_id"));
				city.setCityName(tempJson.getString("region_name"));
				city.setCityGrade(Integer.parseInt(tempJson
						.getString("region_type")));
				city.setCitySx(tempJson.getString("pinyin_index"));
				allCityMap.put(tempJson.getString("region_id"), city);
			}

			dataModel.setAllCityMap(allCityMap);
			dataModel.setHotCityMap(hotCityMap);

		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("网络连接错误");
		}

		return dataModel;

	}

	// 附近商家列表
	public static ArrayList<ComInfo> getFuJinComList(AppContext app,
			String cateId, String fujinNum) throws AppException {
		// Sends the current or fallback position with the category and fujin value; a null cateId
		// goes out as "0", while fujinNum is passed through unchanged.
		ArrayList<ComInfo> comArrayList = new ArrayList<ComInfo>();

		NameValuePair actionPair = new NameValuePair("action", "get_fujin_com");
		NameValuePair longPair = new NameValuePair("long", String
				.valueOf(getLong(app)));
		NameValuePair latPair = new NameValuePair("lat",
				String.valueOf(getLat(app)));
		NameValuePair cateIdPair = new NameValuePair("cate_id",
				cateId == null ? "0" : cateId);
		NameValuePair fujinPair = new NameValuePair("fujin", fujinNum);

		NameValuePair[] pairs = { actionPair, longPair, latPair, cateIdPair,
				fujinPair };

		try {
			String json = ApiClient.httpPost(app, "http://www.api-server.example/app/public.php",
					pairs);

			JSONObject jsonObj = new JSONObject(json);

			String status = jsonObj.getString("status");

			// Error replies with status "0" and any parse failure are rethrown as the same fixed
			// AppException by the catch, so the server's message never reaches the caller.
			if (status.equals("0")) {
				throw new AppException(jsonObj.getString("error"));
			}

			JSONArray comList = new JSONArray(jsonObj.getString("com_list"));

			for (int i = 0; i < comList.length(); i++) {
				JSONObject tempJson = comList.getJSONObject(i);
				ComInfo comInfo = new ComInfo();
				comInfo.setComId(tempJson.getString("com_id"));
				comInfo.setComName(tempJson.getString("com_name"));
				comInfo.setComDesc(tempJson.getString("com_desc"));
				comInfo.setComContent(tempJson.getString("com_content"));
				comInfo.setAddress(tempJson.getString("com_address"));
				comInfo.setComImageUrl("http://www.api-server.example/"
						+ tempJson.getString("com_image"));
				comInfo.setComImageUrl2("http://www.api-server.example/"
						+ tempJson.getString("com_image_2"));
				comInfo.setComImageUrl3("http://www.api-server.example/"
						+ tempJson.getString("com_image_3"));
				comInfo.setComImageUrl4("http://www.api-server.example/"
						+ tempJson.getString("com_image_4"));
				comInfo.setComImageUrl5("http://www.api-server.example/"
						+ tempJson.getString("com_image_5"));
				comInfo.setComImageUrl6("http://www.api-server.example/"
						+ tempJson.getString("com_image_6"));
				comInfo.setComImageUrl7("http://www.api-server.example/"
						+ tempJson.getString("com_image_7"));
				comInfo.setComImageUrl8("http://www.api-server.example/"
						+ tempJson.getString("com_image_8"));
				comInfo.setComMapLat(tempJson.getString("com_map_lat"));
				comInfo.setComMapLong(tempJson.getString("com_map_long"));
				comInfo.setComPhone(tempJson.getString("com_tel"));
				comInfo.setComCateId(tempJson.getString("com_cate_id"));
				comInfo.setYingyeTime(tempJson.getString("yingye_time"));
				comInfo.setDistancd(Integer.parseInt(tempJson
						.getString("juli")));
				// The same two coordinates are stored twice: com_map_long also fills Jingdu and
				// com_map_lat also fills Weidu.
				comInfo.setJingdu(tempJson.getString("com_map_long"));
				comInfo.setWeidu(tempJson.getString("com_map_lat"));
				// market_type and juli must be integer strings; any entry that fails to parse
				// discards the whole list.
				comInfo.setMarketType(Integer.parseInt(tempJson
						.getString("market_type")));
				comArrayList.add(comInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("网络连接错误");
		}
		return comArrayList;
	}

	public static boolean getAppIndexTg(AppContext app, String cityId) {

		// Declared without a value; both the success path and the catch assign it before the
		// return.
		boolean res;
		ArrayList<TgCell> cs = new ArrayList<TgCell>();

		NameValuePair actionPair = new NameValuePair("action", "index_tg");
		NameValuePair cityIdPair = new NameValuePair("cityId", cityId);

		NameValuePair[] pairs = { actionPair, cityIdPair };

		try {

			String json = ApiClient.httpPost(app, "http://www.api-server.example/app/public.php",
					pairs);

			// The reply is a bare JSON array with no status key, so an error object from the
			// server makes this constructor throw and the method return false.
			JSONArray jsonArray = new JSONArray(json);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.getJSONObject(i);
				TgCell tg = new TgCell();

				tg.setTgType(Integer.parseInt(tempJson.getString("natype")));
				tg.setTgId(tempJson.getString("jhsid"));
				tg.setTgTitle(tempJson.getString("jhstitle"));
				tg.setTgInfo(tempJson.getString("jhsinfo"));
				tg.setTgImageUrl(tempJson.getString("jhsfiles"));
				// Other and now counts are not in the reply and are forced to 0.
				tg.setOtherNum(0);
				tg.setNowNum(0);
				tg.setNowPrice(tempJson.getString("tcxj"));
				tg.setOldPrice(tempJson.getString("tcyj"));
				tg.setZk(tempJson.getString("tczk"));
				cs.add(tg);

			}
			res = true;
			// The app list is replaced only after every entry parsed.
			app.getIndexTgList().clear();
			app.getIndexTgList().addAll(cs);
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}

	public static boolean setAppIndexAd(AppContext app) {

		// Reads three ad groups with a different key set from setHomeData's banners: title,
		// content, publish time and tg_id as OtherId, with HasUrl set from whether ggurl is empty.
		boolean res;

		ArrayList<VImage> indexAdList1 = new ArrayList<VImage>();
		ArrayList<VImage> indexAdList2 = new ArrayList<VImage>();
		ArrayList<VImage> indexAdList3 = new ArrayList<VImage>();

		NameValuePair actionPair = new NameValuePair("action", "index_ad");

		NameValuePair[] pairs = { actionPair };

		try {

			String json = ApiClient.httpPost(app, "http://www.api-server.example/app/public.php",
					pairs);
			// No status check here; a reply without ad_1, ad_2 or ad_3 fails in getString and
			// yields false.
			JSONObject jsonObj = new JSONObject(json);

			JSONArray ad1JsonArray = new JSONArray(jsonObj.getString("ad_1"));
			JSONArray ad2JsonArray = new JSONArray(jsonObj.getString("ad_2"));
			JSONArray ad3JsonArray = new JSONArray(jsonObj.getString("ad_3"));

			for (int i = 0; i < ad1JsonArray.length(); i++) {
				VImage ad = new VImage();
				JSONObject tempJson = ad1JsonArray.getJSONObject(i);
				ad.setImageId(tempJson.getString("ggid"));
				ad.setImageTitle(tempJson.getString("title"));
				String hasUrl = tempJson.getString("ggurl");
				ad.setGoUrl(hasUrl);
				// HasUrl follows StringUtil.isEmpty on ggurl, and GoUrl is stored either way.
				if (StringUtil.isEmpty(hasUrl)) {
					ad.setHasUrl(false);
				} else {
					ad.setHasUrl(true);
				}
				ad.setImageUrl(tempJson.getString("imgfile"));
				ad.setImageContent(tempJson.getString("ggcontent"));
				ad.setPublishTime(tempJson.getString("pubtime"));
				ad.setOtherId(tempJson.getString("tg_id"));
				indexAdList1.add(ad);

			}

			for (int i = 0; i < ad2JsonArray.length(); i++) {
				VImage ad = new VImage();
				JSONObject tempJson = ad2JsonArray.getJSONObject(i);
				ad.setImageId(tempJson.getString("ggid"));
				ad.setImageTitle(tempJson.getString("title"));
				String hasUrl = tempJson.getString("ggurl");
				ad.setGoUrl(hasUrl);
				if (StringUtil.isEmpty(hasUrl)) {
					ad.setHasUrl(false);
				} else {
					ad.setHasUrl(true);
				}
				ad.setImageUrl(tempJson.getString("imgfile"));
				ad.setImageContent(tempJson.getString("ggcontent"));
				ad.setPublishTime(tempJson.getString("pubtime"));
				ad.setOtherId(tempJson.getString("tg_id"));
				indexAdList2.add(ad);

			}

			for (int i = 0; i < ad3JsonArray.length(); i++) {
				VImage ad = new VImage();
				JSONObject tempJson = ad3JsonArray.getJSONObject(i);
				ad.setImageId(tempJson.getString("ggid"));
				ad.setImageTitle(tempJson.getString("title"));
				String hasUrl = tempJson.getString("ggurl");
				ad.setGoUrl(hasUrl);
				if (StringUtil.isEmpty(hasUrl)) {
					ad.setHasUrl(false);
				} else {
					ad.setHasUrl(true);
				}
				ad.setImageUrl(tempJson.getString("imgfile"));
				ad.setImageContent(tempJson.getString("ggcontent"));
				ad.setPublishTime(tempJson.getString("pubtime"));
				ad.setOtherId(tempJson.getString("tg_id"));
				indexAdList3.add(ad);

			}

			// Lists are swapped only after all three groups parsed.
			app.getIndexAdList1().clear();
			app.getIndexAdList2().clear();
			app.getIndexAdList3().clear();

			app.getIndexAdList1().addAll(indexAdList1);
			app.getIndexAdList2().addAll(indexAdList2);
			app.getIndexAdList3().addAll(indexAdList3);
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}

		return res;

	}

	public static boolean setAppCityData(AppContext app) {

		// Replaces the app's city map with the bare-array reply keyed by id; type_num must be an
		// integer string, or the map is left untouched and false returned.
		boolean res = true;

		HashMap<String, City> cities = new HashMap<String, City>();

		NameValuePair actionPair = new NameValuePair("action", "city");

		NameValuePair[] pairs = { actionPair };

		try {
			String json = ApiClient.httpPost(app, "http://www.api-server.example/app/public.php",
					pairs);

			JSONArray jsonArray = new JSONArray(json);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.getJSONObject(i);
				City city = new City();
				city.setCityId(tempJson.getString("id"));
				city.setParentCityId(tempJson.getString("ctupid"));
				city.setCitySx(tempJson.getString("cten"));
				city.setCityName(tempJson.getString("ctname"));
				// typeids is kept as the raw string for City to hold.
				city.setTypeIdsString(tempJson.getString("typeids"));
				city.setTypeNum(Integer.parseInt(tempJson.getString("type_num")));
				cities.put(tempJson.getString("id"), city);
			}

			app.getCityMap().clear();
			app.getCityMap().putAll(cities);
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}

		return res;
	}
	
	// 从XML文件获取城市列表数据
		public static boolean setAppCityData2(AppContext app) {
			// Loads the city list from an XML file by GET instead of a JSON action; the stream
			// comes from ApiClient.httpGet and is already fully in memory.
			boolean res = true;
			InputStream is = null;
			try {
				is = ApiClient.httpGet("http://app.web-server.example:8088/city.xml");
				// setCityList runs only if MyXmlTool.parseCityArrayForXml returns, so a parse
				// error leaves the previous list in place.
				app.setCityList(MyXmlTool.parseCityArrayForXml(is));
			} catch (Exception e) {
				System.out.println("进入异常了");
				res = false;
				e.printStackTrace();
			} finally {
				// is stays null when httpGet itself throws, so the close is skipped then.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return res;
		}

	public static boolean setAppTypeData(AppContext app) {

		// Rebuilds the app's type map from a bare array keyed by id, swapping it in only after
		// every entry parsed.
		boolean res = true;

		HashMap<String, VType> types = new HashMap<String, VType>();

		NameValuePair actionPair = new NameValuePair("action", "category");

		NameValuePair[] pairs = { actionPair };

		try {
			String json = ApiClient.httpPost(app, "http://www.api-server.example/app/public.php",
					pairs);

			JSONArray jsonArray = new JSONArray(json);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.getJSONObject(i);
				VType type = new VType();
				type.setTypeId(tempJson.getString("id"));
				type.setFatherId(tempJson.getString("uplm_id"));
				type.setTypeName(tempJson.getString("lmname"));
				String imagePath = tempJson.getString("app_image");
				type.setTypeImagePath(imagePath);
				// HasImage is false only for an exact empty string; a value of a single space
				// counts as an image path.
				if (imagePath.equals("")) {
					type.setHasImage(false);
				} else {
					type.setHasImage(true);
				}
				types.put(tempJson.getString("id"), type);
			}

			app.getTypeMap().clear();
			app.getTypeMap().putAll(types);
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}

		return res;
	}

	// 发送验证码调用的方法
	public static StatusMessage sendUserRegisterSms(AppContext app, String phone)
			throws Exception {
		// Exceptions from the request and JSON parsing propagate to the caller; a reply with a
		// status but no info key throws JSONException.
		StatusMessage sm = new StatusMessage();

		NameValuePair actionPair = new NameValuePair("action", "register_sms");

		NameValuePair userPhonePair = new NameValuePair("user_phone", phone);

		NameValuePair[] pairs = { actionPair, userPhonePair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		// Status goes through StringUtil.getBoolByString rather than a comparison with "1", as in
		// userRegister and the password-reset steps.
		sm.setStatus(StringUtil.getBoolByString(status));
		sm.setMessage(jsonObj.getString("info"));

		return sm;
	}

	// 用户注册的方法
	public static StatusMessage userRegister(AppContext app, String phone,
			String pass, String name, String sms, String tjm) throws Exception {
		// All five values are sent as given, with no check here for empty fields.
		StatusMessage sm = new StatusMessage();

		NameValuePair actionPair = new NameValuePair("action", "user_register");

		NameValuePair userPhonePair = new NameValuePair("user_phone", phone);
		NameValuePair smsCodePair = new NameValuePair("sms_code", sms);
		NameValuePair userPassPair = new NameValuePair("user_pass", pass);
		NameValuePair userNamePair = new NameValuePair("user_name", name);
		NameValuePair tjmPair = new NameValuePair("tuijian_ma", tjm);

		NameValuePair[] pairs = { actionPair, userPhonePair, smsCodePair,
				userPassPair, userNamePair, tjmPair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		sm.setStatus(StringUtil.getBoolByString(status));
		sm.setMessage(jsonObj.getString("info"));

		return sm;
	}

	// 登陆的方法
	public static User userLogin(AppContext app, String loginName,
			String userpass) throws Exception {
		// Builds the full User from user_info; only status "0" counts as failure, so any other
		// status goes on to parsing.
		User user = new User();

		NameValuePair actionPair = new NameValuePair("action", "user_login");

		NameValuePair loginNamePair = new NameValuePair("username", loginName);
		NameValuePair passwordPair = new NameValuePair("password", userpass);

		NameValuePair[] pairs = { actionPair, loginNamePair, passwordPair };
		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		if (status.equals("0")) {
			throw new AppException(jsonObj.getString("error"));
		}

		JSONObject userJson = new JSONObject(jsonObj.getString("user_info"));

		user.setUserId(userJson.getString("uid"));
		user.setUserName(userJson.getString("myname"));
		user.setLoginName(userJson.getString("uname"));
		// The upass value is what gets stored as the user's token.
		user.setUserToken(userJson.getString("upass"));
		String tempUrl = userJson.getString("myimg");
		// Relative avatar paths get the wap host prepended; anything already starting with http is
		// kept.
		if (!tempUrl.startsWith("http")) {
			tempUrl = "http://wap.web-server.example/" + tempUrl;
		}
		user.setUserImageUrl(tempUrl);
		user.setUserHdMoney(userJson.getString("hdrmb"));
		user.setUserDyMoney(userJson.getString("dyrmb"));
		user.setUserAge(userJson.getString("mynl"));
		user.setUserSex(userJson.getString("mysex"));
		user.setContent(userJson.getString("mycontent"));
		// setUserOtherInfo must also succeed; one missing or non-numeric extra field makes the
		// whole login throw.
		setUserOtherInfo(user, userJson);

		return user;
	}

	// 获取重置密码验证码的方法
	public static StatusMessage resetPassSms(AppContext app, String phone)
			throws Exception {
		// First of three password-reset calls that share only the phone number; nothing is kept
		// between them here, so the order is left to the caller and the server.
		StatusMessage sm = new StatusMessage();

		NameValuePair actionPair = new NameValuePair("action",
				"reset_pass_sms");

		NameValuePair userPhonePair = new NameValuePair("user_phone", phone);

		NameValuePair[] pairs = { actionPair, userPhonePair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		sm.setStatus(StringUtil.getBoolByString(status));
		sm.setMessage(jsonObj.getString("info"));

		return sm;
	}

	// 校验重置密码的手机和验证
	public static StatusMessage checkResetPassSms(AppContext app, String phone,
			String smsCode) throws Exception {
		// Sends the phone with the SMS code; the returned message carries the server's info text
		// for either outcome.
		StatusMessage sm = new StatusMessage();

		NameValuePair actionPair = new NameValuePair("action",
				"reset_pass_check_sms");
		NameValuePair userPhonePair = new NameValuePair("user_phone", phone);
		NameValuePair smsCodePair = new NameValuePair("sms_code", smsCode);

		NameValuePair[] pairs = { actionPair, userPhonePair, smsCodePair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		sm.setStatus(StringUtil.getBoolByString(status));
		sm.setMessage(jsonObj.getString("info"));

		return sm;
	}

	public static StatusMessage resetPassFinal(AppContext app, String phone,
			String pass) throws Exception {
		// Sends only phone and new password, with no SMS code attached.
		StatusMessage sm = new StatusMessage();

		NameValuePair actionPair = new NameValuePair("action",
				"reset_pass_final");

		NameValuePair userPhonePair = new NameValuePair("user_phone", phone);

		NameValuePair userPassPair = new NameValuePair("user_pass", pass);

		NameValuePair[] pairs = { actionPair, userPhonePair, userPassPair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		sm.setStatus(StringUtil.getBoolByString(status));
		sm.setMessage(jsonObj.getString("info"));

		return sm;
	}

	public static TGModel getTgInfo(AppContext app, String tgId)
			throws Exception {

		// Assembles the group-buy detail from one reply with no status check: the main record,
		// package list, companies and comments; a missing key anywhere throws to the caller.
		TGModel tgObj = new TGModel();

		NameValuePair actionPair = new NameValuePair("action", "tg_info");

		NameValuePair tgIdPair = new NameValuePair("tg_id", tgId);

		// Sends user id "0" when nobody is logged in, so the request still goes out for guests.
		String userId = "0";

		if (app.isUserLogin()) {
			userId = app.getLoginUser().getUserId();
		}

		NameValuePair userIdPair = new NameValuePair("user_id", userId);

		NameValuePair[] pairs = { actionPair, tgIdPair, userIdPair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/public.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		JSONObject tgInfoJson = new JSONObject(jsonObj.getString("tginfo"));

		JSONArray tcListJson = new JSONArray(jsonObj.getString("tcinfo"));

		JSONArray comListJson = new JSONArray(jsonObj.getString("cominfo"));

		JSONArray commentListJson = new JSONArray(jsonObj.getString("comment"));
		
		tgObj.setCollectId(jsonObj.getString("collect_id"));
		tgObj.setUserCollect(StringUtil.getBoolByString(jsonObj.getString("is_collect")));

		tgObj.setCatype(tgInfoJson.getString("catype"));

		tgObj.setNatype(tgInfoJson.getString("natype"));

		tgObj.setTgId(tgInfoJson.getString("jhsid"));

		tgObj.setTgTitle(tgInfoJson.getString("jhstitle"));

		tgObj.setTgDesc(tgInfoJson.getString("jhsinfo"));

		tgObj.setGmxz(tgInfoJson.getString("syxz"));

		tgObj.setTbtx(tgInfoJson.getString("syts"));

		// No reply field feeds this one; it is always set to an empty string.
		tgObj.setXfqxString("");

		tgObj.setYxqString(tgInfoJson.getString("syyxqtime"));

		// dgact must be an integer string, or parseInt throws.
		tgObj.setTgType(Integer.parseInt(tgInfoJson.getString("dgact")));

		tgObj.setGoUrl(tgInfoJson.getString("urlgo"));

		tgObj.setTgWebInfo(tgInfoJson.getString("productinfo"));
		tgObj.setComWebInfo(tgInfoJson.getString("cominfo"));

		ArrayList<TcInfo> tcArrayList = new ArrayList<TcInfo>();

		for (int i = 0; i < tcListJson.length(); i++) {
			TcInfo tc = new TcInfo();
			JSONObject tempJson = tcListJson.getJSONObject(i);
			tc.setTcId(tempJson.getString("tcid"));
			tc.setTgId(tempJson.getString("jhsid"));
			tc.setTcName(tempJson.getString("tcname"));
			tc.setTcNowPrice(tempJson.getString("tcxj"));
			tc.setTcOldPrice(tempJson.getString("tcyj"));
			tc.setTcInfo(tempJson.getString("tccontent"));
			tcArrayList.add(tc);
		}

		ArrayList<TgInfoComCell> comArrayList = new ArrayList<TgInfoComCell>();

		for (int i = 0; i < comListJson.length(); i++) {
			TgInfoComCell com = new TgInfoComCell();
			JSONObject tempJson = comListJson.getJSONObject(i);
			com.setComId(tempJson.getString("uid"));
			com.setComName(tempJson.getString("company"));
			com.setComAddress(tempJson.getString("address"));
			com.setJingdu(tempJson.getString("mapxx"));
			com.setWeidu(tempJson.getString("mapyy"));

			String phoneString = tempJson.getString("tel");

			// Company phones are split on "/" here; String.split drops trailing empties, so "a/b/"
			// gives two numbers and an empty tel gives one empty entry.
			String[] strArray = phoneString.split("/");

			ArrayList<String> phoneList = new ArrayList<String>();

			for (int k = 0; k < strArray.length; k++) {
				phoneList.add(strArray[k]);
			}

			com.setPhoneList(phoneList);

			comArrayList.add(com);

		}

		ArrayList<Comment> commentArrayList = new ArrayList<Comment>();

		for (int i = 0; i < commentListJson.length(); i++) {
			Comment cm = new Comment();
			JSONObject tempJson = commentListJson.getJSONObject(i);
			cm.setCommentId(tempJson.getString("comment_id"));
			cm.setUserId(tempJson.getString("uid"));
			String tempUrl = tempJson.getString("myimg");
			// Commenter avatars get the same wap-host prefix as user images when the path is
			// relative.
			if (!tempUrl.startsWith("http")) {
				tempUrl = "http://wap.web-server.example/" + tempUrl;
			}
			cm.setUserImagePath(tempUrl);
			cm.setCommentUser(tempJson.getString("myname"));
			cm.setCommentScore(Integer.parseInt(tempJson
					.getString("comment_grade")));
			cm.setUpNumber(Long.parseLong(tempJson.getString("up_num")));
			cm.setDownNumber(Long.parseLong(tempJson.getString("down_num")));
			cm.setCommentTime(tempJson.getString("puttime"));
			cm.setCommentContent(tempJson.getString("comment_content"));
			commentArrayList.add(cm);

		}

		tgObj.setComArrayList(comArrayList);

		tgObj.setCommentArrayList(commentArrayList);

		tgObj.setTcArrayList(tcArrayList);

		String imageString = tgInfoJson.getString("jhsfiles");

		// jhsfiles is a comma list; every piece, including empty ones inside it, becomes an image
		// entry, e.g. "x.jpg,,y.jpg" gives three.
		String[] strArray = imageString.split(",");

		ArrayList<String> imgs = new ArrayList<String>();

		for (int k = 0; k < strArray.length; k++) {
			imgs.add(strArray[k]);
		}

		tgObj.setTgImageList(imgs);

		return tgObj;
	}

	// 收藏团购或者取消收藏团购的接口
	public static StatusMessage userTgCollect(AppContext app, String tgId,
			int type) throws Exception {
		// type is sent as a number string; status "1" sets true, "0" false, and any other status
		// leaves the default false.
		StatusMessage sm = new StatusMessage();

		NameValuePair actionPair = new NameValuePair("action", "tg_collect");

		NameValuePair tgIdPair = new NameValuePair("tg_id", tgId);

		// A logged-out user is sent as id "0".
		String uid = "0";

		if (app.isUserLogin()) {
			uid = app.getLoginUser().getUserId();
		}

		NameValuePair userIdPair = new NameValuePair("user_id", uid);

		NameValuePair typePair = new NameValuePair("type", String.valueOf(type));

		NameValuePair[] pairs = { actionPair, tgIdPair, userIdPair, typePair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/tg.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		if (status.equals("1")) {
			sm.setStatus(true);
		} else if (status.equals("0")) {
			sm.setStatus(false);
		}

		sm.setMessage(jsonObj.getString("info"));

		return sm;
	}

	// 商家列表收藏
	public static StatusMessage userComCollect(AppContext app, String comId)
			throws Exception {
		StatusMessage sm = new StatusMessage();

		NameValuePair actionPair = new NameValuePair("action", "com_collect");

		NameValuePair comIdPair = new NameValuePair("com_id", comId);

		String uid = "0";

		if (app.isUserLogin()) {
			uid = app.getLoginUser().getUserId();
		}

		NameValuePair userIdPair = new NameValuePair("user_id", uid);

		NameValuePair[] pairs = { actionPair, comIdPair, userIdPair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/tg.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		// On anything but status "1" the server's info is dropped and a fixed failure text is
		// returned instead.
		if (jsonObj.getString("status").equals("1")) {
			sm.setStatus(true);
			sm.setMessage(jsonObj.getString("info"));
		} else {
			sm.setStatus(false);
			sm.setMessage("收藏商家失败");
		}

		return sm;
	}

	public static ArrayList<TgCell> getTgList(AppContext app, String jingdu,
			String weidu, String natypeId, String typeId, String cityId,
			String orderType, String search, int pageNow) throws Exception {

		// Posts every filter as given and reads a bare array; the println lines echo all inputs
		// and the raw reply to standard output.
		ArrayList<TgCell> tgList = new ArrayList<TgCell>();

		System.out.println("接受到的数据是：jingdu=" + jingdu + "，weidu=" + weidu
				+ "，typeId=" + typeId + "," + "cityId=" + cityId + ","
				+ "orderType=" + orderType + "," + "search=" + search + ","
				+ "p=" + pageNow);

		NameValuePair actionPair = new NameValuePair("action", "tg_list");
		NameValuePair jingduPair = new NameValuePair("jingdu", jingdu);
		NameValuePair weiduPair = new NameValuePair("weidu", weidu);
		NameValuePair typeIdPair = new NameValuePair("typeId", typeId);
		NameValuePair cityIdPair = new NameValuePair("cityId", cityId);
		NameValuePair orderPair = new NameValuePair("order", orderType);
		NameValuePair searchPair = new NameValuePair("search", search);
		NameValuePair pageNowPair = new NameValuePair("pageNow",String.valueOf(pageNow));
		NameValuePair natypeIdPair = new NameValuePair("natypeId", natypeId);

		NameValuePair[] pairs = { actionPair, jingduPair, weiduPair,
				typeIdPair, cityIdPair, orderPair, searchPair, pageNowPair,
				natypeIdPair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/tg.php", pairs);

		System.out.println("得到的数据是:" + json);

		JSONArray jsonArray = new JSONArray(json);

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject tempJson = jsonArray.getJSONObject(i);

			TgCell tg = new TgCell();

			tg.setTgType(Integer.parseInt(tempJson.getString("natype")));
			tg.setTgId(tempJson.getString("jhsid"));
			tg.setTgTitle(tempJson.getString("jhstitle"));
			tg.setTgInfo(tempJson.getString("jhsinfo"));
			tg.setTgImageUrl(tempJson.getString("jhsfiles"));
			tg.setOtherNum(0);
			tg.setNowNum(0);
			tg.setNowPrice(tempJson.getString("tcxj"));
			tg.setOldPrice(tempJson.getString("tcyj"));
			tg.setZk(tempJson.getString("tczk"));
			// distance is parsed as a float and kept fractional here, unlike getComList.
			tg.setDistancd(Float.parseFloat(tempJson.getString("distance")));

			tgList.add(tg);

		}

		return tgList;

	}

	public static ArrayList<ComInfo> getComList(AppContext app, String jingdu,
			String weidu, String typeId, String fujinNum, String orderType,
			String search, int pageNow) throws Exception {

		System.out.println("接受到的数据是：jingdu=" + jingdu + "，weidu=" + weidu
				+ "，typeId=" + typeId + "," + "fujinNum=" + fujinNum + ","
				+ "orderType=" + orderType + "," + "search=" + search + ","
				+ "p=" + pageNow);

		// Fetches one page of companies as a bare array; no status key is checked.
		ArrayList<ComInfo> ac = new ArrayList<ComInfo>();

		NameValuePair actionPair = new NameValuePair("action", "com_list");
		NameValuePair jingduPair = new NameValuePair("jingdu", jingdu);
		NameValuePair weiduPair = new NameValuePair("weidu", weidu);
		NameValuePair typeIdPair = new NameValuePair("typeId", typeId);
		NameValuePair fujinPair = new NameValuePair("fujin", fujinNum);
		NameValuePair orderPair = new NameValuePair("order", orderType);
		NameValuePair searchPair = new NameValuePair("search", search);
		NameValuePair pageNowPair = new NameValuePair("pageNow",String.valueOf(pageNow));

		NameValuePair[] pairs = { actionPair, jingduPair, weiduPair,typeIdPair, fujinPair, orderPair, searchPair, pageNowPair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/com.php", pairs);

		JSONArray jsonArray = new JSONArray(json);
		for (int i = 0; i < jsonArray.length(); i++) {
			ComInfo cc = new ComInfo();
			JSONObject tempJson = jsonArray.getJSONObject(i);

			cc.setComId(tempJson.getString("uid"));
			cc.setComName(tempJson.getString("company"));
			cc.setComCateId(tempJson.getString("utype"));
			cc.setAddress(tempJson.getString("address"));
			// Distance is parsed as a float and cast to int, dropping the fraction: "37.9" becomes
			// 37.
			cc.setDistancd((int) Float.parseFloat(tempJson.getString("distance")));
			// Logos without an http prefix get the wap host.
			String tempUrl = tempJson.getString("logo");
			if (!tempUrl.startsWith("http")) {
				tempUrl = "http://wap.web-server.example/" + tempUrl;
			}
			cc.setComImageUrl(tempUrl);
			cc.setComDesc(tempJson.getString("content"));

			ac.add(cc);

		}

		return ac;
	}

	// 获取商家信息的接口
	public static JSONObject getComInfoJson(AppContext app, String comId)
			throws Exception {

		// Returns the raw reply so getComInfo, getComInfoTg and getComInfoComment can each read
		// their part from one request.
		NameValuePair actionPair = new NameValuePair("action", "com_info");
		NameValuePair comIdPair = new NameValuePair("com_id", comId);
		// Guests are sent as user id "0".
		NameValuePair userIdPair = new NameValuePair("user_id",
				app.isUserLogin() ? app.getLoginUser().getUserId() : "0");

		NameValuePair[] pairs = { actionPair, comIdPair, userIdPair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/com.php", pairs);

		System.out.println("得到的商家详情" + json);

		return new JSONObject(json);

	}

	// 获取商家信息对象
	public static ComInfo getComInfo(JSONObject json) throws JSONException {

		// Reads the nested com object; the println markers only trace progress.
		ComInfo com = new ComInfo();

		System.out.println("-----------------------1------------------");
		JSONObject comJson = new JSONObject(json.getString("com"));
		System.out.println("-----------------------2------------------");

		com.setComId(comJson.getString("uid"));
		com.setAddress(comJson.getString("address"));
		com.setJingdu(comJson.getString("mapxx"));
		com.setWeidu(comJson.getString("mapyy"));
		com.setComName(comJson.getString("company"));

		String phone = comJson.getString("tel");
		
		com.setvWebUrl(comJson.getString("wapurl"));
		
		com.setCollectId(comJson.getString("collect_id"));
		com.setUserCollect(StringUtil.getBoolByString(comJson
				.getString("is_collect")));

		System.out.println("-----------------------3------------------");

		// Phones here are split on ",", not "/" as in getTgInfo; "123,456" gives two entries.
		String[] strArray = phone.split(",");
		ArrayList<String> phoneList = new ArrayList<String>();

		for (int k = 0; k < strArray.length; k++) {
			phoneList.add(strArray[k]);
		}

		com.setComDesc(comJson.getString("content"));
		String tempUrl = comJson.getString("logo");
		if (!tempUrl.startsWith("http")) {
			tempUrl = "http://wap.web-server.example/" + tempUrl;
		}

		com.setComImageUrl(tempUrl);

		com.setTypeName(comJson.getString("lmname"));

		// wapok and is_collect both go through StringUtil.getBoolByString.
		com.setHasVWap(StringUtil.getBoolByString(comJson.getString("wapok")));

		com.setComPhones(phoneList);

		return com;
	}

	// 获取商家正在做的团购对象
	public static ArrayList<TgCell> getComInfoTg(JSONObject json)
			throws JSONException {

		// Reads the tg array from the shared company reply.
		ArrayList<TgCell> tgList = new ArrayList<TgCell>();

		JSONArray jsonArray = new JSONArray(json.getString("tg"));

		for (int i = 0; i < jsonArray.length(); i++) {
			TgCell tg = new TgCell();
			JSONObject tempJson = jsonArray.getJSONObject(i);
			tg.setTgType(Integer.parseInt(tempJson.getString("natype")));
			tg.setTgId(tempJson.getString("jhsid"));
			// jhstitle is stored as TgInfo here, and TgTitle stays unset.
			tg.setTgInfo(tempJson.getString("jhstitle"));
			String tempName = tempJson.getString("jhsfiles");
			String[] tempString = tempName.split(",");
			// Takes the first comma-separated image; an empty jhsfiles yields one empty name,
			// while a value of only commas splits to nothing and index 0 throws.
			tg.setTgImageUrl(tempString[0]);
			tg.setNowPrice(tempJson.getString("tcxj"));
			tg.setOldPrice(tempJson.getString("tcyj"));
			tg.setZk(tempJson.getString("tczk"));
			tgList.add(tg);

		}

		return tgList;
	}

	// 获取商家的评论列表
	public static ArrayList<Comment> getComInfoComment(JSONObject json)
			throws JSONException {

		// Reads the comment array from any reply that has one; getSheQuInfo reuses it for news
		// comments.
		ArrayList<Comment> commentList = new ArrayList<Comment>();

		JSONArray jsonArray = new JSONArray(json.getString("comment"));

		for (int i = 0; i < jsonArray.length(); i++) {
			Comment cm = new Comment();
			JSONObject tempJson = jsonArray.getJSONObject(i);
			cm.setCommentId(tempJson.getString("comment_id"));
			cm.setUserId(tempJson.getString("uid"));
			String tempUrl = tempJson.getString("myimg");
			if (!tempUrl.startsWith("http")) {
				tempUrl = "http://wap.web-server.example/" + tempUrl;
			}
			cm.setUserImagePath(tempUrl);
			cm.setCommentUser(tempJson.getString("myname"));
			cm.setCommentScore(Integer.parseInt(tempJson
					.getString("comment_grade")));
			// Up and down counts are parsed as long, so values past the int range still fit.
			cm.setUpNumber(Long.parseLong(tempJson.getString("up_num")));
			cm.setDownNumber(Long.parseLong(tempJson.getString("down_num")));
			cm.setCommentTime(tempJson.getString("puttime"));
			cm.setCommentContent(tempJson.getString("comment_content"));
			commentList.add(cm);

		}

		return commentList;
	}

	// 获取附近团购数据的接口
	public static JSONObject getFuJingTgJson(AppContext app, String typeId,
			String distance, String jingdu, String weidu) throws Exception {

		// Returns the raw location reply for getFuJingTgList and getFuJingTgNum to read
		// separately; there is no status check here, and getFuJingTgNum reads the status itself.
		NameValuePair actionPair = new NameValuePair("action", "fujing_index");
		NameValuePair jingduPair = new NameValuePair("jingdu", jingdu);
		NameValuePair weiduPair = new NameValuePair("weidu", weidu);
		NameValuePair typeIdPair = new NameValuePair("type_id", typeId);
		NameValuePair distancePair = new NameValuePair("distance", distance);

		NameValuePair[] pairs = { actionPair, jingduPair, weiduPair,
				typeIdPair, distancePair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/location.php", pairs);

		return new JSONObject(json);
	}

	// 获取附近的团购
	public static ArrayList<ComTgCell> getFuJingTgList(JSONObject json)
			throws JSONException {

		// Builds one cell per company with its nested group-buy list; tgNum and each tgType must
		// be integer strings.
		ArrayList<ComTgCell> cts = new ArrayList<ComTgCell>();

		JSONArray comListJson = new JSONArray(json.getString("comList"));

		for (int i = 0; i < comListJson.length(); i++) {
			ComTgCell com = new ComTgCell();
			JSONObject tempJson = comListJson.getJSONObject(i);
			com.setComId(tempJson.getString("comId"));
			com.setTgNum(Integer.parseInt(tempJson.getString("tgNum")));
			com.setComName(tempJson.getString("comName"));
			com.setComJingdu(tempJson.getString("mapxx"));
			com.setComWeidu(tempJson.getString("mapyy"));
			com.setComAddress(tempJson.getString("comAddress"));

			JSONArray tgListJson = new JSONArray(tempJson.getString("tgList"));

			ArrayList<TgCell> tgList = new ArrayList<TgCell>();

			for (int k = 0; k < tgListJson.length(); k++) {
				TgCell tg = new TgCell();
				JSONObject tempTgJson = tgListJson.getJSONObject(k);
				tg.setTgId(tempTgJson.getString("tgId"));
				tg.setTgType(Integer.parseInt(tempTgJson.getString("tgType")));
				tg.setTgImageUrl(tempTgJson.getString("tgImage"));
				tg.setTgTitle(tempTgJson.getString("tgTitle"));
				tg.setNowPrice(tempTgJson.getString("tgNowPrice"));
				tg.setOldPrice(tempTgJson.getString("tgOldPrice"));
				tgList.add(tg);
			}

			com.setTgList(tgList);

			cts.add(com);

		}

		return cts;
	}

	// 获取附近商家个数的提示文字
	public static String getFuJingTgNum(JSONObject json) throws JSONException {

		// Status "1" gives a count text with sum; any other status gives a fixed no-result text.
		String res;
		String status = json.getString("status");
		if (status.equals("1")) {
			res = "附近：" + json.getString("sum") + "个商家";
		} else {
			res = "找不到符合条件的商家";
		}
		return res;
	}

	// 获取附近的商家
	public static ArrayList<ComCell> getFuJingComList(AppContext app,
			String typeId, String distance, String jingdu, String weidu)
			throws Exception {

		// Same filters as getFuJingTgJson under a different action, and the reply is a bare array
		// of companies.
		ArrayList<ComCell> comList = new ArrayList<ComCell>();

		NameValuePair actionPair = new NameValuePair("action", "fujing_com");
		NameValuePair jingduPair = new NameValuePair("jingdu", jingdu);
		NameValuePair weiduPair = new NameValuePair("weidu", weidu);
		NameValuePair typeIdPair = new NameValuePair("type_id", typeId);
		NameValuePair distancePair = new NameValuePair("distance", distance);

		NameValuePair[] pairs = { actionPair, jingduPair, weiduPair,
				typeIdPair, distancePair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/location.php", pairs);

		JSONArray comListJson = new JSONArray(json);

		for (int i = 0; i < comListJson.length(); i++) {
			ComCell com = new ComCell();
			JSONObject tempJson = comListJson.getJSONObject(i);
			com.setComId(tempJson.getString("uid"));
			com.setComAddress(tempJson.getString("address"));
			com.setComTypeId(tempJson.getString("utype"));
			com.setComName(tempJson.getString("company"));
			com.setComJindu(tempJson.getString("mapxx"));
			com.setComWeidu(tempJson.getString("mapyy"));
			com.setComTel(tempJson.getString("tel"));
			String tempUrl = tempJson.getString("logo");
			if (!tempUrl.startsWith("http")) {
				tempUrl = "http://wap.web-server.example/" + tempUrl;
			}
			com.setComImageUrl(tempUrl);

			comList.add(com);

		}

		return comList;
	}

	// 获取用户中心的广告图
	public static VImage getUserAccountAd(AppContext app) throws Exception {
		// Reads a single ad from top-level keys; tg_id fills the image id and tg_name the title.
		VImage ad = new VImage();

		NameValuePair actionPair = new NameValuePair("action",
				"user_account_ad");

		NameValuePair[] pairs = { actionPair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/public.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		ad.setImageId(jsonObj.getString("tg_id"));
		ad.setImageUrl(jsonObj.getString("tg_image"));
		ad.setImageTitle(jsonObj.getString("tg_name"));
		ad.setTargetType(Integer.parseInt(jsonObj.getString("ad_type")));
		ad.setTargetId(jsonObj.getString("target_id"));
		ad.setGoUrl(jsonObj.getString("ext_url"));

		return ad;
	}

	// 获取用户收藏列表的接口
	public static ArrayList<UserCollect> getUserCollect(AppContext app,
			String userId, String userToken, int type) throws Exception {

		// Status -2 raises LoginTimeOutException with code 1 and any other status but "1" an
		// AppException, the same checks postForData makes.
		ArrayList<UserCollect> collectList = new ArrayList<UserCollect>();

		NameValuePair actionPair = new NameValuePair("action", "user_collect");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);

		NameValuePair typePair = new NameValuePair("type", String.valueOf(type));

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				typePair };

		String json = ApiClient.httpPost(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		if (status.equals("-2")) {
			throw new LoginTimeOutException(jsonObj.getString("info"), 1);
		} else if (!status.equals("1")) {
			throw new AppException(jsonObj.getString("info"));
		}

		JSONArray collectJsonArray = new JSONArray(jsonObj.getString("data"));

		for (int i = 0; i < collectJsonArray.length(); i++) {
			UserCollect collect = new UserCollect();
			JSONObject tempJson = collectJsonArray.getJSONObject(i);
			collect.setCollectId(tempJson.getString("cid"));

			// Type 1 reads company keys, type 2 group-buy keys with the first image; any other
			// type keeps only the collect id and leaves Type at 0.
			if (type == 1) {
				collect.setType(1);
				collect.setTargetId(tempJson.getString("uid"));
				collect.setTargetTitle(tempJson.getString("company"));
				collect.setTargetSubTitle(tempJson.getString("address"));
				collect.setTargetDesc(tempJson.getString("content"));
				String tempUrl = tempJson.getString("logo");
				if (!tempUrl.startsWith("http")) {
					tempUrl = "http://wap.web-server.example/" + tempUrl;
				}
				collect.setTargetImagePath(tempUrl);
			} else if (type == 2) {
				collect.setType(2);
				collect.setTargetId(tempJson.getString("jhsid"));
				collect.setTargetTitle(tempJson.getString("jhstitle"));
				collect.setTargetSubTitle(tempJson.getString("jhsinfo"));
				String imageUrl = tempJson.getString("jhsfiles");
				collect.setTargetImagePath(imageUrl.split(",")[0]);
			}

			collectList.add(collect);

		}

		return collectList;
	}

	// 获取用户所有的团购订单列表
	public static ArrayList<TgOrder> getUserTgOrder(AppContext app,
			String userId, String userToken, int type) throws Exception {

		// Same status handling as getUserCollect; every order is stamped with the requested type.
		ArrayList<TgOrder> orderList = new ArrayList<TgOrder>();

		NameValuePair actionPair = new NameValuePair("action", "user_order");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);

		NameValuePair typePair = new NameValuePair("type", String.valueOf(type));

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				typePair };

		String json = ApiClient.httpPost(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		if (status.equals("-2")) {
			throw new LoginTimeOutException(jsonObj.getString("info"), 1);
		} else if (!status.equals("1")) {
			throw new AppException(jsonObj.getString("info"));
		}

		JSONArray orderJsonArray = new JSONArray(jsonObj.getString("data"));

		for (int i = 0; i < orderJsonArray.length(); i++) {
			JSONObject tempJson = orderJsonArray.getJSONObject(i);
			TgOrder order = new TgOrder();
			order.setTgId(tempJson.getString("jhsid"));
			String imageUrl = tempJson.getString("jhsfiles");
			String[] imageUrls = imageUrl.split(",");
			// Only the first comma-separated image is kept.
			order.setTgImageUrl(imageUrls[0]);
			order.setOrderId(tempJson.getString("id"));
			order.setComIdsString(tempJson.getString("comids"));
			order.setUid(tempJson.getString("uid"));
			order.setOrderSn(tempJson.getString("orderid"));
			order.setOrderTitle(tempJson.getString("otitle"));
			order.setOrderNum(tempJson.getString("onum"));
			order.setOrderDj(tempJson.getString("ormbdj"));
			order.setOrderZj(tempJson.getString("ormbzj"));
			order.setOrderStaus(tempJson.getString("oact"));
			order.setYzNum(tempJson.getString("yznum"));
			order.setTuiNum(tempJson.getString("exnum"));
			// oexit goes through StringUtil.getBoolByString into the Tui flag; the money and count
			// fields stay strings.
			order.setTui(StringUtil.getBoolByString(tempJson
					.getString("oexit")));
			order.setTuiInfo(tempJson.getString("oexitinfo"));
			order.setTuiStatus(tempJson.getString("oexitact"));
			order.setYzfRmb(tempJson.getString("yzfrmb"));
			order.setYeRmb(tempJson.getString("yezfrmb"));
			order.setDyRmb(tempJson.getString("dyzfrmb"));
			order.setZfbRmb(tempJson.getString("alizfrmb"));
			order.setOrderTime(tempJson.getString("pubtime"));
			order.setOrderType(type);

			orderList.add(order);

		}

		return orderList;
	}

	// 获取用户所有的优惠券订单列表
	public static ArrayList<YhjLog> getUserYhj(AppContext app, String userId,
			String userToken, int type) throws Exception {

		// Same status handling; each coupon keeps the first image of jhsfiles.
		ArrayList<YhjLog> yhjList = new ArrayList<YhjLog>();

		NameValuePair actionPair = new NameValuePair("action", "user_yhj");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);

		NameValuePair typePair = new NameValuePair("type", String.valueOf(type));

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				typePair };

		String json = ApiClient.httpPost(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		if (status.equals("-2")) {
			throw new LoginTimeOutException(jsonObj.getString("info"), 1);
		} else if (!status.equals("1")) {
			throw new AppException(jsonObj.getString("info"));
		}

		JSONArray yhjJsonArray = new JSONArray(jsonObj.getString("data"));

		for (int i = 0; i < yhjJsonArray.length(); i++) {
			JSONObject tempJson = yhjJsonArray.getJSONObject(i);
			YhjLog yhj = new YhjLog();
			String imageUrl = tempJson.getString("jhsfiles");
			String[] imageUrls = imageUrl.split(",");
			yhj.setYhjImageUrl(imageUrls[0]);
			yhj.setYhjId(tempJson.getString("yoid"));
			yhj.setYhjTitle(tempJson.getString("otitle"));
			yhj.setYhjNum(tempJson.getString("onum"));
			yhj.setYhjStatus(tempJson.getString("oact"));
			yhj.setYhjTime(tempJson.getString("otime"));

			yhjList.add(yhj);

		}

		return yhjList;
	}

	// 获取用户所有的通知的列表
	public static ArrayList<UserNotify> getUserNotify(AppContext app,
			String userId, String userToken, int type) throws Exception {
		// Same status handling; read state is not in the reply but inferred from the requested
		// type.
		ArrayList<UserNotify> notifies = new ArrayList<UserNotify>();

		NameValuePair actionPair = new NameValuePair("action", "user_notify");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);

		NameValuePair typePair = new NameValuePair("type", String.valueOf(type));

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				typePair };

		String json = ApiClient.httpPost(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		if (status.equals("-2")) {
			throw new LoginTimeOutException(jsonObj.getString("info"), 1);
		} else if (!status.equals("1")) {
			throw new AppException(jsonObj.getString("info"));
		}

		JSONArray notifyJsonArray = new JSONArray(jsonObj.getString("data"));

		for (int i = 0; i < notifyJsonArray.length(); i++) {
			UserNotify notify = new UserNotify();
			JSONObject tempJson = notifyJsonArray.getJSONObject(i);

			notify.setUserId(tempJson.getString("uid"));
			notify.setNotifyId(tempJson.getString("tzid"));
			notify.setNotifyTitle(tempJson.getString("tztitle"));
			notify.setNotifyContent(tempJson.getString("tzinfo"));
			notify.setNotifyTime(tempJson.getString("tztime"));
			// type为1时是未读通知，其余视为已读
			if (type == 1) {
				notify.setRead(false);
			} else {
				notify.setRead(true);
			}

			notifies.add(notify);

		}

		return notifies;
	}

	public static boolean setUserNotifyHasRead(AppContext app, String userId,
			String userToken) throws Exception {
		// Returns true only for status "1"; a timed-out login is not told apart and simply gives
		// false.
		boolean res;

		NameValuePair actionPair = new NameValuePair("action",
				"set_user_notify_read");
		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair };

		String json = ApiClient.httpPost(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		if (!status.equals("1")) {
			res = false;
		} else {
			res = true;
		}
		return res;

	}

	// 查询用户的账户明细
	public static ArrayList<CaiWuLog> getUserCaiwuLog(AppContext app,
			String userId, String userToken, int type, int pageNow)
			throws Exception {
		// Pages the account log with the same status handling; pageNow is sent as page.
		ArrayList<CaiWuLog> logs = new ArrayList<CaiWuLog>();

		NameValuePair actionPair = new NameValuePair("action", "user_caiwu_log");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);

		NameValuePair typePair = new NameValuePair("type", String.valueOf(type));

		NameValuePair pagePair = new NameValuePair("page",
				String.valueOf(pageNow));

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				typePair, pagePair };

		String json = ApiClient.httpPost(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		if (status.equals("-2")) {
			throw new LoginTimeOutException(jsonObj.getString("info"), 1);
		} else if (!status.equals("1")) {
			throw new AppException(jsonObj.getString("info"));
		}

		JSONArray caiwuJsonArray = new JSONArray(jsonObj.getString("data"));

		for (int i = 0; i < caiwuJsonArray.length(); i++) {
			CaiWuLog log = new CaiWuLog();
			JSONObject tempJson = caiwuJsonArray.getJSONObject(i);

			log.setCaiwuId(tempJson.getString("cwrzid"));
			log.setCaiwuOperNum(tempJson.getString("cwrmb"));
			log.setCaiwuTime(tempJson.getString("rztime"));
			log.setCaiwuDesc(tempJson.getString("cwinfo"));
			// The balance key depends on type: 1 reads yehd, 2 reads yedy, and any other type
			// leaves the balance unset.
			if (type == 1) {
				log.setCaiwuYE(tempJson.getString("yehd"));
			} else if (type == 2) {
				log.setCaiwuYE(tempJson.getString("yedy"));
			}
			log.setShouRu(StringUtil.getBoolByString(tempJson
					.getString("cwact")));

			logs.add(log);

		}

		return logs;
	}

	// 获取最近的所有活动
	public static ArrayList<ActivityCell> getActivityList(AppContext app)
			throws Exception {
		// Bare array reply; open goes through StringUtil.getBoolByString.
		ArrayList<ActivityCell> activityList = new ArrayList<ActivityCell>();

		NameValuePair actionPair = new NameValuePair("action", "activity_list");

		NameValuePair[] pairs = { actionPair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/activity.php", pairs);

		JSONArray jsonArray = new JSONArray(json);
		for (int i = 0; i < jsonArray.length(); i++) {
			ActivityCell ac = new ActivityCell();
			JSONObject tempJson = jsonArray.getJSONObject(i);

			ac.setHdId(tempJson.getString("hdid"));
			ac.setHdKey(tempJson.getString("hdkey"));
			ac.setHdTitle(tempJson.getString("hdtitle"));
			ac.setHdImage(tempJson.getString("hdimg"));
			ac.setStartTime(tempJson.getString("start_time"));
			ac.setEndTime(tempJson.getString("end_time"));
			ac.setOpen(StringUtil.getBoolByString(tempJson.getString("open")));
			ac.setZjnum(tempJson.getString("zjnum"));
			ac.setNowLou(tempJson.getString("lcnum"));

			activityList.add(ac);

		}

		return activityList;
	}

	// 返回活动的介绍
	public static HdInfo getActivityInfo(AppContext app, String hdId)
			throws Exception {
		// activity is read with getJSONObject, so it must arrive as a nested object, while comList
		// is read as text and reparsed; the println lines echo the raw reply.
		HdInfo hd = new HdInfo();

		NameValuePair actionPair = new NameValuePair("action", "activity_info");

		NameValuePair hdIdPair = new NameValuePair("hd_id", hdId);

		NameValuePair[] pairs = { actionPair, hdIdPair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/activity.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		System.out
				.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		System.out.println(json);

		JSONObject acJsonObj = jsonObj.getJSONObject("activity");

		JSONArray comJsonObjArray = new JSONArray(jsonObj.getString("comList"));

		hd.setHdId(acJsonObj.getString("hdid"));
		hd.setHdKey(acJsonObj.getString("hdkey"));
		hd.setHdZjNum(acJsonObj.getString("zjnum"));
		hd.setHdTitle(acJsonObj.getString("hdtitle"));
		hd.setHdImage(acJsonObj.getString("hdimg"));
		hd.setHdWebDesc(acJsonObj.getString("hdcontent"));
		hd.setDuiJiang(acJsonObj.getString("hdinfo3"));
		hd.setHdJiangPin(acJsonObj.getString("hdinfo2"));
		hd.setOpen(StringUtil.getBoolByString(acJsonObj.getString("open")));

		ArrayList<TgInfoComCell> comList = new ArrayList<TgInfoComCell>();

		for (int i = 0; i < comJsonObjArray.length(); i++) {
			TgInfoComCell com = new TgInfoComCell();
			JSONObject tempJson = comJsonObjArray.getJSONObject(i);
			com.setComId(tempJson.getString("uid"));
			com.setComName(tempJson.getString("company"));
			com.setComAddress(tempJson.getString("address"));
			String telStr = tempJson.getString("tel");
			// Phones are split on "," for this screen.
			String[] ss = telStr.split(",");
			ArrayList<String> telArray = new ArrayList<String>();
			for (int kk = 0; kk < ss.length; kk++) {
				telArray.add(ss[kk]);
			}
			com.setPhoneList(telArray);
			com.setJingdu(tempJson.getString("mapxx"));
			com.setWeidu(tempJson.getString("mapyy"));
			comList.add(com);

		}

		hd.setServerList(comList);

		return hd;
	}

	// 获取头奖尾奖的所有名单的接口
	public static ArrayList<ZjMenber> getZjMenber(AppContext app, String hdId)
			throws Exception {
		// Bare array reply with no status check.
		ArrayList<ZjMenber> menbers = new ArrayList<ZjMenber>();
		NameValuePair actionPair = new NameValuePair("action", "zj_menber");
		NameValuePair hdIdPair = new NameValuePair("hd_id", hdId);
		NameValuePair[] pairs = { actionPair, hdIdPair };
		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/activity.php", pairs);
		JSONArray jsonArray = new JSONArray(json);

		for (int i = 0; i < jsonArray.length(); i++) {
			ZjMenber menber = new ZjMenber();
			JSONObject tempJson = jsonArray.getJSONObject(i);
			String wxid = tempJson.getString("wxid");
			// Masks the id by keeping the characters from index 16 on after "**": a 20-character
			// wxid shows as "**" plus its last four. A wxid shorter than 16 characters makes
			// substring throw StringIndexOutOfBoundsException.
			menber.setZjName("**" + wxid.substring(16));
			menber.setZjLc(tempJson.getString("lc"));
			menber.setZjDesc(tempJson.getString("zjmc"));

			menbers.add(menber);

		}

		return menbers;
	}

	// 更新用户的基本信息
	public static StatusMessage updateUserBase(AppContext app, String userId,
			String userToken, String userNc, String userAge, String userSex,
			String userDesc) throws Exception {
		// Status "1" is success; the info text is returned either way.
		StatusMessage sm = new StatusMessage();

		NameValuePair actionPair = new NameValuePair("action",
				"update_user_base");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userNcPair = new NameValuePair("user_nc", userNc);
		NameValuePair userAgePair = new NameValuePair("user_age", userAge);
		NameValuePair userSexPair = new NameValuePair("user_sex", userSex);
		NameValuePair userDescPair = new NameValuePair("user_desc", userDesc);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);

		NameValuePair[] pairs = { actionPair, userIdPair, userNcPair,
				userAgePair, userSexPair, userDescPair, userTokenPair };

		String json = ApiClient.httpPost(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		if (jsonObj.getString("status").equals("1")) {
			sm.setStatus(true);
		} else {
			sm.setStatus(false);
		}

		sm.setMessage(jsonObj.getString("info"));

		return sm;
	}

	public static StatusMessage updateUserImage(AppContext app, String userId,
			String userToken, String filePath) throws Exception {
		// Builds its own client with the same 20000 ms limits and UTF-8 charset as
		// ApiClient.getHttpClient, which is private, because the upload needs a multipart entity
		// rather than form pairs.
		StatusMessage sm = new StatusMessage();
		HttpClient httpClient = new HttpClient();
		// 设置 默认的超时重试处理策略
		httpClient.getParams().setParameter("http.method.retry-handler",
				new DefaultHttpMethodRetryHandler());
		// 设置 连接超时时间
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(20000);
		// 设置 读数据超时时间
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(20000);
		httpClient.getParams().setContentCharset("UTF-8");

		PostMethod httpPost = new PostMethod("http://www.api-server.example/app/user_account.php");

		httpPost.getParams().setSoTimeout(20000);

		// FilePart opens the file when built, so a missing path throws FileNotFoundException
		// before any request goes out.
		Part[] parts = { new StringPart("action", "update_user_image"),
				new StringPart("user_id", userId),
				new StringPart("user_token", userToken),
				new FilePart("user_image", new File(filePath)) };

		MultipartRequestEntity entry = new MultipartRequestEntity(parts,
				httpPost.getParams());
		httpPost.setRequestEntity(entry);

		// ApiClient.execute releases the connection whether or not the status check passes.
		String jsonString = ApiClient.execute(httpClient, httpPost);
		JSONObject jsonObj = new JSONObject(jsonString);
		String status = jsonObj.getString("status");
		String info = jsonObj.getString("info");

		if (status.equals("1")) {
			sm.setStatus(true);
			// the new picture's URL, which UserInfoActivity gives the login user
			sm.setSubMessage(jsonObj.getString("image_url"));
		} else {
			sm.setStatus(false);
		}

		sm.setMessage(info);

		return sm;

	}

	// 用户提交评论的接口
	public static StatusMessage userComment(AppContext app, String userId,
			String userToken, String content, String targetId, String type,
			String isOpen, String grade) throws Exception {
		// All values, including grade and is_open, are sent as the caller's strings.
		StatusMessage sm = new StatusMessage();

		NameValuePair actionPair = new NameValuePair("action", "user_comment");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);
		NameValuePair commentContentPair = new NameValuePair(
				"comment_content", content);
		NameValuePair targetIdPair = new NameValuePair("target_id", targetId);
		NameValuePair typePair = new NameValuePair("type", type);
		NameValuePair isOpenPair = new NameValuePair("is_open", isOpen);
		NameValuePair commentGradePair = new NameValuePair("comment_grade",
				grade);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				commentContentPair, targetIdPair, typePair, isOpenPair,
				commentGradePair };

		String json = ApiClient.httpPost(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		if (jsonObj.getString("status").equals("1")) {
			sm.setStatus(true);
		} else {
			sm.setStatus(false);
		}

		sm.setMessage(jsonObj.getString("info"));

		return sm;
	}

	/**
	 * Returns the whole checked reply so getUserQiandaoMain and getUserQiandaoLog can both read
	 * it.
	 */
	public static JSONObject getUserQiandao(AppContext app, String userId,
			String userToken) throws Exception {

		NameValuePair actionPair = new NameValuePair("action",
				"user_vmoney_log");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair };

		String json = ApiClient.httpPost(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		if (status.equals("-2")) {
			throw new LoginTimeOutException(jsonObj.getString("info"), 1);
		} else if (!status.equals("1")) {
			throw new AppException(jsonObj.getString("info"));
		}

		return jsonObj;
	}

	public static VMoneyOper getUserQiandaoMain(JSONObject json)
			throws Exception {
		// Reads the summary keys from that reply; lianxu and plus_num must be integer strings.
		VMoneyOper vm = new VMoneyOper();
		vm.setLianxu(Integer.parseInt(json.getString("lianxu")));
		vm.setQiandao(StringUtil.getBoolByString(json.getString("is_qiandao")));
		vm.setUserMoney(json.getString("user_moeny"));
		vm.setTomorrow(json.getString("tomorrow"));
		vm.setPlusNum(Integer.parseInt(json.getString("plus_num")));
		vm.setJianduan(StringUtil.getBoolByString(json.getString("is_jianduan")));
		return vm;
	}

	public static ArrayList<VMoneyLog> getUserQiandaoLog(JSONObject json)
			throws Exception {

		// Each log's time goes through StringUtil.getFormatTime; the other values stay strings.
		ArrayList<VMoneyLog> logs = new ArrayList<VMoneyLog>();

		JSONArray jsonObjArray = new JSONArray(json.getString("data"));

		for (int i = 0; i < jsonObjArray.length(); i++) {
			JSONObject tempJson = jsonObjArray.getJSONObject(i);
			VMoneyLog vm = new VMoneyLog();
			vm.setVid(tempJson.getString("vid"));
			vm.setLianxu(tempJson.getString("lianxu"));
			vm.setDesc(tempJson.getString("oper_desc"));
			vm.setNowNum(tempJson.getString("all_num"));
			vm.setPutTime(StringUtil.getFormatTime(tempJson
					.getString("oper_time")));
			logs.add(vm);

		}

		return logs;

	}

	public static JSONObject userQiandaoOper(AppContext app, String userId,
			String token) throws Exception {
		// Returns the raw reply with no status check; getQiandaoOperResult interprets it.
		NameValuePair actionPair = new NameValuePair("action", "user_qiandao");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", token);
		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair };

		String json = ApiClient.httpPost(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		return new JSONObject(json);
	}

	public static StatusMessage getQiandaoOperResult(JSONObject jsonObj)
			throws Exception {
		// On failure SubMessage and OtherMessage stay unset, so callers read them only after
		// checking the status.
		StatusMessage sm = new StatusMessage();
		if (jsonObj.getString("status").equals("1")) {
			sm.setStatus(true);
			sm.setMessage(jsonObj.getString("info"));
			sm.setSubMessage(jsonObj.getString("tomorrow"));
			sm.setOtherMessage(jsonObj.getString("nownum"));
		} else {
			sm.setStatus(false);
			sm.setMessage(jsonObj.getString("info"));
		}
		return sm;
	}

	public static AppInfo getAppVersion(AppContext app) throws Exception {

		// No status check: the reply must hold version, url and desc, or getString throws.
		AppInfo info = new AppInfo();

		NameValuePair actionPair = new NameValuePair("action",
				"get_app_version");

		NameValuePair[] pairs = { actionPair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/about_app.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		info.setVersion(jsonObj.getString("version"));

		info.setUrl(jsonObj.getString("url"));

		info.setDesc(jsonObj.getString("desc"));

		return info;

	}

	public static void userFeedBack(AppContext app, String title, String desc,
			String tel) throws Exception {

		// The reply body is discarded; only a network error or a non-200 status from ApiClient
		// surfaces.
		NameValuePair actionPair = new NameValuePair("action", "user_feedback");
		NameValuePair titlePair = new NameValuePair("title", title);

		NameValuePair descPair = new NameValuePair("desc", desc);
		NameValuePair telPair = new NameValuePair("tel", tel);

		NameValuePair[] pairs = { actionPair, titlePair, descPair, telPair };

		ApiClient.httpPost(app, "http://www.api-server.example/app/about_app.php", pairs);

	}

	// 获取用户基本信息
	public static User getUserContentInfo(AppContext app, String userId)
			throws Exception {
		// Fills only the public profile fields of a fresh User; id, token and the setUserOtherInfo
		// fields stay unset.
		User user = new User();

		NameValuePair actionPair = new NameValuePair("action",
				"user_content_info");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);

		NameValuePair[] pairs = { actionPair, userIdPair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/public.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		user.setLoginName(jsonObj.getString("uname"));
		user.setUserName(jsonObj.getString("myname"));
		user.setContent(jsonObj.getString("mycontent"));
		user.setUserAge(jsonObj.getString("mynl"));
		user.setUserSex(jsonObj.getString("mysex"));
		String tempUrl = jsonObj.getString("myimg");
		if (!tempUrl.startsWith("http")) {
			tempUrl = "http://wap.web-server.example/" + tempUrl;
		}

		user.setUserImageUrl(tempUrl);

		return user;

	}

	public static ArrayList<Comment> getCommentList(AppContext app,
			String targetId, int type, int pageNow) throws Exception {
		// Pages comments for a target as a bare array; each entry is parsed the same way as in
		// getComInfoComment.
		ArrayList<Comment> commentList = new ArrayList<Comment>();

		NameValuePair actionPair = new NameValuePair("action",
				"comment_all_list");

		NameValuePair targetIdPair = new NameValuePair("target_id", targetId);
		NameValuePair typePair = new NameValuePair("type", String.valueOf(type));

		NameValuePair pagePair = new NameValuePair("page",
				String.valueOf(pageNow));

		NameValuePair[] pairs = { actionPair, targetIdPair, typePair, pagePair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/public.php", pairs);

		JSONArray jsonArray = new JSONArray(json);
		for (int i = 0; i < jsonArray.length(); i++) {
			Comment cm = new Comment();
			JSONObject tempJson = jsonArray.getJSONObject(i);
			cm.setCommentId(tempJson.getString("comment_id"));
			cm.setUserId(tempJson.getString("uid"));
			String tempUrl = tempJson.getString("myimg");
			if (!tempUrl.startsWith("http")) {
				tempUrl = "http://wap.web-server.example/" + tempUrl;
			}
			cm.setUserImagePath(tempUrl);
			cm.setCommentUser(tempJson.getString("myname"));
			cm.setCommentScore(Integer.parseInt(tempJson
					.getString("comment_grade")));
			cm.setUpNumber(Long.parseLong(tempJson.getString("up_num")));
			cm.setDownNumber(Long.parseLong(tempJson.getString("down_num")));
			cm.setCommentTime(tempJson.getString("puttime"));
			cm.setCommentContent(tempJson.getString("comment_content"));

			commentList.add(cm);

		}

		return commentList;
	}

	public static TcInfo getTcInfo(AppContext app, String userId,
			String userToken, String tgId, String tcId) throws Exception {

		// The ids are copied from the arguments, not the reply; tcmax and tcidmax must be integers
		// and dymax a float.
		TcInfo tc = new TcInfo();

		NameValuePair actionPair = new NameValuePair("action", "get_tc_info");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);
		NameValuePair tgIdPair = new NameValuePair("tg_id", tgId);
		NameValuePair tcIdPair = new NameValuePair("tc_id", tcId);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				tgIdPair, tcIdPair };

		String json = ApiClient.httpPost(app,
				"http://www.api-server.example/app/user_order.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		tc.setTcId(tcId);
		tc.setTgId(tgId);

		tc.setTcName(jsonObj.getString("tcname"));
		tc.setTcNowPrice(jsonObj.getString("tcxj"));
		tc.setTcMaxNum(Integer.parseInt(jsonObj.getString("tcmax")));
		tc.setTcBuyMax(Integer.parseInt(jsonObj.getString("tcidmax")));
		tc.setDy(StringUtil.getBoolByString(jsonObj.getString("dyok")));
		tc.setDyNum(Float.parseFloat(jsonObj.getString("dymax")));

		return tc;
	}

	// 领取优惠券的方法
	public static StatusMessage userWj(AppContext app, String userId,
			String userToken, String userPhone, String tgId, String tcId)
			throws Exception {
		// Status "1" gives true; info is returned in both cases.
		StatusMessage sm = new StatusMessage();

		NameValuePair actionPair = new NameValuePair("action", "user_get_yhj");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);
		NameValuePair userPhonePair = new NameValuePair("user_phone", userPhone);
		NameValuePair tgIdPair = new NameValuePair("tg_id", tgId);
		NameValuePair tcIdPair = new NameValuePair("tc_id", tcId);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				tgIdPair, tcIdPair, userPhonePair };

		String json = ApiClient.httpPost(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");
		String info = jsonObj.getString("info");

		if (status.equals("1")) {
			sm.setStatus(true);
		} else {
			sm.setStatus(false);
		}

		sm.setMessage(info);

		return sm;
	}

	// 用户自动登陆的方法
	public static User userAutoLogin(AppContext app, String userId,
			String userName, String userToken) throws Exception {
		// Does not throw for a refused login: any status other than "1" comes back as a User with
		// isError set, errorType parsed from the status and errorInfo from the error key.
		User user = new User();

		NameValuePair actionPair = new NameValuePair("action", "auto_login");

		NameValuePair userIdPair = new NameValuePair("userId", userId);

		NameValuePair userNamePair = new NameValuePair("userName", userName);

		NameValuePair userTokenPair = new NameValuePair("userToken", userToken);

		NameValuePair[] pairs = { actionPair, userIdPair, userNamePair,
				userTokenPair };

		String json = ApiClient.httpPost(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		if (!status.equals("1")) {
			user.setError(true);
			// A status of "-2" becomes errorType -2; a non-numeric status makes parseInt throw
			// instead of returning the error user.
			user.setErrorType(Integer.parseInt(status));
			user.setErrorInfo(jsonObj.getString("error"));
		} else {

			JSONObject userJson = new JSONObject(jsonObj.getString("user_info"));

			user.setUserId(userJson.getString("uid"));
			user.setUserName(userJson.getString("myname"));
			user.setLoginName(userJson.getString("uname"));
			user.setUserToken(userJson.getString("upass"));
			String tempUrl = userJson.getString("myimg");
			if (!tempUrl.startsWith("http")) {
				tempUrl = "http://wap.web-server.example/" + tempUrl;
			}
			user.setUserImageUrl(tempUrl);
			user.setUserHdMoney(userJson.getString("hdrmb"));
			user.setUserDyMoney(userJson.getString("dyrmb"));
			user.setUserAge(userJson.getString("mynl"));
			user.setUserSex(userJson.getString("mysex"));
			user.setContent(userJson.getString("mycontent"));
			setUserOtherInfo(user, userJson);

		}

		return user;

	}

	// 发送请求，检查列表类接口的状态：-2 登录超时，不是 1 则出错；返回整个结果
	private static JSONObject postForData(AppContext app, String url,
			NameValuePair[] pairs) throws Exception {
		// Shared by the newer account and shop calls; each takes data or other keys from the
		// returned object itself.
		String json = ApiClient.httpPost(app, url, pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		if (status.equals("-2")) {
			throw new LoginTimeOutException(jsonObj.getString("info"), 1);
		} else if (!status.equals("1")) {
			throw new AppException(jsonObj.getString("info"));
		}
		return jsonObj;
	}

	// 按类型分页的用户列表的参数
	private static NameValuePair[] userPagePairs(String action, String userId,
			String userToken, int type, int pageNow) {
		// Builds the five pairs every paged list sends, in a fixed order: action, user_id,
		// user_token, type, page.
		NameValuePair[] pairs = { new NameValuePair("action", action),
				new NameValuePair("user_id", userId),
				new NameValuePair("user_token", userToken),
				new NameValuePair("type", String.valueOf(type)),
				new NameValuePair("page", String.valueOf(pageNow)) };
		return pairs;
	}


	// 解析登录用户的其他信息（手机、分红、积分、订单数量等）
	private static void setUserOtherInfo(User user, JSONObject userJson)
			throws JSONException {
		// Overwrites userPhone with the server's user_phone string, replacing the "" default.
		user.setUserPhone(userJson.getString("user_phone"));
		user.setEmail(userJson.getString("email"));
		user.setLoginSernum(userJson.getString("login_sernum"));
		// 没有绑定微信时为空
		String wxId = userJson.getString("wx_id");
		// An empty wx_id is stored as null, so a null WxId means no id was sent.
		user.setWxId(StringUtil.isEmpty(wxId) ? null : wxId);
		user.setShareUserId(userJson.getString("share_user_id"));
		user.setShareTjrName(userJson.getString("share_tjr_name"));
		user.setFxEwmPath(userJson.getString("fx_ewm_path"));
		user.setUserTuiJianMa(userJson.getString("user_tuijian_ma"));
		user.setShareTodayMoney(userJson.getString("share_today_money"));
		user.setShareAllMoney(userJson.getString("share_all_money"));
		user.setShareNowMoney(userJson.getString("share_now_money"));
		user.setShareTjNum(userJson.getString("share_tj_num"));
		user.setShareOrderAllNum(userJson.getString("share_order_all_num"));
		user.setShareOrderAllPrice(userJson.getString("share_order_all_price"));
		// The ten numeric fields from here on must all be present and numeric; parseFloat and
		// parseInt throw on an empty string, which fails the whole login or refresh.
		user.setUserIntegral(Float.parseFloat(userJson
				.getString("user_integral")));
		user.setUserMoney(Float.parseFloat(userJson.getString("user_money")));
		user.setFxUserCount(Integer.parseInt(userJson
				.getString("fx_user_count")));
		user.setFxIntegral(Float.parseFloat(userJson.getString("fx_integral")));
		user.setOrderNum1(Integer.parseInt(userJson.getString("order_num_1")));
		user.setOrderNum2(Integer.parseInt(userJson.getString("order_num_2")));
		user.setOrderNum3(Integer.parseInt(userJson.getString("order_num_3")));
		user.setOrderNum4(Integer.parseInt(userJson.getString("order_num_4")));
		user.setPtOrderNum1(Integer.parseInt(userJson
				.getString("pt_order_num_1")));
		user.setPtOrderNum2(Integer.parseInt(userJson
				.getString("pt_order_num_2")));
		user.setPtOrderNum3(Integer.parseInt(userJson
				.getString("pt_order_num_3")));
		user.setPtOrderNum4(Integer.parseInt(userJson
				.getString("pt_order_num_4")));
		user.setPtOrderNum5(Integer.parseInt(userJson
				.getString("pt_order_num_5")));
		user.setHasTuiJianRen(StringUtil.getBoolByString(userJson
				.getString("has_tuijian_ren")));
		user.setHasTuiJianRen2(StringUtil.getBoolByString(userJson
				.getString("has_tuijian_ren_2")));
	}

	// 更新登录用户的信息
	public static User updateUserInfo(AppContext app, String userId,
			String userName, String userToken) throws Exception {

		// Refreshes the global login user in place through postForData, so a timed-out token
		// raises LoginTimeOutException.
		NameValuePair actionPair = new NameValuePair("action", "user_info");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userNamePair = new NameValuePair("user_name", userName);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);

		NameValuePair[] pairs = { actionPair, userIdPair, userNamePair,
				userTokenPair };

		JSONObject jsonObj = postForData(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		// 直接更新全局的登录用户
		User user = app.getLoginUser();
		// With no login user, a fresh User is filled and returned but not stored in the app.
		if (user == null) {
			user = new User();
		}

		JSONObject userJson = new JSONObject(jsonObj.getString("user_info"));

		// User id and token are not read from this reply, so the existing ones are kept.
		user.setUserName(userJson.getString("myname"));
		user.setLoginName(userJson.getString("uname"));
		String tempUrl = userJson.getString("myimg");
		if (!tempUrl.startsWith("http")) {
			tempUrl = "http://wap.web-server.example/" + tempUrl;
		}
		user.setUserImageUrl(tempUrl);
		user.setUserHdMoney(userJson.getString("hdrmb"));
		user.setUserDyMoney(userJson.getString("dyrmb"));
		user.setUserAge(userJson.getString("mynl"));
		user.setUserSex(userJson.getString("mysex"));
		user.setContent(userJson.getString("mycontent"));
		setUserOtherInfo(user, userJson);

		return user;
	}

	// 绑定手机发送验证码
	public static StatusMessage bindPhoneSendSms(AppContext app, String userId,
			String userToken, String phone) throws Exception {
		// Status goes through StringUtil.getBoolByString; a refused request does not throw.
		StatusMessage sm = new StatusMessage();

		NameValuePair actionPair = new NameValuePair("action", "bind_phone_sms");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);
		NameValuePair userPhonePair = new NameValuePair("user_phone", phone);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				userPhonePair };

		String json = ApiClient.httpPost(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		sm.setStatus(StringUtil.getBoolByString(status));
		sm.setMessage(jsonObj.getString("info"));

		return sm;
	}

	// 绑定手机
	public static StatusMessage bindPhone(AppContext app, String userId,
			String userToken, String phone, String smsCode) throws Exception {
		// Any status other than "1" throws a plain Exception with the server's info, so a returned
		// message always comes from a "1" status.
		StatusMessage sm = new StatusMessage();

		NameValuePair actionPair = new NameValuePair("action", "bind_phone");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);
		NameValuePair userPhonePair = new NameValuePair("user_phone", phone);
		NameValuePair smsCodePair = new NameValuePair("sms_code", smsCode);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				userPhonePair, smsCodePair };

		String json = ApiClient.httpPost(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");
		if (!"1".equals(status)) {
			throw new Exception(jsonObj.getString("info"));
		}

		sm.setStatus(StringUtil.getBoolByString(status));
		sm.setMessage(jsonObj.getString("info"));

		return sm;
	}

	// 修改用户邮箱
	public static StatusMessage updateUserEmail(AppContext app, String userId,
			String userToken, String email) throws Exception {
		// Status "1" gives true; the info text is kept either way, and the login user's email is
		// not changed here.
		StatusMessage sm = new StatusMessage();

		NameValuePair actionPair = new NameValuePair("action",
				"update_user_email");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);
		NameValuePair emailPair = new NameValuePair("user_email", email);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				emailPair };

		String json = ApiClient.httpPost(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		if (jsonObj.getString("status").equals("1")) {
			sm.setStatus(true);
		} else {
			sm.setStatus(false);
		}

		sm.setMessage(jsonObj.getString("info"));

		return sm;
	}

	// 修改用户昵称
	public static StatusMessage updateUserNickName(AppContext app,
			String userId, String userToken, String nickName) throws Exception {
		// Same pattern: status "1" gives true, and the login user's name is not changed here.
		StatusMessage sm = new StatusMessage();

		NameValuePair actionPair = new NameValuePair("action",
				"update_user_nickname");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);
		NameValuePair userNamePair = new NameValuePair("user_name", nickName);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				userNamePair };

		String json = ApiClient.httpPost(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		if (jsonObj.getString("status").equals("1")) {
			sm.setStatus(true);
		} else {
			sm.setStatus(false);
		}

		sm.setMessage(jsonObj.getString("info"));

		return sm;
	}

	// 修改登录密码
	public static StatusMessage updateUserPass(AppContext app, String userId,
			String userToken, String oldPass, String newPass) throws Exception {
		// Same pattern; both passwords are sent as given.
		StatusMessage sm = new StatusMessage();

		NameValuePair actionPair = new NameValuePair("action",
				"update_user_pass");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);
		NameValuePair oldPassPair = new NameValuePair("old_pass", oldPass);
		NameValuePair newPassPair = new NameValuePair("new_pass", newPass);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				oldPassPair, newPassPair };

		String json = ApiClient.httpPost(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		if (jsonObj.getString("status").equals("1")) {
			sm.setStatus(true);
		} else {
			sm.setStatus(false);
		}

		sm.setMessage(jsonObj.getString("info"));

		return sm;
	}

	// 获取用户的红包明细（vmoney）
	public static ArrayList<CaiWuLog> getUserVMoneyLog(AppContext app,
			String userId, String userToken, int type, int pageNow)
			throws Exception {

		// Uses the shared paged pairs, postForData and the shared log parser; this one posts to
		// the same account script as the other user-account calls, while the two below post to the
		// shop's account script.
		NameValuePair[] pairs = userPagePairs("vmoney_log_list", userId,
				userToken, type, pageNow);

		JSONObject jsonObj = postForData(app,
				"http://www.api-server.example/app/user_account.php", pairs);

		return getCaiWuLogList(new JSONArray(jsonObj.getString("data")));
	}

	// 获取用户的余额明细
	public static ArrayList<CaiWuLog> getUserMoneyLog(AppContext app,
			String userId, String userToken, int type, int pageNow)
			throws Exception {

		// Same shape as getUserVMoneyLog with action money_log_list.
		NameValuePair[] pairs = userPagePairs("money_log_list", userId,
				userToken, type, pageNow);

		JSONObject jsonObj = postForData(app,
				"http://www.shop.example/app/account.php", pairs);

		return getCaiWuLogList(new JSONArray(jsonObj.getString("data")));
	}

	// 获取用户的积分明细
	public static ArrayList<CaiWuLog> getUserIntegralLog(AppContext app,
			String userId, String userToken, int type, int pageNow)
			throws Exception {

		// Same shape with action integral_log_list.
		NameValuePair[] pairs = userPagePairs("integral_log_list", userId,
				userToken, type, pageNow);

		JSONObject jsonObj = postForData(app,
				"http://www.shop.example/app/account.php", pairs);

		return getCaiWuLogList(new JSONArray(jsonObj.getString("data")));
	}

	// 解析账户明细列表
	private static ArrayList<CaiWuLog> getCaiWuLogList(JSONArray logJsonArray)
			throws JSONException {
		// Reads the newer log keys, not those in getUserCaiwuLog, and sets no balance; target_type
		// must be an integer string.
		ArrayList<CaiWuLog> logs = new ArrayList<CaiWuLog>();

		for (int i = 0; i < logJsonArray.length(); i++) {
			CaiWuLog log = new CaiWuLog();
			JSONObject tempJson = logJsonArray.getJSONObject(i);

			log.setCaiwuId(tempJson.getString("log_id"));
			log.setCaiwuOperNum(tempJson.getString("oper_num"));
			log.setCaiwuDesc(tempJson.getString("oper_desc"));
			log.setCaiwuTime(tempJson.getString("oper_time"));
			log.setShouRu(StringUtil.getBoolByString(tempJson
					.getString("is_shouru")));
			log.setTargetType(Integer.parseInt(tempJson
					.getString("target_type")));

			logs.add(log);
		}

		return logs;
	}

	// 卡券提取
	public static BoolMessage kaQuanTiQu(AppContext app, String userId,
			String userToken, String code, String password) throws Exception {
		// Returns a BoolMessage rather than a StatusMessage: true only for status "1", with info
		// as the message.
		BoolMessage bm = new BoolMessage();

		NameValuePair actionPair = new NameValuePair("action", "kaquan_tiqu");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);
		NameValuePair codePair = new NameValuePair("kaquan_code", code);
		NameValuePair passwordPair = new NameValuePair("kaquan_pass", password);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				codePair, passwordPair };

		String json = ApiClient.httpPost(app,
				"http://www.shop.example/app/account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		if (jsonObj.getString("status").equals("1")) {
			bm.setBool(true);
		} else {
			bm.setBool(false);
		}

		bm.setMessage(jsonObj.getString("info"));

		return bm;
	}

	// 绑定推荐人（推荐人编号或手机号码）
	public static StatusMessage bindTuiJianShareUser(AppContext app,
			String userId, String userToken, String tuiJianUser)
			throws Exception {
		// tuiJianUser is sent as given, with no format check here.
		StatusMessage sm = new StatusMessage();

		NameValuePair actionPair = new NameValuePair("action",
				"bind_tuijian_user");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);
		NameValuePair tuiJianUserPair = new NameValuePair("tuijian_user",
				tuiJianUser);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				tuiJianUserPair };

		String json = ApiClient.httpPost(app,
				"http://www.shop.example/app/share_center.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		if (jsonObj.getString("status").equals("1")) {
			sm.setStatus(true);
		} else {
			sm.setStatus(false);
		}

		sm.setMessage(jsonObj.getString("info"));

		return sm;
	}

	// 绑定分红子账号
	public static StatusMessage bindSubUser(AppContext app, String userId,
			String userToken, String username, String password)
			throws Exception {
		// Status "1" gives true; info is returned either way.
		StatusMessage sm = new StatusMessage();

		NameValuePair actionPair = new NameValuePair("action", "bind_sub_user");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);
		NameValuePair userNamePair = new NameValuePair("user_name", username);
		NameValuePair userPassPair = new NameValuePair("user_pass", password);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				userNamePair, userPassPair };

		String json = ApiClient.httpPost(app,
				"http://www.shop.example/app/share_center.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		if (jsonObj.getString("status").equals("1")) {
			sm.setStatus(true);
		} else {
			sm.setStatus(false);
		}

		sm.setMessage(jsonObj.getString("info"));

		return sm;
	}

	// 分红中心的数据
	public static FenHongCenterInfo getFenHongCenterData(AppContext app,
			String userId, String userToken) throws Exception {
		// Reports failure through the ok flag and error info instead of throwing; a timed-out
		// login is not told apart from other failures.
		FenHongCenterInfo info = new FenHongCenterInfo();

		NameValuePair actionPair = new NameValuePair("action",
				"share_center_data");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair };

		String json = ApiClient.httpPost(app,
				"http://www.shop.example/app/share_center.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		if (!jsonObj.getString("status").equals("1")) {
			info.setOk(false);
			info.setErrorInfo(jsonObj.getString("info"));
		} else {
			info.setOk(true);
			info.setXiaoFeiYuE(jsonObj.getString("xiaofei_yue"));
			info.setAllXiaoFei(jsonObj.getString("all_xiaofei"));
			info.setNowMoney(jsonObj.getString("now_money"));
			info.setTodayMoney(jsonObj.getString("today_money"));
			info.setAllMoney(jsonObj.getString("all_money"));
			info.setTuiJianUserName(jsonObj.getString("tuijian_user_name"));
			info.setTuiJianUserCount(jsonObj.getString("tuijian_user_count"));
		}

		return info;
	}

	// 解析分红账号信息
	private static FenHongUserInfo getFenHongUserInfo(JSONObject tempJson)
			throws JSONException {
		// Shared reader for one share-user record, used by the list and by the single-user call;
		// is_default and is_open become flags.
		FenHongUserInfo user = new FenHongUserInfo();
		user.setShareUserId(tempJson.getString("share_user_id"));
		user.setUserName(tempJson.getString("user_name"));
		user.setUserPhone(tempJson.getString("user_phone"));
		user.setRegiTime(tempJson.getString("regi_time"));
		user.setLastUseTime(tempJson.getString("last_use_time"));
		user.setAllMoney(tempJson.getString("all_money"));
		user.setNowMoney(tempJson.getString("now_money"));
		user.setShareLevelName(tempJson.getString("share_level_name"));
		user.setDefault(StringUtil.getBoolByString(tempJson
				.getString("is_default")));
		user.setOpen(StringUtil.getBoolByString(tempJson.getString("is_open")));
		user.setZhifubaoName(tempJson.getString("zhifubao_name"));
		user.setZhifubaoPhone(tempJson.getString("zhifubao_phone"));
		user.setBankName(tempJson.getString("bank_name"));
		user.setBankUserName(tempJson.getString("bank_user_name"));
		user.setBankNum(tempJson.getString("bank_num"));
		return user;
	}

	// 分红子账号列表
	public static ArrayList<FenHongUserInfo> getFenHongSubUserList(
			AppContext app, String userId, String userToken) throws Exception {
		// Each data entry goes through the shared record reader.
		ArrayList<FenHongUserInfo> userList = new ArrayList<FenHongUserInfo>();

		NameValuePair actionPair = new NameValuePair("action", "sub_user_list");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair };

		JSONObject jsonObj = postForData(app,
				"http://www.shop.example/app/share_center.php", pairs);

		JSONArray userJsonArray = new JSONArray(jsonObj.getString("data"));

		for (int i = 0; i < userJsonArray.length(); i++) {
			userList.add(getFenHongUserInfo(userJsonArray.getJSONObject(i)));
		}

		return userList;
	}

	// 分红账号的信息
	public static FenHongUserInfo getFenHongUserInfo(AppContext app,
			String userId, String userToken, String shareUserId)
			throws Exception {

		// Reads the share-user fields straight from the top level of the checked reply.
		NameValuePair actionPair = new NameValuePair("action",
				"share_user_info");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);
		NameValuePair shareUserIdPair = new NameValuePair("share_user_id",
				shareUserId);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				shareUserIdPair };

		JSONObject jsonObj = postForData(app,
				"http://www.shop.example/app/share_center.php", pairs);

		return getFenHongUserInfo(jsonObj);
	}

	// 分红账号的财务明细
	public static FenHongUserCaiwuLog getFenHongCaiWuLogList(AppContext app,
			String userId, String userToken, String shareUserId, int pageNow)
			throws Exception {
		// Combines the two totals with one page of logs parsed by getCaiWuLogList.
		FenHongUserCaiwuLog caiwuLog = new FenHongUserCaiwuLog();

		NameValuePair actionPair = new NameValuePair("action",
				"share_caiwu_log_list");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);
		NameValuePair shareUserIdPair = new NameValuePair("share_user_id",
				shareUserId);
		NameValuePair pagePair = new NameValuePair("page",
				String.valueOf(pageNow));

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				shareUserIdPair, pagePair };

		JSONObject jsonObj = postForData(app,
				"http://www.shop.example/app/share_center.php", pairs);

		caiwuLog.setNowMoney(jsonObj.getString("now_money"));
		caiwuLog.setAllMoney(jsonObj.getString("all_money"));
		caiwuLog.setLogList(getCaiWuLogList(new JSONArray(jsonObj
				.getString("data"))));

		return caiwuLog;
	}

	// 分红提现记录
	public static ArrayList<TiXianLog> getFenHongTiXianList(AppContext app,
			String userId, String userToken, int pageNow) throws Exception {
		// tx_type must be an integer string; bank and zhifubao fields are read for every record
		// whatever its type.
		ArrayList<TiXianLog> logs = new ArrayList<TiXianLog>();

		NameValuePair actionPair = new NameValuePair("action", "tixian_list");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);
		NameValuePair pagePair = new NameValuePair("page",
				String.valueOf(pageNow));

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				pagePair };

		JSONObject jsonObj = postForData(app,
				"http://www.shop.example/app/share_center.php", pairs);

		JSONArray logJsonArray = new JSONArray(jsonObj.getString("data"));

		for (int i = 0; i < logJsonArray.length(); i++) {
			TiXianLog log = new TiXianLog();
			JSONObject tempJson = logJsonArray.getJSONObject(i);
			log.setTxType(Integer.parseInt(tempJson.getString("tx_type")));
			log.setBankName(tempJson.getString("bank_name"));
			log.setBankUserName(tempJson.getString("bank_user_name"));
			log.setBankNum(tempJson.getString("bank_num"));
			log.setZhifubaoName(tempJson.getString("zhifubao_name"));
			log.setZhifubaoNum(tempJson.getString("zhifubao_num"));
			log.setTxMoney(tempJson.getString("tx_money"));
			log.setRegiTime(tempJson.getString("regi_time"));
			log.setTx(StringUtil.getBoolByString(tempJson.getString("is_tx")));
			logs.add(log);
		}

		return logs;
	}

	// 分红提现申请，type 1 银行卡 2 支付宝
	public static boolean fenHongTiXian(AppContext app, int type,
			String zhifubaoName, String zhifubaoNum, String bankName,
			String bankUserName, String bankNum, String shareUserId)
			throws Exception {
		// User id and token come from the app, not arguments; every bank and zhifubao field is
		// sent whatever type is chosen.
		boolean res;

		NameValuePair actionPair = new NameValuePair("action", "share_tixian");

		NameValuePair userIdPair = new NameValuePair("user_id",
				app.getUserId_2());
		NameValuePair userTokenPair = new NameValuePair("user_token",
				app.getUserToken());
		NameValuePair typePair = new NameValuePair("tx_type",
				String.valueOf(type));
		NameValuePair zhifubaoNamePair = new NameValuePair("zhifubao_name",
				zhifubaoName);
		NameValuePair zhifubaoNumPair = new NameValuePair("zhifubao_num",
				zhifubaoNum);
		NameValuePair bankNamePair = new NameValuePair("bank_name", bankName);
		NameValuePair bankUserNamePair = new NameValuePair("bank_user_name",
				bankUserName);
		NameValuePair bankNumPair = new NameValuePair("bank_num", bankNum);
		NameValuePair shareUserIdPair = new NameValuePair("share_user_id",
				shareUserId);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				typePair, zhifubaoNamePair, zhifubaoNumPair, bankNamePair,
				bankUserNamePair, bankNumPair, shareUserIdPair };

		String json = ApiClient.httpPost(app,
				"http://www.shop.example/app/share_center.php", pairs);

		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		// Returns true only for status "1"; the server's reason text is dropped.
		if (!status.equals("1")) {
			res = false;
		} else {
			res = true;
		}
		return res;
	}

	// 解析简单用户列表
	private static ArrayList<SimpleUserInfo> getSimpleUserList(
			JSONArray userJsonArray) throws JSONException {
		// Fields stay strings; user_image is kept as sent with no host prefix.
		ArrayList<SimpleUserInfo> userList = new ArrayList<SimpleUserInfo>();

		for (int i = 0; i < userJsonArray.length(); i++) {
			SimpleUserInfo user = new SimpleUserInfo();
			JSONObject tempJson = userJsonArray.getJSONObject(i);
			user.setUserName(tempJson.getString("user_name"));
			user.setUserImage(tempJson.getString("user_image"));
			user.setUserTime(tempJson.getString("user_time"));
			user.setUserDesc(tempJson.getString("user_desc"));
			userList.add(user);
		}

		return userList;
	}

	// 分红推荐的会员列表
	public static ArrayList<SimpleUserInfo> getFenHongTuiJianUserList(
			AppContext app, String userId, String userToken, int pageNow)
			throws Exception {
		// Same action and parser as getFenXiaoTuiJianUserList; only the endpoint differs.
		return getTuiJianUserList(app,
				"http://www.shop.example/app/share_center.php", userId,
				userToken, pageNow);
	}

	// 分销推荐的好友列表
	public static ArrayList<SimpleUserInfo> getFenXiaoTuiJianUserList(
			AppContext app, String userId, String userToken, int pageNow)
			throws Exception {
		// Same as getFenHongTuiJianUserList against the fx_center script.
		return getTuiJianUserList(app,
				"http://www.shop.example/app/fx_center.php", userId,
				userToken, pageNow);
	}

	// 推荐的会员列表（分红与分销同一格式）
	private static ArrayList<SimpleUserInfo> getTuiJianUserList(
			AppContext app, String url, String userId, String userToken,
			int pageNow) throws Exception {

		// Builds the paged pairs without a type and parses data as simple users.
		NameValuePair actionPair = new NameValuePair("action",
				"tuijian_user_list");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);
		NameValuePair pagePair = new NameValuePair("page",
				String.valueOf(pageNow));

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				pagePair };

		JSONObject jsonObj = postForData(app, url, pairs);

		return getSimpleUserList(new JSONArray(jsonObj.getString("data")));
	}

	// 分红账户的资金明细
	public static ArrayList<CaiWuLog> getShareUserMoneyLog(AppContext app,
			String userId, String userToken, int type, int pageNow)
			throws Exception {

		// Shared pairs and parser under the share_money_log_list action.
		NameValuePair[] pairs = userPagePairs("share_money_log_list", userId,
				userToken, type, pageNow);

		JSONObject jsonObj = postForData(app,
				"http://www.shop.example/app/share_center.php", pairs);

		return getCaiWuLogList(new JSONArray(jsonObj.getString("data")));
	}

	// 解析商城商品（imageHost 为图片地址前缀）
	private static Goods getGoodsByJson(JSONObject tempJson, String imageHost)
			throws JSONException {
		// imageHost is joined to goods_image with no http check, so callers pass the host matching
		// the reply; the heigest path is not set.
		Goods tempGoods = new Goods();
		tempGoods.setId(tempJson.getString("goods_id"));
		tempGoods.setName(tempJson.getString("goods_name"));
		tempGoods.setMarketPrice(Float.parseFloat(tempJson
				.getString("market_price")));
		tempGoods.setShopPrice(Float.parseFloat(tempJson
				.getString("goods_price")));
		tempGoods.setDesc(tempJson.getString("goods_desc"));
		tempGoods.setImagePath(imageHost + tempJson.getString("goods_image"));
		tempGoods.setPayType(Integer.parseInt(tempJson.getString("pay_type")));
		tempGoods.setNeedPayNum(Float.parseFloat(tempJson
				.getString("need_pay_num")));
		return tempGoods;
	}

	// 解析订单的基本信息和商品列表
	private static void setGoodsOrderByJson(GoodsOrder order,
			JSONObject orderJson) throws JSONException {
		// Fills the base order fields and goods list in place; each line's goods_num must be an
		// integer string.
		order.setOrderId(orderJson.getString("order_id"));
		order.setOrderPtId(orderJson.getString("order_pt_id"));
		order.setClientOrderType(Integer.parseInt(orderJson
				.getString("client_order_type")));
		order.setFahuoStatus(Integer.parseInt(orderJson
				.getString("fahuo_status")));
		order.setCreateTime(orderJson.getString("create_time"));
		order.setPayTime(orderJson.getString("pay_time"));
		order.setOrderPrice(orderJson.getString("order_price"));
		order.setOtherPayNum(Float.parseFloat(orderJson
				.getString("other_pay_num")));
		order.setGoodsCount(Integer.parseInt(orderJson
				.getString("goods_count")));
		order.setYunfei(orderJson.getString("yunfei"));

		ArrayList<Goods> goodsList = new ArrayList<Goods>();
		JSONArray goodsJsonArray = new JSONArray(
				orderJson.getString("goods_list"));
		for (int i = 0; i < goodsJsonArray.length(); i++) {
			JSONObject tempJson = goodsJsonArray.getJSONObject(i);
			Goods goods = getGoodsByJson(tempJson, "http://www.shop.example/");
			goods.setNumber(Integer.parseInt(tempJson.getString("goods_num")));
			goodsList.add(goods);
		}
		order.setGoodsList(goodsList);
		// FirstGoods is set only when the list has an entry, so an empty goods_list leaves it as
		// it was.
		if (goodsList.size() > 0) {
			order.setFirstGoods(goodsList.get(0));
		}
	}

	// 解析订单详情（余额、抵用、快递、收货地址）
	private static void setGoodsOrderInfoByJson(GoodsOrder order,
			JSONObject orderJson) throws JSONException {
		// Runs the base parser first, then the money, delivery and address fields.
		setGoodsOrderByJson(order, orderJson);
		order.setUserMoney(Float.parseFloat(orderJson.getString("user_money")));
		order.setDiyongMoney(Float.parseFloat(orderJson
				.getString("diyong_money")));
		order.setKdName(orderJson.getString("kd_name"));
		order.setKdNum(orderJson.getString("kd_num"));
		order.setHasAddress(StringUtil.getBoolByString(orderJson
				.getString("has_address")));
		// Address keys are read only when has_address is true, so replies without an address need
		// not carry one.
		if (order.isHasAddress()) {
			JSONObject addressJson = new JSONObject(
					orderJson.getString("address"));
			Address address = new Address();
			address.setAddressId(addressJson.getString("address_id"));
			address.setAddressName(addressJson.getString("address_name"));
			address.setAddressPhone(addressJson.getString("address_phone"));
			// Province, city and area are joined with no separator, e.g. "A"+"B"+"C" gives "ABC",
			// and AllAddress appends the detail text the same way.
			address.setBaseAddress(addressJson.getString("pro_name")
					+ addressJson.getString("city_name")
					+ addressJson.getString("area_name"));
			address.setExtAddress(addressJson.getString("address_info"));
			address.setAllAddress(address.getBaseAddress()
					+ address.getExtAddress());
			address.setZipCode(addressJson.getString("zip_code"));
			order.setOrderAddress(address);
			order.setAddressName(address.getAddressName());
			order.setAddressPhone(address.getAddressPhone());
			order.setAddressDesc(address.getAllAddress());
		}
	}

	// 获取用户的商城订单列表，type 1待付款 2待发货 3待收货 4待评价 5退款维权
	public static ArrayList<GoodsOrder> getUserOrder(AppContext app,
			String userId, String userToken, int type, int pageNow)
			throws Exception {
		// Shares getOrderList with getUserPtOrder; only the endpoint differs.
		return getOrderList(app, "http://www.shop.example/app/user_account_shop.php", userId,
				userToken, type, pageNow);
	}

	// 获取用户的拼团订单列表，type 1待付款 2待分享 3待发货 4已发货 5已完成
	public static ArrayList<GoodsOrder> getUserPtOrder(AppContext app,
			String userId, String userToken, int type, int pageNow)
			throws Exception {
		// Same parser as getUserOrder against the group-buy shop script.
		return getOrderList(app, "http://www.shop.example/app/pt_shop_account.php", userId,
				userToken, type, pageNow);
	}

	// 订单列表（商城订单与拼团订单同一格式）
	private static ArrayList<GoodsOrder> getOrderList(AppContext app,
			String url, String userId, String userToken, int type, int pageNow)
			throws Exception {
		// Each data entry is parsed into a new GoodsOrder by setGoodsOrderByJson.
		ArrayList<GoodsOrder> orderList = new ArrayList<GoodsOrder>();

		NameValuePair[] pairs = userPagePairs("user_order_list", userId,
				userToken, type, pageNow);

		JSONObject jsonObj = postForData(app, url, pairs);

		JSONArray orderJsonArray = new JSONArray(jsonObj.getString("data"));

		for (int i = 0; i < orderJsonArray.length(); i++) {
			GoodsOrder order = new GoodsOrder();
			setGoodsOrderByJson(order, orderJsonArray.getJSONObject(i));
			orderList.add(order);
		}

		return orderList;
	}

	// 获取商城订单详情，直接填充传入的订单
	public static void getGoodsOrderInfo(Context context, GoodsOrder orderInfo)
			throws Exception {
		// The context's application object must be the AppContext, or the cast throws; the order
		// is filled in place and the returned reference is ignored.
		AppContext app = (AppContext) context.getApplicationContext();
		getOrderInfo(app, "http://www.shop.example/app/user_account_shop.php", app.getUserId_2(),
				app.getUserToken(), orderInfo);
	}

	// 获取拼团订单详情，直接填充传入的订单
	public static void getGoodsPtOrderInfo(Context context,
			GoodsOrder orderInfo) throws Exception {
		AppContext app = (AppContext) context.getApplicationContext();
		getOrderInfo(app, "http://www.shop.example/app/pt_shop_account.php", app.getUserId_2(),
				app.getUserToken(), orderInfo);
	}

	// 确认订单页面获取订单信息
	public static GoodsOrder getUserOrderInfo(AppContext app, String userId,
			String userToken, String orderId) throws Exception {
		// Starts from an order holding only the id, which getOrderInfo sends and then overwrites
		// with the reply's order_id.
		GoodsOrder order = new GoodsOrder();
		order.setOrderId(orderId);
		return getOrderInfo(app, "http://www.shop.example/app/user_account_shop.php", userId,
				userToken, order);
	}

	// 拼团确认订单页面获取订单信息
	public static GoodsOrder getUserPtOrderInfo(AppContext app, String userId,
			String userToken, String orderId) throws Exception {
		GoodsOrder order = new GoodsOrder();
		order.setOrderId(orderId);
		return getOrderInfo(app, "http://www.shop.example/app/pt_shop_account.php", userId,
				userToken, order);
	}

	// 订单详情（商城订单与拼团订单同一格式），填充传入的订单
	private static GoodsOrder getOrderInfo(AppContext app, String url,
			String userId, String userToken, GoodsOrder order) throws Exception {
		// order_id is taken from the passed order, so it must be set before the call.
		NameValuePair actionPair = new NameValuePair("action", "order_info");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);
		NameValuePair orderIdPair = new NameValuePair("order_id",
				order.getOrderId());

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				orderIdPair };

		JSONObject jsonObj = postForData(app, url, pairs);

		setGoodsOrderInfoByJson(order, jsonObj);

		return order;
	}

	// 订单的物流信息
	public static ArrayList<KdLog> getOrderWuLiuList(AppContext app,
			String userId, String userToken, String orderId) throws Exception {
		// Each delivery has its own nested log list; kd_status must be an integer string.
		ArrayList<KdLog> kdLogs = new ArrayList<KdLog>();

		NameValuePair actionPair = new NameValuePair("action", "order_wuliu");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);
		NameValuePair orderIdPair = new NameValuePair("order_id", orderId);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				orderIdPair };

		JSONObject jsonObj = postForData(app,
				"http://www.shop.example/app/user_account_shop.php", pairs);

		JSONArray kdJsonArray = new JSONArray(jsonObj.getString("data"));

		for (int i = 0; i < kdJsonArray.length(); i++) {
			KdLog kdLog = new KdLog();
			JSONObject tempJson = kdJsonArray.getJSONObject(i);
			kdLog.setKdName(tempJson.getString("kd_name"));
			kdLog.setKdNum(tempJson.getString("kd_num"));
			kdLog.setKdStatus(Integer.parseInt(tempJson.getString("kd_status")));
			kdLog.setGet(StringUtil.getBoolByString(tempJson.getString("is_get")));

			ArrayList<KdLogItem> items = new ArrayList<KdLogItem>();
			JSONArray itemJsonArray = new JSONArray(
					tempJson.getString("log_list"));
			for (int k = 0; k < itemJsonArray.length(); k++) {
				JSONObject itemJson = itemJsonArray.getJSONObject(k);
				KdLogItem item = new KdLogItem();
				item.setRemarkDesc(itemJson.getString("remark_desc"));
				item.setRemarkTime(itemJson.getString("remark_time"));
				items.add(item);
			}
			kdLog.setLogArrayList(items);

			kdLogs.add(kdLog);
		}

		return kdLogs;
	}

	// 提醒发货
	public static StatusMessage orderTiXing(AppContext app, String userId,
			String userToken, String orderId) throws Exception {
		// Status "1" gives true; info is returned either way.
		StatusMessage sm = new StatusMessage();

		NameValuePair actionPair = new NameValuePair("action", "order_tixing");

		NameValuePair userIdPair = new NameValuePair("user_id", userId);
		NameValuePair userTokenPair = new NameValuePair("user_token", userToken);
		NameValuePair orderIdPair = new NameValuePair("order_id", orderId);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				orderIdPair };

		String json = ApiClient.httpPost(app,
				"http://www.shop.example/app/user_account_shop.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		if (jsonObj.getString("status").equals("1")) {
			sm.setStatus(true);
		} else {
			sm.setStatus(false);
		}

		sm.setMessage(jsonObj.getString("info"));

		return sm;
	}

	// 拼团首页：每个分类的第一页商品
	public static ArrayList<ScrollerItemModel> getPtHome(AppContext app)
			throws Exception {
		// Guests send user id "0", but the app's token is sent either way.
		ArrayList<ScrollerItemModel> itemList = new ArrayList<ScrollerItemModel>();

		NameValuePair actionPair = new NameValuePair("action", "pt_home");

		NameValuePair userIdPair = new NameValuePair("user_id",
				app.isUserLogin() ? app.getUserId_2() : "0");
		NameValuePair userTokenPair = new NameValuePair("user_token",
				app.getUserToken());

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair };

		JSONObject jsonObj = postForData(app,
				"http://www.shop.example/app/pt_shop.php", pairs);

		JSONArray cateJsonArray = new JSONArray(jsonObj.getString("data"));

		for (int i = 0; i < cateJsonArray.length(); i++) {
			JSONObject tempJson = cateJsonArray.getJSONObject(i);
			ScrollerItemModel item = new ScrollerItemModel();

			GoodsCate goodsCate = new GoodsCate();
			goodsCate.setCateId(tempJson.getString("cate_id"));
			goodsCate.setCateName(tempJson.getString("cate_name"));
			item.setGoodsCate(goodsCate);

			ArrayList<Goods> goodsList = new ArrayList<Goods>();
			JSONArray goodsJsonArray = new JSONArray(
					tempJson.getString("goods_list"));
			for (int k = 0; k < goodsJsonArray.length(); k++) {
				goodsList.add(getGoodsByJson(goodsJsonArray.getJSONObject(k),
						"http://www.shop.example/"));
			}
			item.setGoodsListArray(goodsList);
			// 已经加载了第一页，每页20条
			item.setPageNow(2);
			// HasMore is true whenever a category's first page is full: 20 items gives true even
			// if nothing more exists, 19 gives false.
			item.setHasMore(goodsList.size() >= 20);

			itemList.add(item);
		}

		return itemList;
	}

	// 拼团分类的更多商品
	public static ArrayList<Goods> getPtMoreGoods(AppContext app,
			String cateId, int pageNow) throws Exception {
		// Any status but "1" is an AppException; there is no timeout case, and the call sends no
		// user credentials.
		ArrayList<Goods> goodsList = new ArrayList<Goods>();

		NameValuePair actionPair = new NameValuePair("action", "goods_list");

		NameValuePair cateIdPair = new NameValuePair("cate_id", cateId);
		NameValuePair pagePair = new NameValuePair("page",
				String.valueOf(pageNow));

		NameValuePair[] pairs = { actionPair, cateIdPair, pagePair };

		String json = ApiClient.httpPost(app,
				"http://www.shop.example/app/pt_shop.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		if (!status.equals("1")) {
			throw new AppException(jsonObj.getString("info"));
		}

		JSONArray goodsJsonArray = new JSONArray(jsonObj.getString("data"));

		for (int i = 0; i < goodsJsonArray.length(); i++) {
			goodsList.add(getGoodsByJson(goodsJsonArray.getJSONObject(i),
					"http://www.shop.example/"));
		}

		return goodsList;
	}

	// 拼团（团）详情
	public static PtOrderInfo getPtOrderItemInfo(Context context,
			String orderId) throws Exception {
		// sheng_yu_num, all_num and goods_pt_user_number must be integer strings; the goods image
		// and list use the shop host.
		AppContext app = (AppContext) context.getApplicationContext();
		PtOrderInfo info = new PtOrderInfo();

		NameValuePair actionPair = new NameValuePair("action", "pt_order_info");

		NameValuePair userIdPair = new NameValuePair("user_id",
				app.isUserLogin() ? app.getUserId_2() : "0");
		NameValuePair userTokenPair = new NameValuePair("user_token",
				app.getUserToken());
		NameValuePair orderIdPair = new NameValuePair("order_id", orderId);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				orderIdPair };

		JSONObject jsonObj = postForData(app,
				"http://www.shop.example/app/pt_shop.php", pairs);

		info.setOrderId(jsonObj.getString("order_id"));
		info.setTzName(jsonObj.getString("tz_name"));
		info.setTzImage(jsonObj.getString("tz_image"));
		info.setCreateTime(jsonObj.getString("create_time"));
		info.setShengYuNum(Integer.parseInt(jsonObj.getString("sheng_yu_num")));
		info.setAllNum(Integer.parseInt(jsonObj.getString("all_num")));
		info.setGoodsId(jsonObj.getString("goods_id"));
		info.setGoodsName(jsonObj.getString("goods_name"));
		info.setGoodsImage("http://www.shop.example/"
				+ jsonObj.getString("goods_image"));
		info.setGoodsPrice(jsonObj.getString("goods_price"));
		info.setGoodsPtUserNumber(Integer.parseInt(jsonObj
				.getString("goods_pt_user_number")));
		info.setIng(StringUtil.getBoolByString(jsonObj.getString("is_ing")));
		info.setJoin(StringUtil.getBoolByString(jsonObj.getString("is_join")));

		ArrayList<Goods> goodsList = new ArrayList<Goods>();
		JSONArray goodsJsonArray = new JSONArray(
				jsonObj.getString("goods_list"));
		for (int i = 0; i < goodsJsonArray.length(); i++) {
			goodsList.add(getGoodsByJson(goodsJsonArray.getJSONObject(i),
					"http://www.shop.example/"));
		}
		info.setGoodsList(goodsList);

		info.setJoinUserList(getSimpleUserList(new JSONArray(jsonObj
				.getString("join_user_list"))));

		return info;
	}

	// 商家详情（商家信息、图片、推荐商品、评论、包间）
	public static ComInfo getComInfo(AppContext app, String comId)
			throws Exception {

		// Reuses getComInfoJson and the JSON overload, then reparses com for the raw tel and
		// opening time, and adds comments, host-prefixed images and goods from the same reply.
		JSONObject json = getComInfoJson(app, comId);

		ComInfo com = getComInfo(json);

		JSONObject comJson = new JSONObject(json.getString("com"));
		// The raw tel string is stored as well as the split phone list the overload built.
		com.setComPhone(comJson.getString("tel"));
		com.setYingyeTime(comJson.getString("yingye_time"));

		com.setCommentList(getComInfoComment(json));

		ArrayList<String> imageList = new ArrayList<String>();
		JSONArray imageJsonArray = new JSONArray(json.getString("com_images"));
		for (int i = 0; i < imageJsonArray.length(); i++) {
			// com_images entries are plain strings joined to the API host.
			imageList.add("http://www.api-server.example/"
					+ imageJsonArray.getString(i));
		}
		com.setImageList(imageList);

		ArrayList<Goods> goodsList = new ArrayList<Goods>();
		JSONArray goodsJsonArray = new JSONArray(json.getString("goods_list"));
		for (int i = 0; i < goodsJsonArray.length(); i++) {
			goodsList.add(getGoodsByJson(goodsJsonArray.getJSONObject(i),
					"http://www.api-server.example/"));
		}
		com.setGoodsList(goodsList);

		ArrayList<DfRoom> roomList = new ArrayList<DfRoom>();
		JSONArray roomJsonArray = new JSONArray(json.getString("room_list"));
		for (int i = 0; i < roomJsonArray.length(); i++) {
			roomList.add(new DfRoom());
		}
		com.setRoomList(roomList);

		return com;
	}

	// 商家买单的参数
	private static NameValuePair[] getComPayPairs(AppContext app,
			String action, String comId, String zhekouNum, String targetNum,
			String djqId, String djqNum, String payDesc, String vmoneyNum,
			boolean isComUseZhekou, String userInputNum) {

		// Builds the twelve pairs shared by every pay action, with the app's user id and token;
		// isComUseZhekou goes out as "1" or "0".
		NameValuePair actionPair = new NameValuePair("action", action);

		NameValuePair userIdPair = new NameValuePair("user_id",
				app.getUserId_2());
		NameValuePair userTokenPair = new NameValuePair("user_token",
				app.getUserToken());
		NameValuePair comIdPair = new NameValuePair("com_id", comId);
		NameValuePair zhekouNumPair = new NameValuePair("zhekou_num", zhekouNum);
		NameValuePair targetNumPair = new NameValuePair("target_num", targetNum);
		NameValuePair djqIdPair = new NameValuePair("djq_id", djqId);
		NameValuePair djqNumPair = new NameValuePair("djq_num", djqNum);
		NameValuePair payDescPair = new NameValuePair("pay_desc", payDesc);
		NameValuePair vmoneyNumPair = new NameValuePair("vmoney_num", vmoneyNum);
		NameValuePair useZhekouPair = new NameValuePair("is_use_zhekou",
				isComUseZhekou ? "1" : "0");
		NameValuePair userInputNumPair = new NameValuePair("user_input_num",
				userInputNum);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				comIdPair, zhekouNumPair, targetNumPair, djqIdPair, djqNumPair,
				payDescPair, vmoneyNumPair, useZhekouPair, userInputNumPair };

		return pairs;
	}

	// 商家买单的微信支付参数
	private static WeiXinPayParameters getComWeiXinPayParameters(String json)
			throws Exception {
		// Status "1" reads order_id from the top level and the five pay fields from the nested
		// appApiParameters; any other status throws a plain Exception with info.
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		WeiXinPayParameters weiXinPayParameters = new WeiXinPayParameters();
		if (status.equals("1")) {
			weiXinPayParameters.setOrderId(jsonObj.getString("order_id"));
			JSONObject orderObj = new JSONObject(
					jsonObj.getString("appApiParameters"));
			weiXinPayParameters.setPartnerId(orderObj.getString("partnerid"));
			weiXinPayParameters.setPrepayId(orderObj.getString("prepayid"));
			weiXinPayParameters.setNoncestr(orderObj.getString("noncestr"));
			weiXinPayParameters.setTimestamp(orderObj.getString("timestamp"));
			weiXinPayParameters.setSign(orderObj.getString("sign"));
			return weiXinPayParameters;
		} else {
			throw new Exception(jsonObj.getString("info"));
		}
	}

	// 商家买单的支付宝参数：第一个是支付宝订单信息，第二个是订单id
	private static ArrayList<String> getComAliPayParameters(String json)
			throws Exception {
		// appApiParameters is kept as a string, not parsed.
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		if (status.equals("1")) {
			ArrayList<String> params = new ArrayList<String>();
			params.add(jsonObj.getString("appApiParameters"));
			params.add(jsonObj.getString("order_id"));
			return params;
		} else {
			throw new Exception(jsonObj.getString("info"));
		}
	}

	// 商家买单余额支付：返回订单id
	private static String getComYuePayOrderId(String json) throws Exception {
		// Returns only the order id; a failure throws with the server's info.
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		if (status.equals("1")) {
			return jsonObj.getString("order_id");
		} else {
			throw new Exception(jsonObj.getString("info"));
		}
	}

	// 商家买单微信支付
	public static WeiXinPayParameters comWeiXinPay(AppContext app,
			String comId, String zhekouNum, String targetNum, String djqId,
			String djqNum, String payDesc, String vmoneyNum,
			boolean isComUseZhekou, String userInputNum) throws Exception {
		// The six pay entry points differ only in action and endpoint; each _other variant sends a
		// different action with the same pairs.
		NameValuePair[] pairs = getComPayPairs(app, "com_weixin_pay", comId,
				zhekouNum, targetNum, djqId, djqNum, payDesc, vmoneyNum,
				isComUseZhekou, userInputNum);
		String json = ApiClient.httpPost(app,
				"http://www.shop.example/app/ajax_oper_com.php", pairs);
		return getComWeiXinPayParameters(json);
	}

	// 代付商家买单微信支付
	public static WeiXinPayParameters comWeiXinPayOther(AppContext app,
			String comId, String zhekouNum, String targetNum, String djqId,
			String djqNum, String payDesc, String vmoneyNum,
			boolean isComUseZhekou, String userInputNum) throws Exception {
		// Same as comWeiXinPay under action com_weixin_pay_other.
		NameValuePair[] pairs = getComPayPairs(app, "com_weixin_pay_other",
				comId, zhekouNum, targetNum, djqId, djqNum, payDesc,
				vmoneyNum, isComUseZhekou, userInputNum);
		String json = ApiClient.httpPost(app,
				"http://www.shop.example/app/ajax_oper_com.php", pairs);
		return getComWeiXinPayParameters(json);
	}

	// 商家买单支付宝支付
	public static ArrayList<String> comAliPay(AppContext app, String comId,
			String zhekouNum, String targetNum, String djqId, String djqNum,
			String payDesc, String vmoneyNum, boolean isComUseZhekou,
			String userInputNum) throws Exception {
		// Goes to the separate alipay script and returns the two strings from
		// getComAliPayParameters.
		NameValuePair[] pairs = getComPayPairs(app, "com_alipay", comId,
				zhekouNum, targetNum, djqId, djqNum, payDesc, vmoneyNum,
				isComUseZhekou, userInputNum);
		String json = ApiClient.httpPost(app,
				"http://www.shop.example/app/ajax_oper_com_alipay.php", pairs);
		return getComAliPayParameters(json);
	}

	// 代付商家买单支付宝支付
	public static ArrayList<String> comAliPayOther(AppContext app,
			String comId, String zhekouNum, String targetNum, String djqId,
			String djqNum, String payDesc, String vmoneyNum,
			boolean isComUseZhekou, String userInputNum) throws Exception {
		// Same as comAliPay under action com_alipay_other.
		NameValuePair[] pairs = getComPayPairs(app, "com_alipay_other", comId,
				zhekouNum, targetNum, djqId, djqNum, payDesc, vmoneyNum,
				isComUseZhekou, userInputNum);
		String json = ApiClient.httpPost(app,
				"http://www.shop.example/app/ajax_oper_com_alipay.php", pairs);
		return getComAliPayParameters(json);
	}

	// 商家买单余额支付
	public static String comYuePay(AppContext app, String comId,
			String zhekouNum, String targetNum, String djqId, String djqNum,
			String payDesc, String vmoneyNum, boolean isComUseZhekou,
			String userInputNum) throws Exception {
		// Balance payment; returns just the order id.
		NameValuePair[] pairs = getComPayPairs(app, "com_yue_pay", comId,
				zhekouNum, targetNum, djqId, djqNum, payDesc, vmoneyNum,
				isComUseZhekou, userInputNum);
		String json = ApiClient.httpPost(app,
				"http://www.shop.example/app/ajax_oper_com.php", pairs);
		return getComYuePayOrderId(json);
	}

	// 代付商家买单余额支付
	public static String comYuePayOther(AppContext app, String comId,
			String zhekouNum, String targetNum, String djqId, String djqNum,
			String payDesc, String vmoneyNum, boolean isComUseZhekou,
			String userInputNum) throws Exception {
		// Same as comYuePay under action com_yue_pay_other.
		NameValuePair[] pairs = getComPayPairs(app, "com_yue_pay_other", comId,
				zhekouNum, targetNum, djqId, djqNum, payDesc, vmoneyNum,
				isComUseZhekou, userInputNum);
		String json = ApiClient.httpPost(app,
				"http://www.shop.example/app/ajax_oper_com.php", pairs);
		return getComYuePayOrderId(json);
	}

	// 商家买单的信息（折扣、抵用券、红包、余额）
	public static ComPayInfo getComPayInfo(AppContext app, String comId)
			throws Exception {
		// Flags go through StringUtil.getBoolByString; com_zhekou, the two money values and
		// vmoney_max_num must be float strings.
		ComPayInfo info = new ComPayInfo();

		NameValuePair actionPair = new NameValuePair("action", "com_pay_info");

		NameValuePair userIdPair = new NameValuePair("user_id",
				app.getUserId_2());
		NameValuePair userTokenPair = new NameValuePair("user_token",
				app.getUserToken());
		NameValuePair comIdPair = new NameValuePair("com_id", comId);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				comIdPair };

		JSONObject jsonObj = postForData(app,
				"http://www.shop.example/app/ajax_oper_com.php", pairs);

		info.setComUseZhekou(StringUtil.getBoolByString(jsonObj
				.getString("is_use_zhekou")));
		info.setComZhekou(Float.parseFloat(jsonObj.getString("com_zhekou")));
		info.setUserHasDyq(StringUtil.getBoolByString(jsonObj
				.getString("user_has_dyq")));
		info.setUserVMoney(Float.parseFloat(jsonObj.getString("user_vmoney")));
		info.setUserMoney(Float.parseFloat(jsonObj.getString("user_money")));
		info.setComOpenVMoney(StringUtil.getBoolByString(jsonObj
				.getString("is_open_vmoney")));
		info.setComVMoneyMaxNum(Float.parseFloat(jsonObj
				.getString("vmoney_max_num")));

		return info;
	}

	// 商家买单计算抵用后需要支付的金额
	public static ComPayNum getComPayNum(AppContext app, String comId,
			boolean isUseDjq, boolean isUseVmoney, String userInputNum)
			throws Exception {
		// Sends the two choices as "1" or "0" with the entered amount and reads back the deduction
		// amounts and final target; the three numbers must be float strings.
		ComPayNum payNum = new ComPayNum();

		NameValuePair actionPair = new NameValuePair("action", "com_pay_num");

		NameValuePair userIdPair = new NameValuePair("user_id",
				app.getUserId_2());
		NameValuePair userTokenPair = new NameValuePair("user_token",
				app.getUserToken());
		NameValuePair comIdPair = new NameValuePair("com_id", comId);
		NameValuePair useDjqPair = new NameValuePair("is_use_djq",
				isUseDjq ? "1" : "0");
		NameValuePair useVmoneyPair = new NameValuePair("is_use_vmoney",
				isUseVmoney ? "1" : "0");
		NameValuePair userInputNumPair = new NameValuePair("user_input_num",
				userInputNum);

		NameValuePair[] pairs = { actionPair, userIdPair, userTokenPair,
				comIdPair, useDjqPair, useVmoneyPair, userInputNumPair };

		JSONObject jsonObj = postForData(app,
				"http://www.shop.example/app/ajax_oper_com.php", pairs);

		payNum.setVmoneyDiYongNum(Float.parseFloat(jsonObj
				.getString("vmoney_diyong_num")));
		payNum.setDjqDiYongNum(Float.parseFloat(jsonObj
				.getString("djq_diyong_num")));
		payNum.setTargetNum(Float.parseFloat(jsonObj.getString("target_num")));
		payNum.setDjqId(jsonObj.getString("djq_id"));
		payNum.setDjqName(jsonObj.getString("djq_name"));
		payNum.setHasDjq(StringUtil.getBoolByString(jsonObj
				.getString("has_djq")));

		return payNum;
	}

	// 解析社区动态
	private static SheQuModel getSheQuModelByJson(JSONObject tempJson)
			throws JSONException {
		// Image list entries are kept as sent, with no host prefix; target_type must be an integer
		// string.
		SheQuModel sq = new SheQuModel();
		sq.setNewsId(tempJson.getString("news_id"));
		sq.setNewsTitle(tempJson.getString("news_title"));
		sq.setNewsContent(tempJson.getString("news_content"));
		sq.setUserImage(tempJson.getString("user_image"));
		sq.setUserName(tempJson.getString("user_name"));
		sq.setUpdateTime(tempJson.getString("update_time"));
		sq.setTargetType(Integer.parseInt(tempJson.getString("target_type")));
		sq.setTargetId(tempJson.getString("target_id"));
		sq.setTargetImage(tempJson.getString("target_image"));
		sq.setTargetName(tempJson.getString("target_name"));
		sq.setDianZanUserCount(tempJson.getString("dianzan_count"));
		sq.setCommentCount(tempJson.getString("comment_count"));
		sq.setShareUserCount(tempJson.getString("share_count"));

		ArrayList<String> imageDatas = new ArrayList<String>();
		JSONArray imageJsonArray = new JSONArray(
				tempJson.getString("image_list"));
		for (int i = 0; i < imageJsonArray.length(); i++) {
			imageDatas.add(imageJsonArray.getString(i));
		}
		sq.setImageDatas(imageDatas);

		return sq;
	}

	// 社区动态列表，每页20条
	public static ArrayList<SheQuModel> getSheQuList(AppContext app,
			int pageNow) throws Exception {
		// Any status but "1" throws AppException; guests send user id "0".
		ArrayList<SheQuModel> sheQuList = new ArrayList<SheQuModel>();

		NameValuePair actionPair = new NameValuePair("action", "shequ_list");

		NameValuePair userIdPair = new NameValuePair("user_id",
				app.isUserLogin() ? app.getUserId_2() : "0");
		NameValuePair pagePair = new NameValuePair("page",
				String.valueOf(pageNow));

		NameValuePair[] pairs = { actionPair, userIdPair, pagePair };

		String json = ApiClient.httpPost(app,
				"http://www.shop.example/app/shequ.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		if (!status.equals("1")) {
			throw new AppException(jsonObj.getString("info"));
		}

		JSONArray sheQuJsonArray = new JSONArray(jsonObj.getString("data"));

		for (int i = 0; i < sheQuJsonArray.length(); i++) {
			sheQuList.add(getSheQuModelByJson(sheQuJsonArray.getJSONObject(i)));
		}

		return sheQuList;
	}

	// 社区动态详情和评论
	public static SheQuModel getSheQuInfo(AppContext app, String sheQuId)
			throws Exception {

		// The detail reply is read with the same parser as a list entry, then its comment array
		// through getComInfoComment.
		NameValuePair actionPair = new NameValuePair("action", "shequ_info");

		NameValuePair newsIdPair = new NameValuePair("news_id", sheQuId);
		NameValuePair userIdPair = new NameValuePair("user_id",
				app.isUserLogin() ? app.getUserId_2() : "0");

		NameValuePair[] pairs = { actionPair, newsIdPair, userIdPair };

		String json = ApiClient.httpPost(app,
				"http://www.shop.example/app/shequ.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		if (!status.equals("1")) {
			throw new AppException(jsonObj.getString("info"));
		}

		SheQuModel sq = getSheQuModelByJson(jsonObj);
		sq.setCommentList(getComInfoComment(jsonObj));

		return sq;
	}

	// 社区动态点赞：1 点赞成功 2 已经点过赞
	public static int dianzanSheQu(AppContext app, String sheQuId)
			throws Exception {

		// Returns the status as an int for the caller to interpret; a non-numeric status throws
		// NumberFormatException.
		NameValuePair actionPair = new NameValuePair("action", "shequ_dianzan");

		NameValuePair newsIdPair = new NameValuePair("news_id", sheQuId);
		NameValuePair userIdPair = new NameValuePair("user_id",
				app.getUserId_2());
		NameValuePair userTokenPair = new NameValuePair("user_token",
				app.getUserToken());

		NameValuePair[] pairs = { actionPair, newsIdPair, userIdPair,
				userTokenPair };

		String json = ApiClient.httpPost(app,
				"http://www.shop.example/app/shequ.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		return Integer.parseInt(jsonObj.getString("status"));
	}

	// 社区动态分享计数
	public static int shareSheQu(AppContext app, String sheQuId)
			throws Exception {

		// Guests are sent as "0"; returns the parsed status the same way.
		NameValuePair actionPair = new NameValuePair("action", "shequ_share");

		NameValuePair newsIdPair = new NameValuePair("news_id", sheQuId);
		NameValuePair userIdPair = new NameValuePair("user_id",
				app.isUserLogin() ? app.getUserId_2() : "0");

		NameValuePair[] pairs = { actionPair, newsIdPair, userIdPair };

		String json = ApiClient.httpPost(app,
				"http://www.shop.example/app/shequ.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		return Integer.parseInt(jsonObj.getString("status"));
	}

	// 社区动态评论：1 评论成功
	public static int commentSheQu(AppContext app, String sheQuId,
			String content) throws Exception {

		// Returns the parsed status; content is sent as given.
		NameValuePair actionPair = new NameValuePair("action", "shequ_comment");

		NameValuePair newsIdPair = new NameValuePair("news_id", sheQuId);
		NameValuePair userIdPair = new NameValuePair("user_id",
				app.getUserId_2());
		NameValuePair userTokenPair = new NameValuePair("user_token",
				app.getUserToken());
		NameValuePair contentPair = new NameValuePair("comment_content",
				content);

		NameValuePair[] pairs = { actionPair, newsIdPair, userIdPair,
				userTokenPair, contentPair };

		String json = ApiClient.httpPost(app,
				"http://www.shop.example/app/shequ.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		return Integer.parseInt(jsonObj.getString("status"));
	}

	// GET 请求，返回响应内容
	private static String httpGetString(String url) throws Exception {
		// Copies the in-memory stream from httpGet in 1024-byte chunks and decodes the bytes as
		// UTF-8; the finally closes the stream even if a read throws.
		InputStream is = ApiClient.httpGet(url);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			is.close();
		}
	}

	// 微信授权：用code换取access_token和openid
	public static WxThirdUserInfo getWxUserToken(AppContext app, String code)
			throws Exception {
		// Step one of WeChat login: the code is URL-encoded, and the app id and secret from
		// AppContext go in as they are.
		WxThirdUserInfo wxInfo = new WxThirdUserInfo();

		String json = httpGetString("https://api.weixin.qq.com/sns/oauth2/access_token?appid="
				+ app.WX_APPID
				+ "&secret="
				+ app.WX_AppSecret
				+ "&code="
				+ URLEncoder.encode(code, "UTF-8")
				+ "&grant_type=authorization_code");

		JSONObject jsonObj = new JSONObject(json);

		// Any reply holding errcode is treated as a failure and raised with errmsg.
		if (jsonObj.has("errcode")) {
			throw new AppException(jsonObj.getString("errmsg"));
		}

		wxInfo.setWxAccessToken(jsonObj.getString("access_token"));
		wxInfo.setWxOpenId(jsonObj.getString("openid"));

		return wxInfo;
	}

	// 微信授权：获取微信用户信息
	public static WxThirdUserInfo getWxUserInfo(AppContext app,
			String accessToken, String openId) throws Exception {
		// The access token is copied from the argument, not read from this reply.
		WxThirdUserInfo wxInfo = new WxThirdUserInfo();

		String json = httpGetString("https://api.weixin.qq.com/sns/userinfo?access_token="
				+ URLEncoder.encode(accessToken, "UTF-8")
				+ "&openid="
				+ URLEncoder.encode(openId, "UTF-8"));

		JSONObject jsonObj = new JSONObject(json);

		if (jsonObj.has("errcode")) {
			throw new AppException(jsonObj.getString("errmsg"));
		}

		wxInfo.setWxAccessToken(accessToken);
		wxInfo.setWxOpenId(jsonObj.getString("openid"));
		wxInfo.setWxUserName(jsonObj.getString("nickname"));
		wxInfo.setWxUserImage(jsonObj.getString("headimgurl"));
		wxInfo.setWxUserSex(jsonObj.getString("sex"));
		// optString gives an empty string when unionid is missing, where getString would throw.
		wxInfo.setWxUnionid(jsonObj.optString("unionid"));
		wxInfo.setWxCountry(jsonObj.getString("country"));
		wxInfo.setWxProvince(jsonObj.getString("province"));
		wxInfo.setWxCity(jsonObj.getString("city"));

		return wxInfo;
	}

	// 微信授权登录
	public static User userWxLogin(AppContext app, WxThirdUserInfo wxInfo)
			throws Exception {
		// Sends the WeChat profile fields, with an empty unionid when none came back, and builds
		// the User the same way as userLogin; any status but "1" throws with the error key.
		User user = new User();

		NameValuePair actionPair = new NameValuePair("action", "user_wx_login");

		NameValuePair openIdPair = new NameValuePair("wx_openid",
				wxInfo.getWxOpenId());
		NameValuePair unionidPair = new NameValuePair("wx_unionid",
				wxInfo.getWxUnionid());
		NameValuePair namePair = new NameValuePair("wx_name",
				wxInfo.getWxUserName());
		NameValuePair imagePair = new NameValuePair("wx_image",
				wxInfo.getWxUserImage());
		NameValuePair sexPair = new NameValuePair("wx_sex",
				wxInfo.getWxUserSex());
		NameValuePair countryPair = new NameValuePair("wx_country",
				wxInfo.getWxCountry());
		NameValuePair provincePair = new NameValuePair("wx_province",
				wxInfo.getWxProvince());
		NameValuePair cityPair = new NameValuePair("wx_city",
				wxInfo.getWxCity());

		NameValuePair[] pairs = { actionPair, openIdPair, unionidPair,
				namePair, imagePair, sexPair, countryPair, provincePair,
				cityPair };

		String json = ApiClient.httpPost(app, "http://www.api-server.example/app/account.php", pairs);

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");

		if (!status.equals("1")) {
			throw new AppException(jsonObj.getString("error"));
		}

		JSONObject userJson = new JSONObject(jsonObj.getString("user_info"));

		user.setUserId(userJson.getString("uid"));
		user.setUserName(userJson.getString("myname"));
		user.setLoginName(userJson.getString("uname"));
		user.setUserToken(userJson.getString("upass"));
		String tempUrl = userJson.getString("myimg");
		if (!tempUrl.startsWith("http")) {
			tempUrl = "http://wap.web-server.example/" + tempUrl;
		}
		user.setUserImageUrl(tempUrl);
		user.setUserHdMoney(userJson.getString("hdrmb"));
		user.setUserDyMoney(userJson.getString("dyrmb"));
		user.setUserAge(userJson.getString("mynl"));
		user.setUserSex(userJson.getString("mysex"));
		user.setContent(userJson.getString("mycontent"));
		setUserOtherInfo(user, userJson);

		return user;
	}

}
