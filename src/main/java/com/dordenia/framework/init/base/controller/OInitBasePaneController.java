package com.dordenia.framework.init.base.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;

/**
 * <p>
 * Title: 初始化界面下业务基础面板控制器
 * </p>
 * <p>
 * Description: 回调处理事件的处理实现，由各个主表面继承，并根据业务需要重构部分代码
 * </p>
 */
@SuppressWarnings("serial")
public class OInitBasePaneController extends DordeniaBasePanelController {

    /**
     * Holds no state of its own; the base pane registers one instance as its mouse, motion and key
     * listener.
     */
    public OInitBasePaneController() {
    }

}
