/*
 * Defines integer result codes as public static constants that callers compare against; there is
 * no logic here, only fixed values.
 */
package com.garvaro;

public class ResultCode {
	/**
	 * All seventeen values are distinct, so any one code can be matched without ambiguity.
	 */
	public static final int SUCCESS = 0x01;
	public static final int NO_NETWORK = 0x02;
	public static final int PROTOCOL_EXCEPTION = 0x03;
	public static final int NO_RESULT = 0x04;
	public static final int CHECK_URL = 0x05;
	public static final int CHECK_NET = 0x06;
	public static final int CONNECTION_TIME_OUT = 0x07;
	public static final int WRITE_AND_READ_TIME_OUT = 0x08;
	public static final int CONNECTION_INTERRUPTION = 0x09;
	public static final int NETWORK_ON_MAIN_THREAD_EXCEPTION = 0x0a;
	public static final int MESSAGE = 0x0b;
	public static final int GATEWAY_TIME_OUT = 0x0c;
	public static final int GATEWAY_BAD = 0x0d;
	public static final int SERVER_NOT_FOUND = 0x0e;
	public static final int REQUEST_PARAM_ERROR = 0x0f;
	/**
	 * The codes jump here from 0x0f (15) to decimal 100 and 101, leaving 16 to 99 unused.
	 */
	public static final int UNKNOWN_ERROR = 100;
	public static final int JSON_PARSE_ERROR = 101;
}
