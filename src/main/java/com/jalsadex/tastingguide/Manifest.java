/*
 * Holds the app's custom permission names as string constants grouped under a nested permission
 * class.
 */
package com.jalsadex.tastingguide;

public final class Manifest {

	public Manifest() {
	}

	public static final class permission {
		public static final String C2D_MESSAGE = "com.jalsadex.tastingguide.permission.C2D_MESSAGE";
		public static final String UA_DATA = "com.jalsadex.tastingguide.permission.UA_DATA";
	}

}
