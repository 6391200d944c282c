package com.dalnorel.ui;

/**
 * The base action in the view
 * 
 */
public interface ViewBaseAction {

	/**
	 * show menu
	 */
	public abstract void showMenu();

	/**
	 * hide menu
	 */
	public abstract void hideMenu();
}
