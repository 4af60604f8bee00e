/*
 * Fixed HTTP engine settings: a debug flag and socket and stream-write timeouts, both 50 seconds.
 */
package com.calraria.myigreens.http.engine;

/**
 * http的常量
 */
public class HttpConstants {
	/**
	 * 调试模式。
	 *
	 */
	public static final boolean DEBUG = false;

	private HttpConstants() {
		
	}

	/** http socket timeout，单位是秒。 **/
	public static final int HTTP_TIMEOUT_SECONDS = 50; 
	
	/** 流的写过程的timeout，单位是秒。 **/
	public static final int HTTP_STREAM_WRITE_TIMEOUT_SECONDS = 50; 
}
