package com.ai.appframe2.queue;

/**
 * A queue task that runs one id per call.
 */
public abstract class QueueTask extends QueueTaskBase {
    /**
     * @return true when the id was done, false when it failed
     */
    public abstract boolean execute(Object task) throws Exception;
}
