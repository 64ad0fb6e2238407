package com.dordenia.app.explorer.data.sys;

/**
 * A system task as OriExplorerService.getSystemTasks hands it back (by its task id).
 */
public class TaskData {
    private String taskId;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
