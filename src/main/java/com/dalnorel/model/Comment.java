/*
 * Serializable bean for one user comment: ids, the commenter's name and avatar path, a score, up
 * and down vote counts, the time and the text. SheQuModel keeps a list of these for each post, and
 * being Serializable lets them go into Intent extras or travel inside other Serializable models.
 * The values are not checked.
 */
package com.dalnorel.model;

import java.io.Serializable;

public class Comment implements Serializable {
	/**
	 * Fixed at 1L so serialized comments still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String commentId;
	private String userId;
	private String userImagePath;
	private String commentUser;
	/**
	 * Stored as given; no range is enforced here.
	 */
	private int commentScore;
	/**
	 * The vote counts are longs, while commentTime is kept as a preformatted string.
	 */
	private long upNumber;
	private long downNumber;
	private String commentTime;
	private String commentContent;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserImagePath() {
		return userImagePath;
	}

	public void setUserImagePath(String userImagePath) {
		this.userImagePath = userImagePath;
	}

	public String getCommentUser() {
		return commentUser;
	}

	public void setCommentUser(String commentUser) {
		this.commentUser = commentUser;
	}

	public int getCommentScore() {
		return commentScore;
	}

	public void setCommentScore(int commentScore) {
		this.commentScore = commentScore;
	}

	public long getUpNumber() {
		return upNumber;
	}

	public void setUpNumber(long upNumber) {
		this.upNumber = upNumber;
	}

	public long getDownNumber() {
		return downNumber;
	}

	public void setDownNumber(long downNumber) {
		this.downNumber = downNumber;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
}
