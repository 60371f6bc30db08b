/*
 * Comparator that orders strings by length, longest first.
 */
package com.ai.appframe2.service;

import java.util.Comparator;

/**
 * 按字符串长度从长到短排序，null 排在最后
 */
public class StringLengthDescComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        int l1 = o1 == null ? -1 : ((String) o1).length();
        int l2 = o2 == null ? -1 : ((String) o2).length();
        // Null counts as length -1, so it sorts after "". For lengths 3 and 5 it returns 5-3=2,
        // which puts the longer string first.
        return l2 - l1;
    }
}
