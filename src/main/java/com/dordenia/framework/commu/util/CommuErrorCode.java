/*
 * Integer result codes for communication rooms, grouped by the three digits after 30107: 1xx for
 * rooms, 2xx for members, 4xx for subjects and 5xx for relations.
 */
package com.dordenia.framework.commu.util;

/**
 * 沟通错误码
 * 
 */
public interface CommuErrorCode {
	int ROOM_EXISTED = 30107101;
	int ROOM_NOT_EXISTED = 30107102;
	int ROOM_CREATE_FAILED = 30107103;
	int ROOM_NOT_ORGANIZER = 30107104; //不是发起者
	int ROOM_DISBANDED = 30107105; //沟通群已解散
	int ROOM_SUSPENDED = 30107106; //沟通群已中止
	int ROOM_RECOVERED = 30107107; //沟通群已恢复
	
	int MEMBER_EXISTED = 30107201;
	int MEMBER_NOT_EXISTED = 30107202;
	int MEMBER_INVITE_NOT_EXISTED = 30107203; 
	int MEMBER_QUITED = 30107204;
	int MEMBER_ORGANIZER_CANNOT_EXIT = 30107205;
	int MEMBER_ORGANIZER_CAN_REMOVE = 30107206;
	int MEMBER_ORGANIZER_CANNOT_REMOVE_SELF = 30107207;
	int MEMBER_INVITE_EXPIRED = 30107208;
	
	int SUBJECT_CREATE_FAILED = 30107401;
	
	int RELATION_CREATE_FAILED = 30107501;

}
