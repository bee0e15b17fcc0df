/*
 * Wraps a failure in a checked exception tagged with a category (network, IO, socket, HTTP, JSON),
 * so callers can branch on getType instead of on the cause class. Both constructors are private,
 * so instances come only from the static factories. The two-argument factories keep the cause. The
 * four-argument ones also record a server code and a request string, which getCode and getRequest
 * read back.
 */
package com.sellaza.taxapp;

/**
 * 自定义异常:<br>
 * 包装异常信息
 */
public class AppException extends Exception implements
		Thread.UncaughtExceptionHandler {

	public final static int TYPE_NETWORK = 0x01;// 网络异常
	public final static int TYPE_IO = 0x02;
	public final static int TYPE_SOCKET = 0x03;
	public final static int TYPE_HTTP = 0x04;
	public final static int TYPE_JSON = 0x05;// json异常
	

	/**
	 * Category set by the factory that built the exception; always one of the TYPE_ constants.
	 */
	private int type;
	private String code;
	private String request;
	private static final long serialVersionUID = 1L;

	private AppException(int type, Exception excp) {
		super(excp);
		this.type = type;
		
	}

	private AppException(int type, String code, String request,Exception excp) {
		this.type = type;
		this.code = code;
		this.request = request;
		
	}
	
	public int getType() {
		return type;
	}

	public String getCode() {
		return code;
	}

	public String getRequest() {
		return request;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

	}

	public static AppException json(Exception e) {
		// json异常
		return new AppException(TYPE_JSON, e);
	}
	
	public static AppException json(String code,String request,Exception e) {
		// json异常
		return new AppException(TYPE_JSON, code,request,e);
	}
	
	public static AppException http(Exception e) {
		// http异常
		return new AppException(TYPE_HTTP, e);
	}
	
	public static AppException http(String code,String request,Exception e) {
		// http异常
		return new AppException(TYPE_HTTP, code,request,e);
	}

	public static AppException network(Exception e) {
		// 网络异常
		return new AppException(TYPE_NETWORK, e);
	}
	public static AppException network(String code,String request,Exception e) {
		// 网络异常
		return new AppException(TYPE_NETWORK, code,request,e);
	}

}
