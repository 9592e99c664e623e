/*
 * Holds the app's Maps receive permission name as one string constant.
 */
package com.valriro;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.valriro.permission.MAPS_RECEIVE";
	}
}
