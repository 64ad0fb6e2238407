/*
 * Tracks whether each of two task types is running and notifies registered listeners only when a
 * type's state actually flips. startTask and finishTask change the shared map entry, then send
 * listeners a TaskEvent that carries the type and its new state. A repeated call that finds the
 * state already set does nothing.
 */
package com.dordenia.framework.task.core;

import com.dordenia.framework.task.listener.TaskEvent;
import com.dordenia.framework.task.listener.TaskListener;
import com.dordenia.framework.task.util.TaskConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskManager {

    private Map<Integer, Boolean> taskStateMap = new HashMap<>();

    private List<TaskListener> listenerList = new ArrayList<>();

    public TaskManager(){
        this.taskStateMap.put(TaskConstants.TYPE_DATASYNC, Boolean.FALSE);
        this.taskStateMap.put(TaskConstants.TYPE_BATCH, Boolean.FALSE);
    }

    public void startTask(Integer taskType){
        // Only the two types seeded in the constructor are keys, so any other taskType makes get
        // return null and this call throws NullPointerException.
        if (this.taskStateMap.get(taskType).equals(Boolean.FALSE)){
            this.taskStateMap.put(taskType, Boolean.TRUE);
            this.fireStateChanged(new TaskEvent(taskType, Boolean.TRUE));
        }
    }

    public void finishTask(Integer taskType){
        if (this.taskStateMap.get(taskType).equals(Boolean.TRUE)){
            this.taskStateMap.put(taskType, Boolean.FALSE);
            this.fireStateChanged(new TaskEvent(taskType, Boolean.FALSE));
        }
    }

    public boolean isTaskProcessing(Integer taskType){
        // Unboxing the stored Boolean throws NullPointerException for a type that was never
        // seeded.
        return this.taskStateMap.get(taskType);
    }

    public void addTaskListener(TaskListener listener){
        this.listenerList.add(listener);
    }

    public void removeTaskListener(TaskListener listener){
        this.listenerList.remove(listener);
    }

    private void fireStateChanged(TaskEvent event){
        // Listeners run one after another on the caller's thread, in the order they were added.
        this.listenerList.forEach(listener -> listener.notifyTaskStateChanged(event));
    }
}
