/*
 * Central table of server endpoint URLs. Each one is built by string concatenation from HOST
 * through the sub-roots APP_HOST, BUSINESS_HOST, ALIPAY_HOST and BASE_IMAGE_URL. All fields are
 * static final Strings built only from literals, so they are compile-time constants. The compiler
 * copies them into every class that uses them, so changing HOST means recompiling those classes as
 * well.
 */
package com.dalnorel.net;

import java.io.Serializable;

/**
 * 应用程序URL统一访问接口
 * 
 */
public class URLs implements Serializable {
	/**
	 * The class has no instance fields, and static fields are never serialized, so a serialized
	 * URLs object carries none of these values.
	 */
	private static final long serialVersionUID = 10023L;

	/**
	 * The trailing slash matters: the sub-roots below append paths with no leading slash.
	 */
	public final static String HOST = "http://www.shop.example/";
	
	/**
	 * The same host as HOST, but without the scheme or the trailing slash.
	 */
	public final static String TARGET_URL = "www.shop.example";
	
	/**
	 * 移动开发相关URL
	 */
	public final static String APP_HOST = HOST + "app/";
	public final static String BUSINESS_HOST = HOST + "app/business/";
	public final static String ALIPAY_HOST = HOST + "app/alipay/";
	public final static String BASE_IMAGE_URL = HOST + "app/images/";
	
	/**
	 * Resolves to HOST followed by "app/alipay/index.php".
	 */
	public final static String ALIPAY_INDEX_URL = ALIPAY_HOST + "index.php";
	public final static String CENTER_GOODS_URL = APP_HOST + "center_goods.php";
	public final static String FX_CENTER_URL = APP_HOST + "fx_center.php";
	public final static String SHARE_CENTER_URL = APP_HOST + "share_center.php";
	public final static String SHARE_GOODS_URL = APP_HOST + "share_goods.php";
	public final static String GOODS_URL = APP_HOST + "goods.php";
	/**
	 * GOODS_URL, GOODS_URL_2 and GOODS_URL_3 all resolve to the same address.
	 */
	public final static String GOODS_URL_2 = APP_HOST + "goods.php";
	public final static String GOODS_URL_3 = APP_HOST + "goods.php";
	public final static String SHEQU_URL = APP_HOST + "shequ.php";
	
	
	public final static String ABOUT_APP_URL = APP_HOST + "about_app.php";
	
	public final static String USER_TG_URL = APP_HOST + "tg.php";
	public final static String USER_ACCOUNT_URL = APP_HOST + "account.php";
	public final static String USER_TOKEN_ACCOUNT_URL = APP_HOST + "user_account.php";
	public final static String USER_ACTIVITY_ACCOUNT_URL = APP_HOST + "activity.php";
	public final static String USER_ORDER_URL = APP_HOST + "user_order.php";
	public final static String USER_URL = APP_HOST + "user_account_shop.php";
	public final static String USER_OTHER_URL = APP_HOST + "user_other.php";
	public final static String USER_COM_URL = APP_HOST + "com.php";
	/**
	 * USER_PUBLIC_URL and PUBLIC_URL both resolve to HOST followed by "app/public.php".
	 */
	public final static String USER_PUBLIC_URL = APP_HOST + "public.php";
	public final static String USER_LOCATION_URL = APP_HOST + "location.php";
	
	public final static String USER_OPER_URL = APP_HOST + "ajax_oper_user.php";

	public final static String PUBLIC_URL = APP_HOST + "public.php";

	public final static String COM_OPER_URL = APP_HOST + "ajax_oper_com.php";
	public final static String COM_OPER_URL_ALIPAY = APP_HOST + "ajax_oper_com_alipay.php";
	
	/**
	 * Business endpoints sit one level deeper, under "app/business/". So this account.php is a
	 * different address from USER_ACCOUNT_URL.
	 */
	public final static String COM_ACCOUNT_URL = BUSINESS_HOST + "account.php";
	public final static String COM_ACCOUNT_NEW_URL = BUSINESS_HOST
			+ "account_new.php";
	public final static String COM_PUBLIC_URL = BUSINESS_HOST + "public.php";
	public final static String COM_REGISTER_URL = BUSINESS_HOST
			+ "com_register.php";

	/**
	 * Resolves to the same address as USER_COM_URL.
	 */
	public final static String COM_URL = APP_HOST + "com.php";

	public final static String PTSHOP_URL = APP_HOST + "pt_shop.php";
	public final static String PTSHOP_ACCOUNT_URL = APP_HOST + "pt_shop_account.php";

}
