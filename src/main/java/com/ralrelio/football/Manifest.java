/*
 * Holds the custom permission names for this package as string constants in a nested class.
 */
package com.ralrelio.football;

public final class Manifest {
	/**
	 * 应用权限相关信息
	 */
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.ralrelio.football.permission.JPUSH_MESSAGE";
		public static final String C2D_MESSAGE = "com.ralrelio.football.permission.C2D_MESSAGE";
		}
}
