/*
 * Passes a text and its format arguments unchanged to TextLog.o.
 */
package com.dorvirel.genikidsmobile;

/*package*/class TextLogHelper {
	public static void log(String text, Object... args){
		TextLog.o(text, args);
	}
}
