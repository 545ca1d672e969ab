/*
 * A unit of work with one no-argument, no-result method.
 */
package jvc.queue;

/**
 * 可放入QueueUtils在独立线程中执行的任务
 */
public interface BaseTask {
	void execute();
}
