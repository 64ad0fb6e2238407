package com.dordenia.app.explorer.percept.setting.model;

/**
 * NodeShortcutSettingPageModel相关Model数据
 * 
 */
public class NodeShortcutSettingPageModel extends OBaseSettingModel {

}
