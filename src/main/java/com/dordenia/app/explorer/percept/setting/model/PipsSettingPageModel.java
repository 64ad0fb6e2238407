package com.dordenia.app.explorer.percept.setting.model;

/**
 * PIPS设置页面Model
 * 
 */
public class PipsSettingPageModel extends OBaseSettingModel {

}
