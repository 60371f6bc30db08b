/*
 * Turns one source value into a String; implementations format dates or call toString.
 */
package com.ai.appframe2.subtable.function;

public interface ISubTableFunction {
    public String convert(Object source) throws Exception ;
}
