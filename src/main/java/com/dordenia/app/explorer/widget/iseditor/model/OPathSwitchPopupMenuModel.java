package com.dordenia.app.explorer.widget.iseditor.model;

/**
 *负责选择文件路径面板collect的model控制
 * 
 */
public class OPathSwitchPopupMenuModel {
}
