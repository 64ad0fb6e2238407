/*
 * Lists operation kinds that move an item into, or between, the received, sent, draft, trashed and
 * read states.
 */
package com.dordenia.app.channel.data.entity;

public enum CttSttOperType {
    //receive
	TO_RECEIVE,
    //sent
	TO_SEND,
    //draft
	TO_DRAFT,
	DRAFT_TO_NORMAL,
	DRAFT_TO_TRASHED,
	NORMAL_TO_TRASHED,
    //trashed
	TRASHED_TO_NORMAIL,
	TRASHED_TO_DRAFT,
	TRASHED_TO_DIE,
	//unread
	TO_READ,
	TO_UNREAD
}
