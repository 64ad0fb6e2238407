/*
 * Shared string keys for the explorer's main pages: frame class names, card and cache identifiers
 * for the time-period panels, category names, and keys for session and stored values. SettingUtil
 * looks up TP_MAIN_PANEL and TP_DETAIL_PANEL in its component cache.
 */
package com.dordenia.app.explorer.percept.apputil;

/**
 * 认知应用三个主要页面中，一些公共用到的常量
 *
 */
public interface OriExplorerConstant {

	//用到的业务窗口
	public static final String EXPLORERFRAMECLASS = "OriExplorerFrame";
	/**
	 * Holds the same class name as EXPLORERFRAMECLASS.
	 */
	public static final String ALERTFRAMECLASS = "OriExplorerFrame";
	//前主页的panel
	public static final String TP_MAIN_PANEL = "mainpanel";	
	//精细调整时，左握的隐藏面板
	public static final String TP_DETAIL_PANEL = "detailpanel";
	//声明结束面板的标浯
	public static final String TP_END_PANEL = "endpanel";
	//主页面活动节点集面板标浯
	public static final String TP_NODESET_PANEL = "nodesetpanel";
	//主页面模板选择面板标浯
	public static final String TP_TEMPCHOOSE_PANEL = "tempchoosepanel";
	
	//我的工作
	public static final String TP_WORK = "work";
	//我的学习
	public static final String TP_STUDY = "study";
	//无类别
	public static final String TP_OTHER = "other";
	
	//判断该用户是不是第一次开始“时间段”段，第一次为true，其余为false
	public static final String FIRST_TP = "isFirstTP";
	//内存中保存的所有模板
	public static final String ALL_TP = "allTp";
	
	//数据库中，未“时间段结束”时，存放的LIFE元素的四个生活面
	public static final String PRETP_LIFEFIELDS = "preTpLifefield";
	//所有的模板的信息模板
	public static final String All_TEMPLATES = "allTemplates";
}
