/*
 * Holds everything ApiService knows about one user: userLogin, userAutoLogin and userWxLogin fill
 * a fresh instance, updateUserInfo refreshes the app's current one in place, and
 * getUserContentInfo fills only the public profile part. The base fields come from the user_info
 * object and the rest from setUserOtherInfo, which parses counts to int and amounts to float. A
 * failed auto login returns an instance with only the error fields set, so isError is checked
 * before anything else is read. Setters store values without checks.
 */
package com.dalnorel.model;

/**
 * The logged-in user. userPhone starts as "" rather than null because screens call
 * getUserPhone().length() directly. The order counts only show as badges when above 0.
 */
public class User {
	/**
	 * Set only by the login calls; updateUserInfo keeps whatever id the instance already had,
	 * since it does not read one from its reply.
	 */
	private String userId;
	// 昵称
	private String userName;
	// 登录名
	private String loginName;
	// 登录令牌
	private String userToken;
	// 头像
	private String userImageUrl;
	/**
	 * Kept as the raw hdrmb string; userDyMoney holds dyrmb the same way, and neither is parsed to
	 * a number.
	 */
	private String userHdMoney;
	private String userDyMoney;
	/**
	 * Age and sex stay as the server's strings from mynl and mysex.
	 */
	private String userAge;
	private String userSex;
	// 个人简介
	private String content;
	// 登录是否出错
	private boolean isError;
	// 错误类型，-2为登录超时
	private int errorType;
	/**
	 * Set by userAutoLogin from the reply's error key when the status is not "1", together with
	 * isError and errorType.
	 */
	private String errorInfo;
	private String errorMessage;
	// 是否绑定手机
	private boolean isBindPhone;
	// 绑定的手机号（已打码）
	private String bindNumber;
	// 手机号，未绑定时为空字符串
	private String userPhone = "";
	/**
	 * Filled from the email key in setUserOtherInfo; updateUserEmail sends a new address but does
	 * not change this field.
	 */
	private String email;
	// 用户编号
	private String loginSernum;
	// 微信id，分享时使用
	private String wxId;
	// 分红账号id
	private String shareUserId;
	// 推荐人名称
	private String shareTjrName;
	// 分销二维码图片地址
	private String fxEwmPath;
	// 推荐码
	private String userTuiJianMa;
	// 今日收益
	private String shareTodayMoney;
	// 累计收益
	private String shareAllMoney;
	// 当前余额
	private String shareNowMoney;
	// 推荐人数
	private String shareTjNum;
	// 订单总数
	private String shareOrderAllNum;
	// 订单总额
	private String shareOrderAllPrice;
	// 红卡币
	private float userIntegral;
	// 余额
	private float userMoney;
	// 分销好友数
	private int fxUserCount;
	// 分销佣金
	private float fxIntegral;
	// 待付款
	private int orderNum1;
	// 待发货
	private int orderNum2;
	// 待收货
	private int orderNum3;
	// 待评价
	private int orderNum4;
	// 拼团待付款
	private int ptOrderNum1;
	// 拼团待分享
	private int ptOrderNum2;
	// 拼团待发货
	private int ptOrderNum3;
	// 拼团已发货
	private int ptOrderNum4;
	// 拼团已完成
	private int ptOrderNum5;
	// 是否已有推荐人
	private boolean isHasTuiJianRen;
	// 是否已有推荐人（第二种）
	private boolean isHasTuiJianRen2;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserToken() {
		return userToken;
	}

	/**
	 * The login calls pass the user_info upass value here.
	 */
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public void setUserImageUrl(String userImageUrl) {
		this.userImageUrl = userImageUrl;
	}

	public String getUserHdMoney() {
		return userHdMoney;
	}

	public void setUserHdMoney(String userHdMoney) {
		this.userHdMoney = userHdMoney;
	}

	public String getUserDyMoney() {
		return userDyMoney;
	}

	public void setUserDyMoney(String userDyMoney) {
		this.userDyMoney = userDyMoney;
	}

	public String getUserAge() {
		return userAge;
	}

	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isError() {
		return isError;
	}

	/**
	 * Only userAutoLogin sets this; the other login calls throw instead of returning an error
	 * user.
	 */
	public void setError(boolean isError) {
		this.isError = isError;
	}

