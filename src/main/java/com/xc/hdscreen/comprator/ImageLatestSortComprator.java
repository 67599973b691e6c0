/*
 * Orders images newest first by comparing, in reverse, the text after the first '!' in each time
 * string, with commas turned into colons.
 */
package com.xc.hdscreen.comprator;

import com.xc.hdscreen.bean.ImageInfo;

import java.util.Comparator;

public class ImageLatestSortComprator implements Comparator<ImageInfo> {

	@Override
	public int compare(ImageInfo lhs, ImageInfo rhs) {

		
		
		// Each time string needs a '!' followed by text; otherwise index 1 is out of range and
		// compare throws.
		return rhs.getTime().split("!")[1].replace(",", ":").compareTo(lhs.getTime().split("!")[1].replace(",", ":"));
	}

}
