package com.xc.hdscreen.stickyheadergridview;

import java.util.Comparator;

/**
 * Orders grid cells newest day first (yyyy-MM-dd compares as text), so the cells of one day sit
 * together; within a day the order they came in is kept.
 */
public class YMComparator implements Comparator<GridItem> {

    @Override
    public int compare(GridItem lhs, GridItem rhs) {
        return rhs.getTime().compareTo(lhs.getTime());
    }
}
