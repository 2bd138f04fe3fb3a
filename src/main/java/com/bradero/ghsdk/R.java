package com.bradero.ghsdk;

public final class R {

public static final class drawable{
		public static final int ghsdk_abc_ic_clear_mtrl_alpha = 2131165290;
		private drawable(){}
	}
public static final class mipmap{
		public static final int ic_launcher = 2131492866;
		private mipmap(){}
	}
private R(){}

}
