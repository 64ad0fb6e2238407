/*
 * Builds a settings panel with two sections: one picks which installed office suite opens
 * documents, and one controls a tool-import helper's autostart flag and its running state. The
 * constructor builds every widget through initCompnents and then registers the panel for
 * message-center notices. reLayout places each widget by hand, one row at a time. actionPerformed
 * sorts clicks by their action command. The fields selected and autostart hold the last saved
 * choices, and each Save button is enabled only while the radio selection differs from them. The
 * running-state row is redrawn by setToolImportStartState from the system property
 * "istoolimportstarted", which is read at startup, after a start/close click and when a ToolImport
 * notice arrives.
 */
package com.dordenia.tool.office.setting;

import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.BroadcastPolicy;
import com.dordenia.framework.msgcenter.core.NotifyUserPolicy;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.msgcenter.listener.MessageNotifyEvent;
import com.dordenia.framework.msgcenter.listener.MessageNotifyListener;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame.ConfirmType;
import com.dordenia.framework.widget.basic.model.OButtonExModel.ButtonLevel;
import com.dordenia.framework.widget.basic.model.OButtonExModel.ButtonUsage;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.registery.RegisteryTool;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Listens to its own radios and buttons as an ActionListener, and to tool-import start and exit
 * notices as a MessageNotifyListener.
 */
public class ToolSettingPage extends OSettingBasePane implements ActionListener, MessageNotifyListener {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private static final Logger logger = OriLog.getLogger(ToolSettingPage.class.getName());
    private OTitleLine title;
    private JLabel labelEditSet;
    private ORadioButton radioBtnWps;
    private ORadioButton radioBtnMsoffice;
    private ButtonGroup group;
    private JLabel officeLabel;
    private JPanel line;
    private OButtonEx buttonSave;
    /**
     * space, compHeight and radioWidth are computed once in initCompnents and read by reLayout, so
     * components must be built before the first layout pass.
     */
    private int space;
    private int compHeight;
    private int radioWidth;
    /**
     * The suite choice last applied: "wps", "office", or "" when neither radio was selected at
     * startup. Radio clicks compare against it to decide whether Save is enabled.
     */
    private String selected = "";
    
    
    private JLabel labelToolImportSet;
    private JLabel labelToolImport;
    private ORadioButton radioToolImportAutoStart;
    private ORadioButton radioToolImportNoAutoStart;
    private ButtonGroup groupToolImport;
    private JPanel lineToolImport;
    private OButtonEx buttonSaveToolImport;
    private JLabel labelToolImportState;
    private JLabel labelToolImportStateValue;
    private JLabel labelToolImportStateValueIcon;
    private OButtonEx buttonStartToolImport;
    /**
     * The autostart value last loaded or saved. It stays false when the service returns no
     * setting.
     */
    private boolean autostart;
    private Image imageOk;
    private Image imageTipErr;


    //注册[消息通告]接收器
    public ToolSettingPage() {
    	// Widgets are built before registering, because a notice handled by notifyMessage updates
    	// labels that must already exist.
    	initCompnents();
        MessageCenter.getInstance().registerMessageNotifyListener(this);
    }
    
