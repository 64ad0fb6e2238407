package com.dordenia.app.explorer.percept.setting;

import javax.swing.plaf.basic.BasicPanelUI;

/**
 * 模版模型主面板UI
 */
public class TPTemplatePanelUI extends BasicPanelUI {
}
