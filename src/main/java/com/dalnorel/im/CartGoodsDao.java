/*
 * Keeps shopping-cart rows in the local SQLite table cart, reached through DBOpenHelper and a
 * process-wide instance from getInstance. Each row carries a user_id: guest rows use "0", and
 * queries made while logged in cover both the user's id and "0". Every method opens the helper's
 * database and closes it before returning. Some lookups and writes match on goods_id alone, across
 * all users. Login state is read from AppContext through the Context kept on the first getInstance
 * call.
 */
package com.dalnorel.im;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnorel.app.AppContext;
import com.dalnorel.model.Goods;

import java.util.ArrayList;
import java.util.List;

public class CartGoodsDao {
	
	/**
	 * Reached as dao.dbHelper by every method, so all of them share one SQLiteOpenHelper.
	 */
	public DBOpenHelper dbHelper;
	/**
	 * Only used to reach AppContext through getApplicationContext for login state.
	 */
	Context context;
	
	private CartGoodsDao(Context context){
		this.context = context;
		this.dbHelper = new DBOpenHelper(context);
	}
	
	public static CartGoodsDao dao;
	/**
	 * Lazily creates the single instance; the Context given on the first call is the one kept, and
	 * later arguments are ignored.
	 */
	public static CartGoodsDao getInstance(Context context){
		if(dao == null){
			dao = new CartGoodsDao(context);
		}
		return dao;
	}
	
	/*
	 * 获取登陆用户id
	 */
	public String getUserId(){
		AppContext app = (AppContext)context.getApplicationContext();
		if(app.isUserLogin()){
			return app.getUserId_2();
		}else{
			// "0" is the guest owner id that the insert, storedNumber, queryAll and queryCount
			// queries match alongside the user's id.
			return "0";
		}
	}
	
	/*
	 * 增加购物车中的商品
	 */
	public void insert(Goods goods,int number){
		// storedNumber closes the database it opened, which the helper shares. It must therefore run
		// before db is obtained here.
		String userId = getUserId();
		int goodsNumber = storedNumber(goods.getId(), userId);
		SQLiteDatabase db = dao.dbHelper.getWritableDatabase();
		// A count of 0 inserts a new row. Otherwise number is added to the stored count, e.g. 2
		// stored plus 3 gives 5. The match is on goods_id within the current user's and guest rows.
		if(goodsNumber == 0){
			db.execSQL("INSERT INTO cart(user_id,goods_id,goods_name,goods_sn,market_price,shop_price,goods_number,goods_weight,goods_image) VALUES(?,?,?,?,?,?,?,?,?)", new Object[]{
					userId,
					goods.getId(),
					goods.getName(),
					goods.getGoodsSn(),
					goods.getMarketPrice(),
					goods.getShopPrice(),
					number,
					goods.getWeight(),
					goods.getImagePath()
			});
		}else{
			db.execSQL("UPDATE cart SET goods_number= ? where goods_id = ? and user_id in (?,?)",new Object[]{
					(goodsNumber + number),goods.getId(),userId,"0"
			});
		}
		db.close();
	}
	
