package com.ai.appframe2.listdatasource;

import java.util.ArrayList;
import java.util.List;

/** Target of the FUNCTION list data source Levels.ds: rows of {id, text}. */
public class LevelsFunction {
	public List getLevels(Long count) {
		List list = new ArrayList();
		for (long i = 1; i <= count.longValue(); i++)
			list.add(new String[] { String.valueOf(i), "Level " + i });
		return list;
	}
}
