// A plain local stand-in for the retired OpenFeint SDK, kept in process memory.
package com.openfeint.api.ui;

/**
 * There is no dashboard any more; open only counts the requests.
 */
public class Dashboard {

	public static int openCount=0;

	public static void open() {
		openCount++;
	}
}
