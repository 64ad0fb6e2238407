/*
 * Abstract dialog that asks whether an import, copy or move is done once, as a serial group or as
 * a version. The operation word comes from the editor type and fills the title, the tip and the
 * confirm button. Radio clicks move one shared group-name area into the row under the chosen
 * option, or remove it for single. Edits to the name run check(), which asks the subclass's
 * checkGroupName and enables confirm only for a valid, non-blank name. The back, confirm and
 * cancel hooks only close the frame.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * 文件导入类型选择面板
 */
public abstract class ChooseImportWayFrame extends ONormalFrame implements DocumentListener,ActionListener{
	
	/** 单次导入 */
	public static final int IMPORT_TYPE_SINGLE = 0;
	/** 扩群导入 */
	public static final int IMPORT_TYPE_SERIAL = 1;
	/** 版本导入 */
	public static final int IMPORT_TYPE_VERSION = 2;
	
	/** 全局唯一组件尺寸工具句柄 */
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance() ;
	/** 工作面板 */
	private JComponent workPane;
	/** 标签：请选择导入文件方式 */
	private JLabel selectTip;
	/** 扩群组填写区域 */
	private JComponent nameArea;
	/** 扩群组名称 */
	private OTextField groupName;
	/** 检测提示 */
	private JLabel check;
	/** 选择按钮组 */
	private ButtonGroup buttonGroup;
	
	/**
	 * 导入方式选择面板
	 */
	public ChooseImportWayFrame(boolean canBack,boolean allowSerial,boolean allowVersion,OISEditorFactory.OISEditorType editorType) {
		super("","OISEditor",true,new boolean[]{canBack,true,true});
		this.setSize(
				adapterUtil.getLocalBaseSize("DIALOG_SELECTIMPORTWAY_WIDTH"), 
				adapterUtil.getLocalBaseSize("DIALOG_SELECTIMPORTWAY_HEIGHT"));
		this.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
		this.setIconifiable(false);
		this.setMaximizable(false);
		this.createComps(allowSerial, allowVersion,editorType);
	}

