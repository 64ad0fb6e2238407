/*
 * Handles clicks and menu choices inside the switch pane that the button's popup shows. setComp
 * must run before any event, since it fills the component, both models and the pane. A click on a
 * label key of the form "row-level" stores current and level, builds a menu of child names and
 * opens it beneath the label. A click on a bare row key resets that row and closes the popup.
 * Choosing an item then relies on that stored current and level: actionPerformed rewrites the
 * row's names through resetShowNames and discards the menu.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.widget.iseditor.view.comp.OPercPathSwitchButton;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPercPathSwitchPane;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercNode;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchButtonModel;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchPaneModel;
import com.dordenia.framework.widget.basic.ODordeniaMenu;
import com.dordenia.framework.widget.basic.OMenuItem;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.util.ArrayList;

import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class OPercPathSwitchPaneController extends MouseAdapter implements ActionListener, PopupMenuListener{
	//组件
	private OPercPathSwitchButton comp;
	//组件切换面板
	private OPercPathSwitchPane switchPane;
	//切换面板模型
	private OPercPathSwitchPaneModel model;
	//切换按钮模型
	private OPercPathSwitchButtonModel buttonModel;
	//弹出菜单
	private ODordeniaMenu basicMenu;
	//选中的文字标签所在行
	private Integer current;
	//选中的文字标签所在级别
	private Integer level;
	//弹出菜单宽度
	private Integer menuWidth = 150;
	
	public void mouseClicked(MouseEvent e) {
		if(buttonModel.getMouseLocation(e.getPoint()) != null){
			String key = buttonModel.getMouseLocation(e.getPoint());
			//已选文字标签
			if(key.contains("-")){
				// A key such as "2-3" gives current = 2 and level = 3.
				String[] strs = key.split("-");
				//获取点击的标签的所在行
				current = Integer.parseInt(strs[0]);
				//获取点击的标签的所在级别
				level = Integer.parseInt(strs[1]);
				//弹出编辑列表菜单隐藏
				if(basicMenu != null){
					// Any menu left from an earlier click is detached and hidden before a new one
					// is built, so the popup never holds two menus.
					comp.getPop().setInvoker(comp);
					comp.getPop().remove(basicMenu);
					basicMenu.setPopupMenuVisible(false);
					basicMenu = null;
				}
				//显示编辑列表菜单
				//初始化编辑列表菜单
				initMenu(current,level);
				//计算菜单位置
				Area area = buttonModel.getCurRect(e.getPoint());
				Rectangle rect = area.getBounds();
				// Centres the menu under the label, with a fixed width of 150. A label at x = 40
				// that is 50 wide gives 40 - (150 - 50)/2 = -10. y overlaps the label's bottom
				// edge by 10 px: y = 20 and height = 16 give 26.
				int x = rect.x - (menuWidth - rect.width)/2;
				int y = rect.y + rect.height - 10;
				Point invokerOrigin = switchPane.getLocationOnScreen();
				// Converts the pane-relative point to screen coordinates, because setLocation at
				// the end positions the menu's popup on screen.
				long lx = (long)invokerOrigin.x + x;
				long ly = (long)invokerOrigin.y + y;
				//显示菜单
				comp.getPop().add(basicMenu);
				comp.getPop().setInvoker(basicMenu);
				MenuSelectionManager m = MenuSelectionManager.defaultManager();
				m.clearSelectedPath();
				// The selected path runs popup → menu → menu popup, which makes the
				// MenuSelectionManager treat the submenu as open. The location is set only after
				// this path is installed.
				MenuElement[] me = new MenuElement[3];
				me[0] = comp.getPop();
				me[1] = basicMenu;
				me[2] = basicMenu.getPopupMenu();
				m.setSelectedPath(me);
				basicMenu.getPopupMenu().setLocation((int)lx, (int)ly);
			}else{
				//点击未选择的文字标签
				//关闭之前的弹出菜单
				if(basicMenu != null){
					comp.getPop().setInvoker(comp);
					comp.getPop().remove(basicMenu);
					basicMenu.getPopupMenu().setVisible(false);
				}
				// A bare key is a row number; that row is reset from its own stored name list.
				current = Integer.parseInt(key);
				buttonModel.setDefault(current, buttonModel.getShowName().get(current), 3);
				comp.getPop().setVisible(false);
				comp.repaint();
			}
		}else{
			//关闭之前的弹出菜单
			if(basicMenu != null){
				comp.getPop().setInvoker(comp);
				comp.getPop().remove(basicMenu);
				basicMenu.getPopupMenu().setVisible(false);
			}
		}
	}
	
	public void mouseMoved(MouseEvent e){
		if(buttonModel.getMouseLocation(e.getPoint()) != null){
			switchPane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}else{
			switchPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	public void setComp(OPercPathSwitchButton comp){
		this.comp = comp;
		this.buttonModel = comp.getButtonModel();
		this.switchPane = comp.getSwitchPane();
		this.model = this.switchPane.getUIModel();
	}
	
	public void actionPerformed(ActionEvent e){
		String ActionCommond = e.getActionCommand();
		
		// A choice at level 3 closes the whole popup; choices at other levels keep it open for
		// further switching.
		if(level == 3)
			comp.getPop().setVisible(false);
		else
			comp.getPop().setVisible(true);
		
		//重置固有数据
		resetShowNames(current, ActionCommond);
		//关闭之前的弹出菜单
		if(basicMenu != null){
			comp.getPop().setInvoker(comp);
			comp.getPop().remove(basicMenu);
			basicMenu.setPopupMenuVisible(false);
		}
		basicMenu = null;
		comp.repaint();
	}
	
	public void resetShowNames(Integer current, String ActionCommond){
		//获得当前行的数据
		ArrayList<String> strs = buttonModel.getShowName().get(current);
		//设置新的数据
		ArrayList<String> newStrs = new ArrayList<String>();
		//获取菜单选项的父节点名称
		String parentName = null;
		// Joins the first level - 1 names with "-" to form the parent name. At level 3 with [A, B,
		// C, D], this gives "A-B".
		if(level >= 2){
			StringBuilder builder = new StringBuilder();
			for(int i = 0; i <= level - 2; i++){
				builder.append(strs.get(i));
				if(i != (level - 2))
					builder.append("-");
			}
			parentName = builder.toString();
		}
		//对新标签和其子标签进行设置
		for(int i = 0; i < strs.size(); i++){
			// Every entry from index level - 1 onward first takes the chosen name. At level 2,
			// choosing X turns [A, B, C, D] into [A, X, X, X].
			if(i >= (level - 1))
				newStrs.add(ActionCommond);
			else
				newStrs.add(strs.get(i));
		}
		
		if(level != 4){
			OPercNode lastnode = null;
			String name = ActionCommond;
			String parent = parentName;
			// Cascades downward: each later index takes the first child of the node found for the
			// previous name and parent. That node's full name then becomes the next parent.
			// lastnode is the node found at index level.
			for(int i = level; i < strs.size(); i++){
				OPercNode node = buttonModel.getNodeByName(name,parent,i);
				newStrs.remove(i);
				newStrs.add(i,node.getChildren().get(0));
				parent = node.getFullName();
				name = node.getChildren().get(0);
				if(i == level)
					lastnode = node;
			}
			buttonModel.getShowName().put(current, newStrs);
			// When that node has a single child, the row is reset through setDefault and the popup
			// is closed.
			if(lastnode.getChildren().size() == 1){
				buttonModel.setDefault(current, buttonModel.getShowName().get(current), 3);
				comp.getPop().setVisible(false);
			}
		}else{
			buttonModel.getShowName().put(current, newStrs);
		}
	}
	
	/**
	 * Fills a fresh menu with the children of the node named like the label one level up (index
	 * level - 2). The loop stops at the first node whose name matches. Each item fires
	 * actionPerformed with the child name as its action command.
	 */
	private void initMenu(Integer current,Integer level){
		basicMenu = new ODordeniaMenu();
		//添加弹出事件监测
		basicMenu.getPopupMenu().addPopupMenuListener(this);
		//获得父节点名称
		String parentName = null;
		//第一级时没有父节点
		if(level != 1)
			parentName = buttonModel.getShowName().get(current).get(level - 2);
		//根据父节点获得叶子选项并初始化菜单
		ArrayList<OPercNode> nodes = buttonModel.getNodes();
		for(OPercNode node : nodes){
			if(node.getName().equals(parentName)){
				ArrayList<String> children = node.getChildren();
				for(String child : children){
					OMenuItem item = new OMenuItem(child);
					item.getCmodel().setBgPressedColor(model.sematicColor);
					item.getCmodel().setBgHoverColor(model.sematicColor);
					item.getCmodel().setTxtNormalColor(model.sematicColor);
					item.setActionCommand(child);
					item.addActionListener(this);
					item.setEnabled(true);
					basicMenu.add(item);
				}
				break;
			}
		}
	}
	
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		
	}
	
	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// When the menu's popup hides, the invoker is set back to the button and the menu is
		// removed, so the popup again holds only the pane.
		if(basicMenu != null){
			comp.getPop().setInvoker(comp);
			comp.getPop().remove(basicMenu);
		}
	}
	
	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		
	}
	
}
