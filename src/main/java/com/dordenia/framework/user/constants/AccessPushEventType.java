package com.dordenia.framework.user.constants;

//网络接入相关
public interface AccessPushEventType {

    //01*用户权限
    int USER_ROLES_CHANGED = 30111101	;	//7*网络接入用户角色变化

}