	/**
	 * Returns the first matching row's goods_number among the user's and guest rows, or 0 when
	 * none exists, which insert treats as not yet in the cart.
	 */
	private int storedNumber(String id, String userId){
		int number = 0;
		SQLiteDatabase db = dao.dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT goods_number from cart where goods_id = ? and user_id in (?,?) limit 0,1", new String[]{id, userId, "0"});
		if(cursor.moveToNext()){
			number = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return number;
	}
	
	/**
	 * 判断购物车是否有指定商品
	 */
	public int isHasGoods(String id){
		int number = 0;
		SQLiteDatabase db = dao.dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT goods_number from cart where goods_id = ? limit 0,1", new String[]{id});
		if(cursor.moveToNext()){
			number = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return number;
	}
	
	/**
	 * 删除购物车中的某件商品
	 * @param goodsId
	 */
	public void delete(String goodsId){
		SQLiteDatabase db = dao.dbHelper.getWritableDatabase();
		db.execSQL("DELETE FROM cart WHERE goods_id= ?", new Object[]{ goodsId });
		db.close();
	}
	
	/**
	 * True only when exactly one row went; if a user row and a guest row both match, both are
	 * deleted yet false is returned.
	 */
	public boolean delete2(String goodsId){
		SQLiteDatabase db = dao.dbHelper.getWritableDatabase();
		int rows = db.delete("cart", "goods_id=?",new String[]{goodsId});
		db.close();
		return rows == 1 ? true : false;
	}
	
	/**
	 * Builds one placeholder per id, e.g. three ids give "goods_id in (?,?,?)", and returns true
	 * when at least one row was removed.
	 */
	public boolean deleteGoodsByIds(String[] ids){
		//动态拼写
		StringBuffer tarStr = new StringBuffer("goods_id in (");
		for(int i=0;i<ids.length;i++){
			tarStr.append("?");
			if(i!=ids.length-1){
				tarStr.append(",");
			}else{
				tarStr.append(")");
			}
		}
		//开始删除操作
		SQLiteDatabase db = dao.dbHelper.getWritableDatabase();
		int rows = db.delete("cart", tarStr.toString(), ids);
		db.close();
		return rows > 0? true : false;
	}

	
	/**
	 * 变更商品数目
	 */
	public void updateGoodsNumber(String goodsId,int newNumber){
		SQLiteDatabase db = dao.dbHelper.getWritableDatabase();
		db.execSQL("UPDATE cart SET goods_number= ? where goods_id = ?",new Object[]{
				newNumber,goodsId
		});
		db.close();
	}
	
	/**
	 * Same update as updateGoodsNumber, but true only when exactly one row changed.
	 */
	public boolean updateGoodsNumber2(String goodsId,int newNumber){
		SQLiteDatabase db = dao.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("goods_number", newNumber);
		int rows = db.update("cart", values, "goods_id=?", new String[]{goodsId});
		db.close();
		return rows == 1 ? true : false;
	}
	
	
	/*
	 * 查询商品
	 * @param goodsId
	 */
	public Goods queryOne(String goodsId){
		SQLiteDatabase db = dao.dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT goods_id,goods_name,goods_sn,market_price,shop_price,goods_number,goods_weight,goods_image from cart where goods_id = ? limit 0,1", new String[]{
			goodsId
		});
		Goods goods = new Goods();
		if(cursor.moveToNext()){
			goods.setId(cursor.getString(0));
			goods.setName(cursor.getString(1));
			goods.setGoodsSn(cursor.getString(2));
			goods.setMarketPrice(cursor.getFloat(3));
			goods.setShopPrice(cursor.getFloat(4));
			goods.setNumber(Integer.parseInt(cursor.getString(5)));
			goods.setWeight(cursor.getString(6));
			goods.setImagePath(cursor.getString(7));
		}
		cursor.close();
		db.close();
		return goods;
	}
	
	/**
	 * 查询所有商品列表
	 */
	public List<Goods> queryAll(){
		SQLiteDatabase db = dao.dbHelper.getReadableDatabase();
		Cursor cursor = null;
		AppContext app = (AppContext)context.getApplicationContext();
		if(app.isUserLogin()){
			cursor = db.rawQuery("SELECT goods_id,goods_name,goods_sn,market_price,shop_price,goods_number,goods_weight,goods_image from cart where user_id in (?,?)", new String[]{app.getUserId_2(),"0"});
		}else{
			cursor = db.rawQuery("SELECT goods_id,goods_name,goods_sn,market_price,shop_price,goods_number,goods_weight,goods_image from cart where user_id = ?", new String[]{"0"});
		}
		
		List<Goods> goodsList = new ArrayList<Goods>();
		while(cursor.moveToNext()){
			Goods goods = new Goods();
			goods.setId(cursor.getString(0));
			goods.setName(cursor.getString(1));
			goods.setGoodsSn(cursor.getString(2));
			goods.setMarketPrice(cursor.getFloat(3));
			goods.setShopPrice(cursor.getFloat(4));
			goods.setNumber(Integer.parseInt(cursor.getString(5)));
			goods.setWeight(cursor.getString(6));
			goods.setImagePath(cursor.getString(7));
			goodsList.add(goods);
			
		}
		cursor.close();
		db.close();
		return goodsList;
	}
	
	/**
	 * 返回goods表中的行数
	 * @return
	 */
	public int queryCount(){
		SQLiteDatabase db = dao.dbHelper.getReadableDatabase();
		Cursor cursor = null;
		AppContext app = (AppContext)context.getApplicationContext();
		if(app.isUserLogin()){
			cursor = db.rawQuery("SELECT COUNT(goods_id) FROM cart where user_id in (?,?)", new String[]{app.getUserId_2(),"0"});
		}else{
			cursor = db.rawQuery("SELECT COUNT(goods_id) FROM cart where user_id = ?", new String[]{"0"});
		}
		cursor.moveToNext();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}
	
	/**
	 * 清空cart表中的数据
	 *
	 */
	public void deleteAll(){
		SQLiteDatabase db = dao.dbHelper.getWritableDatabase();
		db.execSQL("DELETE FROM cart", new Object[0]);
		db.close();
	}
}
