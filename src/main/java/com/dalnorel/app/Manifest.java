/*
 * Declares the custom JPUSH_MESSAGE permission name as a constant.
 */
package com.dalnorel.app;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.dalnorel.app.permission.JPUSH_MESSAGE";
	}
}
