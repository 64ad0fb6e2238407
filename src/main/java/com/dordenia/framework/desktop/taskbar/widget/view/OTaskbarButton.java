/*
 * A taskbar button panel that keeps its state in an OTaskbarButtonModel and sends its mouse and
 * model-change events to an OTaskbarButtonController. Most getters and setters just pass through
 * to the model. init links the controller to the model and to this panel, then registers it as a
 * listener. startBlink starts a low-priority thread that runs run(), which cycles the icon through
 * the first three blink images until the model's blink counter reaches its end value. Tooltips use
 * a shared LocalResCache tip and are placed above the button.
 */
package com.dordenia.framework.desktop.taskbar.widget.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.desktop.taskbar.widget.controller.OTaskbarButtonController;
import com.dordenia.framework.desktop.taskbar.widget.model.OTaskbarButtonModel;
import com.dordenia.framework.desktop.taskbar.widget.plaf.OTaskbarButtonUI;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JToolTip;

/**
 * File Name：OTaskbarButton
 * 
 * @description 任务栏按钮
 * 
 */
public class OTaskbarButton extends DordeniaBasePanel implements Runnable {

	private static final String uiClassID = "OTaskbarButtonUI";
	private static final long serialVersionUID = -6497888280847098839L;
	/**
	 * 模型
	 */
	private OTaskbarButtonModel model;
	/**
	 * 字体大小
	 */
	private FontMetrics fontMetrics;
	/**
	 * 控制器
	 */
	private OTaskbarButtonController controller;
	/**
	 * 组件宽度
	 */
	private int compWidth;

	public OTaskbarButton() {
		super();
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Absolute layout, so any child added later needs explicit bounds.
		setLayout(null);
		setModel(new OTaskbarButtonModel());
		// The controller gets both the model and this view before it is registered as a listener
		// below, so it never receives an event without them.
		controller = new OTaskbarButtonController();
		controller.setModel(model);
		controller.setDordeniaTaskbarButton(this);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		setOpaque(false);
		addMouseListener(controller);
		addMouseMotionListener(controller);
		model.addChangeListener(controller);
		// Copied once from the model; setCompWidth later changes only this field, not the model.
		compWidth = model.getCompWidth();
	}

	@Override
	public void run() {
		try {
			// The counter starts at BLINK_START and rises by one per pass, so a start of 0 and an
			// end of 3 gives three full cycles; blinkImages and blinkDuration need at least three
			// entries.
			while (model.getBlink() < model.getBLINK_END()) {
				model.setIcon(model.getBlinkImages()[0]);
				model.getBlinkThread();
				// The sleep in milliseconds is blinkTime times that image's duration, so a
				// blinkTime of 100 and a duration of 2 pause for 200 ms.
				Thread.sleep(model.getBlinkTime()
						* model.getBlinkDuration()[0]);
				model.setIcon(model.getBlinkImages()[1]);
				model.getBlinkThread();
				Thread.sleep(model.getBlinkTime()
						* model.getBlinkDuration()[1]);
				model.setIcon(model.getBlinkImages()[2]);
				model.getBlinkThread();
				Thread.sleep(model.getBlinkTime()
						* model.getBlinkDuration()[2]);
				model.setBlink(model.getBlink() + 1);
			}
			model.getBlinkThread();
			// After the last cycle there is a 500 ms pause, then the third image is left as the
			// resting icon.
			Thread.sleep(500);
			model.setIcon(model.getBlinkImages()[2]);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始闪动
	 */
	public void startBlink() {
		// The counter is reset before the thread starts so run() begins a fresh sequence; each
		// call creates and stores a new thread.
		model.setBlink(model.getBLINK_START());
		Thread thread = new Thread(this);
		thread.setName("TaskbarButtonBlink");
		model.setBlinkThread(thread);
		model.getBlinkThread().setPriority(Thread.MIN_PRIORITY);
		model.getBlinkThread().start();
	}

	public void setUI(OTaskbarButtonUI taskbarButtonUI) {
		super.setUI(taskbarButtonUI);
	}

	public OTaskbarButtonUI getUI() {
		return (OTaskbarButtonUI) ui;
	}

	public String getUIClassID() {
		return uiClassID;
	}

	@Override
	public JToolTip createToolTip() {
		return LocalResCache.getInstance().getTip();
	}

	@Override
	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		// A negative y equal to the tooltip's preferred height places the tip just above the
		// button's top edge, at the cursor's x.
		return new Point(mpt.x, -createToolTip().getPreferredSize().height);
	}

	public void setModel(OTaskbarButtonModel model) {
		this.model = model;
	}

	public OTaskbarButtonModel getModel() {
		return model;
	}

	public Color getBackColor() {
		return model.getBackColor();
	}

	public void setBackColor(Color backColor) {
		model.setBackColor(backColor);
	}

	public String getText() {
		return model.getText();
	}

	public void setText(String text) {
		model.setText(text);
	}

	public Image getIcon() {
		return model.getIcon();
	}

	public void setIcon(Image icon) {
		model.setIcon(icon);
	}

	public Image[] getIconGroup() {
		return model.getIconGroup();
	}

	public void setIconGroup(Image[] iconGroup) {
		// The current icon becomes the group's first image, so a null or empty group throws here
		// before the group is stored.
		model.setIcon(iconGroup[0]);
		model.setIconGroup(iconGroup);
	}

	public Image[] getBlinkImages() {
		return model.getBlinkImages();
	}

	public void setBlinkImages(Image[] blinkImages) {
		model.setBlinkImages(blinkImages);
	}

	public int getCompWidth() {
		return compWidth;
	}

	public void setCompWidth(int compWidth) {
		this.compWidth = compWidth;
	}

	public OTaskbarButtonController getController() {
		return controller;
	}

}
