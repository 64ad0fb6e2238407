package com.dordenia.framework.base.controller;

import javax.swing.event.InternalFrameAdapter;

/**
 * 应用控制器基类，监听桌面上的内部窗口
 */
public class DordeniaBaseApplicationController extends InternalFrameAdapter {
}
