/*
 * Enumerates message-center notification kinds, each carrying a name string equal to its constant
 * name; getTypeByName scans values() to map such a string back to its constant.
 */
package com.dordenia.app.channel.model;

public enum NotifyMsgCenterType {

    MSG_POLL_SUCCESS("MSG_POLL_SUCCESS"),
    
    MSG_SEND_ERROR("MSG_SEND_ERROR"),
    
    MSG_SEND_SUCCESS("MSG_SEND_SUCCESS");
    
    private String typeName;
    
    NotifyMsgCenterType(String typeName){
        
        this.typeName = typeName;
    }
    
    public static NotifyMsgCenterType getTypeByName(String name){
        
        for(NotifyMsgCenterType type : NotifyMsgCenterType.values()){
            
            if(type.getTypeName().equals(name)){
                
                return type;
            }
        }
        // Unmatched or null names return null.
        return null;
    }

    public String getTypeName() {
        return typeName;
    }
}
