package com.dordenia.app.explorer.percept.setting.model;

/**
 * PIPS管理
 * 
 */
public class PipsOperationPageModel extends OBaseSettingModel {

}
