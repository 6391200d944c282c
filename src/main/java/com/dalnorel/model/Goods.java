/*
 * Carries one product's catalog data in a single Serializable object, along with cart fields, the
 * buyer's current attribute choice, payment and promotion settings, and group-buy data. Most
 * members are private fields with plain accessors, but subProList and the five selection fields
 * are public, so callers can write them directly as well as through setters. The class computes
 * nothing. Prices, stock counts and the selected attribute are whatever callers last stored, and
 * no setter checks one field against another.
 */
package com.dalnorel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization writes every non-static field reached from here, including imageList and the
 * GoodsBuyPro and PtOrderInfo lists, so writeObject only succeeds when each non-null element is
 * itself Serializable.
 */
public class Goods implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * This is the only field with a true default: a Goods counts as having goods until
	 * setHasGoods(false) is called, while every other boolean here starts false.
	 */
	private boolean isHasGoods = true;
	
	private boolean isColl;//是否需要添加购物车
	
	/*
	 * @@@@@@@@@@@@@@@@@@@@@购物车需要用到的属性属性@@@@@@@@@@@@@@@@@@@@@@@@@
	 */
	private String cartDesc;
	public String getCartDesc() {
		return cartDesc;
	}
	public void setCartDesc(String cartDesc) {
		this.cartDesc = cartDesc;
	}
	/**
	 * saleNum and saleBaseNum are independent ints; nothing here keeps one above or below the
	 * other, or updates either when number changes.
	 */
	private int saleNum;//库存
	public int getSaleNum() {
		return saleNum;
	}
	public void setSaleNum(int saleNum) {
		this.saleNum = saleNum;
	}
	public int getSaleBaseNum() {
		return saleBaseNum;
	}
	public void setSaleBaseNum(int saleBaseNum) {
		this.saleBaseNum = saleBaseNum;
	}
	private int saleBaseNum;//基础库存
	/**
	 * collectionId and cartId are two separate identifiers with independent setters; filling one
	 * does not fill the other.
	 */
	private String collectionId;//购物车的id
	private boolean isSelect;//购物车默认的全部选择
	
	private String mainProName;//大属性
	private String subProName;//子属性
	private String mainProId;//主属性id
	private String subProId;//次属性id
	private int mainProNum;//库存数量
	private float mainProPrice;//大属性商品价格
	private float subProPrice;//子属性商品的价格
	private String mainProValue;//主属性的值
	private String subProValue;//次属性的值
	private int subProNum;//次属性商品库存
	
	
	
	private String heigestImagePath;//高清图片
	private String cartId;
	
	public String getHeigestImagePath() {
		return heigestImagePath;
	}
	public void setHeigestImagePath(String heigestImagePath) {
		this.heigestImagePath = heigestImagePath;
	}
	/**
	 * Joins id, name, imagePath and heigestImagePath with fixed Chinese labels and no separators,
	 * so a null field prints as "null" directly after its label.
	 */
	@Override
	public String toString() {
		return "id是:"+this.id+"名称是："+this.name+"图片是："+this.imagePath+"高清图片是："+this.heigestImagePath;
	}
	public String getCartId() {
		return cartId;
	}
	public void setCartId(String cartId) {
		this.cartId = cartId;
	}
	public float getMainProPrice() {
		return mainProPrice;
	}
	public void setMainProPrice(float mainProPrice) {
		this.mainProPrice = mainProPrice;
	}
	public float getSubProPrice() {
		return subProPrice;
	}
	public void setSubProPrice(float subProPrice) {
		this.subProPrice = subProPrice;
	}
	public String getMainProValue() {
		return mainProValue;
	}
	public void setMainProValue(String mainProValue) {
		this.mainProValue = mainProValue;
	}
	public String getSubProValue() {
		return subProValue;
	}
	public void setSubProValue(String subProValue) {
		this.subProValue = subProValue;
	}
	public int getMainProNum() {
		return mainProNum;
	}
	public void setMainProNum(int mainProNum) {
		this.mainProNum = mainProNum;
	}
	public int getSubProNum() {
		return subProNum;
	}
	public void setSubProNum(int subProNum) {
		this.subProNum = subProNum;
	}
	public String getMainProId() {
		return mainProId;
	}
	public void setMainProId(String mainProId) {
		this.mainProId = mainProId;
	}
	public String getSubProId() {
		return subProId;
	}
	public void setSubProId(String subProId) {
		this.subProId = subProId;
	}
	public String getMainProName() {
		return mainProName;
	}
	public void setMainProName(String mainProName) {
		this.mainProName = mainProName;
	}
	public String getSubProName() {
		return subProName;
	}
	public void setSubProName(String subProName) {
		this.subProName = subProName;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public boolean isColl() {
		return isColl;
	}
	public void setColl(boolean isColl) {
		this.isColl = isColl;
	}
	public String getCollectionId() {
		return collectionId;
	}
	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}
	private String id;
	private String name;
	/**
	 * allNumber is a long while number, saleNum and the attribute stock counts are ints, so a
	 * narrowing cast from allNumber keeps only the low 32 bits; for example, 2147483648L becomes
	 * -2147483648.
	 */
	private long allNumber;
	public String getName() {
		return name;
	}

	public long getAllNumber() {
		return allNumber;
	}

	public void setAllNumber(long allNumber) {
		this.allNumber = allNumber;
	}

	public float getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(float marketPrice) {
		this.marketPrice = marketPrice;
	}

	public float getShopPrice() {
		return shopPrice;
	}

	public void setShopPrice(float shopPrice) {
		this.shopPrice = shopPrice;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getGoodsSn() {
		return goodsSn;
	}

	public void setGoodsSn(String goodsSn) {
		this.goodsSn = goodsSn;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getIsReal() {
		return isReal;
	}

	public void setIsReal(String isReal) {
		this.isReal = isReal;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Prices are float. Above 131072, adjacent floats are 0.015625 apart, so 131072.01 is stored
	 * as 131072.015625 and cents can drift; round or format before display or comparison.
	 */
	private float marketPrice;
	private float shopPrice;
	private int number;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String imagePath;

	private String goodsSn;//商品编码
	private String weight;//重量
	private String isReal;//是否实物
	
	
	/**
	 * This field is public and also has accessors; a direct assignment and setSubProList replace
	 * the same reference.
	 */
	public ArrayList<GoodsBuyPro> subProList;
	
	
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	public ArrayList<GoodsBuyPro> getSubProList() {
		return subProList;
	}
	public void setSubProList(ArrayList<GoodsBuyPro> subProList) {
		this.subProList = subProList;
	}
	
	
	//主次属性

	    public int nowBuyMainIndex=0;//当前所选择的主属性的索引
		public int nowBuySubIndex=0;// 当前所选择的主属性的对应是次属性的索引
		/**
		 * mainBuyProName has no getter or setter, so it is read and written only as a public
		 * field.
		 */
		public String mainBuyProName="";//当前所选择的的属性，为空目前未选子属性
		public String mainBuyProId="0";//当前所选择的主属性id，为0未选择子属性
		public String subBuyProId="0";//当前所选择的次属性id,为0目前尚未选择
		
		//获取当前所选择的主属性的索引
		public int getNowBuyMainIndex() {
			return nowBuyMainIndex;
		}
		//设置当前所选择的主属性的索引
		public void setNowBuyMainIndex(int nowBuyMainIndex) {
			this.nowBuyMainIndex = nowBuyMainIndex;
		}
		//当前所选择的主属性的对应是次属性的索引
		public int getNowBuySubIndex() {
			return nowBuySubIndex;
		}
		//当前所选择的主属性的对应是次属性的索引的设置
		public void setNowBuySubIndex(int nowBuySubIndex) {
			this.nowBuySubIndex = nowBuySubIndex;
		}
		//获取当前所选择的主属性的id
		public String getMainBuyProId() {
			return mainBuyProId;
		}
		//设置当前所选择的主属性的id
		public void setMainBuyProId(String mainBuyProId) {
			this.mainBuyProId = mainBuyProId;
		}
		//获取当前所选择的次属性的id
		public String getSubBuyProId() {
			return subBuyProId;
		}
		//设置当前所选择的次属性的id
		public void setSubBuyProId(String subBuyProId) {
			this.subBuyProId = subBuyProId;
		}
		
		private String yunfeiStr;
		
		public String getYunfeiStr() {
			return yunfeiStr;
		}
		public void setYunfeiStr(String yunfeiStr) {
			this.yunfeiStr = yunfeiStr;
		}
		
		private ArrayList<String> imageList;//产品的橱窗图片

		public ArrayList<String> getImageList() {
			return imageList;
		}
		public void setImageList(ArrayList<String> imageList) {
			this.imageList = imageList;
		}
		
		
		/**
		 * payType starts at 0, which is neither code named in the comment, so a check for 1 or 2
		 * is false for a Goods whose payType was never set.
		 */
		private int payType;//支付的方式，1现金2抵扣券
		private float needPayNum;//需要支付的金额
		/**
		 * xianGouNum is kept apart from isXianGou; setting the count does not turn the flag on, so
		 * readers test isXianGou first.
		 */
		private boolean isXianGou;//是否是限购
		private int xianGouNum;//限购数量
		
		public int getPayType() {
			return payType;
		}
		public void setPayType(int payType) {
			this.payType = payType;
		}
		public float getNeedPayNum() {
			return needPayNum;
		}
		public void setNeedPayNum(float needPayNum) {
			this.needPayNum = needPayNum;
		}
		public boolean isXianGou() {
			return isXianGou;
		}
		public void setXianGou(boolean isXianGou) {
			this.isXianGou = isXianGou;
		}
		public int getXianGouNum() {
			return xianGouNum;
		}
		public void setXianGouNum(int xianGouNum) {
			this.xianGouNum = xianGouNum;
		}
		
		private boolean isCx;//是否促销
		private boolean isCxNow;//进行支付时获取，倒计时没到为yes，否则为no，不在促销期内为no

		
		public boolean isCx() {
			return isCx;
		}
		public void setCx(boolean isCx) {
			this.isCx = isCx;
		}
		public boolean isCxNow() {
			return isCxNow;
		}
		public void setCxNow(boolean isCxNow) {
			this.isCxNow = isCxNow;
		}

		

		public float getCxPrice() {
			return cxPrice;
		}
		public void setCxPrice(float cxPrice) {
			this.cxPrice = cxPrice;
		}
		
		/**
		 * cxPrice is a float while ptPrice below is a String, so comparing the two needs a parse
		 * such as Float.parseFloat, which throws on null or non-numeric text.
		 */
		private float cxPrice;
		
		/**
		 * Each GoodsBuyPro here can hold its own subProArray, so this list is the top of an
		 * attribute tree; it is a separate reference from subProList.
		 */
		private ArrayList<GoodsBuyPro> mainBuyProArray;//用以存储当前商品的信息
		public ArrayList<GoodsBuyPro> getMainBuyProArray() {
			return mainBuyProArray;
		}
		public void setMainBuyProArray(ArrayList<GoodsBuyPro> mainBuyProArray) {
			this.mainBuyProArray = mainBuyProArray;
		}
		public String getGoodsContent() {
			return goodsContent;
		}
		public void setGoodsContent(String goodsContent) {
			this.goodsContent = goodsContent;
		}
		private String goodsContent;
		
		public boolean isHasGoods() {
			return isHasGoods;
		}
		public void setHasGoods(boolean isHasGoods) {
			this.isHasGoods = isHasGoods;
		}
		
		private String desc;
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		
		private ArrayList<PtOrderInfo> otherPtOrderList;
		public ArrayList<PtOrderInfo> getOtherPtOrderList() {
			return otherPtOrderList;
		}
		public void setOtherPtOrderList(ArrayList<PtOrderInfo> otherPtOrderList) {
			this.otherPtOrderList = otherPtOrderList;
		}
		
		
		//当前拼团的商品价格
		private String ptPrice;
		//当前可参与拼团的用户数量
		private String ptUserNum;
		//当前商品所属的拼团订单id
		private String ptOrderId;
		
		/**
		 * All three group-buy values are text and start as null, so a price or user count must be
		 * parsed before any arithmetic.
		 */
		public String getPtPrice() {
			return ptPrice;
		}
		public void setPtPrice(String ptPrice) {
			this.ptPrice = ptPrice;
		}
		public String getPtUserNum() {
			return ptUserNum;
		}
		public void setPtUserNum(String ptUserNum) {
			this.ptUserNum = ptUserNum;
		}
		public String getPtOrderId() {
			return ptOrderId;
		}
		public void setPtOrderId(String ptOrderId) {
			this.ptOrderId = ptOrderId;
		}
		
}
