/*
 * Holds one share target's match state, dialog slot index and package name.
 */
package com.meldarix.ecgbox.helper;

class AppInfo {
	boolean isFound = false;
	int position = -1;
	String packageName;
}
