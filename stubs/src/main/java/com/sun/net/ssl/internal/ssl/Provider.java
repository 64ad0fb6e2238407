package com.sun.net.ssl.internal.ssl;

/**
 * Stands in for the JDK's old JSSE provider class com.sun.net.ssl.internal.ssl.Provider, which
 * JDK 17 no longer has. SSL is built into JDK 17 as "SunJSSE"; this provider bears that name, so
 * Security.addProvider finds it installed already and adds nothing.
 */
public final class Provider extends java.security.Provider {

	private static final long serialVersionUID = 1L;

	public Provider() {
		super("SunJSSE", "17", "SunJSSE provider (built into the JDK)");
	}
}