	public int getErrorType() {
		return errorType;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isBindPhone() {
		return isBindPhone;
	}

	public void setBindPhone(boolean isBindPhone) {
		this.isBindPhone = isBindPhone;
	}

	public String getBindNumber() {
		return bindNumber;
	}

	public void setBindNumber(String bindNumber) {
		this.bindNumber = bindNumber;
	}

	public String getUserPhone() {
		return userPhone;
	}

	/**
	 * Nothing here rejects null, so the "" default lasts only while callers pass strings;
	 * setUserOtherInfo passes the user_phone value from the reply.
	 */
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLoginSernum() {
		return loginSernum;
	}

	public void setLoginSernum(String loginSernum) {
		this.loginSernum = loginSernum;
	}

	public String getWxId() {
		return wxId;
	}

	public void setWxId(String wxId) {
		this.wxId = wxId;
	}

	public String getShareUserId() {
		return shareUserId;
	}

	public void setShareUserId(String shareUserId) {
		this.shareUserId = shareUserId;
	}

	public String getShareTjrName() {
		return shareTjrName;
	}

	public void setShareTjrName(String shareTjrName) {
		this.shareTjrName = shareTjrName;
	}

	public String getFxEwmPath() {
		return fxEwmPath;
	}

	public void setFxEwmPath(String fxEwmPath) {
		this.fxEwmPath = fxEwmPath;
	}

	public String getUserTuiJianMa() {
		return userTuiJianMa;
	}

	public void setUserTuiJianMa(String userTuiJianMa) {
		this.userTuiJianMa = userTuiJianMa;
	}

	public String getShareTodayMoney() {
		return shareTodayMoney;
	}

	public void setShareTodayMoney(String shareTodayMoney) {
		this.shareTodayMoney = shareTodayMoney;
	}

	public String getShareAllMoney() {
		return shareAllMoney;
	}

	public void setShareAllMoney(String shareAllMoney) {
		this.shareAllMoney = shareAllMoney;
	}

	public String getShareNowMoney() {
		return shareNowMoney;
	}

	public void setShareNowMoney(String shareNowMoney) {
		this.shareNowMoney = shareNowMoney;
	}

	public String getShareTjNum() {
		return shareTjNum;
	}

	public void setShareTjNum(String shareTjNum) {
		this.shareTjNum = shareTjNum;
	}

	public String getShareOrderAllNum() {
		return shareOrderAllNum;
	}

	public void setShareOrderAllNum(String shareOrderAllNum) {
		this.shareOrderAllNum = shareOrderAllNum;
	}

	public String getShareOrderAllPrice() {
		return shareOrderAllPrice;
	}

	public void setShareOrderAllPrice(String shareOrderAllPrice) {
		this.shareOrderAllPrice = shareOrderAllPrice;
	}

	public float getUserIntegral() {
		return userIntegral;
	}

	public void setUserIntegral(float userIntegral) {
		this.userIntegral = userIntegral;
	}

	public float getUserMoney() {
		return userMoney;
	}

	public void setUserMoney(float userMoney) {
		this.userMoney = userMoney;
	}

	public int getFxUserCount() {
		return fxUserCount;
	}

	public void setFxUserCount(int fxUserCount) {
		this.fxUserCount = fxUserCount;
	}

	public float getFxIntegral() {
		return fxIntegral;
	}

	public void setFxIntegral(float fxIntegral) {
		this.fxIntegral = fxIntegral;
	}

	public int getOrderNum1() {
		return orderNum1;
	}

	/**
	 * The four order counts and five group counts are parsed with Integer.parseInt in
	 * setUserOtherInfo; a missing or non-numeric value fails the whole login rather than leaving
	 * 0.
	 */
	public void setOrderNum1(int orderNum1) {
		this.orderNum1 = orderNum1;
	}

	public int getOrderNum2() {
		return orderNum2;
	}

	public void setOrderNum2(int orderNum2) {
		this.orderNum2 = orderNum2;
	}

	public int getOrderNum3() {
		return orderNum3;
	}

	public void setOrderNum3(int orderNum3) {
		this.orderNum3 = orderNum3;
	}

	public int getOrderNum4() {
		return orderNum4;
	}

	public void setOrderNum4(int orderNum4) {
		this.orderNum4 = orderNum4;
	}

	public int getPtOrderNum1() {
		return ptOrderNum1;
	}

	public void setPtOrderNum1(int ptOrderNum1) {
		this.ptOrderNum1 = ptOrderNum1;
	}

	public int getPtOrderNum2() {
		return ptOrderNum2;
	}

	public void setPtOrderNum2(int ptOrderNum2) {
		this.ptOrderNum2 = ptOrderNum2;
	}

	public int getPtOrderNum3() {
		return ptOrderNum3;
	}

	public void setPtOrderNum3(int ptOrderNum3) {
		this.ptOrderNum3 = ptOrderNum3;
	}

	public int getPtOrderNum4() {
		return ptOrderNum4;
	}

	public void setPtOrderNum4(int ptOrderNum4) {
		this.ptOrderNum4 = ptOrderNum4;
	}

	public int getPtOrderNum5() {
		return ptOrderNum5;
	}

	public void setPtOrderNum5(int ptOrderNum5) {
		this.ptOrderNum5 = ptOrderNum5;
	}

	public boolean isHasTuiJianRen() {
		return isHasTuiJianRen;
	}

	/**
	 * Set from has_tuijian_ren through StringUtil.getBoolByString; the second flag reads
	 * has_tuijian_ren_2 the same way.
	 */
	public void setHasTuiJianRen(boolean isHasTuiJianRen) {
		this.isHasTuiJianRen = isHasTuiJianRen;
	}

	public boolean isHasTuiJianRen2() {
		return isHasTuiJianRen2;
	}

	public void setHasTuiJianRen2(boolean isHasTuiJianRen2) {
		this.isHasTuiJianRen2 = isHasTuiJianRen2;
	}
}
