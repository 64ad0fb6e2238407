package com.dordenia.app.explorer.widget.commu.view;

/**
 * 信息文本区控件view
 */
public class InfoView {
}
