package com.dordenia.app.explorer.percept.setting.model;

/**
 * TPTemplatePanel Model类
 * 
 */
public class TPTemplatePanelModel extends OBaseSettingModel {

}
