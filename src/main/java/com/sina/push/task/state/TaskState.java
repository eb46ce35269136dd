/*
 * One connection step: execute runs it and returns an integer state code.
 */
package com.sina.push.task.state;

public interface TaskState {
	int execute();
}
