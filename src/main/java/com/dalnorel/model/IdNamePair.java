/*
 * Pairs a string id with a name and adds an isTag flag and a string index, all set through plain
 * accessors.
 */
package com.dalnorel.model;

/**
 * kv
 * 
 * 
 */
public class IdNamePair {
	private String id;
	private String name;

	private boolean isTag;
	/**
	 * index is a String, so ordering by it as text puts "10" before "2".
	 */
	private String index;

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return "IdNamePair [id=" + id + ", name=" + name + ", isTag=" + isTag
				+ ", index=" + index + "]";
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isTag() {
		return isTag;
	}

	public void setTag(boolean isTag) {
		this.isTag = isTag;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

}
