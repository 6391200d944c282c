/*
 * Parses city XML from a stream with an XmlPullParser into City objects, in three shapes: a tree,
 * a flat list, or a map keyed by id. Each city element carries upid, ctid, cten, ctcn and tyids
 * children, and a ctinfos element opens one deeper level of nested cities. The tree and map
 * parsers track that depth in nowGrade and keep one in-progress City per level, so a child can be
 * filled and closed while its parent is still open. Only levels 1 to 4 are handled.
 */
package com.dalnorel.util;

import com.dalnorel.model.City;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyXmlTool {
	
	/**
	 * Builds a tree: it returns the level-1 cities, each holding its nested cities as subCities
	 * down to level 4, with cityGrade set to its level.
	 */
	public static ArrayList<City> parseCityArrayForXml(InputStream in) throws Exception{
		XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
		// The stream is read as GBK.
		pullParser.setInput(in, "gbk");
		
		ArrayList<City> cities1 = null;
		ArrayList<City> cities2 = null;
		ArrayList<City> cities3 = null;
		ArrayList<City> cities4 = null;
		
		City city1 = null;
		City city2 = null;
		City city3 = null;
		City city4 = null;
		
		cities1 = new ArrayList<City>();
		
		int eventType = pullParser.getEventType();
		// nowGrade is the current nesting depth: 1 outside any ctinfos, plus one for each ctinfos
		// still open.
		int nowGrade = 1;

		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
				case XmlPullParser.START_DOCUMENT://从XML文件的头部开始
					break;
				case XmlPullParser.START_TAG://当前元素开始
					
					// A city start tag only creates the City for the current level; the City joins
					// its level's list at the matching end tag, after its fields and sublevels are
					// parsed.
					if(pullParser.getName().equals("city")){
						if(nowGrade == 1){
							city1 = new City();
						}else if(nowGrade == 2){
							city2 = new City();
						}else if(nowGrade == 3){
							city3 = new City();
						}else if(nowGrade == 4){
							city4 = new City();
						}
					}else if(pullParser.getName().equals("upid")){

						// Field tags fill the in-progress City of the current level. nextText
						// consumes the text and its end tag, so that END_TAG never reaches the
						// switch below.
						String upid = pullParser.nextText();
						if(nowGrade == 1){
							city1.setParentCityId(upid);
						}else if(nowGrade == 2){
							city2.setParentCityId(upid);
						}else if(nowGrade == 3){
							city3.setParentCityId(upid);
						}else if(nowGrade == 4){
							city4.setParentCityId(upid);
						}
					}else if(pullParser.getName().equals("ctid")){

						String ctid = pullParser.nextText();
						if(nowGrade == 1){
							city1.setCityId(ctid);
						}else if(nowGrade == 2){
							city2.setCityId(ctid);
						}else if(nowGrade == 3){
							city3.setCityId(ctid);
						}else if(nowGrade == 4){
							city4.setCityId(ctid);
						}
					}else if(pullParser.getName().equals("cten")){

						String cten = pullParser.nextText();
						if(nowGrade == 1){
							city1.setCitySx(cten);
						}else if(nowGrade == 2){
							city2.setCitySx(cten);
						}else if(nowGrade == 3){
							city3.setCitySx(cten);
						}else if(nowGrade == 4){
							city4.setCitySx(cten);
						}
					}else if(pullParser.getName().equals("ctcn")){

						String ctcn = pullParser.nextText();
						if(nowGrade == 1){
							city1.setCityName(ctcn);
						}else if(nowGrade == 2){
							city2.setCityName(ctcn);
						}else if(nowGrade == 3){
							city3.setCityName(ctcn);
						}else if(nowGrade == 4){
							city4.setCityName(ctcn);
						}
					}else if(pullParser.getName().equals("tyids")){

						String tyString = pullParser.nextText();
						if(nowGrade == 1){
							city1.setTypeIdsString(tyString);
						}else if(nowGrade == 2){
							city2.setTypeIdsString(tyString);
						}else if(nowGrade == 3){
							city3.setTypeIdsString(tyString);
						}else if(nowGrade == 4){
							city4.setTypeIdsString(tyString);
						}
					}else if(pullParser.getName().equals("ctinfos")){
						// Entering ctinfos moves one level down and starts a fresh list for that
						// level. A fifth level gets no list and no City slot, so its cities and
						// fields are skipped entirely.
						nowGrade ++;
						if(nowGrade == 2){
							cities2 = new ArrayList<City>();
						}else if(nowGrade == 3){
							cities3 = new ArrayList<City>();
						}else if(nowGrade == 4){
							cities4 = new ArrayList<City>();
						}
					}
					break;
				case XmlPullParser.END_TAG://当前元素结束
					// Closing a city stamps it with the current level and appends it to that
					// level's list.
					if(pullParser.getName().equals("city")){
						if(nowGrade == 1){
							city1.setCityGrade(nowGrade);
							cities1.add(city1);
						}else if(nowGrade == 2){
							city2.setCityGrade(nowGrade);
							cities2.add(city2);
						}else if(nowGrade == 3){
							city3.setCityGrade(nowGrade);
							cities3.add(city3);
						}else if(nowGrade == 4){
							city4.setCityGrade(nowGrade);
							cities4.add(city4);
						}
					}else if(pullParser.getName().equals("ctinfos")){
						// Leaving ctinfos hands the finished child list to the still-open city one
						// level up, before that city's own end tag files it; the level then drops
						// back by one.
						if(nowGrade == 2){
							city1.setSubCities(cities2);
						}else if(nowGrade == 3){
							city2.setSubCities(cities3);
						}else if(nowGrade == 4){
							city3.setSubCities(cities4);
						}
						nowGrade --;
					}
					break;
			}
			eventType = pullParser.next();
		}
		
		return cities1;
	}
	
	
	/**
	 * Returns every city element as a flat list in document order, without grade or subCities.
	 * Each City is added at its start tag, and field tags always go to the most recently started
	 * City, because nesting is not tracked.
	 */
	public static ArrayList<City> parseCitiesForXml(InputStream in) throws Exception{
		XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
		pullParser.setInput(in, "gbk");
		
		ArrayList<City> cities = new ArrayList<City>();
		
		City city = null;
		
		int eventType = pullParser.getEventType();

		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
				case XmlPullParser.START_DOCUMENT://从XML文件的头部开始
					break;
				case XmlPullParser.START_TAG://当前元素开始
					
					if(pullParser.getName().equals("city")){
							city = new City();
							cities.add(city);
					}else if(pullParser.getName().equals("upid")){

						String upid = pullParser.nextText();
						city.setParentCityId(upid);
					}else if(pullParser.getName().equals("ctid")){

						String ctid = pullParser.nextText();
						city.setCityId(ctid);
					}else if(pullParser.getName().equals("cten")){

						String cten = pullParser.nextText();
						city.setCitySx(cten);
					}else if(pullParser.getName().equals("ctcn")){

						String ctcn = pullParser.nextText();
						city.setCityName(ctcn);
					}else if(pullParser.getName().equals("tyids")){

						String tyString = pullParser.nextText();
						city.setTypeIdsString(tyString);
					}
					break;
				case XmlPullParser.END_TAG://当前元素结束

					break;
			}
			eventType = pullParser.next();
		}
		
		return cities;
	}
	
	/**
	 * Returns every city from levels 1 to 4 in one map keyed by ctid, each stamped with its level.
	 * A later city with the same ctid replaces the earlier one, and nested cities are not linked
	 * as subCities.
	 */
	public static HashMap<String, City> parseCityMapForXml(InputStream in) throws Exception{
		XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
		pullParser.setInput(in, "gbk");
		
		HashMap<String, City> cities = new HashMap<String, City>();
		City city1 = null;
		City city2 = null;
		City city3 = null;
		City city4 = null;
		
		int eventType = pullParser.getEventType();
		int nowGrade = 1;

		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
				case XmlPullParser.START_DOCUMENT://从XML文件的头部开始
					break;
				case XmlPullParser.START_TAG://当前元素开始
					
					if(pullParser.getName().equals("city")){
						if(nowGrade == 1){
							city1 = new City();
						}else if(nowGrade == 2){
							city2 = new City();
						}else if(nowGrade == 3){
							city3 = new City();
						}else if(nowGrade == 4){
							city4 = new City();
						}
					}else if(pullParser.getName().equals("upid")){

						String upid = pullParser.nextText();
						if(nowGrade == 1){
							city1.setParentCityId(upid);
						}else if(nowGrade == 2){
							city2.setParentCityId(upid);
						}else if(nowGrade == 3){
							city3.setParentCityId(upid);
						}else if(nowGrade == 4){
							city4.setParentCityId(upid);
						}
					}else if(pullParser.getName().equals("ctid")){

						String ctid = pullParser.nextText();
						if(nowGrade == 1){
							city1.setCityId(ctid);
						}else if(nowGrade == 2){
							city2.setCityId(ctid);
						}else if(nowGrade == 3){
							city3.setCityId(ctid);
						}else if(nowGrade == 4){
							city4.setCityId(ctid);
						}
					}else if(pullParser.getName().equals("cten")){

						String cten = pullParser.nextText();
						if(nowGrade == 1){
							city1.setCitySx(cten);
						}else if(nowGrade == 2){
							city2.setCitySx(cten);
						}else if(nowGrade == 3){
							city3.setCitySx(cten);
						}else if(nowGrade == 4){
							city4.setCitySx(cten);
						}
					}else if(pullParser.getName().equals("ctcn")){

						String ctcn = pullParser.nextText();
						if(nowGrade == 1){
							city1.setCityName(ctcn);
						}else if(nowGrade == 2){
							city2.setCityName(ctcn);
						}else if(nowGrade == 3){
							city3.setCityName(ctcn);
						}else if(nowGrade == 4){
							city4.setCityName(ctcn);
						}
					}else if(pullParser.getName().equals("tyids")){

						String tyString = pullParser.nextText();
						if(nowGrade == 1){
							city1.setTypeIdsString(tyString);
						}else if(nowGrade == 2){
							city2.setTypeIdsString(tyString);
						}else if(nowGrade == 3){
							city3.setTypeIdsString(tyString);
						}else if(nowGrade == 4){
							city4.setTypeIdsString(tyString);
						}
					}else if(pullParser.getName().equals("ctinfos")){
						// Only the depth changes here; no per-level lists are kept, because each
						// city goes straight into the map.
						nowGrade ++;
					}
					break;
				case XmlPullParser.END_TAG://当前元素结束
					if(pullParser.getName().equals("city")){
						if(nowGrade == 1){
							city1.setCityGrade(1);
							// Stored at its end tag so all its fields are set first; clearing the
							// slot afterwards stops later field tags at this level from changing
							// the stored City.
							cities.put(city1.getCityId(), city1);
							city1 = null;
						}else if(nowGrade == 2){
							city2.setCityGrade(2);
							cities.put(city2.getCityId(), city2);
							city2 = null;
						}else if(nowGrade == 3){
							city3.setCityGrade(3);
							cities.put(city3.getCityId(), city3);
							city3 = null;
						}else if(nowGrade == 4){
							city4.setCityGrade(4);
							cities.put(city4.getCityId(), city4);
							city4 = null;
						}
					}else if(pullParser.getName().equals("ctinfos")){
						nowGrade --;
					}
					break;
			}
			eventType = pullParser.next();
		}
		
		return cities;
	}
}
