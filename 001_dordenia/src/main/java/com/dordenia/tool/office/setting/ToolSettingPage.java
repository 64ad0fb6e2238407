/*
 * Settings pane that lets the user pick WPS or Microsoft Office as the office suite and passes the
 * choice to RegisteryTool.setOpenOffice. The constructor builds every widget under a null layout.
 * It enables each suite's radio button only when that suite is detected as installed, and
 * preselects one according to checkOfficeOpen. reLayout then places the widgets top to bottom with
 * absolute bounds derived from the spacing unit. actionPerformed compares clicks against the saved
 * choice held in selected, enables Save only for a different choice, and on Save stores the
 * setting, disables Save and shows a restart notice through alert.
 */
package com.dordenia.tool.office.setting;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.tool.registery.RegisteryTool;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ToolSettingPage extends OSettingBasePane implements ActionListener {
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/** 标题 */
	private OTitleLine title;
	/** 选项按钮 */
	private ORadioButton radioBtnWps;
	private ORadioButton radioBtnMsoffice;
	/** 按钮组 */
	private ButtonGroup group;
	/** office标签 */
	private JLabel officeLabel;
	/** 分割线 */
	private JPanel line;
	/** 保存按钮 */
	private OButtonEx buttonSave;

	/** 间距 */
	private int space;
	/** 组件高度 */
	private int compHeight;
	/** 单选按钮宽度 */
	private int radioWidth;

	/** 当前选择的办公组件 */
	private String selected = "";

	public ToolSettingPage() {
		initCompnents();
	}

	/**
	 * Must run before reLayout, because reLayout reads space, compHeight and the widgets created
	 * here.
	 */
	private void initCompnents() {
		// With no layout manager, components show only where reLayout gives them bounds.
		this.setLayout(null);
		this.setOpaque(false);

		Font bodyFont = this.adapter.getGlobalFont("DESCRIPTION_FONT");
		this.space = this.adapter.getGlobalBaseSize("SPACING");
		this.compHeight = this.adapter.getStringH(bodyFont);
		this.radioWidth = this.adapter.getGlobalBaseSize("RDO_WIDTH");

		this.title = new OTitleLine();
		this.title.setPreferredSize(new Dimension(200, 200));
		this.title.setNameText(this.adapter.getLocalString("Office_Tool_Set"));
		this.title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
		this.title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));

		this.officeLabel = new JLabel(this.adapter.getLocalString("Office_Tool_Set_Title"));
		this.officeLabel.setFont(bodyFont);

		this.radioBtnWps = new ORadioButton(this.adapter.getLocalString("Office_Default_Wps"), this.radioWidth);
		this.radioBtnWps.setFont(bodyFont);
		this.radioBtnWps.setActionCommand("wps");
		this.radioBtnWps.addActionListener(this);
		// WPS starts selected only when it is installed and checkOfficeOpen is false. MS Office
		// starts selected only when it is installed and checkOfficeOpen is true. So at most one
		// button starts selected; if the indicated suite is missing, neither is and selected stays
		// empty.
		if (RegisteryTool.checkWpsInstalled()) {
			this.radioBtnWps.setEnabled(true);
			if (!RegisteryTool.checkOfficeOpen()) {
				this.radioBtnWps.setSelected(true);
				this.selected = "wps";
			}
		} else {
			this.radioBtnWps.setEnabled(false);
		}

		this.radioBtnMsoffice = new ORadioButton(this.adapter.getLocalString("Office_Default_Msoffice"), this.radioWidth);
		this.radioBtnMsoffice.setFont(bodyFont);
		this.radioBtnMsoffice.setActionCommand("office");
		this.radioBtnMsoffice.addActionListener(this);
		if (RegisteryTool.checkMsWordInstalled()) {
			this.radioBtnMsoffice.setEnabled(true);
			if (RegisteryTool.checkOfficeOpen()) {
				this.radioBtnMsoffice.setSelected(true);
				this.selected = "office";
			}
		} else {
			this.radioBtnMsoffice.setEnabled(false);
		}

		// The group keeps the two buttons mutually exclusive, so selecting one clears the other.
		this.group = new ButtonGroup();
		this.group.add(this.radioBtnWps);
		this.group.add(this.radioBtnMsoffice);

		this.line = new JPanel();
		this.line.setBackground(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));

		this.buttonSave = new OButtonEx(this.adapter.getGlobalString("Global_Button_Save"), OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		this.buttonSave.setActionCommand("ok");
		this.buttonSave.addActionListener(this);
		// Save starts disabled since the shown state matches the stored choice until the user
		// clicks a different option.
		this.buttonSave.setEnabled(false);

		this.add(this.title);
		this.add(this.officeLabel);
		this.add(this.radioBtnWps);
		this.add(this.radioBtnMsoffice);
		this.add(this.line);
		this.add(this.buttonSave);
	}

	@Override
	protected void reLayout() {
		super.reLayout();
		// Example: with SPACING 5 the title starts at x 30, y 20.
		int offsetx = this.space * 6;
		int offsety = this.space * 4;

		int width = this.getWidth();
		int height = this.getHeight();
		// The pane may be laid out before it has a size; bailing out avoids computing negative
		// widths.
		if (width <= 0 || height <= 0) {
			return;
		}

		// Radio width grows with the pane: a width of 800 gives 0.4 * 800 + 50 = 370.
		Double rwidth = width * 0.4 + 50;
		int titleLineH = this.adapter.getStringH(this.title.getNameTextFont());
		this.title.setBounds(offsetx, offsety, width - 2 * offsetx, 2 * titleLineH);
		offsety += 2 * titleLineH;
		offsety += this.space;

		// Indents the body by four more spacing units than the title, e.g. from 30 to 50 when
		// SPACING is 5.
		offsetx += this.space * 4;
		this.officeLabel.setBounds(offsetx, offsety, width - 2 * offsetx, this.compHeight);
		offsety += this.compHeight;
		offsety += this.space * 4;

		this.radioBtnWps.setBounds(offsetx, offsety, rwidth.intValue(), this.compHeight);
		offsety += this.compHeight;
		offsety += this.space * 4;

		this.radioBtnMsoffice.setBounds(offsetx, offsety, rwidth.intValue(), this.compHeight);
		offsety += this.compHeight;
		offsety += this.space * 20;

		// The separator and Save button are sized from TP_PAGE_WIDTH rather than the pane width,
		// so they do not follow horizontal resizing.
		int pageContentWidth = UIAdapterUtil.getInstance().getLocalBaseSize("TP_PAGE_WIDTH") + 100;
		this.line.setBounds(this.space * 10, offsety, pageContentWidth, 1);

		int btnOKW = this.adapter.getButtonW("FUNCTION", this.buttonSave.getFont(), this.buttonSave.getText());
		// Right-aligns Save so its right edge sits at pageContentWidth minus twice the indented
		// offsetx. It is placed four spacing units below the separator, whose y was set just
		// above.
		this.buttonSave.setBounds(pageContentWidth - 2 * offsetx - btnOKW, this.line.getY() + 4 * this.space, btnOKW, this.adapter.getButtonH("FUNCTION"));

		this.revalidate();
		this.repaint();
	}

	@Override
	public void doBeforeClosed() {
		super.doBeforeClosed();
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Clicking the option that is already saved disables Save; clicking the other option
		// enables it.
		if (command.equals("wps")) {
			if (this.selected.equals("wps")) {
				this.buttonSave.setEnabled(false);
				this.repaint();
				return;
			}
			this.buttonSave.setEnabled(true);
			this.repaint();
		} else if (command.equals("office")) {
			if (this.selected.equals("office")) {
				this.buttonSave.setEnabled(false);
				this.repaint();
				return;
			}
			this.buttonSave.setEnabled(true);
			this.repaint();
		} else if (command.equals("ok")) {
			// Refreshes selected from the current radio state so later clicks compare against what
			// was just saved.
			if (this.radioBtnMsoffice.isSelected()) {
				this.selected = "office";
			} else if (this.radioBtnWps.isSelected()) {
				this.selected = "wps";
			} else {
				this.selected = "";
			}
			// The button group allows only one of the two branches below to run, each passing its
			// own setting string.
			if (this.radioBtnWps.isSelected()) {
				RegisteryTool.setOpenOffice("compatiblemso2007");
				this.buttonSave.setEnabled(false);
				this.alert(this.adapter.getGlobalString("Desktop_MessageCenter_NotifyDialog_Title"),
						this.adapter.getLocalString("Office_Notifiy_Restart"), OConfirmFrame.ConfirmType.OK);
			}
			if (this.radioBtnMsoffice.isSelected()) {
				RegisteryTool.setOpenOffice("uncompatiblemso");
				this.buttonSave.setEnabled(false);
				this.alert(this.adapter.getGlobalString("Desktop_MessageCenter_NotifyDialog_Title"),
						this.adapter.getLocalString("Office_Notifiy_Restart"), OConfirmFrame.ConfirmType.OK);
			}
		}
	}

	/**
	 * 弹出提示框，标题为空时使用默认标题，类型为空时使用警告类型
	 */
	public void alert(String title, String msg, OConfirmFrame.ConfirmType type) {
		if (title == null || title.isEmpty()) {
			title = this.adapter.getGlobalString("Global_Title_Alert");
		}
		if (type == null) {
			type = OConfirmFrame.ConfirmType.WARN;
		}
		// The alert is built with the class of the enclosing frame found by FrameUtil and has its
		// button relabelled. It is opened and then locked to that parent frame.
		OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
		OAlertFrame alert = new OAlertFrame(title, parentFrame.getFrameClass(), msg, type);
		alert.getBtnYes().setText(this.adapter.getGlobalString("Global_Button_Know"));
		alert.open();
		alert.lockFrame(parentFrame);
	}
}
