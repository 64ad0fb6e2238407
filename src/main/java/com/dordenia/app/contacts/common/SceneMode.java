package com.dordenia.app.contacts.common;

/**
 * Reordering the constants changes their ordinal() values.
 */
public enum SceneMode {
	NORMAL, // 普通模式
	DELETE, // 编辑模式
	SEARCH, // 搜索模式
	SEARCH_SHARE, //搜索模式（选择联系人分享/删除）
	SEARCH_DELETE, //搜索模式（选择分组移出/删除）
	SELECT, //选择模式（选择分组分享）
	SELECT_SEARCH //搜索模式（选择分组分享）
}
