/*
 * Records one unit of channel work, either a message send or an account poll. It holds the task's
 * handling status, last handle time, completion time, result text and a map of extra properties.
 * The channel type is kept in a ChannelDef that is created on first use by getType or setType. The
 * public type field is a separate value and is not read or written by those two methods.
 */
package com.dordenia.app.channel.data.entity;

import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.Date;
import java.util.HashMap;

public class ChannelHandleTask {
    public String id;

    public String taskNo;
    //MessageID and Account ID for different TaskType
    public String messageID;
    public String accountID;
    
    //TaskType
    private TaskType taskType;
    
    //Last Handle Time
    public Date handleTime;

    private Date completeTime;
    public ChannelType type;
    
    //Handle Status
    public HandleStatus handleStatus;

    public String handleResult;

    //handles extension properties
    public HashMap<String, String> extensions;
    
    /**
     * Stays null until getType or setType first runs, and each of those methods creates it on
     * demand.
     */
    private ChannelDef chnldef;

    public static enum HandleStatus{
        //record was created
        ADD,
        //record was handling
        HANDLING,
        //record was handled
        HANDLED,
        //error
        ERROR;

        /**
         * Compares the text against each constant's toString, which gives the enum name here, in
         * declaration order. The match is exact and case-sensitive: "HANDLED" returns HANDLED,
         * while "handled", unknown text or null returns null.
         */
        public static HandleStatus getHandleStatusByStr(String statusStr){
            HandleStatus status = null;
            for(HandleStatus hs : HandleStatus.values()){
                if(hs.toString().equals(statusStr)){
                    status = hs;
                    break;
                }
            }

            return status;
        }
    }

    public static enum TaskType{
        MessageSend,
        AccountPoll
    }
    
    public String getAccountID() {
		return accountID;
	}
	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}
	
    /**
     * Creates an empty map on first access, even after setExtensions(null), so callers can add
     * entries without a null check. The live map is returned, so changes to it change the task.
     */
    public HashMap<String, String> getExtensions() {
    	if(extensions == null){
    		extensions = new HashMap<String, String>();
    	}
		return extensions;
	}
	public void setExtensions(HashMap<String, String> extensions) {
		this.extensions = extensions;
	}
	public String getHandleResult() {
        return handleResult;
    }

    public void setHandleResult(String handleResult) {
        this.handleResult = handleResult;
    }

    public HandleStatus getHandleStatus() {
        return handleStatus;
    }

    public void setHandleStatus(HandleStatus handleStatus) {
        this.handleStatus = handleStatus;
    }

    public Date getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(Date handleTime) {
        this.handleTime = handleTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    /**
     * On a new task this creates an empty ChannelDef and returns whatever type it reports; the
     * public type field is never consulted.
     */
    public ChannelType getType() {
        if(chnldef == null){
            chnldef = new ChannelDef();
        }
        return chnldef.getType();
    }

    /**
     * Stores the type only in the ChannelDef, so the public type field keeps its old value.
     */
    public void setType(ChannelType type) {
        if(chnldef == null){
            chnldef = new ChannelDef();
        }
        chnldef.setType(type);
    }
	public Date getCompleteTime() {
		return completeTime;
	}
	public void setCompleteTime(Date completeTime) {
		this.completeTime = completeTime;
	}
	public TaskType getTaskType() {
		return taskType;
	}
	public void setTaskType(TaskType taskType) {
		this.taskType = taskType;
	}
}
