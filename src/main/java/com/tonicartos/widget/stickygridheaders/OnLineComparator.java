/*
 * Sorts EqupInfo items by getIfOnLine in reverse natural order, so greater values come first.
 */
package com.tonicartos.widget.stickygridheaders;

import com.xc.hdscreen.bean.EqupInfo;

import java.util.Comparator;

public class OnLineComparator implements Comparator<EqupInfo>{

	@Override
	public int compare(EqupInfo lhs, EqupInfo rhs) {
		return rhs.getIfOnLine().compareTo(lhs.getIfOnLine());
	}

	
}