	/**
	 * 组装组件，设置监听器
	 */
	private void createComps(boolean allowSerial,boolean allowVersion,OISEditorFactory.OISEditorType editorType){
		String operationName = adapterUtil.getLocalString("Pips_Operation_Import");
		
		// Any editor type not listed keeps the Import word set above.
		switch (editorType) {
         case COPY:
        	 operationName = adapterUtil.getLocalString("Pips_Operation_ChangePath_Copy");
             break;
         case MOVE:
        	 operationName = adapterUtil.getLocalString("Pips_Operation_ChangePath_Move");
             break;
         case IMPORT:
        	 operationName = adapterUtil.getLocalString("Pips_Operation_Import");
             break;
         default:
        	 break;
        }
		
		this.setTitle(String.format(adapterUtil.getLocalString("Pips_Operation_ImportWay_Title"),operationName));
		
		//尺寸信息获取
		int space = adapterUtil.getGlobalBaseSize("SPACING");
		int compH = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		//字体信息获取
		Font descFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
		Font tipFont = descFont.deriveFont(14f);
		Color tipColor = new Color(137,137,137);
		
		// 安装工作面板
		workPane = new JComponent(){};
		// Six rows: tip, single, serial, serial name slot, version, version name slot. With compH
		// 24 and space 5 the string is "[24!]5[top]10[top]5[]10[top]5[]", so the doubled gaps come
		// before the serial and version rows.
		String ac = String.format(
				"[%d!]%d[top]%d[top]%d[]%d[top]%d[]",
				compH, space, space*2, space, space*2, space);
		// Columns hold the radio button, the example tip and the illustration image.
		workPane.setLayout(new MigLayout(
				"insets " + space*2,
				"[2%]"+space+"[2%]"+space+"[96%]",
				ac));
		this.setWorkPane(workPane);
		
		// 提示信息
		selectTip = new JLabel(
				String.format(adapterUtil.getLocalString(
						"Pips_Operation_ImportWay_Tip"),
						operationName,operationName));
		selectTip.setFont(descFont);
		workPane.add(selectTip,"cell 0 0, span");

		buttonGroup = new ButtonGroup();
		String showTip = String.format(adapterUtil.getLocalString(
				"Pips_Operation_ImportWay_Example"),
				operationName);
		//单次导入条目及操作提示
		ORadioButton singleButton = new ORadioButton(
				String.format(adapterUtil.getLocalString(
	        			"Pips_Operation_ImportWay_BySingle"),
	        			operationName));
		singleButton.setFont(descFont);
		buttonGroup.add(singleButton);
		// Single starts selected, so getImportType always has a selection and the name area starts
		// detached.
		singleButton.setSelected(true);
		singleButton.setActionCommand("single");
		singleButton.addActionListener(this);
		workPane.add(singleButton,"cell 0 1, h "+ compH +"!");
		
		// getShowTipLabel builds a new label on each call, because a Swing component can have only
		// one parent.
		workPane.add(getShowTipLabel(showTip,tipFont,tipColor),"cell 1 1, h "+ compH +"!");
		
		JLabel singleShowIcon = new JLabel(new ImageIcon(adapterUtil.getLocalImage("explorer/content/import/single.png")));
		workPane.add(singleShowIcon,"cell 2 1");
		
		if(allowSerial){
			//扩群组导入条目及操作提示
			ORadioButton serialButton = new ORadioButton(
					String.format(adapterUtil.getLocalString(
							"Pips_Operation_ImportWay_BySerial"),
							operationName));
			serialButton.setFont(descFont);
			buttonGroup.add(serialButton);
			serialButton.setActionCommand("serial");
			serialButton.addActionListener(this);
			workPane.add(serialButton,"cell 0 2, h "+ compH +"!");
			
			workPane.add(getShowTipLabel(showTip,tipFont,tipColor),"cell 1 2, h "+ compH +"!");
			
			JLabel serialShow = new JLabel(new ImageIcon(adapterUtil.getLocalImage("explorer/content/import/serialno.png")));
			workPane.add(serialShow,"cell 2 2");
		}
		
		if(allowVersion){
			//版本号导入
			ORadioButton versionButton = new ORadioButton(
					String.format(adapterUtil.getLocalString(
							"Pips_Operation_ImportWay_ByVersion"),
							operationName));
			versionButton.setFont(descFont);
			buttonGroup.add(versionButton);
			versionButton.setActionCommand(title);
			
			versionButton.setActionCommand("version");
			versionButton.addActionListener(this);
			// Version uses row 4, which leaves row 3 free for the name area when serial is chosen.
			workPane.add(versionButton,"cell 0 4, h "+ compH +"!");
			
			workPane.add(getShowTipLabel(showTip,tipFont,tipColor),"cell 1 4, h "+ compH +"!");
			
			JLabel versionShow = new JLabel(new ImageIcon(adapterUtil.getLocalImage("explorer/content/import/version.png")));
			workPane.add(versionShow,"cell 2 4");
		}
		
		// Built once but not added here; actionPerformed attaches it at row 3 or row 5 when
		// needed.
		nameArea = new JComponent(){};
		String layoutLoc = String.format("[%d!][]",compH);
		nameArea.setLayout(new MigLayout(
				"insets 0",
				"[1%][99%]",
				layoutLoc));
		JLabel groupNameLabel = new JLabel(
				adapterUtil.getLocalString(
						"Pips_Operation_ImportWay_GroupNameLabel"));
		groupNameLabel.setFont(descFont);
		nameArea.add(groupNameLabel,"cell 0 0, w 100%, gapleft "+
				adapterUtil.getGlobalBaseSize("RDO_WIDTH") + ", h "+ compH +"!");
		groupName = new OTextField();
		groupName.setCaption(adapterUtil.getLocalString(
						"Pips_Operation_ImportWay_GroupNameCaption"));
		// Every edit to the name reaches check() through the three DocumentListener methods below.
		groupName.getDocument().addDocumentListener(this);
		nameArea.add(groupName,"cell 1 0, w 100%, gapleft "+ space*2 + ", h "+ compH +"!");
		check = new JLabel(new ImageIcon(adapterUtil.getGlobalImage("/basic/widget/input_error.png")));
		check.setFont(descFont);
		check.setForeground(adapterUtil.getGlobalColor("DEEP_ORANGE"));
		// Hidden until check() or setCheckTip shows it under the text field.
		check.setVisible(false);
		nameArea.add(check,"cell 1 1, gapleft "+ space*3);

		//按钮事件
		this.getBtnYes().setText(adapterUtil.getLocalString("Pips_ImExport_Last"));
		this.getBtnYes().addActionListener(this);
		this.getBtnNo().setText(operationName);
		this.getBtnNo().addActionListener(this);
		this.getBtnClose().setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
		this.getBtnClose().addActionListener(this);
	}
	
	private JLabel getShowTipLabel(String showTip,
			Font tipFont,
			Color tipColor){
		JLabel showTipLabel = new JLabel(showTip);
		showTipLabel.setFont(tipFont);
		showTipLabel.setForeground(tipColor);
		showTipLabel.setAlignmentY(0.5f);
		return showTipLabel;
	}
	
