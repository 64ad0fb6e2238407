/*
 * A combo box whose look lives in an OCustomComboBoxModel, vizModel, which the box, its go button
 * and its UI share. The constructor creates vizModel before the list model and font are applied,
 * because the button image and the font are read from it. Mouse enter and exit on the box toggle
 * vizModel's hover flag and repaint. A click on the go button only sets vizModel's click-go flag.
 * updateUI uses a UI registered with UIManager under "OComboBoxUI", or else installs a new
 * OComboBoxUI bound to this box.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.base.view.DordeniaBaseComboBox;
import com.dordenia.framework.widget.basic.model.OCustomComboBoxModel;
import com.dordenia.framework.widget.basic.plaf.OComboBoxUI;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.UIManager;

/**
 * 下拉框：外观数据在OCustomComboBoxModel(vizModel)中，由OComboBoxUI绘制；
 * 可编辑时右侧有"转到"按钮，点击时通知addGoListener注册的监听者
 */
public class OComboBox extends DordeniaBaseComboBox {

	private static final String uiClassID = "OComboBoxUI";
	private OCustomComboBoxModel vizModel;
	private OToolBarButton goBtn;

	public OComboBox() {
		this(new DefaultComboBoxModel());
	}

	public OComboBox(Object[] items) {
		this(new DefaultComboBoxModel(items));
	}

	public OComboBox(Vector<?> items) {
		this(new DefaultComboBoxModel(items));
	}

	public OComboBox(ComboBoxModel model) {
		super();
		// Must come before setFont below, which reads the text font from vizModel.
		vizModel = new OCustomComboBoxModel();
		goBtn = new OToolBarButton();
		// the UI lays the button out before its first paint sets the image by state
		goBtn.getModel().setToolBarImg(vizModel.getGoButtonImages()[0]);
		goBtn.setVisible(false);
		// A click only records itself in vizModel; it doesn't call the go listeners directly.
		goBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				vizModel.setClickGoButton(true);
			}
		});
		setModel(model);
		setFont(vizModel.getTxtFont());
		setOpaque(false);
		// Hover is stored in vizModel, not in the box, so the UI can read it when painting.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				vizModel.setHover(true);
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				vizModel.setHover(false);
				repaint();
			}
		});
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	/**
	 * UI由UIManager按getUIClassID查找(子类可换用自己的UI)；没有登记时用OComboBoxUI
	 */
	@Override
	public void updateUI() {
		if (UIManager.get(getUIClassID()) != null) {
			super.updateUI();
		} else {
			setUI(new OComboBoxUI(this));
		}
	}

	/**
	 * 外观模型
	 */
	public OCustomComboBoxModel getVizModel() {
		return vizModel;
	}

	public OToolBarButton getGoBtn() {
		return goBtn;
	}

	/**
	 * 监听"转到"按钮的点击
	 */
	public void addGoListener(ActionListener l) {
		// These listeners are held by vizModel, apart from the box's own action listeners, so they
		// don't receive JComboBox selection events.
		vizModel.addActionListener(l);
	}
}
