/*
 * Returns the value's toString() unchanged; a null source throws NullPointerException.
 */
package com.ai.appframe2.subtable.function;

public class RegionIdFunctionImpl implements ISubTableFunction {

    public String convert(Object source) throws Exception {
        return source.toString();
    }

}
