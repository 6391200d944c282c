/*
 * Bean for one community post: ids, title and content, author name and avatar, update time, an
 * optional linked target and its display data, like, comment and share counts, image URLs and
 * comments. targetType says whether the post links to goods or a business, and targetId,
 * targetName and targetImage describe that target. The class does not implement Serializable, so
 * it cannot be put into an Intent as a Serializable extra. The Comment objects in its list are
 * Serializable.
 */
package com.dalnorel.model;

import java.util.ArrayList;

/**
 * A community post. The counts are strings because they go straight to setText. imageDatas and
 * commentList start empty, not null.
 */
public class SheQuModel {
	private String newsId;
	private String newsTitle;
	private String newsContent;
	private String userName;
	private String userImage;
	private String updateTime;
	// 0无，1商品，2商家
	private int targetType;
	/**
	 * Its meaning follows targetType: an id of goods for 1, of a business for 2, and unused for 0.
	 */
	private String targetId;
	private String targetName;
	private String targetImage;
	/**
	 * Like the other counts, set on its own; commentCount is not derived from commentList.size().
	 */
	private String dianZanUserCount;
	private String commentCount;
	private String shareUserCount;
	// 图片地址列表
	private ArrayList<String> imageDatas = new ArrayList<String>();
	// 评论列表
	private ArrayList<Comment> commentList = new ArrayList<Comment>();

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	public String getNewsContent() {
		return newsContent;
	}

	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getTargetType() {
		return targetType;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getTargetImage() {
		return targetImage;
	}

	public void setTargetImage(String targetImage) {
		this.targetImage = targetImage;
	}

	public String getDianZanUserCount() {
		return dianZanUserCount;
	}

	public void setDianZanUserCount(String dianZanUserCount) {
		this.dianZanUserCount = dianZanUserCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getShareUserCount() {
		return shareUserCount;
	}

	public void setShareUserCount(String shareUserCount) {
		this.shareUserCount = shareUserCount;
	}

	/**
	 * Returns the stored list itself; adding URLs through it changes this post.
	 */
	public ArrayList<String> getImageDatas() {
		return imageDatas;
	}

	/**
	 * Keeps the caller's reference; passing null replaces the empty default, so callers then get
	 * null back.
	 */
	public void setImageDatas(ArrayList<String> imageDatas) {
		this.imageDatas = imageDatas;
	}

	public ArrayList<Comment> getCommentList() {
		return commentList;
	}

	/**
	 * Stores the given list as is, with no copy and no null check.
	 */
	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}
}