	/**
	 *	事件监听
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		check();
	}

	/**
	 *	事件监听
	 */
	@Override
	public void removeUpdate(DocumentEvent e) {
		check();
	}

	/**
	 *	事件监听
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		check();
	}

	/**
	 * 检测扩群组名称
	 */
	public void check() {
		
		//单次导入无需检测
		if(getImportType() == IMPORT_TYPE_SINGLE){
			// Single needs no name, so the confirm button's state is left as it is.
			return;
		}
		
		String trimmedName = groupName.getText().trim();
		// A blank name disables confirm but hides the error marker, so an empty field is not shown
		// as an error.
		if(trimmedName == null || trimmedName.isEmpty()){
			getBtnNo().setEnabled(false);
			check.setVisible(false);
			return;
		}
		// The subclass decides validity. A name it rejects shows the marker and disables confirm;
		// an accepted name does the reverse.
		boolean flag = checkGroupName(trimmedName);
		if(flag){
			check.setVisible(false);
			getBtnNo().setEnabled(true);
		}else if(!flag){
			check.setVisible(true);
			getBtnNo().setEnabled(false);
			this.getFuncpane().repaint();
			this.repaint();
		}
	}
	
	/**
	 * 检查数据
	 * 
	 * @param name
	 * @return
	 */
	public abstract boolean checkGroupName(String name);

	/**
	 *  设置导入类型提示信息
	 * @param selectTip
	 */
	public void setSelectTip(String selectTip) {
		this.selectTip.setText(selectTip);
	}
	
	/**
	 * 设置扩群组名称
	 * @param groupName
	 */
	public void setGroupName(String groupName){
		this.groupName.setText(groupName);
	}
	
	/**
	 * 返回扩群组名称
	 * @return
	 */
	public String getGroupName(){
		// Trimmed, matching the value that check() validated.
		return this.groupName.getText().trim();
	}
	
	/**
	 * 返回导入类型
	 * 
	 * @return
	 */
	public int getImportType(){
		// Any command other than "single" or "serial" counts as a version import.
		String command = buttonGroup.getSelection().getActionCommand();
		if(command.equals("single")){
			return IMPORT_TYPE_SINGLE;
		}else if(command.equals("serial")){
			return IMPORT_TYPE_SERIAL;
		}else {
			//版本号导入
			return IMPORT_TYPE_VERSION;
		}
	}
	
	/**
	 * 设置检测提示信息
	 * 
	 * @param checkTip
	 */
	public void setCheckTip(String checkTip){
		// A null or empty tip clears and hides the marker; revalidate lets the layout reflow after
		// the visibility change.
		if(checkTip == null || checkTip.isEmpty()){
			check.setText("");
			check.setVisible(false);
			workPane.revalidate();
			return;
		}
		check.setText(checkTip);
		check.setVisible(true);
		workPane.revalidate();
	}
	
	/**
	 *	事件监听
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// Frame buttons are matched by source first, so only the radio buttons reach the command
		// branch.
		Object source = e.getSource();
		if(source.equals(getBtnYes())) {
			this.btnBackClick();
		}else if(source.equals(getBtnNo())){
			this.btnImportClick();
		}else if(source.equals(getBtnClose())){
			this.btnCancelClick();
		}else{
			String command = e.getActionCommand();
			if(command.equals("single")){
				// Switching to single detaches the name area and re-enables confirm, since no name
				// is needed.
				workPane.remove(nameArea);
				getBtnNo().setEnabled(true);
			}else if(command.equals("serial")){
				workPane.remove(nameArea);
				// The name area moves under the serial option. check() then re-checks the current
				// name for this mode, so a blank name disables confirm at once.
				workPane.add(nameArea, "cell 0 3, span, w 100%");
				check();
				groupName.requestFocusInWindow();
			}else{
				//版本号导入
				workPane.remove(nameArea);
				workPane.add(nameArea, "cell 0 5, span, w 100%");
				check();
				groupName.requestFocusInWindow();
			}
			// Revalidate and repaint so the added or removed area shows.
			workPane.revalidate();
			workPane.repaint();
		}
	}
	
	/**
	 * 按钮事件：返回
	 */
	public void btnBackClick() {
		// Each button hook only closes the frame; a subclass that needs more overrides these.
		this.close();
	}
	
	/**
	 * 按钮事件：导入
	 */
	public void btnImportClick() {
		this.close();
	}
	
	/**
	 * 按钮事件：取消
	 */
	public void btnCancelClick() {
		this.close();
	}
}
