package com.dordenia.app.explorer.percept.setting.controller;

/**
 * TimeperiodPageEx控制类
 * 
 */
public class TimeperiodPageExController {

}
