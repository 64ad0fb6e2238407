package com.dordenia.framework.base.controller;

/**
 * 滚动条控制器基类
 */
public class DordeniaBaseScrollBarController {
}
