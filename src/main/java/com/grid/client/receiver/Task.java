package com.grid.client.receiver;

/**
 * A task already handed to the task-accept service, kept in task.db so it is sent once.
 */
public class Task {
	private int id;
	private String taskId;

	public Task() {
	}

	public Task(String taskId) {
		this.taskId = taskId;
	}
}
