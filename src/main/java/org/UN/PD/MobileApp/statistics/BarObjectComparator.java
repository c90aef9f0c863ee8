package org.UN.PD.MobileApp.statistics;

import java.util.Comparator;

/**
 * Orders bars by ascending year; equal years return 0.
 */
public class BarObjectComparator implements Comparator<BarObject>{

	@Override
	public int compare(BarObject first, BarObject second) {
		
		if (first.getYear() < second.getYear()) {
			return -1;
		}
		return first.getYear() == second.getYear() ? 0 : 1;
	}

}
