/*
 * Static helpers that turn the city and type maps held by AppContext into lists and paths.
 * setAppCityInfo resolves a city from the last located district, city and province and records it
 * as the context's target city, falling back to a nationwide entry. The other methods filter a map
 * by parent id or walk parent ids upward. Every loop iterates a HashMap, so list order, and which
 * of several equal matches wins, follow the map's iteration order.
 */
package com.dalnorel.app;

import com.dalnorel.model.City;
import com.dalnorel.model.ComCate;
import com.dalnorel.model.VType;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class AppTools {
	
	// 根据android 自带定位信息来进行匹配城市信息
	public static City setAppCityInfo(AppContext app) throws Exception {
		// A target city that was already chosen is reused unless its id is "0", the nationwide
		// fallback, which triggers a fresh match.
		if (app.getTargetCity() != null && !"0".equals(app.getTargetCity().getCityId())) {
			return app.getTargetCity();
		} else {
			String area = app.getLastDistrict();
			String city = app.getLastCity();
			String pro = app.getLastProvince();

			// Without a district there is nothing to match from, so the method throws and leaves
			// the target city unchanged.
			if (area == null||StringUtils.isEmpty(area.trim())) {
				throw new Exception("");
			}

			boolean isChina = true;
			if (StringUtil.isEnglish(pro)) {
				isChina = false;
			} else {
				isChina = true;
			}
			// Chinese names are cut to their first two characters so administrative suffixes do
			// not block a match: a three-character district keeps two characters, and each map
			// entry's name is cut the same way before equals. English names stay whole and are
			// compared case-insensitively with the entry's lowercased pinyin.
			if (isChina) {
				// 去掉"区"
				if (area.length() > 1) {
					area = area.substring(0, 2);
				}
				// 去掉"市"
				if (city.length() > 1) {
					city = city.substring(0, 2);
				}
				// 去掉"省"
				if (pro != null && pro.length() > 1) {
					pro = pro.substring(0, 2);
				}
			}

			boolean isFind = false;
			HashMap<String, City> cs = app.getCityMap();
			// 对获取的城市进行城市定位要求 县--市--省
			// 获取到县,首先需要验证县的确定
			for (Iterator<String> it = cs.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				City cityObj = cs.get(key);
				String tempName = cityObj.getCityName().trim();
				String tempEngName = cityObj.getPinYin().trim()
						.toLowerCase(Locale.US);
				if (isChina) { // 文本匹配
					if (tempName.length() > 1) {
						tempName = tempName.substring(0, 2);
					}
					if (tempName.equals(area)) {
						isFind = true;
						app.setTargetCity(cityObj);
						break;
					} else {
						continue;
					}
				} else { // 英文匹配
					if (tempEngName.equalsIgnoreCase(area)) {
						isFind = true;
						app.setTargetCity(cityObj);
						break;
					} else {
						continue;
					}
				}
			}
			// 按市进行匹配
			if (!isFind) {
				for (Iterator<String> it = cs.keySet().iterator(); it.hasNext();) {
					String key = it.next();
					City cityObj = cs.get(key);
					String tempName = cityObj.getCityName().trim();
					String tempEngName = cityObj.getPinYin().trim()
							.toLowerCase(Locale.US);
					if (isChina) { // 文本匹配
						if (tempName.length() > 1) {
							tempName = tempName.substring(0, 2);
						}
						if (tempName.equals(city)) {
							isFind = true;
							app.setTargetCity(cityObj);
							break;
						} else {
							continue;
						}
					} else { // 英文匹配
						if (tempEngName.equalsIgnoreCase(city)) {
							isFind = true;
							app.setTargetCity(cityObj);
							break;
						} else {
							continue;
						}
					}
				}

			}
			// 按省进行匹配
			if (!isFind) {
				for (Iterator<String> it = cs.keySet().iterator(); it.hasNext();) {
					String key = it.next();
					City cityObj = cs.get(key);
					String tempName = cityObj.getCityName().trim();
					String tempEngName = cityObj.getPinYin().trim()
							.toLowerCase(Locale.US);
					if (isChina) { // 文本匹配
						if (tempName.length() > 1) {
							tempName = tempName.substring(0, 2);
						}
						if (tempName.equals(pro)) {
							isFind = true;
							app.setTargetCity(cityObj);
							break;
						} else {
							continue;
						}
					} else { // 英文匹配
						if (tempEngName.equalsIgnoreCase(pro)) {
							isFind = true;
							app.setTargetCity(cityObj);
							break;
						} else {
							continue;
						}
					}
				}
			}
			// No level matched, so a synthetic city with id and parent id "0" and grade 0 becomes
			// the target, and the next call will try matching again.
			if (!isFind) {
				City cityT = new City();
				cityT.setCityId("0");
				cityT.setParentCityId("0");
				cityT.setCityName("全国");
				cityT.setCityGrade(0);
				app.setTargetCity(cityT);
			}
			return app.getTargetCity();
		}
	}
	//获取组装好的店铺分类数据
	public static ArrayList<ComCate> getComCateArrayList(AppContext app) {
		// Returns all map values in iteration order; an empty map gives an empty list.
		ArrayList<ComCate> cateArrayList = new ArrayList<ComCate>();
		HashMap<String, ComCate> comCateMap = app.getComCates();
		for (Iterator<String> its = comCateMap.keySet().iterator(); its.hasNext();) {
			String key = its.next();
			ComCate cate = comCateMap.get(key);
			cateArrayList.add(cate);
		}
		return cateArrayList;
	}
	public static void getArrayListCity(AppContext app){
		HashMap<String, City> cs = app.getCityMap();
		ArrayList<City> cityList =new ArrayList<City>();
	}
	//根据父id生产类型数据
	public static ArrayList<VType> getType(HashMap<String, VType> allTypeMap,
			String fatherId) {
        // For a parent other than "0", the list starts with a synthetic "all" entry that has the
        // parent's id as its type id, father id "-1" and the parent's name, followed by the
        // parent's direct children; fatherId must then be a key in allTypeMap. For "0" only the
        // top-level types are returned.
        ArrayList<VType> targetTypes = new ArrayList<VType>();
        //父类型还有子类型的情况
        if (!fatherId.equals("0")) {
            VType fatherType=new VType();
            fatherType.setFatherId("-1");
            fatherType.setTypeId(fatherId);
            fatherType.setTypeSubName("全部");
            VType tempType = allTypeMap.get(fatherId);
            fatherType.setTypeName(tempType.getTypeName());
            targetTypes.add(fatherType);
        } 
		for (Iterator<String> its = allTypeMap.keySet().iterator(); its.hasNext();) {
			String key = its.next();
			VType type = allTypeMap.get(key);
			if (type.getFatherId().equals(fatherId)) {
				targetTypes.add(type);
			}
		}
		return targetTypes;
	}
	
	/**
	 * Same child filter as getType, without the synthetic leading entry.
	 */
	public static ArrayList<VType> getType2(HashMap<String, VType> allTypeMap,
			String fatherId) {
		ArrayList<VType> targetTypes = new ArrayList<VType>();
		for (Iterator<String> its = allTypeMap.keySet().iterator(); its.hasNext();) {
			String key = its.next();
			VType type = allTypeMap.get(key);
			if (type.getFatherId().equals(fatherId)) {
				targetTypes.add(type);
			}
		}
		return targetTypes;
	}

	/**
	 * Walks parent ids up to four levels and returns a pipe-delimited id path and a dot-delimited
	 * name path. For target 30 whose parent 20 has root parent 10, the result is "|10|20|30|" and
	 * the three names joined by dots. A root target gives "|30|" and its name with a trailing dot.
	 * An unknown id or a deeper chain gives "||" and an empty string.
	 */
	public static  ArrayList<String> getTargetCityString(HashMap<String,City> allCityMap,String targetId){
		ArrayList<String> array=new ArrayList<String>();
		StringBuffer sb=new StringBuffer("|");
		StringBuffer sb2=new StringBuffer("");
		if(allCityMap.containsKey(targetId)){
			City targetCity=allCityMap.get(targetId);
			String fatherId=targetCity.getParentCityId();
			//最外层的城市
			if (fatherId.equals("0")) {
				sb.append(targetId);
				sb2.append(targetCity.getCityName()+".");
			}else{
				City targetCity2=allCityMap.get(fatherId);
				String fatherId2=targetCity2.getParentCityId();
				//父城市是最外层的城市
				if (fatherId2.equals("0")) {
					sb.append(fatherId+"|"+targetId);
					sb2.append(targetCity2.getCityName()+"."+targetCity.getCityName());
				}else{
					City targetCity3=allCityMap.get(fatherId2);
					String fatherId3=targetCity3.getParentCityId();
					//父城市的父城市是最外层的城市
					if (fatherId3.equals("0")) {
						sb.append(fatherId2+"|"+fatherId+"|"+targetId);
						sb2.append(targetCity3.getCityName()+"."+targetCity2.getCityName()+"."+targetCity.getCityName());
					}else{
						City targetCity4=allCityMap.get(fatherId3);
						if (targetCity4.getParentCityId().equals("0")) {
							sb.append(fatherId3+"|"+fatherId2+"|"+fatherId+"|"+targetId);
							sb2.append(targetCity4.getCityName()+"."+targetCity3.getCityName()+"."+targetCity2.getCityName()+"."+targetCity.getCityName());
						}
					}
				}
			
			}
		}
		sb.append("|");
		array.add(sb.toString());
		array.add(sb2.toString());
		return array;
	}
	/**
	 * Collects the direct children of targetCity; when it has none, it returns every city that
	 * shares its parent, including targetCity itself.
	 */
	public static ArrayList<City> getSubCity(HashMap<String,City> allCityMap,City targetCity){
            ArrayList<City> targetCities=new  ArrayList<City>();
           for (Iterator<String> its = allCityMap.keySet().iterator(); its.hasNext();) {
    			String key = its.next();
    			City city = allCityMap.get(key);
    			if (city.getParentCityId().equals(targetCity.getCityId())) {
    				targetCities.add(city);
    			}
    		}
           if(targetCities.size() ==0){
        	   for (Iterator<String> its = allCityMap.keySet().iterator(); its.hasNext();) {
        			String key = its.next();
        			City city = allCityMap.get(key);
        			if (city.getParentCityId().equals(targetCity.getParentCityId())) {
        				targetCities.add(city);
        			}
        		}
           }
		return targetCities;
	}
	/**
	 * A root city, with parent id "0", is returned unchanged; otherwise the result is the map
	 * entry for the parent id, which is null when that id is missing.
	 */
	public static City getFatherCity(HashMap<String,City> allCityMap,City city){
		String fatherId=city.getParentCityId();
		City fathCity=city;
		if(!fatherId.equals("0")){
			fathCity=allCityMap.get(fatherId);
		}
		return fathCity;
	}
}
