package com.ellavia;

public final class R {

	public static final class string {
		public static final int wbgcLink = 2131099746;
		public static final int app_name = 2131099711;
		
	}
}
