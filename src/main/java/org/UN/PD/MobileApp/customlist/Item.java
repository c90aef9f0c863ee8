/*
 * One row of the pinned-section list: a section header or an item holding its PCObject, with
 * positions that PinnedAdapter assigns.
 */
package org.UN.PD.MobileApp.customlist;

import org.UN.PD.MobileApp.statistics.PCObject;

class Item {
    public static final int ITEM = 0;
    public static final int SECTION = 1;

    public final int type;

    public int sectionPosition;
    public int listPosition;
    public final PCObject pcObject;

    public PCObject getPcObject() {
		return pcObject;
	}

	public Item(int type, PCObject pcObject) {
        this.type = type;
        this.pcObject=pcObject;
    }

}
