/*
 * Shows a cloud-account login prompt with a user name, prefilled from the local cloud user's
 * mobile or else the current application user's, and a password. On the Yes button,
 * actionPerformed checks both fields and accepts the name only if UserCloudFrameFactory sees a
 * mobile number or a cloud id. It then checks network reachability, hashes the password with
 * SHA-256 and calls the matching UserCloudManageService login. On success it saves or updates the
 * local cloud user, publishes it as "cydowuser", brings the local application password in line,
 * closes the frame and sends "loginsuccess" to registered listeners. Failures show a message in
 * labelError; an unknown mobile instead closes the frame and opens an information alert.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.DordeniaUser;
import com.dordenia.framework.user.service.UserCloudManageService;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")
public class LoginCloudUserFrame extends ONormalFrame implements ActionListener, DocumentListener {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	/**
	 * Read-only, wrapped text area showing the login tip above the fields; the layout makes it two
	 * text lines of descFont high.
	 */
	private JTextArea teatareaContent;
	private JLabel labelUsername;
	private OTextField textfieldUsername;
	private JLabel labelPassword;
	private OPasswordField textfieldPassword; 
	private JLabel labelError;
	
	private int compHeight;
	private int space;
	private Font descFont;
	/**
	 * Listeners called by fireActionPerformed in the order they were added; a listener added twice
	 * is called twice.
	 */
	private List<ActionListener> listeners = new ArrayList<ActionListener>();
	public LoginCloudUserFrame() {
		super("", "", true, new boolean[]{true,false,true});
		setTitle(adapter.getGlobalString("CloudUser_Title_Login"));
		
		JPanel panelMain = new JPanel();
		panelMain.setOpaque(false);
		panelMain.setLayout(new ContentPanelLayout());
		
		compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
		space = adapter.getGlobalBaseSize("SPACING");
		
		descFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		teatareaContent = new JTextArea(adapter.getGlobalString("CloudUser_Tip_Login"));
		teatareaContent.setEditable(false);
		teatareaContent.setLineWrap(true);
		teatareaContent.setFont(descFont);
		
		labelUsername = new JLabel(adapter.getGlobalString("CloudUser_Label_Username"));
		labelUsername.setFont(descFont);
		labelUsername.setAlignmentX(SwingConstants.RIGHT);
		
		textfieldUsername = new OTextField();
		textfieldUsername.setCaption(adapter.getGlobalString("CloudUser_Caption_Username"));
		// The locally stored cloud user's mobile is used first, otherwise the current application
		// user's mobile; the user may overwrite the prefilled text.
		String defaultmobile = "";
		DordeniaCloudUser dordeniaCloudUserLocal = UserCloudManageService.getInstance().getDordeniaCloudUserLocal();
		if(dordeniaCloudUserLocal!=null){
			defaultmobile = dordeniaCloudUserLocal.getMobile();
		}else{
			defaultmobile = UserManageService.getInstance().getCurrentUser().getMobileNo();
		}
		textfieldUsername.setText(defaultmobile);
		// Both fields report their edits to this frame, so typing in either one hides a shown
		// error.
		textfieldUsername.getDocument().addDocumentListener(this);
		
		labelPassword = new JLabel(adapter.getGlobalString("CloudUser_Label_Password"));
		labelPassword.setFont(descFont);
		labelPassword.setAlignmentX(SwingConstants.RIGHT);
		
		textfieldPassword = new OPasswordField();
		textfieldPassword.setCaption(adapter.getGlobalString("CloudUser_Caption_Password"));
		textfieldPassword.getDocument().addDocumentListener(this);
		
		labelError = new JLabel();
		labelError.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/widget/input_error.png")));
		labelError.setVisible(false);
		labelError.setFont(descFont);
		labelError.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
		labelError.setAlignmentX(SwingConstants.LEFT);
		
		getBtnYes().setActionCommand("OK");
		getBtnYes().addActionListener(this);
		
		// The frame's close button is relabelled with the global Cancel text.
		getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
		
		panelMain.add(teatareaContent);
		panelMain.add(labelUsername);
		panelMain.add(textfieldUsername);
		panelMain.add(labelPassword);
		panelMain.add(textfieldPassword);
		panelMain.add(labelError);
		
		setFrameIconShowed(false);
		setMaximizable(false);
		setIconifiable(false);
		setClosable(true);
		
		setSize(adapter.getGlobalBaseSize("CYDOWID_FRAME_WIDTH"), adapter.getGlobalBaseSize("CYDOWID_FRAME_HEIGHT"));
		setWorkPane(panelMain);
	}
	
	public void addActionListener(ActionListener listener){
		listeners.add(listener);
	}
	
	public void fireActionPerformed(ActionEvent e){
		for(int i=0;i<listeners.size();i++){
			listeners.get(i).actionPerformed(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		JComponent comp = (JComponent) e.getSource();
		if(command.equals("OK")){
			// The checks run in the order name, password, format, and only the first failure is
			// shown; the name is trimmed but the password is not.
			String username = textfieldUsername.getText().trim();
			if(username.isEmpty()){
				labelError.setText(adapter.getGlobalString("CloudUser_Error_UsernameNull"));
	        	labelError.setVisible(true);
				return;
			}
			
			String password = new String(textfieldPassword.getPassword());
			if (password.isEmpty()) {
				labelError.setText(adapter.getGlobalString("CloudUser_Error_PasswordNull"));
	        	labelError.setVisible(true);
				return;
			}
			
			// Both results are kept because the mobile result also picks the login call and how
			// code 800101 is handled.
			boolean checkMobilePhone = UserCloudFrameFactory.checkMobilePhone(username);
			boolean checkDordeniaID = UserCloudFrameFactory.checkDordeniaCloudID(username);
			if (!checkMobilePhone&&!checkDordeniaID) {
				labelError.setText(adapter.getGlobalString("CloudUser_Error_UsernameFormatError"));
	        	labelError.setVisible(true);
				return;
			}
			
			// The wait cursor goes on the pressed button, and each later exit path resets it to
			// null.
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			boolean networkConnection = NetWorkUtils.isInternetReachable();
			if(!networkConnection){
				labelError.setText(adapter.getGlobalString("CloudUser_Tip_NoNetwork"));
	        	labelError.setVisible(true);
				comp.setCursor(null);
				return;
			}
			
			//密码sha256加密, //验证通过
			String passwordEncrypt =  DataStoreUtil.encryptStrBySHA256(password);
			JSONObject login = null;
			// A name that passes the mobile check uses login even if it also passes the cloud id
			// check; any other name uses loginByUserID.
			if(checkMobilePhone){
				login = UserCloudManageService.getInstance().login(username, passwordEncrypt);
			}else{
				//如果是cydowid登陆
				login = UserCloudManageService.getInstance().loginByUserID(username, passwordEncrypt);
			}
			if(login.optInt("returncode")==1){
				
				DordeniaCloudUser dordeniaCloudUser = UserCloudManageService.getInstance().getDordeniaCloudUser();
				DordeniaCloudUser dordeniaCloudUserLocal = UserCloudManageService.getInstance().getDordeniaCloudUserLocal();
				// With no local record, the service's current cloud user is stored with the hash
				// and its user id is written into the vcard; otherwise only the existing record's
				// hash and mobile are updated.
				if(dordeniaCloudUserLocal==null){
					dordeniaCloudUser.setPassword(passwordEncrypt);
					UserCloudManageService.getInstance().addLocalCloudUser(dordeniaCloudUser);
					addDordeniaIDToVcard(dordeniaCloudUser.getUserId());
				}else{
					dordeniaCloudUserLocal.setPassword(passwordEncrypt);
					dordeniaCloudUserLocal.setMobile(dordeniaCloudUser.getMobile());
					UserCloudManageService.getInstance().updateLocalCloudUser(dordeniaCloudUserLocal);
				}
				
				// The local user is read back after the add or update, so the property holds the
				// object the service now returns as local.
				DordeniaSystem.getInstance().putProperty("cydowuser", UserCloudManageService.getInstance().getDordeniaCloudUserLocal());
				
				UserManageService service = UserManageService.getInstance();
				DordeniaUser user = service.getCurrentUser();
				String oldPass = user.getUserPassword();

				// If the stored application password differs from the plain text the cloud just
				// accepted, the code switches to an admin session to update it for the user's id,
				// then logs the user back in under the same name with the new password.
				if(!oldPass.equals(password)){
					String userName = user.getUserName();
					String userId = user.getUserId();
					service.logout();
					service.adminLogin();
					service.updatePassword(userId, password);
					service.logout();
					service.login(userName, password);
				}
				
				// The frame is closed and listeners are notified before the cursor is restored on
				// the button.
				close();//关闭界面
				
				fireActionPerformed(new ActionEvent(this, 0, "loginsuccess"));
				
				comp.setCursor(null);
			}else{
				// For code 800101, a cloud id gets an inline not-exist error in this frame, while
				// a mobile number closes the frame and opens an information alert about
				// registration.
				if(login.optInt("returncode")==800101){
					comp.setCursor(null);
					//如果是手机号需要先注册
					if(!checkMobilePhone){
						labelError.setText(adapter.getGlobalString("CloudUser_Error_UsernameNotExistError"));
			        	labelError.setVisible(true);
						return;
					}
					close();
					// The alert takes the parent frame's class, or an empty string when there is
					// no parent frame, and it locks the parent only when one exists.
					OBaseFrame parentframe = FrameUtil.getParentFrame(this);
					String frameclass = "";
					if(parentframe!=null){
						frameclass = parentframe.getFrameClass();
					}
					//引导注册对话框
					final OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),frameclass, adapter.getGlobalString("CloudUser_LoginError_MobileReged"), OConfirmFrame.ConfirmType.INFORMATION);
					alert.getBtnYes().setText(adapter.getGlobalString("CloudUser_Guide_Button_Known"));
					if(parentframe!=null){
						alert.lockFrame(parentframe);
					}
					alert.open();
				}else if(login.optInt("returncode")==800102){//800102密码错误
					comp.setCursor(null);
					labelError.setText(adapter.getGlobalString("CloudUser_Error_PasswordError"));
		        	labelError.setVisible(true);
					return;
				}else{
					comp.setCursor(null);
					labelError.setText(adapter.getGlobalString("CloudUser_Error_ServerExecuteError"));
		        	labelError.setVisible(true);
					return;
				}
			}
			
		}
	}
	/**
	 * 把云id修改进vcard
	 * @param cydowid 云id
	 * @return 是否成功
	 */
	public boolean addDordeniaIDToVcard(String cydowid) {
		// Sends {"cydowid": id} to the bus service and casts the reply to Boolean; any exception,
		// including a failed cast or unboxing a null reply, is logged and returned as false.
		try {
			JSONObject Info = new JSONObject();
			Info.put("cydowid", cydowid);
			return (Boolean) Service.execute("OriContactsService.addDordeniaIDToVcard", Info, true);
		} catch (final Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
			return false;
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		textUpdate();
	}
	@Override
	public void removeUpdate(DocumentEvent e) {
		textUpdate();
	}
	@Override
	public void changedUpdate(DocumentEvent e) {
		textUpdate();
	}
	
	/**
	 * Hides the error label on any change to either field's document; nothing happens while it is
	 * already hidden.
	 */
	private void textUpdate(){
		if(labelError.isVisible()){
			labelError.setVisible(false);
		}
	}
	
	/**
	 * Sets absolute bounds on the six components from the outer class's fields, so the add and
	 * remove callbacks have nothing to record.
	 */
	class ContentPanelLayout implements LayoutManager{

		@Override
		public void addLayoutComponent(String name, Component comp) {
			
		}

		@Override
		public void removeLayoutComponent(Component comp) {
			
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// Fixed 1000x1000 preferred size, also returned as the minimum, whatever the parent
			// holds.
			return new Dimension(1000, 1000);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}
		
		@Override
		public void layoutContainer(Container parent) {
			// Example: with parent width 500, strH 20, compHeight 30, space 10 and a label text
			// width of 60, the tip is 40 high at y=30 and the name row is at y=90. Its field is
			// 320 wide at x=130 and ends at x=450, 50 from the right edge. The password row is at
			// y=130, and the error label is at y=170 with height 50.
			int offset = 50;
			int offsetx = offset;
			int offsety = 30;
			int strH = adapter.getStringH(descFont);
			teatareaContent.setBounds(offsetx, offsety, parent.getWidth()-offset*2, strH*2);
			offsety += teatareaContent.getBounds().height;
			offsety += space*2;
			
			// Both labels get the measured width of the user name caption, so both fields start at
			// the same x.
			int widthlabel = adapter.getStringW(labelUsername.getFont(), labelUsername.getText());
			labelUsername.setBounds(offsetx, offsety, widthlabel, compHeight);
			offsetx += widthlabel;
			offsetx += space*2;
			textfieldUsername.setBounds(offsetx, offsety, parent.getWidth()-widthlabel-offset*2-space*2, compHeight);
			offsety += compHeight;
			offsety += space;
			
			// Resets x to the left margin, the same 50 as offset.
			offsetx = 50;
			labelPassword.setBounds(offsetx, offsety, labelUsername.getBounds().width, compHeight);
			offsetx += widthlabel;
			offsetx += space*2;
			textfieldPassword.setBounds(offsetx, offsety, parent.getWidth()-widthlabel-offset*2-space*2, compHeight);
			offsety += compHeight;
			offsety += space;
			
			offsetx = 50;
			labelError.setBounds(offsetx, offsety, parent.getWidth()-offset*2, offset);
		}
		
	}
	
}
