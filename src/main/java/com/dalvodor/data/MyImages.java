/*
 * Shared static array of thumbnail URL strings, declared with no entries.
 */
package com.dalvodor.data;

public class MyImages {
	static public String[] imageThumbUrls = {
		
	};
}
