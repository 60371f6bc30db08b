package com.ai.appframe2.queue;

/**
 * A monitor of QueueSchedule, one for each thing it guards.
 */
public class LockObject {
}
