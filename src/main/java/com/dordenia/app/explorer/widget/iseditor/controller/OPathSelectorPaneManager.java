/*
 * Mouse listener for the block area of a path selector. A click reloads the selector's node chain
 * from the clicked path down through a filtered child at each level, then shows the next level's
 * popup and notifies listeners. Entering lights the arrow of the pane's level, moving highlights a
 * block, and exiting clears the selector's arrows.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.comp.Arrow;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OInnerObject;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelector;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelectorPane;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 主要监听两个事件：
 * <p>
 * 1、在每一个方块中点击 ，会更改selector中的各个参数，重新显示页面
 * <p>
 * 2、在每一个方块中滑动，会将对应的右箭头点亮，也会对应着点亮相对的BODY中的block
 */
public class OPathSelectorPaneManager extends MouseAdapter {
	// 菜单
	private OPathSelector selector;
	// 方块的地方
	private OPathSelectorPane selectorPane;

	public OPathSelectorPaneManager(OPathSelector selector,
									OPathSelectorPane selectorPane) {
		this.selector = selector;
		this.selectorPane = selectorPane;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		OInnerObject obj = this.selectorPane.getObj(e);
		if (obj != null) {
			this.selector.getPop().setVisible(false);// 这个是设置view的自动一闪而过的效果
			this.resetNodes(obj);
			this.selector.setShowPah();
			this.selector.updateClickArrow(-1);
			this.selector.repaint();
			this.selectorPane.repaint();
			// 展示下一级的层级关系列表，也就是说点击了哪一个方块，那么下一级就显示这个方块的子的层级关系列表
			// 显示下一级的时候会自动预选出来优先路径
			this.nextLevelShow(obj.getLevel());
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// The arrow is chosen by the level of the pane's first node, so the pane must hold at
		// least one node and the arrow map must have an entry for that level.
		OInnerObject obj = this.selectorPane.getModel().getNodes().get(0);
		Arrow arrow = this.selector.getModel().getArrows().get(obj.getLevel());
		arrow.setClick(true);
		arrow.setIcon(this.selector.getModel().getMouseClickArrowIcon());
		this.selector.getModel().getArrows().put(obj.getLevel(), arrow);
		this.selector.repaint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		OInnerObject obj = this.selectorPane.getObj(e);
		if (obj != null) {
			this.selectorPane.updateObjects(obj);
			this.selectorPane.repaint();
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		this.selector.updateClickArrow(-1);
		this.selector.updateMoveArrow(-1);
		this.selector.repaint();
	}

	/**
	 * 在点击了节点之后，重置整个数据模型层内部变量的状态，也就是节点数据的变更
	 * 仅仅以path为参数更新层级节点
	 */
	private void resetNodes(OInnerObject obj) {
		String path = obj.getPath();
		obj.getLevel();

		// 重载此路径
		this.reloadNodes(path);
	}

	/**
	 * 加载数据，仅仅以path为参数，会递归调用两个方法
	 */
	private void reloadNodes(String path) {
		// Levels outside 1 to 4 stop the recursion. E.g. a level-2 path stores its node under map
		// key 1, then recurses into a level-3 child path, and so on until a leaf or level 4.
		int pathLevel = PercNodeHelper.getPathLevel(path);
		if (pathLevel < 1 || pathLevel > 4) {
			return;
		}
		String tpid = "";
		Percnode node = OISEditorProcessor.getPercNode(tpid,
				PercNodeHelper.getNodeidByPath(path), false, false);
		// At level 4 the selector path is set, and the full name comes from the inherit title name
		// for a life dimension or the info category name for an info category dimension; other
		// paths leave the full name unchanged.
		if (pathLevel == 4) {
			this.selector.setPath(path); // 以path更新节点信息，可能包含层级名称 树形下拉列表
			if (PercNodeHelper.isLifeDimension(path)) {
				this.selector.getModel()
						.setFullname(node.getInhertitleName());
			} else if (PercNodeHelper.isInfoCatDimension(path)) {
				this.selector.getModel()
						.setFullname(node.getInfocatName());
			}
		}
		// 将此路径 下的level 级别的节点与之对应，为了之后获得其层级关系列表 ， 存储一个根据层级做的位置的区分信息
		this.selector.getModel().getMapNodes().put(pathLevel - 1, node);
		// A node with no children ends the chain at its own level.
		if (node.getChildren().isEmpty()) {
			return;
		} else {// 如果有子节点的话，就继续加载，直到无子节点为止
			String firstChild = null;
			// The loop keeps the first child path that passes isFilter, e.g. children a, b, c with
			// only b accepted gives b; if none passes, the last child c is used.
			for (int i = 0; i < node.getChildren().size(); i++) {
				// 获取子节点的路径
				firstChild = PercNodeHelper.getChildPath(
						node.getChildren().get(i), path);
				// 轮询找出符合过滤条件的子节点，然后递归加载
				if (this.selector.isFilter(firstChild)) {
					break;
				}
			}
			this.reloadNodes(firstChild);
		}
	}

	/**
	 * 展示下一个层级的
	 */
	private void nextLevelShow(int level) {
		// The next level's data, arrow and popup are shown only below level 3, but listeners are
		// notified for every level.
		if (level < 3) {
			this.selector.loadSelectData(level + 1);
			this.selector.updateClickArrow(level + 1); // 更新全局菜单中的view高亮
			this.selector.repaint();
			this.selectorPane.updateSize();
			this.selector.updateJsPane();
			this.selectorPane.repaint();
			this.selector.showPop(level + 1);
		}
		this.selector.notifyListeners();
	}
}
