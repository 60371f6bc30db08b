/*
 * Loads the logical-table and column-mapping configuration rows whose state is 1 or U from the two
 * engines.
 */
package com.ai.appframe2.subtable.cfg;

import com.ai.appframe2.subtable.bo.CfgSubTableEngine;
import com.ai.appframe2.subtable.bo.CfgSubTableMappingEngine;

public class CfgSubTableImpl implements ICfgSubTable {
    public ICfgSubTableValue[] getCfgTableSplitBeans() throws Exception {
        String state = ICfgSubTableValue.S_State;
        // Yields STATE='1' or STATE='U', so rows in state 0 are not requested.
        String condition = state + "='1' or " + state+"='U'" ;
        return CfgSubTableEngine.getBeans(condition, null);	
    }
    public ICfgSubTableMappingValue[] getCfgTableSplitMappingBeans() throws Exception {
        String state = ICfgSubTableMappingValue.S_State;
        String condition = state + "='1' or " + state+"='U'" ;
        return CfgSubTableMappingEngine.getBeans(condition, null);
    }
}
