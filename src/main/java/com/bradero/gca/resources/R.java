package com.bradero.gca.resources;

public final class R {

public static final class xml{
		public static final int network_security_config = 2131820546;
		private xml(){}
	}
private R(){}

}
