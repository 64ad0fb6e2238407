package com.dordenia.framework.base.controller;

/**
 * 按钮控制器基类
 */
public class DordeniaBaseButtonController {
}
