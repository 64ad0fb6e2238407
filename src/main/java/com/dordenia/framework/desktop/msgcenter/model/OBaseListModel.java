package com.dordenia.framework.desktop.msgcenter.model;

/**
 * <p>
 * Description: [消息列表模型的基类, 即控件库的列表模型基类(鼠标探测、条目导航等)]
 * </p>
 */
public abstract class OBaseListModel extends com.dordenia.framework.widget.basic.model.OBaseListModel {
}
