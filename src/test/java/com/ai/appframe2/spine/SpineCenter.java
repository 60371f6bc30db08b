package com.ai.appframe2.spine;

import com.ai.appframe2.multicenter.CenterInfo;
import com.ai.appframe2.multicenter.ICenter;
import com.ai.appframe2.multicenter.ICenterInfo;

/**
 * Test centre type: a value "c:r" names centre c in region r.
 */
public class SpineCenter implements ICenter {
	public ICenterInfo getCenterByValue(String value) {
		// A value without ":" throws ArrayIndexOutOfBoundsException; any parts after the second
		// are ignored.
		String[] parts = value.split(":");
		return new CenterInfo(parts[0], parts[1]);
	}
}
