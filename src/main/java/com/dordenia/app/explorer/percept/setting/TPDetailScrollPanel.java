package com.dordenia.app.explorer.percept.setting;

import javax.swing.JPanel;

/**
 * 时间编排编辑器明细滚动面板
 */
public class TPDetailScrollPanel extends JPanel {
}
