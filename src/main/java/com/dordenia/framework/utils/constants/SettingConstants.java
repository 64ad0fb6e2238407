package com.dordenia.framework.utils.constants;

/**
 * 设置相关共通常量值
 */
public class SettingConstants{
  //一般性页面ID
  String GENERAL_PAGE_ID = "general"; //nostringcheck
  //账户选项页面ID
  String ACCOUNT_PAGE_ID = "account"; //nostringcheck
  //推送设置页面ID
  String CHANNEL_PAGE_ID = "channel"; //nostringcheck
  //浏览器设置页面ID
  String BROWSER_PAGE_ID = "browser"; //nostringcheck
  //时间段设置页面ID
  String TIMEPERIOD_PAGE_ID = "timePeriod"; //nostringcheck
  //PIPs页面设置页面ID
  String PIPSOPERATION_PAGE_ID = "pipsOperation"; //nostringcheck
  //关于选项页面ID
  String ABOUT_PAGE_ID = "about"; //nostringcheck
  //共通按键--页面保存按键ID
  String PAGE_BUTTON_SAVE = "save"; //nostringcheck
  //浏览器相关选项值--默认
  String BROWSER_PAGE_RADIOBUTTON_DEFAULT = "default"; //nostringcheck
  //浏览器相关选项值--空白页面打开
  String BROWSER_PAGE_RADIOBUTTON_BLANK = "blank"; //nostringcheck
  //浏览器相关选项值--指定
  String BROWSER_PAGE_RADIOBUTTON_CUSTOMER = "customer"; //nostringcheck
  //优势TP向导页面--MainPanelId
  String TP_MAIN_PANEL = "mainpanel"; //nostringcheck
  //优势TP向导页面--DetailPanelId
  String TP_DETAIL_PANEL = "detailpanel"; //nostringcheck
  //优势TP向导页面--AdvanceEndId
  String TP_END_PANEL = "endpanel"; //nostringcheck
  //优势TP向导页面--OutlineNodeSetId
  String TP_NODESET_PANEL ="nodesetpanel"; //nostringcheck
  //优势TP向导页面--TempChooseId
  String TP_TEMPCHOOSE_PANEL = "tempchoosepanel"; //nostringcheck
  //工作型优势TP
  String TP_WORK = "work"; //nostringcheck
  //学习型优势TP
  String TP_STUDY = "study";  //nostringcheck
  //人生型优势TP
  String TP_OTHER = "other";    //nostringcheck
  //首次创建TP标志
  String FIRST_TP = "isFirstTP"; //nostringcheck
  //创建TP业务所需数据--所有TP
  String ALL_TP = "allTp"; //nostringcheck
  //相同预制TP--类型列表--字符串
  String PRETP_LIFEFIELDS = "preTpLifefield"; //nostringcheck
  //创建TP业务所需数据--所有模板
  String All_TEMPLATES = "allTemplates"; //nostringcheck
}
