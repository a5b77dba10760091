/*
 * Same shape as the ECG Helper, but each field holds this package's subclass of that helper.
 */
package com.meldarix.temperature.helper;

/** The module's helpers, reached as Helper.R, Helper.network and Helper.bmp. */
public class Helper {
	public static final RHelper R = new RHelper();
	public static final NetworkHelper network = new NetworkHelper();
	public static final BmpHelper bmp = new BmpHelper();
}
