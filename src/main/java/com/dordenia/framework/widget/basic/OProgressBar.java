/*
 * Panel-based progress bar that keeps style in an OProgressBarModel, progress in an
 * OProgressBarDataModel, and a fill orientation, leaving painting to the UI delegate found by its
 * class ID. The setProgress variants push a count or fraction into the data model and send an
 * ActionEvent to completion listeners once progress reaches the total count or 1. Getters recreate
 * the models and listener list when they have been set to null.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OProgressBarDataModel;
import com.dordenia.framework.widget.basic.model.OProgressBarModel;
import com.dordenia.framework.widget.basic.plaf.OProgresBarUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * 进度条
 */
public class OProgressBar extends JPanel {
	/***
	 * 垂直填充
	 */
	public static final int VERTICAL = 0;
	/***
	 * 水平填充
	 */
	public static final int HORIZONTAL = 1;
	/***
	 * 默认初始化模式
	 */
	private static final int defaultOrientation = HORIZONTAL;
	/***
	 * 方向，填充的方向
	 */
	private int orientation;
	/**
	 * UIManager uses this ID to find the delegate that paints the bar.
	 */
	private static final String uiClassID = "OProgresBarUI";
	/***
	 * 样式
	 */
	private OProgressBarModel uimodel;
	/***
	 * 数据模型
	 */
	private OProgressBarDataModel datamodel;

	private List<ActionListener> actionListeners;

	public OProgressBar() {
		super();
		// Transparent, so the parent shows through wherever the delegate does not paint.
		setOpaque(false);
		this.uimodel = new OProgressBarModel();
		this.datamodel = new OProgressBarDataModel();
		this.orientation = defaultOrientation;
		this.actionListeners = new ArrayList<>();
	}

	public OProgressBarModel getUIModel() {
		if (this.uimodel == null) {
			this.uimodel = new OProgressBarModel();
		}
		return uimodel;
	}

	public void setUIModel(OProgressBarModel uimodel) {
		this.uimodel = uimodel;
	}

	public OProgressBarDataModel getDatamodel() {
		if (this.datamodel == null) {
			this.datamodel = new OProgressBarDataModel();
		}
		return datamodel;
	}

	public void setDatamodel(OProgressBarDataModel datamodel) {
		this.datamodel = datamodel;
	}

	/**
	 * 按增量更新进度
	 */
	public void setProgress() {
		// Advances by the model's increment; a count of 3 with increment 2 calls setProgress(5).
		int count = getDatamodel().getCount();
		count = count + getDatamodel().getIncrement();
		this.setProgress(count);
	}

	/**
	 * 更新进度
	 *
	 * @param count
	 */
	public void setProgress(int count) {
		this.getDatamodel().setProgress(count);
		// Completion is reached at or above the total: with a total of 10, setProgress(10)
		// notifies, and so does every later call at or above 10.
		if (count >= getDatamodel().getTcount()) {
			this.notifyListeners();
		}
	}

	/**
	 * 更新进度
	 *
	 * @param percentage
	 */
	public void setProgress(double percentage) {
		// Treats the argument as a fraction where 1 means complete, so 0.5 updates the model
		// without notifying.
		this.datamodel.setProgress(percentage);
		if (percentage >= 1) {
			this.notifyListeners();
		}
	}

	public void setTcount(int tcount) {
		this.datamodel.setTcount(tcount);
	}

	public void setHasBorder(boolean flag) {
		this.uimodel.setHasBorder(flag);
	}

	@Override
	public OProgresBarUI getUI() {
		return (OProgresBarUI) this.ui;
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		// Expected to be VERTICAL or HORIZONTAL; any int is stored as given.
		this.orientation = orientation;
	}

	public List<ActionListener> getActionListeners() {
		if (this.actionListeners == null) {
			this.actionListeners = new ArrayList<>();
		}
		return actionListeners;
	}

	public void setActionListeners(List<ActionListener> actionListeners) {
		this.actionListeners = actionListeners;
	}

	/***
	 * 增加进度完成的监听器
	 *
	 * @param listener
	 */
	public void addActionListener(ActionListener listener) {
		if (this.actionListeners == null) {
			this.actionListeners = new ArrayList<>();
		}
		this.actionListeners.add(listener);
	}

	/***
	 * 移除进度完成的监听器
	 *
	 * @param listener
	 */
	public boolean removeActionListener(ActionListener listener) {
		if (this.actionListeners == null) {
			return false;
		}
		return this.actionListeners.remove(listener);
	}

	/***
	 * 通知监听者事件
	 */
	public void notifyListeners() {
		ActionEvent e = new ActionEvent(this, 0, "OProgressBar");
		// Iterates over a copy so listeners may add or remove listeners while being notified.
		for (ActionListener listener : new ArrayList<>(getActionListeners())) {
			listener.actionPerformed(e);
		}
	}

}
