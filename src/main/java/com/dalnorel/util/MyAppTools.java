/*
 * Static helpers over the app's city and type maps and over URLs. Cities and types form trees
 * through parent ids, with "0" marking a top-level entry. The helpers find children, parents and
 * full ancestor paths by repeated map lookups instead of stored links. getTargetCityByMap reads
 * the last located province, city and district from AppContext and stores the first matching City
 * back into it.
 */
package com.dalnorel.util;

import com.dalnorel.app.AppContext;
import com.dalnorel.model.City;
import com.dalnorel.model.VType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MyAppTools {
	
	/**
	 * Returns true only for a well-formed URL whose host, lowercased, equals the fixed app host;
	 * an IOException from the host lookup leaves the result false.
	 */
	public static boolean isTargetHostUrl(String url){
		boolean res = false;
		if(UrlTools.isUrl(url)){
			try {
				if(UrlTools.getHostUrl(url).toLowerCase().equals("www.app-host.example")){
					res = true;
				}else{
					res = false;
				}
			} catch (IOException e) {
			}	
		}
		return res;
	}
	
	/**
	 * Tries the most specific name first: district, then city, then province, each in a full pass
	 * over cityMap comparing trimmed City names. The first match becomes the target city and
	 * returns true; if nothing matches, nothing is set and false is returned. When names repeat,
	 * the City chosen depends on HashMap iteration order.
	 */
	public static boolean getTargetCityByMap(AppContext app) {
		String province = app.getLastProvince();
		String cityName = app.getLastCity();
		String district = app.getLastDistrict();
		City city;
		String tempName;
		HashMap<String, City> cityMap = app.getCityMap();
		System.out
				.println("-------------------------------进入区县判断了-------------------------------");
		Iterator<String> it = cityMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			city = cityMap.get(key);
			tempName = city.getCityName().trim();
			System.out
					.println("------------------------得到的是：" + tempName
							+ "----------------------------------");

			if (tempName.equals(district)) {
				System.out
						.println("--------------------------------进入区县--------------------------------");
				app.setTargetCity(city);
				return true;
			}
		}
		System.out
				.println("-------------------------------进入城市判断了-------------------------------");
		it = cityMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			city = cityMap.get(key);
			tempName = city.getCityName().trim();
			System.out
					.println("------------------------得到的是：" + tempName
							+ "----------------------------------");
			if (tempName.equals(cityName)) {
				System.out
						.println("--------------------------------进入城市--------------------------------");
				app.setTargetCity(city);
				return true;
			}
		}
		System.out
				.println("-------------------------------进入省份判断了-------------------------------");
		it = cityMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			city = cityMap.get(key);
			tempName = city.getCityName().trim();
			System.out
					.println("------------------------得到的是：" + tempName
							+ "----------------------------------");
			if (tempName.equals(province)) {
				System.out
						.println("--------------------------------进入省份--------------------------------");
				app.setTargetCity(city);
				return true;
			}
		}

		return false;
	}

	public static void getArrayListCity(AppContext app) {
		HashMap<String, City> cityMap = app.getCityMap();
		ArrayList<String> array = new ArrayList<String>();
	}

	/**
	 * Returns the children of fatherId in HashMap iteration order. For any fatherId other than
	 * "0", a synthetic entry comes first: father id "-1", type id fatherId, sub-name "全部" and the
	 * parent's own name. For that reason fatherId must then be a key in allTypeMap.
	 */
	public static ArrayList<VType> getType(HashMap<String, VType> allTypeMap,
			String fatherId) {
		ArrayList<VType> targetTypes = new ArrayList<VType>();
		if(!fatherId.equals("0")){
			VType fatherType = new VType();
			fatherType.setFatherId("-1");
			fatherType.setTypeId(fatherId);
			fatherType.setTypeSubName("全部");
			VType tempType = allTypeMap.get(fatherId);
			fatherType.setTypeName(tempType.getTypeName());
			targetTypes.add(fatherType);
		}
		String key;
		VType type;
		for (Iterator<String> its = allTypeMap.keySet().iterator(); its
				.hasNext();) {
			key = its.next();
			type = allTypeMap.get(key);
			if (type.getFatherId().equals(fatherId)) {
				targetTypes.add(type);
			}
		}
		return targetTypes;
	}
	/**
	 * Same child lookup as getType, but with no synthetic leading entry, even for non-root ids.
	 */
	public static ArrayList<VType> getType2(HashMap<String, VType> allTypeMap,
			String fatherId) {
		ArrayList<VType> targetTypes = new ArrayList<VType>();
		String key;
		VType type;
		for (Iterator<String> its = allTypeMap.keySet().iterator(); its
				.hasNext();) {
			key = its.next();
			type = allTypeMap.get(key);
			if (type.getFatherId().equals(fatherId)) {
				targetTypes.add(type);
			}
		}
		return targetTypes;
	}

	/**
	 * Walks from targetId up through at most four levels and returns two strings, both ordered
	 * from the top down. The first joins the ids with "|" and wraps them in "|"; the second joins
	 * the names with ".". Example: C under B under A, with A's parent "0", gives "|A|B|C|" and
	 * "nameA.nameB.nameC". A top-level C gives "|C|" and "nameC." with a trailing dot. An unknown
	 * id, or a chain deeper than four levels, gives "||" and an empty string.
	 */
	public static ArrayList<String> getTargetCityString(
			HashMap<String, City> allCityMap, String targetId) {

		ArrayList<String> array = new ArrayList<String>();
		City targetCity;
		StringBuffer sb = new StringBuffer("|");
		StringBuffer sb2 = new StringBuffer("");
		boolean have = allCityMap.containsKey(targetId);
		if (have) {
			targetCity = allCityMap.get(targetId);
			String fatherId = targetCity.getParentCityId();
			if (fatherId.equals("0")) {
				sb.append(targetId);
				sb2.append(targetCity.getCityName() + ".");
			} else {
				City targetCity2 = allCityMap.get(fatherId);
				String fatherId2 = targetCity2.getParentCityId();
				if (fatherId2.equals("0")) {
					sb.append(fatherId + "|" + targetId);
					sb2.append(targetCity2.getCityName() + "."
							+ targetCity.getCityName());
				} else {
					City targetCity3 = allCityMap.get(fatherId2);
					String fatherId3 = targetCity3.getParentCityId();

					if (fatherId3.equals("0")) {
						sb.append(fatherId2 + "|" + fatherId + "|" + targetId);
						sb2.append(targetCity3.getCityName() + "."
								+ targetCity2.getCityName() + "."
								+ targetCity.getCityName());
					} else {
						City targetCity4 = allCityMap.get(fatherId3);
						String fatherId4 = targetCity4.getParentCityId();
						if (fatherId4.equals("0")) {
							sb.append(fatherId3 + "|" + fatherId2 + "|"
									+ fatherId + "|" + targetId);
							sb2.append(targetCity4.getCityName() + "."
									+ targetCity3.getCityName() + "."
									+ targetCity2.getCityName() + "."
									+ targetCity.getCityName());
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
	 * Returns the direct children of targetCity. When there are none, it returns every city that
	 * shares its parent instead, which includes targetCity itself if it is in the map.
	 */
	public static ArrayList<City> getSubCity(HashMap<String, City> allCityMap,
			City targetCity) {
		ArrayList<City> targetCities = new ArrayList<City>();
		String key;
		City city;
		for (Iterator<String> its = allCityMap.keySet().iterator(); its
				.hasNext();) {
			key = its.next();
			city = allCityMap.get(key);

			if (city.getParentCityId().equals(targetCity.getCityId())) {
				targetCities.add(city);
			}
		}
		if (targetCities.size() == 0) {
			for (Iterator<String> it = allCityMap.keySet().iterator(); it
					.hasNext();) {
				key = it.next();
				city = allCityMap.get(key);

				if (city.getParentCityId().equals(targetCity.getParentCityId())) {
					targetCities.add(city);
				}
			}
			return targetCities;
		}
		return targetCities;
	}

	/**
	 * Returns the parent found in allCityMap, or the city itself when its parent id is "0"; a
	 * parent id missing from the map yields null.
	 */
	public static City getFatherCity(HashMap<String, City> allCityMap, City city) {
		City res = city;
		String fatherId = city.getParentCityId();
		if(!fatherId.equals("0")){
			res = allCityMap.get(fatherId);
		}
		return res;
	}
}
