package com.dordenia.app.explorer.widget.basic.contact;

/**
 * (选人界面模式, 选人, 加成员, 设置成员列表)
 */
public interface SelectorMode {
	//选人	
	 int SELECT = 1;
	//加成员
    int ADDMEMBER = 2;
    //设置成员列表
    int SETGROUP = 3;
    
    int SIMPLE_SELECT = 4;
}
