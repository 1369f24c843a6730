/* Stand-in for the platform's matrix.db.ClientTask (not rebuilt): one notice the server queued for the client. */
package matrix.db;

public class ClientTask {
	private final String taskData;

	public ClientTask(String taskData) {
		this.taskData = taskData;
	}

	public String getTaskData() {
		return taskData;
	}
}