    private void initCompnents() {
        // With no layout manager, a child keeps zero size until reLayout gives it bounds.
        setLayout(null);
        setOpaque(false);
        Font titleFont = adapter.getGlobalFont("BODY_FONT");
        Font bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        space = adapter.getGlobalBaseSize("SPACING");
        // The text height of the body font is used as the row height for labels and radios.
        compHeight = adapter.getStringH(bodyFont);
        radioWidth = adapter.getGlobalBaseSize("RDO_WIDTH");
		
		title = new OTitleLine();
        title.setPreferredSize(new Dimension(200, 200));
        title.setNameText(adapter.getLocalString("Tool_Title_Set"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
		
        labelEditSet = new JLabel(adapter.getLocalString("Office_Tool_Set"));
        labelEditSet.setFont(titleFont);
        labelEditSet.setHorizontalAlignment(SwingConstants.LEFT);

        officeLabel = new JLabel(adapter.getLocalString("Office_Tool_Set_Title"));
        officeLabel.setFont(bodyFont);

        radioBtnWps = new ORadioButton(adapter.getLocalString("Office_Default_Wps"), radioWidth);
        radioBtnWps.setFont(bodyFont);
        radioBtnWps.setActionCommand("wps");
        radioBtnWps.addActionListener(this);

        // wps is preselected only if it is installed and checkOfficeOpenEx() is false, and office
        // only if it is installed and the same check is true. If the preferred suite is not
        // installed, neither radio starts selected and selected stays "".
        if (RegisteryTool.checkWpsInstalled()) {//wps已安装
            radioBtnWps.setEnabled(true);
            if (!RegisteryTool.checkOfficeOpenEx()) {
                radioBtnWps.setSelected(true);
                selected = "wps";
            }
        } else {
            radioBtnWps.setEnabled(false);
        }

        radioBtnMsoffice = new ORadioButton(adapter.getLocalString("Office_Default_Msoffice"), radioWidth);
        radioBtnMsoffice.setFont(bodyFont);
        radioBtnMsoffice.setActionCommand("office");
        radioBtnMsoffice.addActionListener(this);
        if (RegisteryTool.checkMsWordInstalled()) {//msoffice已安装
            radioBtnMsoffice.setEnabled(true);
            if (RegisteryTool.checkOfficeOpenEx()) {
                radioBtnMsoffice.setSelected(true);
                selected = "office";
            }
        } else {
            radioBtnMsoffice.setEnabled(false);
        }
        // The group makes the two suite radios mutually exclusive, so at most one of them is
        // selected.
        group = new ButtonGroup();
        group.add(radioBtnWps);
        group.add(radioBtnMsoffice);

        buttonSave = new OButtonEx(adapter.getGlobalString("Global_Button_Save"),
                ButtonLevel.FUNCTION, ButtonUsage.LIGHTBACKGROUND);
        buttonSave.setActionCommand("ok");
        buttonSave.addActionListener(this);
        // Save starts disabled. Only a radio click that differs from selected enables it.
        buttonSave.setEnabled(false);

        line = new JPanel();
        line.setBackground(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        
        labelToolImportSet = new JLabel(adapter.getLocalString("ToolImport_Label_Set"));
        labelToolImportSet.setFont(titleFont);
        labelToolImportSet.setHorizontalAlignment(SwingConstants.LEFT);
        
        labelToolImport = new JLabel(adapter.getLocalString("ToolImport_Label_AutoStartSet"));
        labelToolImport.setFont(bodyFont);
        labelToolImport.setHorizontalAlignment(SwingConstants.LEFT);
        
        radioToolImportAutoStart = new ORadioButton(adapter.getLocalString("ToolImport_Radio_AutoStart"), radioWidth);
        radioToolImportAutoStart.setFont(bodyFont);
        radioToolImportAutoStart.setActionCommand("autostart");
        radioToolImportAutoStart.addActionListener(this);
        
        radioToolImportNoAutoStart = new ORadioButton(adapter.getLocalString("ToolImport_Radio_NoAutoStart"), radioWidth);
        radioToolImportNoAutoStart.setFont(bodyFont);
        radioToolImportNoAutoStart.setActionCommand("noautostart");
        radioToolImportNoAutoStart.addActionListener(this);
        
        groupToolImport = new ButtonGroup();
        groupToolImport.add(radioToolImportAutoStart);
        groupToolImport.add(radioToolImportNoAutoStart);
        
        buttonSaveToolImport = new OButtonEx(adapter.getGlobalString("Global_Button_Save"),
                ButtonLevel.FUNCTION, ButtonUsage.LIGHTBACKGROUND);
        buttonSaveToolImport.setActionCommand("ok_toolimport");
        buttonSaveToolImport.addActionListener(this);
        buttonSaveToolImport.setEnabled(false);

        lineToolImport = new JPanel();
        lineToolImport.setBackground(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        
        labelToolImportState = new JLabel(adapter.getLocalString("ToolImport_Label_StartState"));
        labelToolImportState.setFont(bodyFont);
        labelToolImportState.setHorizontalAlignment(SwingConstants.LEFT);
        labelToolImportState.setVerticalAlignment(SwingConstants.CENTER);
        
        labelToolImportStateValue = new JLabel();
        labelToolImportStateValue.setFont(bodyFont);
        labelToolImportStateValue.setHorizontalAlignment(SwingConstants.LEFT);
        labelToolImportStateValue.setVerticalAlignment(SwingConstants.CENTER);
        
        labelToolImportStateValueIcon = new JLabel();
        labelToolImportStateValueIcon.setVerticalAlignment(SwingConstants.CENTER);
        
        imageOk = adapter.getGlobalImage("/basic/widget/input_ok.png");
        imageTipErr = adapter.getGlobalImage("/basic/widget/input_error.png");
        
        buttonStartToolImport = new OButtonEx(adapter.getLocalString("ToolImport_Btn_Start"),
                ButtonLevel.FUNCTION, ButtonUsage.LIGHTBACKGROUND);
        buttonStartToolImport.setActionCommand("startorclose_toolimport");
        buttonStartToolImport.addActionListener(this);

        // If the service returns null, neither autostart radio is selected. A click on autostart
        // then enables Save, because autostart is false, while a click on noautostart does not.
        autostart=false;
        ToolImportSetting toolImportSetting = getToolImportSetting();
        if (toolImportSetting != null) {
        	autostart = toolImportSetting.isAutostart();
        	if (autostart) {
        		radioToolImportAutoStart.setSelected(true);
        	} else {
        		radioToolImportNoAutoStart.setSelected(true);
        	}
        }
        // The status text is set before the first layout, because reLayout sizes the status labels
        // from their current text.
        setToolImportStartState();
        
        add(title);
        add(labelEditSet);
        add(officeLabel);
        add(radioBtnWps);
        add(radioBtnMsoffice);
        add(line);
        add(buttonSave);
        
        add(labelToolImportSet);
        add(labelToolImport);
        add(radioToolImportAutoStart);
        add(radioToolImportNoAutoStart);
        add(buttonSaveToolImport);
        add(lineToolImport);
        add(labelToolImportState);
        add(labelToolImportStateValue);
        add(labelToolImportStateValueIcon);
        add(buttonStartToolImport);
    }
    
    @Override
    protected void reLayout() {
        // One top-down pass: offsety grows by each row's height plus a gap, and offsetx steps in
        // by space*4 for section headers and again for their rows. With space=5, the title sits at
        // x=30, the headers at x=50 and the rows at x=70.
        super.reLayout();
        int offsetx = space * 6;
        int offsety = space * 4;
        int width = getWidth();
        int height = getHeight();
        // Layout is skipped until the panel has a real size, so widgets are never placed using a
        // zero width.
        if(width<=0||height<=0)
        {
        	return;
        }
        
        // Radio width grows with the panel. A width of 800 gives 800*0.4+50 = 370.
        Double rwidth = width * 0.4+50;
        int titleLineH = adapter.getStringH(title.getNameTextFont());
        
        title.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH*2);
        offsety += titleLineH*2;
        offsety += space;
        
        offsetx += space*4;
        labelEditSet.setBounds(offsetx, offsety, width - offsetx * 2, compHeight);
        offsety += compHeight;
        offsety += space * 4;

        offsetx += space*4;
        officeLabel.setBounds(offsetx, offsety, width - offsetx * 2, compHeight);
        offsety += compHeight;
        offsety += space * 4;

        radioBtnWps.setBounds(offsetx, offsety, rwidth.intValue(), compHeight);
        offsety += compHeight;
        offsety += space * 4;

        radioBtnMsoffice.setBounds(offsetx, offsety, rwidth.intValue(), compHeight);
        offsety += compHeight;
        offsety += space * 4;

        // Button positions use a fixed content width from the adapter, not the panel width. If
        // pageContentWidth were 700, offsetx 70 and btnOKW 80, Save would go at x = 700-140-80 =
        // 480.
        int pageContentWidth = UIAdapterUtil.getInstance().getLocalBaseSize("TP_PAGE_WIDTH")+100;
        int btnOKW = adapter.getButtonW("FUNCTION", buttonSave.getFont(), buttonSave.getText());
        buttonSave.setBounds(pageContentWidth - 2 * offsetx - btnOKW,
                offsety, btnOKW, buttonSave.getDefaultSize().height);
        // The step down uses the button's actual height, which can differ from compHeight.
        offsety += buttonSave.getBounds().height;
        offsety += space * 4;

        // The divider is one pixel tall and starts at space*10. The rows after it still advance by
        // compHeight plus the gap.
        line.setBounds(space * 10, offsety, pageContentWidth, 1);
        offsety += compHeight;
        offsety += space * 4;
        
        // Step back out one indent so the second section header lines up with labelEditSet.
        offsetx -= space*4;
        labelToolImportSet.setBounds(offsetx, offsety, width - offsetx * 2, compHeight);
        offsety += compHeight;
        offsety += space * 4;
        
        offsetx += space*4;
        labelToolImport.setBounds(offsetx, offsety, width - offsetx * 2, compHeight);
        offsety += compHeight;
        offsety += space * 4;

        radioToolImportAutoStart.setBounds(offsetx, offsety, rwidth.intValue(), compHeight);
        offsety += compHeight;
        offsety += space * 4;
        
        radioToolImportNoAutoStart.setBounds(offsetx, offsety, rwidth.intValue(), compHeight);
        offsety += compHeight;
        offsety += space * 4;

        // Both Save buttons show the same global text, so the width computed for buttonSave is
        // reused here, along with its height.
        buttonSaveToolImport.setBounds(pageContentWidth - 2 * offsetx - btnOKW,
                offsety, btnOKW, buttonSave.getDefaultSize().height);
        offsety += buttonSaveToolImport.getBounds().height;
        offsety += space * 4;

        lineToolImport.setBounds(space * 10, offsety, pageContentWidth, 1);
        offsety += compHeight;
        offsety += space * 4;
        
        // The status row runs left to right: the caption sized to its text, then the value, then
        // the icon after a further 2*space gap. The icon reuses the value width. All widths
        // reflect the text present when layout runs.
        int strW = adapter.getStringW(labelToolImportState.getFont(),labelToolImportState.getText());
        labelToolImportState.setBounds(offsetx, offsety, strW,
                buttonStartToolImport.getDefaultSize().height);
        
        int valueW = adapter.getStringW(labelToolImportStateValue.getFont(),labelToolImportStateValue.getText());
        labelToolImportStateValue.setBounds(offsetx+strW, offsety, valueW,
                buttonStartToolImport.getDefaultSize().height);
        labelToolImportStateValueIcon.setBounds(offsetx+strW+valueW+2*space, offsety, valueW,
                buttonStartToolImport.getDefaultSize().height);

        // The start button's width comes from its current text, which setToolImportStartState
        // switches between the start and close labels.
        btnOKW = adapter.getButtonW("FUNCTION", buttonSave.getBtnFont(), buttonStartToolImport.getText());
        buttonStartToolImport.setBounds(pageContentWidth - 2 * offsetx - btnOKW,
                offsety, btnOKW, buttonStartToolImport.getDefaultSize().height);
        
        // revalidate and repaint show the new bounds, since there is no layout manager to trigger
        // them.
        revalidate();
        repaint();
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
        // The commands match those set in initCompnents. Any other command falls through all
        // branches and does nothing.
        String command = e.getActionCommand();
        // Save is enabled only when the clicked suite differs from selected. With selected
        // "office", clicking wps enables it and clicking office again disables it.
        if (command.equals("wps") || command.equals("office")) {
            if (command.equals("wps")) {
                if (selected.equals("wps")) {
                    buttonSave.setEnabled(false);
                    return;
                } else {
                    buttonSave.setEnabled(true);
                }
            } else {
                if (selected.equals("office")) {
                    buttonSave.setEnabled(false);
                    return;
                } else {
                    buttonSave.setEnabled(true);
                }
            }
        } else if (command.equals("ok")) {
            // selected is recomputed from the radios before the checks below, so the warning path
            // can overwrite it.
            if (radioBtnMsoffice.isSelected()) {
                selected = "office";
            } else if (radioBtnWps.isSelected()) {
                selected = "wps";
            } else {
                selected = "";
            }
            // When wps is chosen but checkUMPOfficeInstalled() reports true, the page warns, moves
            // the selection back to office and returns without writing the office setting.
            if (radioBtnWps.isSelected() && RegisteryTool.checkUMPOfficeInstalled()) {
                alert(adapter.getLocalString("Office_Dialog_Title_Notify"), adapter.getLocalString("Office_Warn_UWPOffice"), adapter.getLocalString("Office_Warn_UWPOffice_Tip"), ConfirmType.WARN);
                selected = "office";
                radioBtnMsoffice.setSelected(true);
                buttonSave.setEnabled(false);
                return;
            }
            // The wait cursor covers the registry write and the alert. Because the group is
            // exclusive, at most one of the two branches below runs.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (radioBtnWps.isSelected()) {
                RegisteryTool.setOpenOffice("compatiblemso2007");
                buttonSave.setEnabled(false);
                alert(adapter.getLocalString("Office_Dialog_Title_Notify"), adapter.getLocalString("Office_Notifiy_Restart"), null, ConfirmType.OK);
            }
            if (radioBtnMsoffice.isSelected()) {
                RegisteryTool.setOpenOffice("uncompatiblemso");
                buttonSave.setEnabled(false);
                alert(adapter.getLocalString("Office_Dialog_Title_Notify"), adapter.getLocalString("Office_Notifiy_Restart"), null, ConfirmType.OK);
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } else if (command.equals("autostart") || command.equals("noautostart")) {
            if (command.equals("autostart")) {
                if (autostart) {
                	buttonSaveToolImport.setEnabled(false);
                    return;
                } else {
                	buttonSaveToolImport.setEnabled(true);
                }
            } else {
                if (autostart) {
                	buttonSaveToolImport.setEnabled(true);
                } else {
                	buttonSaveToolImport.setEnabled(false);
                }
            }
        } else if (command.equals("ok_toolimport")) {
        	// The setting is fetched fresh, its autostart flag is changed, and it is written back.
        	// If the fetch returns null, nothing is saved and the button stays as it was.
        	ToolImportSetting toolImportSetting = getToolImportSetting();
        	if (toolImportSetting == null) {
        		return;
        	}
        	toolImportSetting.setAutostart(radioToolImportAutoStart.isSelected());
        	boolean setToolImportSetting = setToolImportSetting(toolImportSetting);
        	// autostart is updated and Save disabled only when the service confirms the write. On
        	// false or error, the button stays enabled so the user can press it again.
        	if (setToolImportSetting) {
        		autostart = radioToolImportAutoStart.isSelected();
        		buttonSaveToolImport.setEnabled(false);
        	}
        } else if (command.equals("startorclose_toolimport")) {
        	// A missing property counts as not started. A non-Boolean value would fail the cast
        	// with a ClassCastException.
        	Object stateObj = DordeniaSystem.getInstance().getProperty("istoolimportstarted");
        	boolean state=false;
        	if (stateObj != null ) {
        		state = (boolean)stateObj;
        	}
        	if(state) { //启动状态，就退出工具
        		exitToolImport();
        	} else {
        		startToolImport();
        	}
			// The display is refreshed right after the start or exit request. notifyMessage
			// refreshes it again when the helper reports its own start or exit.
			setToolImportStartState();
        }
    }

    /**
     * Shows running state as text, icon and button label. The button label decides whether the
     * next click starts or exits the helper.
     */
    public void setToolImportStartState() {
    	Object stateObj = DordeniaSystem.getInstance().getProperty("istoolimportstarted");
    	boolean state=false;
    	if (stateObj != null ) {
    		state = (boolean)stateObj;
    	}
    	if (state) { //启动状态的显示
    		labelToolImportStateValue.setText(adapter.getLocalString("ToolImport_StartState_Yes"));
    		labelToolImportStateValueIcon.setIcon(new ImageIcon(imageOk));
    		buttonStartToolImport.setText(adapter.getLocalString("ToolImport_Btn_Close"));
    	} else {//未启动简单显示
    		labelToolImportStateValue.setText(adapter.getLocalString("ToolImport_StartState_No"));
    		labelToolImportStateValueIcon.setIcon(new ImageIcon(imageTipErr));
    		buttonStartToolImport.setText(adapter.getLocalString("ToolImport_Btn_Start"));
    	}
    	
    }
    
	/**
	 * Asks the service with an empty JSON object. It returns null when the result is null or when
	 * any exception is thrown, which includes a result of another type failing the cast. The
	 * exception is logged.
	 */
	public static ToolImportSetting getToolImportSetting() { 
        Object execute = null; 
        try { 
        	JSONObject Info = new JSONObject(); 
        	execute= Service.execute("OriExplorerService.getToolImportSetting", Info, true);  
        	if(execute==null) { 
        		return null; 
        	} 
        	return (ToolImportSetting)execute; 
        } catch (Exception ex) {
        	logger.error(OriLog.logStack(ex));
        	return null; 
        } 
    }
	
	/**
	 * Sends the setting under the key "setting" and returns the service's boolean answer. A null
	 * answer or any exception gives false.
	 */
	public static boolean setToolImportSetting(ToolImportSetting setting) {
		Object execute = null; 
        try { 
        	JSONObject Info = new JSONObject(); 
        	Info.put("setting", setting);
        	execute= Service.execute("OriExplorerService.setToolImportSetting", Info, true);  
        	if (execute==null) { 
        		return false; 
        	} 
        	return (boolean)execute; 
        } catch (Exception ex) { 
        	logger.error(OriLog.logStack(ex)); 
        	return false; 
        } 
	}
	
	/**
	 * These only forward an action with no arguments to the "OriExplorer" app. Callers refresh the
	 * state display themselves.
	 */
	public void startToolImport() {
		OAppManager.getInstance().execAction("OriExplorer", 
	            "startToolImport", new Object[]{}, false);
	}
	
	public void exitToolImport() {
		OAppManager.getInstance().execAction("OriExplorer", 
	            "exitToolImport", new Object[]{}, false);
	}

	/**
	 * 提示框，确定按钮显示为"知道了"
	 * @param title 标题
	 * @param msg 提示信息
	 * @param tip 底部显示的提示信息
	 * @param type 提示框类型--ConfirmType
	 */
	public void alert(String title, String msg, String tip, ConfirmType type) {
	    // A null or empty title falls back to the global alert title, and a null type falls back
	    // to WARN.
	    if (title == null || title.isEmpty()) {
	        title = adapter.getGlobalString("Global_Title_Alert");
	    }

	    if (type == null) {
	        type = ConfirmType.WARN;
	    }

	    // The enclosing frame owns the dialog and is locked after the dialog opens.
	    OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
	    OConfirmFrame alert = null;

	    // A tip that is not blank uses the constructor form with the last flag set to true and
	    // adds a bottom tip. A null or blank tip uses the form with false and no tip.
	    if (tip != null && !tip.trim().isEmpty()) {
	        alert = new OConfirmFrame(title, parentFrame.getFrameClass(), msg, type,
	                new boolean[]{true, false, false}, false, true);
	        alert.setBottomTipMsg(tip);
	    } else {
	        alert = new OConfirmFrame(title, parentFrame.getFrameClass(), msg, type,
	                new boolean[]{true, false, false}, false, false);
	    }

	    // The confirm button text is replaced with the global "Global_Button_Know" string.
	    alert.getBtnYes().setText(adapter.getGlobalString("Global_Button_Know"));

	    alert.open();
	    alert.lockFrame(parentFrame);
	}
	
	/*==消息中心相关===*/
  //实现 MessageNotifyListener(消息通告监听)接口
    @Override
    public void notifyMessage(MessageNotifyEvent mce) {
        //取出消息对象
        Message message = mce.getMessage();
        //获得用户通知策略
        NotifyUserPolicy npolicy = message.getNotifyUserPolicy();
        // Only a notice whose broadcast type and notify-user type are both 0, whose source is
        // "ToolImport" and whose command is start_toolimport or exit_toolimport refreshes the
        // state row. Every other notice is ignored.
        int ntype = npolicy.getType();
        //获得消息广播策略
        BroadcastPolicy bpolicy = message.getBroadcastPolicy();
        int btype = bpolicy.getType();
        //获得消息数据类型
        message.getDataType();

        // Only case 0 acts. Every other broadcast type falls to default and does nothing.
        switch (btype) {
            case 0:
                //工具导入启动或退出时刷新状态显示
                if (ntype == 0) {
                	// The start and exit commands both re-read the system property rather than
                	// trusting the command, so the row shows whatever the property holds.
                	if (message.getSource().equals("ToolImport")) {
	        			if (message.getCommand().equals("start_toolimport")) {
	        				setToolImportStartState();
	        			} else if (message.getCommand().equals("exit_toolimport")) {
	        				setToolImportStartState();
	        			} 
	        		}
                }
                break;
            default:
                break;
        }

    }
	
}
