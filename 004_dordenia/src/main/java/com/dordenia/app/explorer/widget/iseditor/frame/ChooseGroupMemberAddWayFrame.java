/*
 * Dialog that lets the user choose how to add members: one radio button for each file type passed
 * in, plus two fixed choices whose commands are "load_member" and "import_member". Each radio's
 * action command holds its choice. Pressing OK closes the frame and passes the selected command to
 * waySelected, which does nothing here and is the point to override. Any other button only closes
 * the frame.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * 选择扩群文件的方式
 */
public class ChooseGroupMemberAddWayFrame extends ONormalFrame implements ActionListener{
	
	/** 全局唯一组件尺寸工具句柄 */
	private static final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance() ;
	
	/** 控件间隔 */
	private static final int space = adapterUtil.getGlobalBaseSize("SPACING");
	/** 提示内容 */
	private String tip;
	/** 文件类型 */
	private List<String> types;
	/** 单选按钮组 */
	private ButtonGroup buttonGroup;
	
	/**
	 * 扩群文件添加方式选择面板
	 */
	public ChooseGroupMemberAddWayFrame(String title,String tip,List<String> types) {
		super(title,"OISEditor",true,new boolean[]{true,true,false});
		this.setSize(
				adapterUtil.getLocalBaseSize("DIALOG_NEWLABEL_WIDTH"), 
				adapterUtil.getLocalBaseSize("DIALOG_NEWLABEL_HEIGHT"));
		this.setMaximizable(false);
		this.setIconifiable(false);
		this.tip = tip;
		this.types = types;
		this.createComps();
	}
	

	/**
	 * 组装组件，设置监听器
	 */
	@SuppressWarnings("serial")
	private void createComps(){

		// 安装工作面板
		JComponent workPane = new JComponent(){};
		// One full-width column; because every component is added with "span", each one takes its
		// own row.
		workPane.setLayout(new MigLayout(
				"insets " + space*2,
				"[100%]",
				"[]0[]"));
		this.setWorkPane(workPane);
		// 提示信息
		JLabel tipLabel = new JLabel(tip);
		tipLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		workPane.add(tipLabel,"span");

		buttonGroup = new ButtonGroup();
		//文件类型
		for(String type : types){
			// The label joins a localized prefix with the localized name under
			// "Widget_File_"+type, while the action command keeps the raw type for the callback.
			ORadioButton typeRadio = new ORadioButton(
					adapterUtil.getLocalString("Pips_Group_AddMember_New")
					+adapterUtil.getLocalString("Widget_File_"+type));
			typeRadio.setActionCommand(type);
			typeRadio.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
			workPane.add(typeRadio,"gapleft " + space+", span");
			buttonGroup.add(typeRadio);
		}
		
		//加载成员
		ORadioButton typeRadio = new ORadioButton(
				adapterUtil.getLocalString("Pips_Operation_Window_ADDNewSerino"));
		typeRadio.setActionCommand("load_member");
		typeRadio.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		workPane.add(typeRadio,"gapleft " + space+", span");
		buttonGroup.add(typeRadio);
		
		//外部文件导入
		typeRadio = new ORadioButton(
				adapterUtil.getLocalString("Pips_Operation_Window_ImportNewSerino"));
		typeRadio.setActionCommand("import_member");
		typeRadio.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		workPane.add(typeRadio,"gapleft " + space+", span");
		buttonGroup.add(typeRadio);

		((AbstractButton) buttonGroup.getElements().nextElement()).setSelected(true);
		this.getBtnYes().setActionCommand("ok");
		this.getBtnYes().addActionListener(this);
		this.getBtnNo().setActionCommand("no");
		this.getBtnNo().addActionListener(this);
		
		// Each type beyond three adds one radio's preferred height. For example, 5 types add two
		// heights.
		if (types.size() > 3) {
			this.setSize(this.getSize().width, this.getSize().height
					+ typeRadio.getPreferredSize().height * (types.size() - 3));
		}
	}

	/**
	 *	事件监听
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	
		String command = e.getActionCommand();
		if(command.equals("ok")){
			//点击确定按钮
			this.close();
			// The frame closes first; then the selected command (a type, "load_member" or
			// "import_member") goes to the callback.
			String type = buttonGroup.getSelection().getActionCommand();
			this.waySelected(type);
		}else{
			this.close();
		}
	}

	/**
	 * 文件类型被选中，回调
	 * 
	 * @param type
	 */
	public void waySelected(String type){
		
	}
}
