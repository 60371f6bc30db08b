/*
 * Contract for fetching the logical-table rows and their column-mapping rows, each as a value
 * array.
 */
package com.ai.appframe2.subtable.cfg;

public interface ICfgSubTable {
    public ICfgSubTableValue[] getCfgTableSplitBeans() throws Exception;
    public ICfgSubTableMappingValue[] getCfgTableSplitMappingBeans() throws Exception;
}
