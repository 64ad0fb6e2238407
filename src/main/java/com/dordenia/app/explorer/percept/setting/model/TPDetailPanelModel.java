package com.dordenia.app.explorer.percept.setting.model;

/**
 * Panel of DetailPanel
 * 
 */
public class TPDetailPanelModel extends OBaseSettingModel {

}
