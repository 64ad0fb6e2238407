package com.dordenia.app.explorer.widget.iseditor.view.model;

/**
 * 项条目路径弹出菜单数据模型对象
 */
public class OPathPopupMenuModel {
}
