/*
 * Builds the first-run choice screen that offers registration or recovery from a backup, with
 * every child placed by hand by the inner layout from a configured block rectangle. The recover
 * button goes through actionPerformed to a single-file chooser filtered to ".cybak". The chosen
 * path is stored in filepath and checked by BackupAndRestoreUtil.checkRecoverPath, which leads
 * either to an alert or to a confirmation dialog that hands the path to BackupAndRestoreService.
 * Both buttons stay disabled while the chooser is open. Three taskbar icons along the bottom-left
 * exit after confirmation, minimize the desktop frame, or start the virtual keyboard. The register
 * button gets no listener in this class and is returned by getBtnReg.
 */
package com.dordenia.framework.init.widget.view;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;

import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;
import com.dordenia.framework.desktop.utils.DesktopUtils;
import com.dordenia.framework.init.base.view.OInitBasePane;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.sysmanage.service.BackupAndRestoreService;
import com.dordenia.framework.sysmanage.util.BackupAndRestoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OFileListTableFileFilter;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;
import com.dordenia.sysplat.common.tool.keyboard.KeyboardTool;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class OInitRegOrRecoverPane extends OInitBasePane implements ActionListener {
	
	private JLabel lblMainTitle; 
	
	private JLabel lblSubTitle; 
	
	private JPanel panelLine;
	
	private JLabel lblReg;
	
	private JLabel lblRecover;
	
	private OButtonEx btnReg;
	
	private OButtonEx btnRecover;
	
	/**
	 * Full path of the chosen backup file, written in the chooser callback and read by
	 * startRecover; it keeps its last value across chooser sessions.
	 */
	private String filepath;
	
	private UserLogger userLogger = OriLog.getUserLogger("System");
	
	/**
	 * Taskbar icons are not placed by the block-based stacking; setBoundsTaskbar places them at
	 * the end of every layout pass.
	 */
	protected OTaskbarButton	taskbarExit;
	protected OTaskbarButton	taskbarMinimize;
	protected OTaskbarButton	taskbarKeyboard;
	
	public OInitRegOrRecoverPane() {
		
		// Must be assigned before anything else here, because every later lookup and the layout's
		// layoutContainer read this inherited field.
		uIAdapterUtil = UIAdapterUtil.getInstance();
		
		setLayout(new CustomerLayout());
		
		setBackground(uIAdapterUtil.getGlobalColor("DEEP_BLUE"));
		
		lblMainTitle = new JLabel(uIAdapterUtil.getGlobalString("Init_RegOrRecover_Label_Guide"));
		lblMainTitle.setFont(uIAdapterUtil.getGlobalFont("TITLE_FONT"));
		lblMainTitle.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
		lblMainTitle.setHorizontalAlignment(SwingConstants.LEFT);
		
		lblSubTitle = new JLabel(uIAdapterUtil.getGlobalString("Init_RegOrRecover_Label_Subtitle"));
		lblSubTitle.setFont(uIAdapterUtil.getGlobalFont("SUBJECT_FONT"));
		lblSubTitle.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
		lblSubTitle.setHorizontalAlignment(SwingConstants.LEFT);
		
		panelLine = new JPanel();
		panelLine.setBackground(UIAdapterUtil.getInstance().getGlobalColor("WHITE"));
		
		lblReg = new JLabel(uIAdapterUtil.getGlobalString("Init_RegOrRecover_Label_Regist"));
		lblReg.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));
		lblReg.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
		lblReg.setHorizontalAlignment(SwingConstants.LEFT);
		
		btnReg = new OButtonEx(
     		uIAdapterUtil.getGlobalString("Init_RegOrRecover_Button_Regist"), 
	    	OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND
		);
		
		lblRecover = new JLabel(uIAdapterUtil.getGlobalString("Init_RegOrRecover_Label_Recover"));
		lblRecover.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));
		lblRecover.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
		lblRecover.setHorizontalAlignment(SwingConstants.LEFT);
		
		btnRecover = new OButtonEx(
	     		uIAdapterUtil.getGlobalString("Init_RegOrRecover_Button_Recover"), 
		    	OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND
			);
		// The command string is matched in actionPerformed, which ignores any other command.
		btnRecover.setActionCommand("recover");
		btnRecover.addActionListener(this);
		
		taskbarExit = new OTaskbarButton();
		Image icon = uIAdapterUtil.getGlobalImage("/desktop/taskbar/exit.png");
		taskbarExit.setIcon(icon);
		taskbarExit.setToolTipText(uIAdapterUtil.getGlobalString("Shortcut_Label_Exit"));
		taskbarExit.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// On Swing mouse events isMetaDown reports the right button, so a right-button
				// release does nothing; the same guard is used on all three taskbar icons.
				if (e.isMetaDown()) {
					return;
				}
				exitDordenia();
			}
		});
		
		taskbarMinimize = new OTaskbarButton();
		icon = uIAdapterUtil.getGlobalImage("/desktop/taskbar/mincydow.png");
		taskbarMinimize.setIcon(icon);
		taskbarMinimize.setToolTipText(uIAdapterUtil.getGlobalString("Widget_Tip_MinDordenia"));
		taskbarMinimize.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isMetaDown()) {
					return;
				}
				minDordenia();
			}
		});
		
		taskbarKeyboard = new OTaskbarButton();
		icon = uIAdapterUtil.getGlobalImage("/desktop/taskbar/keyboard.png");
		taskbarKeyboard.setIcon(icon);
		taskbarKeyboard.setToolTipText(uIAdapterUtil.getGlobalString("Widget_Tip_Keyboard"));
		taskbarKeyboard.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isMetaDown()) {
					return;
				}
				showKeyboard();
			}
		});
		
		// The layout sets the position of every component added here; none of them keeps its own
		// preferred placement.
		add(taskbarExit);
		add(taskbarMinimize);
		add(taskbarKeyboard);
		add(lblMainTitle);
		add(lblSubTitle);
		add(panelLine);
		add(lblReg);
		add(lblRecover);
		add(btnReg);
		add(btnRecover);
	}
	
	/**
	 * Places the three icons left to right in one row, 20 px from the left edge and 10 px above
	 * the bottom, each sized to its image and separated by SPACING. The row's y comes from the
	 * exit icon's height alone. For example, with 32x32 icons, spacing 8 and pane height 600, the
	 * exit icon goes at (20,558), minimize at x=60 and keyboard at x=100.
	 */
	public void setBoundsTaskbar() {
		
		int space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		
		Image icon = taskbarExit.getIcon();
		int imageW = icon.getWidth(null);
		int imageH = icon.getHeight(null);
		int offsetx = 20;
		int offsety = getHeight() - imageH - 10;
		taskbarExit.setBounds(offsetx, offsety, imageW, imageH);
		
		offsetx = offsetx + imageW;
		offsetx += space;
		icon = taskbarMinimize.getIcon();
		imageW = icon.getWidth(null);
		imageH = icon.getHeight(null);
		taskbarMinimize.setBounds(offsetx, offsety, imageW, imageH);
		
		offsetx = offsetx + imageW;
		offsetx += space;
		icon = taskbarKeyboard.getIcon();
		imageW = icon.getWidth(null);
		imageH = icon.getHeight(null);
		taskbarKeyboard.setBounds(offsetx, offsety, imageW, imageH);
	}
	
	/**
	 * Asks for confirmation first. Only the OK handler logs the exit, records it for the user log,
	 * shuts down the native interface and then ends the process with status 0.
	 */
	public void exitDordenia() {

		OConfirmFrame confirmFrame = new OConfirmFrame(
				uIAdapterUtil.getGlobalString("Login_Warn_Topic_ExitTopic"),
				"exitDordenia", uIAdapterUtil.getGlobalString("Login_Warn_Memo_ExitContext"),
				OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false }) {

			public void btnOkClick() {
				log.info("exit Dordenia");
				
				userLogger.record(UserLogger.UserAction.exitDordenia, "");
				
				// The native interface is closed before DordeniaSystem.exit so it is shut down
				// while the process is still running.
				NativeInterface.close();
				
				DordeniaSystem.getInstance().exit(0);
			}
		};
		confirmFrame.open();
		confirmFrame.setLockSystem(true);
	}
	
	public void minDordenia() {

		// Iconifies the shared desktop frame taken from DesktopUtils, not a window owned by this
		// pane.
		DesktopUtils.getDeskTopModel().getDesktopFrame().setExtendedState(Frame.ICONIFIED);
	}
	
	@Override
	public void showKeyboard() {

		KeyboardTool.startVirtualKeyboard();
	}
	
	/**
	 * setRestoreFile must come before startRestore so that the restore runs on the file the user
	 * chose and confirmed.
	 */
	public void startRecover() {

		BackupAndRestoreService.getInstance().setRestoreFile(filepath);
		BackupAndRestoreService.getInstance().startRestore();
	}
	
	public OButtonEx getBtnReg() {
		return btnReg;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast assumes that the event source is a JComponent; in this class only btnRecover
		// has this class as its listener.
		JComponent comp = (JComponent) e.getSource();
		String actionCommand = e.getActionCommand();
		
		if(actionCommand.equals("recover")) {
			
			// The wait cursor covers only the synchronous call to chooseRecoverFile.
			// setCursor(null) then lets the button inherit its parent's cursor again.
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			chooseRecoverFile();
			comp.setCursor(null);
			
		}
		
	}
	
	/**
	 * Switches both buttons together; they are turned off while the file chooser is open and back
	 * on when it closes.
	 */
	private void setViewEnable(boolean enable) {
		
		btnReg.setEnabled(enable);
		btnRecover.setEnabled(enable);
		
	}
	
	private void chooseRecoverFile() {
		
		final OLocalSelectFilesWindow chooseFrame = new OLocalSelectFilesWindow(
				uIAdapterUtil.getLocalString("Init_RegOrRecover_Choose_Recover_File")) {

			// Overriding close means the buttons are re-enabled whenever the chooser is closed
			// through this method.
			@Override
			public void close() {
				super.close();
				
				setViewEnable(true);
			}
			
		};
		// The chooser is limited to a single file and shows only entries that pass the ".cybak"
		// format filter. It then opens at its default directory.
		chooseFrame.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.FILE);
		chooseFrame.setMultipleChoice(false);
		OFileListTableFileFilter filter = new OFileListTableFileFilter();
		filter.setDformat(".cybak");
		chooseFrame.getTablePane().getModel().addFilter(filter);
		chooseFrame.naviToDefaultPath();
		
		chooseFrame.addWindowListener(new OLocalSelectFilesWindowListener() {
			
			public void actionCompleted(OLocalSelectFilesWindowEvent e) {
				
				String path = e.getPath();
				List<FileItem> files = e.getFiles();
				// Joins the directory and the first chosen file name, e.g. "/data" and "x.cybak"
				// with a "/" separator give "/data/x.cybak". If the list is null or empty,
				// filepath keeps its earlier value.
				if (files != null && !files.isEmpty()) {
					filepath = path + Utils.FILE_SEPARATOR + files.get(0).getName();
				}
				
				String checkRet = BackupAndRestoreUtil.checkRecoverPath(filepath);
				// An empty result from checkRecoverPath means the path passed the check. Any other
				// string is the message shown in an alert that is locked to the chooser frame.
				if (checkRet.isEmpty()) {
					recoverConfirm();
				} else {
					OAlertFrame alert = new OAlertFrame(
							uIAdapterUtil.getGlobalString("Global_Title_Alert"),
							chooseFrame.getFrameClass(), checkRet);
					alert.open();
					alert.lockFrame(chooseFrame);
				}
				
			}
		});
		
		// The buttons are disabled before the chooser opens so that the user cannot start a second
		// chooser while one is showing.
		setViewEnable(false);
		chooseFrame.open();
		
	}
	
	/**
	 * Last confirmation before a restore. OK closes this dialog and then starts the restore, and
	 * the Yes button gets a recovery-specific label.
	 */
	private void recoverConfirm() {
		
		OConfirmFrame confirm = new OConfirmFrame(
				uIAdapterUtil.getGlobalString("Global_Title_Alert"), "",
				uIAdapterUtil.getLocalString("Init_RegOrRecover_StartRecover_Confirm"),
				OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false })
		{
			public void btnOkClick() {
				close();
				startRecover();
			}
		};
		confirm.getBtnYes().setText(
				uIAdapterUtil.getLocalString("Init_RegOrRecover_Button_ConfirmRecover"));
		confirm.open();
		confirm.setLockSystem(true);
		
	}
	
	/**
	 * Absolute layout: adding and removing a component do nothing because layoutContainer sets the
	 * bounds of each field directly. The size queries hand back the parent's own sizes.
	 */
	class CustomerLayout implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return parent.getPreferredSize();
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return parent.getMinimumSize();
		}

		/**
		 * Stacks the content top to bottom inside the REGIST_INFO.CENTER block. The gaps reuse
		 * text heights: a subtitle height before the subtitle, SPACING before the 3-px line, a
		 * main-title height before each body label, and two body-line heights before each button.
		 * For example, with block y=100, title 40, subtitle 24, spacing 10, body 20 and button
		 * height 36, the rows fall at y=100, 164, 198, 238, 278, 354 and 394.
		 */
		@Override
		public void layoutContainer(Container parent) {
			
			int space = uIAdapterUtil.getGlobalBaseSize("SPACING");
			
			Rectangle rectBlock = uIAdapterUtil
					.getGlobalBlockParams("REGIST_INFO.CENTER");
			
			int offsetx = rectBlock.x;
			int offsety = rectBlock.y;
			
			int mainTitleHeight = uIAdapterUtil.getStringH(lblMainTitle.getFont());
			lblMainTitle.setBounds(offsetx, offsety, rectBlock.width, mainTitleHeight);
			
			int subTitleHeight = uIAdapterUtil.getStringH(lblSubTitle.getFont());
			offsety += mainTitleHeight;
			offsety += subTitleHeight;
			lblSubTitle.setBounds(offsetx, offsety, rectBlock.width, subTitleHeight);
			
			offsety += subTitleHeight;
			offsety += space;
			panelLine.setBounds(offsetx, offsety, rectBlock.width, 3);
			
			offsety += mainTitleHeight;
			int bodyFontHeight = uIAdapterUtil.getStringH(lblReg.getFont());
			lblReg.setBounds(offsetx, offsety, rectBlock.width, bodyFontHeight);
			
			offsety += bodyFontHeight * 2;
			
			// Each button is indented by the rendered width of "A：" in the body font, so it starts
			// to the right of the label's left edge.
			int btnoffsetx = uIAdapterUtil.getStringW(lblReg.getFont(),"A：");
			btnReg.setBounds(offsetx + btnoffsetx, offsety, btnReg.getDefaultSize().width, btnReg.getDefaultSize().height);
			
			offsety += btnReg.getDefaultSize().height;
			offsety += mainTitleHeight;
			lblRecover.setBounds(offsetx, offsety, rectBlock.width, bodyFontHeight);
			
			offsety += bodyFontHeight * 2;
			btnRecover.setBounds(offsetx + btnoffsetx, offsety, btnRecover.getDefaultSize().width, btnRecover.getDefaultSize().height);
	
			// The taskbar is placed last because its row depends on the pane's current height.
			setBoundsTaskbar();
		}

	}
}
