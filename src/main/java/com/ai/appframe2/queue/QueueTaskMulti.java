package com.ai.appframe2.queue;

/**
 * A queue task that runs up to executenum ids per call.
 */
public abstract class QueueTaskMulti extends QueueTaskBase {
    /**
     * @return true when the batch was done, false when it failed
     */
    public abstract boolean execute(Object[] tasks) throws Exception;
}
