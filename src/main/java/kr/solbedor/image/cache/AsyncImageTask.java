package kr.solbedor.image.cache;

import java.util.HashMap;
import java.util.Map;

/** Runs ImageCache's tasks and keeps the running ones by key until they remove themselves. */
public class AsyncImageTask {

	private final Map<String, BaseAsyncTask> tasks = new HashMap<String, BaseAsyncTask>();

	public void addTask(BaseAsyncTask task) {
		tasks.put(task.getTaskKey(), task);
		task.execute();
	}

	public void removeTask(String taskKey) {
		tasks.remove(taskKey);
	}
}
