/*
 * Collects shared constants: string keys naming kinds of information association (semantic,
 * category, title, property, annotation, record and relation links), the application name, integer
 * business types for message-center entries, and application identifiers. Interface fields are
 * implicitly public static final, so classes implementing this interface can refer to them
 * unqualified.
 */
package com.dordenia.app.explorer.data.constant;

/**
 * 常量definition
 * 
 * 
 */

public interface ExplorerConstants {
	
	// 信息关联类型-语义关联
	public static final String INFOSNIPPET_SEMANTIC = "semantic";
	// 信息关联类型-信息分类关联
	public static final String INFOSNIPPET_INFOCAT = "infocat";
	// 信息关联类型-继承标题关联
	public static final String INFOSNIPPET_INHERTITLE = "inhertitle";
	// 信息关联类型-属性关联
	public static final String INFOSNIPPET_PROPERTY = "property";
	// 信息关联类型-主结构关联
	public static final String INFOSNIPPET_MAINSTRUCT = "mainstruct";
	// 信息关联类型-标注关联
	public static final String INFOSNIPPET_ANNOTATION = "annotation";
	// 信息关联类型-记录关联
	public static final String INFOSNIPPET_TRAVELRECORD = "travelrecord";
	// 信息关联类型-记录关联
	public static final String INFOSNIPPET_USERECORD = "userecord";
	// 信息关联类型-记录关联
	public static final String INFOSNIPPET_SHARERECORD = "sharerecord";
	// 信息关联类型-关系关联
	public static final String INFOSNIPPET_RELATION = "relation";
	// 信息关联类型-关系分类信息关联
	public static final String INFOSNIPPET_RELATIONVAL = "relationval";

	
	// 应用的名称
	public static final String APP_NAME = "OriExplorer";
	// 消息中心-业务类型-初始化信息
	public static final int MSGCENTER_BTYPE_INITINFO = 1;
	// 消息中心-业务类型-分享信息
	public static final int MSGCENTER_BTYPE_SHARE = 2;
	// 消息中心-业务类型-同步信息
	public static final int MSGCENTER_BIZTYPE_SYNC = 3;
	// APPID
	public static final String APP_ID = "YOUR_APP_ID";
	/**
	 * Being a compile-time constant string, this value is inlined into the classes that use it, so
	 * changing it requires recompiling them as well.
	 */
	public static final String APP_SENSESTRU_ID = "76c295a8-c1e7-406f-8842-05149d4867af";
}
