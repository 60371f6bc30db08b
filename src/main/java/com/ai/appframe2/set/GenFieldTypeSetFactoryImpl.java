/*
 * Builds a new GenFieldTypeSetImpl on every request without caching, first turning alias names
 * into set names.
 */
package com.ai.appframe2.set;

import com.ai.appframe2.common.GenFieldTypeSet;
import com.ai.appframe2.common.GenFieldTypeSetFactory;

public class GenFieldTypeSetFactoryImpl implements GenFieldTypeSetFactory
{
    public GenFieldTypeSetFactoryImpl()
    {
    }

    public GenFieldTypeSet getGenFieldTypeSetByAliasName(String aSetName)
    {
        // Every '_' becomes '.', e.g. "a_b" gives "a.b".
        String setName = aSetName.replace('_', '.');
        return getGenFieldTypeSet(setName);
    }

    public GenFieldTypeSet getGenFieldTypeSet(String aSetName)
    {
        return new GenFieldTypeSetImpl(aSetName);
    }
}
