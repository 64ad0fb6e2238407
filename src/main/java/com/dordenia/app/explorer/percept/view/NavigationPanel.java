/*
 * Abstract left-side layered pane whose subclasses implement navigate to show the given model;
 * each subclass decides what type the argument must be.
 */
package com.dordenia.app.explorer.percept.view;

import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;

import javax.swing.JLayeredPane;

/**
 * Use : 左侧界面区域：二级表列表结构
 */
public abstract class NavigationPanel extends JLayeredPane {
    //用来展示treeView,tableView,smallGraphView
    private ExplorerUIModel uimodel; //UI model

    private ExplorerModel datamodel;//data model

    public abstract void navigate(Object model);
}
