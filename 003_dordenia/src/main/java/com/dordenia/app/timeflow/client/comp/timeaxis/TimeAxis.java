package com.dordenia.app.timeflow.client.comp.timeaxis;

import com.dordenia.app.timeflow.client.comp.timescale.TimeGranularity;
import com.dordenia.framework.widget.basic.OComponent;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JToolTip;

/**
 * 时间轴
 * 
 * 继承组件类，并采用控制器/模型/渲染器模式
 */
public class TimeAxis extends OComponent {
	/** 渲染器UI类ID */
	private static final String uiClassID = "TimeAxisUI";
	/** 时间轴模型 */
	private TimeAxisModel model;
	/** 时间轴控制器 */
	private TimeAxisController controller;

	/**
	 * 构造方法
	 * 
	 * @param model
	 *            时间轴模型
	 */
	public TimeAxis(TimeAxisModel model) {
		this.model = model;
		// Created before init so the same controller is registered as mouse and motion listener.
		this.controller = new TimeAxisController();

		// 初始化时间轴
		init();
	}

	/**
	 * 初始化时间轴
	 */
	private void init() {
		// 不使用布局管理器
		setLayout(null);

		// 注册鼠标监听器
		addMouseListener(controller);
		addMouseMotionListener(controller);

		// 初始化基本属性
		setOpaque(false);
		setBorder(null);
		setResizable(false);
	}

	/**
	 * Returns the L&F object that renders this component
	 * 
	 * @return TimeAxisUI object
	 */
	@Override
	public TimeAxisUI getUI() {
		return (TimeAxisUI) ui;
	}

	/**
	 * Sets the L&F object that renders this component
	 * 
	 * @param ui
	 *            the TimeAxisUI L&F object
	 * @see javax.swing.JComponent#setUI
	 * @see javax.swing.JComponent#getUI
	 */
	public void setUI(TimeAxisUI ui) {
		super.setUI(ui);
	}

	/**
	 * Returns the UIDefaults key used to look up the name of the TimeAxisUI class that defines the look and feel for this component.
	 */
	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	/**
	 * change the tip's background.
	 * 
	 * @return JToolTip
	 */
	public JToolTip createToolTip() {
		return LocalResCache.getInstance().getTip();
	}

	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		return new Point(mpt.x, mpt.y + 22);
	}

	/**
	 * 取得时间轴控制器
	 * 
	 * @return 时间轴控制器
	 */
	public TimeAxisController getController() {
		return controller;
	}

	/**
	 * 设置时间轴控制器
	 * 
	 * @param controller
	 *            时间轴控制器
	 */
	public void setController(TimeAxisController controller) {
		// Listeners registered in init stay on the first controller; this only replaces the
		// reference.
		this.controller = controller;
	}

	/**
	 * 取得时间轴模型
	 * 
	 * @return 时间轴模型
	 */
	public TimeAxisModel getModel() {
		return model;
	}

	/**
	 * 设置时间轴模型
	 * 
	 * @param model
	 *            时间轴模型
	 */
	public void setModel(TimeAxisModel model) {
		this.model = model;
	}

	public void switchScaleLevel(TimeGranularity level) {
		// A null model makes these calls a no-op.
		if (model != null) {
			this.model.switchScaleLevel(level);
		}
	}
	
	/**
	 * 将时间轴移动到指定时间
	 * @param time 时间
	 */
	public void moveTimeTo(Date time) {
		if (model != null) {
			model.moveTimeTo(time);
		}
	}
	
	/**
	 * 将时间轴移动到指定时间范畴
	 * @param time 时间
	 */
	public void moveTimeTo(double time) {
		// Boxed to Double; the model treats the value as a minute offset from its current date.
		if (model != null) {
			model.moveTimeTo(time);
		}
	}
}
