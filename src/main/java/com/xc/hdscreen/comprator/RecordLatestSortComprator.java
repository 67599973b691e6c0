/*
 * Orders video files by ascending start time using Calendar.compareTo; a null startTime throws
 * NullPointerException.
 */
package com.xc.hdscreen.comprator;

import com.xc.hdscreen.bean.TVideoFile;

import java.util.Comparator;

public class RecordLatestSortComprator  implements Comparator<TVideoFile>{

	@Override
	public int compare(TVideoFile lhs, TVideoFile rhs) {
		return lhs.startTime.compareTo(rhs.startTime);
	}

}
