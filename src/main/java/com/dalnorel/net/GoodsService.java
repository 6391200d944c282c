/*
 * Fetches goods, category, cart and ad data from the shop's PHP scripts and turns the JSON replies
 * into the app's model objects. Except for getGoodsAttrFilterName, which only parses text it is
 * given, every method builds an array of NameValuePair form fields, posts it through
 * ApiClient.httpPost with the application-wide AppContext, and parses the reply as a JSONObject.
 * Each then checks that the reply's status string equals "1" before copying fields into Goods,
 * Category, GoodsBuyPro, VImage, UserCart or AdImage instances. All methods are static and keep no
 * state of their own between calls; the user token, login state and target city are read from
 * AppContext on every call. Most relative image paths in replies are made absolute by prefixing
 * the shop host, and getCategories hands back the raw reply text instead of models.
 */
package com.dalnorel.net;

import android.content.Context;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppDataModel;
import com.dalnorel.app.AppException;
import com.dalnorel.model.AdImage;
import com.dalnorel.model.Category;
import com.dalnorel.model.Goods;
import com.dalnorel.model.GoodsBuyPro;
import com.dalnorel.model.PtOrderInfo;
import com.dalnorel.model.UserCart;
import com.dalnorel.model.VImage;
import com.dalnorel.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsService {

	/**
	 * 获取商品的列表数据
	 * 
	 * @param context
	 * @param catId
	 * @param page
	 * @param sort
	 * @param brand
	 * @param minPrice
	 * @param maxPrice
	 * @param searchKey
	 * @param payType
	 * @return
	 * @throws Exception
	 */
	public static AppDataModel getFenHongGoodsAllList(Context context, String catId, int page, String sort, String brand, String minPrice, String maxPrice, String searchKey, int payType) throws Exception {

		// One reply fills four parts of this model: the goods page, the brand, category and
		// search-key names the server echoes back, and the banner list.
		AppDataModel dataModel = new AppDataModel();

		// The application context is cast to AppContext, so the Context passed in must belong to
		// an app whose Application object is an AppContext, or a ClassCastException is thrown.
		AppContext app = (AppContext) context.getApplicationContext();

		NameValuePair action = new NameValuePair("action", "goods_list");
		NameValuePair cateId = new NameValuePair("cate_id", catId);
		NameValuePair sortType = new NameValuePair("sort_type", sort);
		// The int page is sent as decimal text, e.g. page 3 is posted as "3".
		NameValuePair pageNow = new NameValuePair("page_now", page + "");

		NameValuePair brandId = new NameValuePair("brand_id", brand);
		NameValuePair minPrice1 = new NameValuePair("min_price", minPrice);
		NameValuePair maxPrice1 = new NameValuePair("max_price", maxPrice);
		NameValuePair searchKey1 = new NameValuePair("search_key", searchKey);

		// pay_type and, two lines below, goods_type both take the payType argument, so the server
		// receives the same number under two names.
		NameValuePair payType1 = new NameValuePair("pay_type", payType + "");

		NameValuePair goodsType = new NameValuePair("goods_type", payType + "");
		NameValuePair isInit = new NameValuePair("is_init", "1");

		// Eleven fields are posted; getGoodsAllList sends only the first nine of these, without
		// is_init and goods_type.
		NameValuePair[] data = { action, cateId, sortType, pageNow, brandId, minPrice1, maxPrice1, searchKey1, payType1, isInit, goodsType };

		// The reply body must be JSON object text; new JSONObject throws JSONException otherwise,
		// before any status check can run.
		String result = ApiClient.httpPost(app, "http://www.shop.example/app/share_goods.php", data);

		JSONObject jsonObj = new JSONObject(result);

		// 判断是否存在错误
		String status = jsonObj.getString("status");
		// A status other than "1" aborts with an AppException carrying the server's own info text,
		// so callers get the server's message; if info is absent, getString throws JSONException
		// instead.
		if (!status.equals("1")) {
			String info = jsonObj.getString("info");
			throw new AppException(info);
		}

		ArrayList<Goods> goodsList = new ArrayList<Goods>();
		// goods_list is read as text and re-parsed as a JSONArray; an empty array gives an empty
		// goods list, not an error.
		JSONArray jsonArray = new JSONArray(jsonObj.getString("goods_list"));
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject tempJson = jsonArray.getJSONObject(i);
			Goods tempGoods = new Goods();
			tempGoods.setId(tempJson.getString("goods_id"));
			tempGoods.setName(tempJson.getString("goods_name"));
			// Prices arrive as strings and go through Float.parseFloat, e.g. "12.50" becomes
			// 12.5f; a non-numeric string throws NumberFormatException and the whole page fails.
			tempGoods.setMarketPrice(Float.parseFloat(tempJson.getString("market_price")));
			tempGoods.setShopPrice(Float.parseFloat(tempJson.getString("goods_price")));
			tempGoods.setDesc(tempJson.getString("goods_desc"));
			// The same relative goods_image path fills both the list image and the largest image,
			// each with the shop host in front.
			tempGoods.setImagePath("http://www.shop.example/" + tempJson.getString("goods_image"));
			tempGoods.setHeigestImagePath("http://www.shop.example/" + tempJson.getString("goods_image"));
			tempGoods.setPayType(Integer.parseInt(tempJson.getString("pay_type")));
			tempGoods.setNeedPayNum(Float.parseFloat(tempJson.getString("need_pay_num")));

			goodsList.add(tempGoods);
		}

		// These three keys are read with getString, so they must be present even when empty, or
		// JSONException is thrown after the goods were already parsed.
		String brand_name = jsonObj.getString("brand_name");
		String cate_name = jsonObj.getString("cate_name");
		String search_key = jsonObj.getString("search_key");

		dataModel.setGoodsList(goodsList);
		dataModel.setBrandName(brand_name);
		dataModel.setCateName(cate_name);
		dataModel.setSearchKey(search_key);

		ArrayList<VImage> adImageList = new ArrayList<VImage>();
		// Banner entries become VImage objects; ad_type is parsed to an int target type, while
		// cate_id, ext_url and target_id are kept as raw strings.
		JSONArray adList = new JSONArray(jsonObj.getString("ad_list"));
		for (int i = 0; i < adList.length(); i++) {
			JSONObject tempJson = adList.getJSONObject(i);
			VImage image = new VImage();
			image.setImageId(tempJson.getString("ad_id"));
			image.setImageUrl("http://www.shop.example/" + tempJson.getString("ad_image"));
			image.setTargetType(Integer.parseInt(tempJson.getString("ad_type")));
			image.setImageCateId(tempJson.getString("cate_id"));
			image.setGoUrl(tempJson.getString("ext_url"));
			image.setTargetId(tempJson.getString("target_id"));
			adImageList.add(image);
		}
		dataModel.setAdList(adImageList);

		return dataModel;
	}

	/**
	 * 获取商品的列表数据
	 * 
	 * @param context
	 * @param catId
	 * @param page
	 * @param sort
	 * @param brand
	 * @param minPrice
	 * @param maxPrice
	 * @param searchKey
	 * @param payType
	 * @return
	 * @throws Exception
	 */
	public static AppDataModel getCenterGoodsAllList(Context context, String catId, int page, String sort, String brand, String minPrice, String maxPrice, String searchKey, int payType) throws Exception {

		// Builds the same request and reads the same reply shape as getFenHongGoodsAllList; only
		// the script posted to differs.
		AppDataModel dataModel = new AppDataModel();

		AppContext app = (AppContext) context.getApplicationContext();

		NameValuePair action = new NameValuePair("action", "goods_list");
		NameValuePair cateId = new NameValuePair("cate_id", catId);
		NameValuePair sortType = new NameValuePair("sort_type", sort);
		NameValuePair pageNow = new NameValuePair("page_now", page + "");

		NameValuePair brandId = new NameValuePair("brand_id", brand);
		NameValuePair minPrice1 = new NameValuePair("min_price", minPrice);
		NameValuePair maxPrice1 = new NameValuePair("max_price", maxPrice);
		NameValuePair searchKey1 = new NameValuePair("search_key", searchKey);

		NameValuePair payType1 = new NameValuePair("pay_type", payType + "");

		NameValuePair goodsType = new NameValuePair("goods_type", payType + "");
		NameValuePair isInit = new NameValuePair("is_init", "1");

		NameValuePair[] data = { action, cateId, sortType, pageNow, brandId, minPrice1, maxPrice1, searchKey1, payType1, isInit, goodsType };

		// The reply from this script must carry the same keys as the other list methods, since the
		// mapping below is identical.
		String result = ApiClient.httpPost(app, "http://www.shop.example/app/center_goods.php", data);

		JSONObject jsonObj = new JSONObject(result);

		// 判断是否存在错误
		String status = jsonObj.getString("status");
		// As in the other list methods, a failed status becomes an AppException with the server's
		// info message rather than a fixed text.
		if (!status.equals("1")) {
			String info = jsonObj.getString("info");
			throw new AppException(info);
		}

		ArrayList<Goods> goodsList = new ArrayList<Goods>();
		// Each goods entry must hold every key read below; one missing key throws JSONException
		// and no partial list is returned.
		JSONArray jsonArray = new JSONArray(jsonObj.getString("goods_list"));
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject tempJson = jsonArray.getJSONObject(i);
			Goods tempGoods = new Goods();
			tempGoods.setId(tempJson.getString("goods_id"));
			tempGoods.setName(tempJson.getString("goods_name"));
			tempGoods.setMarketPrice(Float.parseFloat(tempJson.getString("market_price")));
			tempGoods.setShopPrice(Float.parseFloat(tempJson.getString("goods_price")));
			tempGoods.setDesc(tempJson.getString("goods_desc"));
			tempGoods.setImagePath("http://www.shop.example/" + tempJson.getString("goods_image"));
			tempGoods.setHeigestImagePath("http://www.shop.example/" + tempJson.getString("goods_image"));
			// pay_type is parsed with Integer.parseInt, so "2" gives 2 while "2.0" throws
			// NumberFormatException.
			tempGoods.setPayType(Integer.parseInt(tempJson.getString("pay_type")));
			tempGoods.setNeedPayNum(Float.parseFloat(tempJson.getString("need_pay_num")));

			goodsList.add(tempGoods);
		}

		// brand_name, cate_name and search_key are taken from the top level of the reply, not from
		// the goods entries.
		String brand_name = jsonObj.getString("brand_name");
		String cate_name = jsonObj.getString("cate_name");
		String search_key = jsonObj.getString("search_key");

		dataModel.setGoodsList(goodsList);
		dataModel.setBrandName(brand_name);
		dataModel.setCateName(cate_name);
		dataModel.setSearchKey(search_key);

		ArrayList<VImage> adImageList = new ArrayList<VImage>();
		// ad_list is required in the reply; an empty array leaves the model with an empty banner
		// list.
		JSONArray adList = new JSONArray(jsonObj.getString("ad_list"));
		for (int i = 0; i < adList.length(); i++) {
			JSONObject tempJson = adList.getJSONObject(i);
			VImage image = new VImage();
			image.setImageId(tempJson.getString("ad_id"));
			image.setImageUrl("http://www.shop.example/" + tempJson.getString("ad_image"));
			image.setTargetType(Integer.parseInt(tempJson.getString("ad_type")));
			image.setImageCateId(tempJson.getString("cate_id"));
			image.setGoUrl(tempJson.getString("ext_url"));
			image.setTargetId(tempJson.getString("target_id"));
			adImageList.add(image);
		}
		dataModel.setAdList(adImageList);

		return dataModel;
	}

	/**
	 * 获取商品的列表数据
	 * 
	 * @param context
	 * @param catId
	 * @param page
	 * @param sort
	 * @param brand
	 * @param minPrice
	 * @param maxPrice
	 * @param searchKey
	 * @param payType
	 * @return
	 * @throws Exception
	 */
	public static AppDataModel getGoodsAllList(Context context, String catId, int page, String sort, String brand, String minPrice, String maxPrice, String searchKey, int payType) throws Exception {

		// Same mapping as the two methods above, with a smaller request.
		AppDataModel dataModel = new AppDataModel();

		AppContext app = (AppContext) context.getApplicationContext();

		NameValuePair action = new NameValuePair("action", "goods_list");
		NameValuePair cateId = new NameValuePair("cate_id", catId);
		NameValuePair sortType = new NameValuePair("sort_type", sort);
		NameValuePair pageNow = new NameValuePair("page_now", page + "");

		NameValuePair brandId = new NameValuePair("brand_id", brand);
		NameValuePair minPrice1 = new NameValuePair("min_price", minPrice);
		NameValuePair maxPrice1 = new NameValuePair("max_price", maxPrice);
		NameValuePair searchKey1 = new NameValuePair("search_key", searchKey);

		NameValuePair payType1 = new NameValuePair("pay_type", payType + "");

		// Nine fields only: unlike the two methods above, no is_init or goods_type field is
		// posted.
		NameValuePair[] data = { action, cateId, sortType, pageNow, brandId, minPrice1, maxPrice1, searchKey1, payType1 };

		// This script is also the one getGoodsInfo posts to, with action goods_info instead of
		// goods_list.
		String result = ApiClient.httpPost(app, "http://www.shop.example/app/goods.php", data);

		JSONObject jsonObj = new JSONObject(result);

		// 判断是否存在错误
		String status = jsonObj.getString("status");
		// Failure is reported as AppException with the server's info text, like the other list
		// methods.
		if (!status.equals("1")) {
			String info = jsonObj.getString("info");
			throw new AppException(info);
		}

		ArrayList<Goods> goodsList = new ArrayList<Goods>();
		JSONArray jsonArray = new JSONArray(jsonObj.getString("goods_list"));
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject tempJson = jsonArray.getJSONObject(i);
			Goods tempGoods = new Goods();
			tempGoods.setId(tempJson.getString("goods_id"));
			tempGoods.setName(tempJson.getString("goods_name"));
			tempGoods.setMarketPrice(Float.parseFloat(tempJson.getString("market_price")));
			tempGoods.setShopPrice(Float.parseFloat(tempJson.getString("goods_price")));
			tempGoods.setDesc(tempJson.getString("goods_desc"));
			tempGoods.setImagePath("http://www.shop.example/" + tempJson.getString("goods_image"));
			tempGoods.setHeigestImagePath("http://www.shop.example/" + tempJson.getString("goods_image"));
			// need_pay_num is parsed as a float next to pay_type, e.g. "30" becomes 30.0f.
			tempGoods.setPayType(Integer.parseInt(tempJson.getString("pay_type")));
			tempGoods.setNeedPayNum(Float.parseFloat(tempJson.getString("need_pay_num")));

			goodsList.add(tempGoods);
		}

		String brand_name = jsonObj.getString("brand_name");
		String cate_name = jsonObj.getString("cate_name");
		String search_key = jsonObj.getString("search_key");

		dataModel.setGoodsList(goodsList);
		dataModel.setBrandName(brand_name);
		dataModel.setCateName(cate_name);
		dataModel.setSearchKey(search_key);

		ArrayList<VImage> adImageList = new ArrayList<VImage>();
		// Banner images get the host prefix like goods images; ext_url is stored exactly as sent.
		JSONArray adList = new JSONArray(jsonObj.getString("ad_list"));
		for (int i = 0; i < adList.length(); i++) {
			JSONObject tempJson = adList.getJSONObject(i);
			VImage image = new VImage();
			image.setImageId(tempJson.getString("ad_id"));
			image.setImageUrl("http://www.shop.example/" + tempJson.getString("ad_image"));
			image.setTargetType(Integer.parseInt(tempJson.getString("ad_type")));
			image.setImageCateId(tempJson.getString("cate_id"));
			image.setGoUrl(tempJson.getString("ext_url"));
			image.setTargetId(tempJson.getString("target_id"));
			adImageList.add(image);
		}
		dataModel.setAdList(adImageList);

		return dataModel;
	}

	/**
	 * Parses JSON object text already held by the caller and returns its attrName value; no
	 * request is made, and malformed text or a missing key throws JSONException.
	 */
	public static String getGoodsAttrFilterName(String json) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		return jsonObj.getString("attrName");
	}

	/**
	 * 获取拼团商品的描述信息
	 * 
	 * @param context
	 * @param goods
	 * @return
	 * @throws JSONException
	 * @throws Exception
	 */
	public static Goods getPtGoodsInfo(Context context, Goods goods) throws JSONException, Exception {

		// Fills the given Goods with group-buy details, spec options and images from one reply.
		AppContext app = (AppContext) context.getApplicationContext();

		NameValuePair action = new NameValuePair("action", "goods_info");
		// The stored user token is sent on every call, whatever the login state.
		NameValuePair userToken = new NameValuePair("user_token", app.getUserToken());
		NameValuePair goodsId = new NameValuePair("goods_id", goods.getId());
		// need_sub_pro is always "1" here, and the parsing below expects a sub_pro array inside
		// each buy_pro_list entry.
		NameValuePair needSubPro = new NameValuePair("need_sub_pro", "1");
		// Anonymous callers are sent as user id "0"; only a logged-in user sends getUserId_2().
		String uid = "0";
		if (app.isUserLogin()) {
			uid = app.getUserId_2();
		}
		NameValuePair userId = new NameValuePair("user_id", uid);
		// city_id falls back to the empty string when no target city is set, so no null city is
		// dereferenced.
		String cid = "";
		if (app.getTargetCity() != null) {
			cid = app.getTargetCity().getCityId();
		}
		NameValuePair cityId = new NameValuePair("city_id", cid);

		NameValuePair[] data = { action, userToken, goodsId, userId, cityId, needSubPro };

		// Posts to the group-buy script; its reply carries pt_list and the group prices that
		// getGoodsInfo's reply lacks.
		String result = ApiClient.httpPost(app, "http://www.shop.example/app/pt_shop.php", data);

		JSONObject jsonObj = new JSONObject(result);

		String status = jsonObj.getString("status");
		// Unlike the list methods, a failed status prints a console line and throws a plain
		// Exception with a fixed message; the server's info text is not read.
		if (!"1".equals(status)) {
			System.out.println("进入错误处理！！");
			throw new Exception("服务器连接错误");
		}

		// 获取当前商品的拼团信息
		ArrayList<PtOrderInfo> otherPtOrderList = new ArrayList<PtOrderInfo>();
		// Each open group order becomes a PtOrderInfo; has_num goes to ShengYuNum and pt_user_num
		// to AllNum, both through Integer.parseInt.
		JSONArray ptJsonArray = new JSONArray(jsonObj.getString("pt_list"));
		for (int i = 0; i < ptJsonArray.length(); i++) {
			JSONObject tempJson = ptJsonArray.getJSONObject(i);
			PtOrderInfo orderInfo = new PtOrderInfo();
			orderInfo.setOrderId(tempJson.getString("id"));
			orderInfo.setTzName(tempJson.getString("real_name"));
			orderInfo.setTzImage(tempJson.getString("user_image"));
			orderInfo.setPayTime(tempJson.getString("create_time"));
			orderInfo.setShengYuNum(Integer.parseInt(tempJson.getString("has_num")));
			orderInfo.setAllNum(Integer.parseInt(tempJson.getString("pt_user_num")));
			otherPtOrderList.add(orderInfo);
		}
		// 设置其他的拼团信息
		goods.setOtherPtOrderList(otherPtOrderList);

		// Builds a two-level spec tree: each main entry from buy_pro_list holds its own list of
		// sub entries from sub_pro, and every node gets a state from its stock count.
		ArrayList<GoodsBuyPro> mainBuyProArray = new ArrayList<GoodsBuyPro>();

		JSONArray jsonArray = new JSONArray(jsonObj.getString("buy_pro_list"));
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject tempJson = jsonArray.getJSONObject(i);

			GoodsBuyPro mainPro = new GoodsBuyPro();
			mainPro.setProId(tempJson.getString("p_id"));
			mainPro.setProOtherPrice(tempJson.getString("p_other_price"));
			mainPro.setProPrice(tempJson.getString("p_price"));
			// p_pt_price is read only on this path, at both levels; getGoodsInfo leaves the group
			// price unset.
			mainPro.setProPtPrice(tempJson.getString("p_pt_price"));
			mainPro.setProValue(tempJson.getString("p_value"));
			// goods_num is parsed before the state is chosen, so 0 or a negative count gives
			// PRO_DISABLE, e.g. "0" disables the option and "5" leaves it PRO_NO_SELECTED.
			mainPro.setGoodsNum(Integer.parseInt(tempJson.getString("goods_num")));

			// 有库存为2，无库存为3
			if (mainPro.getGoodsNum() > 0) {
				mainPro.setStates(GoodsBuyPro.PRO_NO_SELECTED);
			} else {
				mainPro.setStates(GoodsBuyPro.PRO_DISABLE);
			}

			// Main entries are flagged true; the sub entries built below are flagged false.
			mainPro.setMainPro(true);

			// sub_pro is read as text and re-parsed, so each main entry must carry it, even as an
			// empty array.
			JSONArray subJsonArray = new JSONArray(tempJson.getString("sub_pro"));
			ArrayList<GoodsBuyPro> subBuyProArray = new ArrayList<GoodsBuyPro>();

			for (int j = 0; j < subJsonArray.length(); j++) {
				JSONObject subJson = subJsonArray.getJSONObject(j);

				GoodsBuyPro subPro = new GoodsBuyPro();
				subPro.setProId(subJson.getString("p_id"));
				subPro.setProOtherPrice(subJson.getString("p_other_price"));
				subPro.setProPrice(subJson.getString("p_price"));
				subPro.setProValue(subJson.getString("p_value"));
				subPro.setProPtPrice(subJson.getString("p_pt_price"));

				// The same stock rule as at the main level decides each sub entry's state.
				subPro.setGoodsNum(Integer.parseInt(subJson.getString("goods_num")));
				if (subPro.getGoodsNum() > 0) {
					subPro.setStates(GoodsBuyPro.PRO_NO_SELECTED);
				} else {
					subPro.setStates(GoodsBuyPro.PRO_DISABLE);
				}

				subPro.setMainPro(false);
				subBuyProArray.add(subPro);
			}
			mainPro.setSubProArray(subBuyProArray);

			mainBuyProArray.add(mainPro);
		}

		// The Goods passed in is filled in place and returned, so the caller's object and the
		// result are the same instance.
		goods.setMainBuyProArray(mainBuyProArray);
		goods.setMarketPrice(Float.parseFloat(jsonObj.getString("market_price")));
		goods.setShopPrice(Float.parseFloat(jsonObj.getString("goods_price")));
		goods.setPtPrice(jsonObj.getString("shop_pt_price"));
		goods.setPtUserNum(jsonObj.getString("shop_pt_num"));
		goods.setGoodsSn(jsonObj.getString("goods_sn"));
		goods.setName(jsonObj.getString("goods_name"));
		// goods_num is read here with getLong directly, whereas the other counts are parsed from
		// strings.
		goods.setAllNumber(jsonObj.getLong("goods_num"));
		goods.setWeight(jsonObj.getString("goods_weight"));
		goods.setDesc(jsonObj.getString("goods_desc"));
		goods.setGoodsContent(jsonObj.getString("goods_content"));

		// isNull is true for a missing key or a JSON null, and either case stores "" instead of
		// throwing.
		goods.setMainProName(jsonObj.isNull("main_buy_pro_name") ? "" : jsonObj.getString("main_buy_pro_name"));
		goods.setSubProName(jsonObj.isNull("sub_buy_pro_name") ? "" : jsonObj.getString("sub_buy_pro_name"));

		goods.setSaleNum(Integer.parseInt(jsonObj.getString("sale_num")));
		goods.setSaleBaseNum(Integer.parseInt(jsonObj.getString("sale_base_num")));
		goods.setYunfeiStr(jsonObj.getString("yunfei"));
		goods.setPayType(Integer.parseInt(jsonObj.getString("pay_type")));
		goods.setNeedPayNum(Float.parseFloat(jsonObj.getString("need_pay_num")));

		// goods_image becomes the largest image only; it is not added to the gallery list below.
		goods.setHeigestImagePath("http://www.shop.example/" + jsonObj.getString("goods_image"));

		// Gallery images 2 to 6 are added in order and empties are skipped, e.g. with image_3 and
		// image_5 empty the list holds images 2, 4 and 6.
		ArrayList<String> imageList = new ArrayList<String>();
		// All five keys must exist in the reply even when empty, since getString throws
		// JSONException for a missing key.
		String goods_image_2 = jsonObj.getString("goods_image_2");
		String goods_image_3 = jsonObj.getString("goods_image_3");
		String goods_image_4 = jsonObj.getString("goods_image_4");
		String goods_image_5 = jsonObj.getString("goods_image_5");
		String goods_image_6 = jsonObj.getString("goods_image_6");

		if (!StringUtil.isEmpty(goods_image_2)) {
			imageList.add("http://www.shop.example/" + goods_image_2);
		}

		if (!StringUtil.isEmpty(goods_image_3)) {
			imageList.add("http://www.shop.example/" + goods_image_3);
		}

		if (!StringUtil.isEmpty(goods_image_4)) {
			imageList.add("http://www.shop.example/" + goods_image_4);
		}

		if (!StringUtil.isEmpty(goods_image_5)) {
			imageList.add("http://www.shop.example/" + goods_image_5);
		}

		if (!StringUtil.isEmpty(goods_image_6)) {
			imageList.add("http://www.shop.example/" + goods_image_6);
		}

		goods.setImageList(imageList);

		// The collection flag is taken from StringUtil.getBoolByString applied to the isColl text.
		if (StringUtil.getBoolByString(jsonObj.getString("isColl"))) {
			goods.setColl(true);
		} else {
			goods.setColl(false);
		}

		return goods;
	}

	/**
	 * 获取商品的描述信息
	 * 
	 * @param context
	 * @param goods
	 * @return
	 * @throws JSONException
	 * @throws Exception
	 */
	public static Goods getGoodsInfo(Context context, Goods goods) throws JSONException, Exception {

		// Same flow as getPtGoodsInfo without the group-buy parts: no pt_list, no group prices.
		AppContext app = (AppContext) context.getApplicationContext();

		// The same six fields as getPtGoodsInfo are posted, but to the plain goods script.
		NameValuePair action = new NameValuePair("action", "goods_info");
		NameValuePair userToken = new NameValuePair("user_token", app.getUserToken());
		NameValuePair goodsId = new NameValuePair("goods_id", goods.getId());
		NameValuePair needSubPro = new NameValuePair("need_sub_pro", "1");
		String uid = "0";
		if (app.isUserLogin()) {
			uid = app.getUserId_2();
		}
		NameValuePair userId = new NameValuePair("user_id", uid);
		String cid = "";
		if (app.getTargetCity() != null) {
			cid = app.getTargetCity().getCityId();
		}
		NameValuePair cityId = new NameValuePair("city_id", cid);

		NameValuePair[] data = { action, userToken, goodsId, userId, cityId, needSubPro };

		String result = ApiClient.httpPost(app, "http://www.shop.example/app/goods.php", data);

		JSONObject jsonObj = new JSONObject(result);

		String status = jsonObj.getString("status");
		// Failure prints a console line and throws a plain Exception with a fixed message, as in
		// getPtGoodsInfo.
		if (!"1".equals(status)) {
			System.out.println("进入错误处理！！");
			throw new Exception("服务器连接错误");
		}

		// Main and sub spec entries are built as in getPtGoodsInfo, minus p_pt_price.
		ArrayList<GoodsBuyPro> mainBuyProArray = new ArrayList<GoodsBuyPro>();

		JSONArray jsonArray = new JSONArray(jsonObj.getString("buy_pro_list"));
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject tempJson = jsonArray.getJSONObject(i);

			GoodsBuyPro mainPro = new GoodsBuyPro();
			mainPro.setProId(tempJson.getString("p_id"));
			mainPro.setProOtherPrice(tempJson.getString("p_other_price"));
			mainPro.setProPrice(tempJson.getString("p_price"));
			mainPro.setProValue(tempJson.getString("p_value"));
			// The stock count parsed here decides the state below: greater than 0 is selectable,
			// anything else disabled.
			mainPro.setGoodsNum(Integer.parseInt(tempJson.getString("goods_num")));

			// 有库存为2，无库存为3
			if (mainPro.getGoodsNum() > 0) {
				mainPro.setStates(GoodsBuyPro.PRO_NO_SELECTED);
			} else {
				mainPro.setStates(GoodsBuyPro.PRO_DISABLE);
			}

			mainPro.setMainPro(true);

			JSONArray subJsonArray = new JSONArray(tempJson.getString("sub_pro"));
			ArrayList<GoodsBuyPro> subBuyProArray = new ArrayList<GoodsBuyPro>();

			for (int j = 0; j < subJsonArray.length(); j++) {
				JSONObject subJson = subJsonArray.getJSONObject(j);

				GoodsBuyPro subPro = new GoodsBuyPro();
				subPro.setProId(subJson.getString("p_id"));
				subPro.setProOtherPrice(subJson.getString("p_other_price"));
				subPro.setProPrice(subJson.getString("p_price"));
				// No p_pt_price is read for sub entries on this path.
				subPro.setProValue(subJson.getString("p_value"));

				subPro.setGoodsNum(Integer.parseInt(subJson.getString("goods_num")));
				if (subPro.getGoodsNum() > 0) {
					subPro.setStates(GoodsBuyPro.PRO_NO_SELECTED);
				} else {
					subPro.setStates(GoodsBuyPro.PRO_DISABLE);
				}

				subPro.setMainPro(false);
				subBuyProArray.add(subPro);
			}
			mainPro.setSubProArray(subBuyProArray);

			mainBuyProArray.add(mainPro);
		}

		// The passed-in Goods is updated in place; fields not set below keep whatever the caller
		// put there.
		goods.setMainBuyProArray(mainBuyProArray);
		goods.setMarketPrice(Float.parseFloat(jsonObj.getString("market_price")));
		goods.setShopPrice(Float.parseFloat(jsonObj.getString("goods_price")));
		goods.setGoodsSn(jsonObj.getString("goods_sn"));
		goods.setName(jsonObj.getString("goods_name"));
		// goods_num is read as a long straight from the JSON rather than parsed from text.
		goods.setAllNumber(jsonObj.getLong("goods_num"));
		goods.setWeight(jsonObj.getString("goods_weight"));
		goods.setDesc(jsonObj.getString("goods_desc"));
		goods.setGoodsContent(jsonObj.getString("goods_content"));

		goods.setMainProName(jsonObj.isNull("main_buy_pro_name") ? "" : jsonObj.getString("main_buy_pro_name"));
		goods.setSubProName(jsonObj.isNull("sub_buy_pro_name") ? "" : jsonObj.getString("sub_buy_pro_name"));

		goods.setSaleNum(Integer.parseInt(jsonObj.getString("sale_num")));
		goods.setSaleBaseNum(Integer.parseInt(jsonObj.getString("sale_base_num")));
		goods.setYunfeiStr(jsonObj.getString("yunfei"));
		goods.setPayType(Integer.parseInt(jsonObj.getString("pay_type")));
		goods.setNeedPayNum(Float.parseFloat(jsonObj.getString("need_pay_num")));

		// The main image gets the host prefix and is kept apart from the gallery list.
		goods.setHeigestImagePath("http://www.shop.example/" + jsonObj.getString("goods_image"));

		// Gallery images 2 to 6 are collected in order, skipping empty ones.
		ArrayList<String> imageList = new ArrayList<String>();
		String goods_image_2 = jsonObj.getString("goods_image_2");
		String goods_image_3 = jsonObj.getString("goods_image_3");
		String goods_image_4 = jsonObj.getString("goods_image_4");
		String goods_image_5 = jsonObj.getString("goods_image_5");
		String goods_image_6 = jsonObj.getString("goods_image_6");

		if (!StringUtil.isEmpty(goods_image_2)) {
			imageList.add("http://www.shop.example/" + goods_image_2);
		}

		if (!StringUtil.isEmpty(goods_image_3)) {
			imageList.add("http://www.shop.example/" + goods_image_3);
		}

		if (!StringUtil.isEmpty(goods_image_4)) {
			imageList.add("http://www.shop.example/" + goods_image_4);
		}

		if (!StringUtil.isEmpty(goods_image_5)) {
			imageList.add("http://www.shop.example/" + goods_image_5);
		}

		if (!StringUtil.isEmpty(goods_image_6)) {
			imageList.add("http://www.shop.example/" + goods_image_6);
		}

		goods.setImageList(imageList);

		// isColl is converted with StringUtil.getBoolByString before the flag is set.
		if (StringUtil.getBoolByString(jsonObj.getString("isColl"))) {
			goods.setColl(true);
		} else {
			goods.setColl(false);
		}

		return goods;
	}

	/**
	 * 获取顶级分类
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Category> getHeigestCategory(Context context) throws Exception {

		// Returns the top-level categories in the order the server lists them.
		ArrayList<Category> coll = new ArrayList<Category>();

		// Only the action field is posted; no token or user id goes with this request.
		NameValuePair uses = new NameValuePair("action", "index");

		NameValuePair[] data = { uses };
		String result = ApiClient.httpPost((AppContext) context.getApplicationContext(), "http://www.shop.example/app/public.php", data);

		JSONObject uu = new JSONObject(result);

		String info = uu.getString("status");
		// The success branch comes first here; any status other than "1" falls to the else branch
		// and throws.
		if ("1".equals(info)) {
			// category is read as text and re-parsed; an empty array gives an empty list.
			JSONArray jsonArray = new JSONArray(uu.getString("category"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.getJSONObject(i);
				Category category = new Category();
				category.setCategoryId(tempJson.getString("cat_id"));
				category.setName(tempJson.getString("cat_name"));
				// sort_order is parsed with Integer.parseInt, so it must be an integer string such
				// as "3".
				category.setSort(Integer.parseInt(tempJson.getString("sort_order")));
				category.setImageIcon(tempJson.getString("image_icon"));
				category.setSubCateDesc(tempJson.getString("sub_cate_desc"));
				category.setFilterAttr(tempJson.getString("filter_attr"));
				coll.add(category);
			}

		} else {
			throw new Exception("服务器连接错误");
		}

		return coll;
	}

	/**
	 * 获取当前分类下面的分类集合
	 * 
	 * @param context
	 * @param parentId
	 * @return
	 * @throws Exception
	 */
	public static String getCategories(Context context, String parentId) throws Exception {

		// Unlike the other category call, this one returns the reply text instead of model
		// objects.
		AppContext app = (AppContext) context.getApplicationContext();

		NameValuePair uses = new NameValuePair("action", "getCategoryGroup");
		// parentId is posted under the category_id key.
		NameValuePair storeId = new NameValuePair("category_id", parentId);

		// The user token is posted under the name public_token here.
		NameValuePair ptoken = new NameValuePair("public_token", app.getUserToken());

		NameValuePair[] data = { uses, storeId, ptoken };
		String result = ApiClient.httpPost((AppContext) context.getApplicationContext(), "http://www.shop.example/app/public.php", data);

		JSONObject jsonObject = new JSONObject(result);

		String status = jsonObject.getString("status");
		// Only the status is checked before the text is returned.
		if (!"1".equals(status)) {
			throw new Exception("服务器连接错误");
		}

		// The whole reply, status included, goes back to the caller, which must parse the category
		// group itself.
		return result;
	}

	/**
	 * 获取推荐的商品
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static HashMap<Category, ArrayList<Goods>> getRecommoendGoods(Context context) throws Exception {
		// HashMap does not keep insertion order, so iterating the map does not follow the server's
		// order; rowNum below carries each category's position.
		HashMap<Category, ArrayList<Goods>> map = new HashMap<Category, ArrayList<Goods>>();

		NameValuePair uses = new NameValuePair("action", "recommend2");

		NameValuePair[] data = { uses };
		String result = ApiClient.httpPost((AppContext) context.getApplicationContext(), "http://www.shop.example/app/public.php", data);
		JSONObject jsonObj = new JSONObject(result);
		String status = jsonObj.getString("status");
		if (!"1".equals(status)) {
			throw new Exception("服务器连接异常");
		}
		// category_list and goodsList are parallel arrays: the goods array at index i belongs to
		// category i.
		JSONArray cateJsonArray = new JSONArray(jsonObj.getString("category_list"));
		JSONArray goodsListJsonArray = new JSONArray(jsonObj.getString("goodsList"));

		for (int i = 0; i < cateJsonArray.length(); i++) {
			Category category = new Category();
			JSONObject tempCatJson = cateJsonArray.getJSONObject(i);
			category.setCategoryId(tempCatJson.getString("cat_id"));
			category.setName(tempCatJson.getString("cat_name"));
			category.setSort(Integer.parseInt(tempCatJson.getString("sort_order")));
			category.setFilterAttr(tempCatJson.getString("filter_attr"));
			// rowNum is 1-based, e.g. the first category gets 1 and the third gets 3.
			category.setRowNum(i + 1);
			category.setCategoryTreeString(tempCatJson.getString("categoryTree"));

			// getJSONArray(i) throws JSONException if goodsList has fewer entries than
			// category_list.
			JSONArray tempGoodsListJsonArray = goodsListJsonArray.getJSONArray(i);
			ArrayList<Goods> goodsListArray = new ArrayList<Goods>();
			for (int j = 0; j < tempGoodsListJsonArray.length(); j++) {
				JSONObject tempGoodsJson = tempGoodsListJsonArray.getJSONObject(j);
				Goods tempGoods = new Goods();
				tempGoods.setId(tempGoodsJson.getString("goods_id"));
				tempGoods.setName(tempGoodsJson.getString("goods_name"));
				tempGoods.setMarketPrice(Float.parseFloat(tempGoodsJson.getString("market_price")));
				// This reply uses shop_price, where the goods-list replies use goods_price.
				tempGoods.setShopPrice(Float.parseFloat(tempGoodsJson.getString("shop_price")));
				// Recommended images get a longer prefix that includes the images directory,
				// unlike the other methods.
				tempGoods.setImagePath("http://www.shop.example/app/images/" + tempGoodsJson.getString("goods_img"));

				// goods_number is parsed with Long.parseLong into the stock count.
				tempGoods.setAllNumber(Long.parseLong(tempGoodsJson.getString("goods_number")));
				tempGoods.setGoodsSn(tempGoodsJson.getString("goods_sn"));
				tempGoods.setWeight(tempGoodsJson.getString("goods_weight"));
				goodsListArray.add(tempGoods);
			}
			// Each category object is a new key, holding the goods parsed for its index.
			map.put(category, goodsListArray);
		}
		return map;
	}

	/**
	 * 返回多个id的商品列表
	 * 
	 * @param context
	 * @param ids
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Goods> checkCartGoods(Context context, String ids) throws Exception {
		// Returns only id and stock for each goods, not full details.
		ArrayList<Goods> goodsList = new ArrayList<Goods>();
		AppContext app = (AppContext) context.getApplicationContext();
		NameValuePair uses = new NameValuePair("action", "checkCartGoods");
		NameValuePair ptoken = new NameValuePair("public_token", app.getUserToken());
		// ids is posted unchanged as goods_ids; its format is left to the caller.
		NameValuePair goodsIds = new NameValuePair("goods_ids", ids);
		NameValuePair[] data = { uses, ptoken, goodsIds };
		// Posts to the order script with the user token under public_token.
		String result = ApiClient.httpPost((AppContext) context.getApplicationContext(), "http://www.shop.example/app/user_order.php", data);
		JSONObject jsonObj = new JSONObject(result);
		String status = jsonObj.getString("status");
		if (!"1".equals(status)) {
			throw new Exception("服务器连接异常");
		}

		// Only goods_id and goods_number are read from each entry; other Goods fields stay at
		// their defaults.
		JSONArray goodsJsonArray = new JSONArray(jsonObj.getString("goodsList"));
		for (int i = 0; i < goodsJsonArray.length(); i++) {
			Goods goods = new Goods();
			JSONObject tempJson = goodsJsonArray.getJSONObject(i);
			goods.setId(tempJson.getString("goods_id"));
			goods.setAllNumber(Long.parseLong(tempJson.getString("goods_number")));
			goodsList.add(goods);
		}

		return goodsList;
	}

	/**
	 * 获取用户的购物车数据
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static UserCart getUserCartData(Context context) throws Exception {
		// Builds the cart from one reply: each line becomes a Goods with its chosen specs, plus
		// totals on the UserCart.
		UserCart userCart = new UserCart();
		ArrayList<Goods> goodsList = new ArrayList<Goods>();
		AppContext app = (AppContext) context.getApplicationContext();
		NameValuePair uses = new NameValuePair("action", "cart");
		NameValuePair user_token = new NameValuePair("user_token", app.getUserToken());
		// Anonymous users are sent as user id "0", as in the goods detail calls.
		String uid = "0";
		if (app.isUserLogin()) {
			uid = app.getUserId_2();
		}
		NameValuePair user_id = new NameValuePair("user_id", uid);
		NameValuePair[] data = { uses, user_token, user_id };
		// Any status other than "1" throws a plain Exception with a fixed message.
		String result = ApiClient.httpPost((AppContext) context.getApplicationContext(), "http://www.shop.example/app/user_account_shop.php", data);
		JSONObject jsonObj = new JSONObject(result);
		String status = jsonObj.getString("status");
		if (!"1".equals(status)) {
			throw new Exception("服务器连接异常");
		}
		JSONArray goodsJsonArray = new JSONArray(jsonObj.getString("goods_list"));
		for (int i = 0; i < goodsJsonArray.length(); i++) {
			Goods goods = new Goods();
			JSONObject tempJson = goodsJsonArray.getJSONObject(i);
			goods.setId(tempJson.getString("goods_id"));
			goods.setName(tempJson.getString("goods_name"));
			// Cart lines use true_goods_price and true_goods_num rather than the keys used in
			// goods lists.
			goods.setShopPrice(Float.parseFloat(tempJson.getString("true_goods_price")));
			goods.setImagePath("http://www.shop.example/" + tempJson.getString("goods_image"));
			goods.setAllNumber(Long.parseLong(tempJson.getString("true_goods_num")));

			goods.setPayType(Integer.parseInt(tempJson.getString("pay_type")));
			goods.setNeedPayNum(Float.parseFloat(tempJson.getString("need_pay_num")));

			// buy_num is the quantity in the cart, parsed with Integer.parseInt into number.
			goods.setNumber(Integer.parseInt(tempJson.getString("buy_num")));
			// The optional keys from here down fall back to "" when missing or JSON null.
			goods.setDesc(tempJson.isNull("goods_desc") ? "" : tempJson.getString("goods_desc"));
			goods.setCartDesc(tempJson.isNull("buy_pro_desc") ? "" : tempJson.getString("buy_pro_desc"));

			goods.setCartId(tempJson.isNull("c_id") ? "" : tempJson.getString("c_id"));

			goods.setMainProName(tempJson.isNull("main_buy_pro_name") ? "" : tempJson.getString("main_buy_pro_name"));
			goods.setSubProName(tempJson.isNull("sub_buy_pro_name") ? "" : tempJson.getString("sub_buy_pro_name"));

			goods.setMainBuyProId(tempJson.isNull("main_buy_pro_id") ? "" : tempJson.getString("main_buy_pro_id"));
			goods.setSubBuyProId(tempJson.isNull("sub_buy_pro_id") ? "" : tempJson.getString("sub_buy_pro_id"));

			// Each cart line starts with a new empty sub-spec list.
			ArrayList<GoodsBuyPro> subProList = new ArrayList<GoodsBuyPro>();
			goods.setSubProList(subProList);

			// These ids are never null, since the lines above replace a missing or null key with
			// "", so the equals calls below cannot throw.
			String mainProId = goods.getMainBuyProId();
			String subProId = goods.getSubBuyProId();

			ArrayList<GoodsBuyPro> mainBuyProArray = new ArrayList<GoodsBuyPro>();

			JSONArray jsonArray = new JSONArray(tempJson.getString("buy_pro_list"));
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject tempProJson = jsonArray.getJSONObject(j);

				GoodsBuyPro mainPro = new GoodsBuyPro();
				mainPro.setProId(tempProJson.getString("p_id"));
				// When a main entry's p_id equals the cart's main spec id, its position j is
				// stored, e.g. id "12" on the third entry sets index 2; with no match the index is
				// not set here.
				if (mainProId.equals(mainPro.getProId())) {
					goods.setNowBuyMainIndex(j);
				}
				mainPro.setProOtherPrice(tempProJson.getString("p_other_price"));
				mainPro.setProPrice(tempProJson.getString("p_price"));
				mainPro.setProValue(tempProJson.getString("p_value"));
				mainPro.setGoodsNum(Integer.parseInt(tempProJson.getString("goods_num")));

				// 有库存为2，无库存为3
				if (mainPro.getGoodsNum() > 0) {
					mainPro.setStates(GoodsBuyPro.PRO_NO_SELECTED);
				} else {
					mainPro.setStates(GoodsBuyPro.PRO_DISABLE);
				}

				mainPro.setMainPro(true);

				JSONArray subJsonArray = new JSONArray(tempProJson.getString("sub_pro"));
				ArrayList<GoodsBuyPro> subBuyProArray = new ArrayList<GoodsBuyPro>();

				for (int k = 0; k < subJsonArray.length(); k++) {
					JSONObject subJson = subJsonArray.getJSONObject(k);

					GoodsBuyPro subPro = new GoodsBuyPro();
					subPro.setProId(subJson.getString("p_id"));
					// The sub id is compared inside every main entry's sub list, so if several
					// lists hold it, the last match in loop order sets the index.
					if (subProId.equals(subPro.getProId())) {
						goods.setNowBuySubIndex(k);
					}
					subPro.setProOtherPrice(subJson.getString("p_other_price"));
					subPro.setProPrice(subJson.getString("p_price"));
					subPro.setProValue(subJson.getString("p_value"));

					subPro.setGoodsNum(Integer.parseInt(subJson.getString("goods_num")));
					if (subPro.getGoodsNum() > 0) {
						subPro.setStates(GoodsBuyPro.PRO_NO_SELECTED);
					} else {
						subPro.setStates(GoodsBuyPro.PRO_DISABLE);
					}

					subPro.setMainPro(false);
					subBuyProArray.add(subPro);
				}
				mainPro.setSubProArray(subBuyProArray);

				mainBuyProArray.add(mainPro);
			}

			goods.setMainBuyProArray(mainBuyProArray);
			// Every cart line starts selected when loaded.
			goods.setSelect(true);

			goodsList.add(goods);
		}

		userCart.setGoodsList(goodsList);
		// goods_all_price is parsed with Integer.parseInt, so it must be a whole number string
		// such as "120".
		userCart.setAllPrice(Integer.parseInt(jsonObj.getString("goods_all_price")));
		userCart.setGoodsCount(Integer.parseInt(jsonObj.getString("goods_count")));
		// The overdue flag comes from StringUtil.getBoolByString applied to is_has_overdue.
		userCart.setHasOverdue(StringUtil.getBoolByString(jsonObj.getString("is_has_overdue")));
		userCart.setCartNum(Integer.parseInt(jsonObj.getString("cart_num")));

		return userCart;
	}

	/**
	 * 获取广告数据
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<AdImage> getAdImage(Context context) throws Exception {
		// Returns ad images in the order the server lists them.
		ArrayList<AdImage> adsList = new ArrayList<AdImage>();
		AppContext app = (AppContext) context.getApplicationContext();

		NameValuePair uses = new NameValuePair("action", "adImages");
		// The user token goes out under public_token.
		NameValuePair ptoken = new NameValuePair("public_token", app.getUserToken());
		NameValuePair[] data = { uses, ptoken };
		String result = ApiClient.httpPost((AppContext) context.getApplicationContext(), "http://www.shop.example/app/public.php", data);
		JSONObject jsonObj = new JSONObject(result);
		String status = jsonObj.getString("status");
		if (!"1".equals(status)) {
			throw new Exception("服务器连接异常");
		}

		JSONArray jsonArray = new JSONArray(jsonObj.getString("imageList"));
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject adJsonObj = jsonArray.getJSONObject(i);
			AdImage adImage = new AdImage();
			// image_url is stored as sent, with no host prefix added, unlike the other image
			// fields in this class.
			adImage.setImagePath(adJsonObj.getString("image_url"));
			adImage.setActivityId(adJsonObj.getString("activity_id"));
			adsList.add(adImage);
		}
		return adsList;
	}
}
