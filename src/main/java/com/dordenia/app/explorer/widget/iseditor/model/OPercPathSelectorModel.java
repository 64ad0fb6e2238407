package com.dordenia.app.explorer.widget.iseditor.model;

/**
 *负责创建选择实时文件路径的model控制
 * 
 */
public class OPercPathSelectorModel {
}
