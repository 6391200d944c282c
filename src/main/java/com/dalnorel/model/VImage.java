/*
 * Describes one banner or ad image. ApiService fills different field sets by source: the home and
 * shop ad parsers set id, image URL, numeric target type, category, external link and target id,
 * while setAppIndexAd sets title, content, publish time, otherId and the URL flag instead.
 */
package com.dalnorel.model;

import java.io.Serializable;

/**
 * A banner or ad image. Serializable because AdArticleActivity reads it back from the "article"
 * extra.
 */
public class VImage implements Serializable {
	/**
	 * Kept at 1L so an instance passed through an intent still deserializes after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private String imageId;
	// 图片地址
	private String imageUrl;
	// 1商品，2商家，3套餐，4外链
	private int targetType;
	private String targetId;
	private String imageCateId;
	// 外链地址
	private String goUrl;
	/**
	 * Only setAppIndexAd sets this, from whether ggurl is empty; the other parsers leave it false
	 * even when goUrl holds a link.
	 */
	private boolean isHasUrl;
	private String imageTitle;
	private String imageContent;
	private String publishTime;
	private String otherId;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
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

	public String getImageCateId() {
		return imageCateId;
	}

	public void setImageCateId(String imageCateId) {
		this.imageCateId = imageCateId;
	}

	public String getGoUrl() {
		return goUrl;
	}

	public void setGoUrl(String goUrl) {
		this.goUrl = goUrl;
	}

	public boolean isHasUrl() {
		return isHasUrl;
	}

	public void setHasUrl(boolean isHasUrl) {
		this.isHasUrl = isHasUrl;
	}

	public String getImageTitle() {
		return imageTitle;
	}

	public void setImageTitle(String imageTitle) {
		this.imageTitle = imageTitle;
	}

	public String getImageContent() {
		return imageContent;
	}

	public void setImageContent(String imageContent) {
		this.imageContent = imageContent;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getOtherId() {
		return otherId;
	}

	public void setOtherId(String otherId) {
		this.otherId = otherId;
	}
}
