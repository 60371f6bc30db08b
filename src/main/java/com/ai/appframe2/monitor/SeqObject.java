/*
 * Counts with pre-increment: an object built with 0 returns 1 from its first getSeq call, then 2,
 * and so on.
 */
package com.ai.appframe2.monitor;

/**
 * 线程内的调用序号，每次取值加一
 */
public class SeqObject {
    private int seq;

    public SeqObject(int seq) {
        this.seq = seq;
    }

    public int getSeq() {
        return ++seq;
    }
}
