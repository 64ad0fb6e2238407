/*
 * Asks the already known cloud account to enter its password again. The mobile number is fixed at
 * construction from the locally stored cloud user or, if there is none, from the current
 * application user. Pressing the Yes button runs actionPerformed, which checks the input and
 * network reachability, hashes the password with SHA-256 and logs in through
 * UserCloudManageService. On success it saves or updates the local cloud user, publishes it as the
 * "cydowuser" system property, brings the local application password in line, closes the frame and
 * sends a "loginsuccess" event to registered listeners. On failure the frame stays open and shows
 * a message in labelError, which any edit to the password field hides again.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.DordeniaUser;
import com.dordenia.framework.user.service.UserCloudManageService;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPasswordField;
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
public class ReLoginCloudUserFrame extends ONormalFrame implements ActionListener, DocumentListener {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	/**
	 * Read-only, line-wrapped, transparent text area that serves as a multi-line label for the
	 * re-login message; the layout gives it two component heights.
	 */
	private JTextArea labelUsername;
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
	/**
	 * Mobile number sent to the cloud login; it is set once in the constructor and this frame
	 * offers no field to edit it.
	 */
	private String defaultmobile;
	public ReLoginCloudUserFrame() {
		super("", "", true, new boolean[]{true,false,false});
		setTitle(adapter.getGlobalString("CloudUser_Title_InputLoginPass"));
		
		JPanel panelMain = new JPanel();
		panelMain.setOpaque(false);
		panelMain.setLayout(new ContentPanelLayout());
		
		compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
		space = adapter.getGlobalBaseSize("SPACING");
		descFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		labelUsername = new JTextArea(adapter.getGlobalString("CloudUser_Label_ReLogin"));
		labelUsername.setFont(descFont);
		labelUsername.setLineWrap(true);
		labelUsername.setOpaque(false);
		labelUsername.setEditable(false);
		// A locally stored cloud user takes precedence; the current application user's mobile
		// number is used only when there is no local record.
		DordeniaCloudUser dordeniaCloudUserLocal = UserCloudManageService.getInstance().getDordeniaCloudUserLocal();
		if(dordeniaCloudUserLocal!=null){
			defaultmobile = dordeniaCloudUserLocal.getMobile();
		}else{
			defaultmobile = UserManageService.getInstance().getCurrentUser().getMobileNo();
		}
		
		labelPassword =new JLabel(adapter.getGlobalString("CloudUser_Label_InputLoginPass"));
		labelPassword.setFont(descFont);
		labelPassword.setAlignmentX(SwingConstants.RIGHT);
		
		textfieldPassword = new OPasswordField();
		textfieldPassword.setCaption(adapter.getGlobalString("CloudUser_Caption_Password"));
		// Each edit of the password reaches textUpdate through the DocumentListener methods, so a
		// shown error disappears as soon as the user types.
		textfieldPassword.getDocument().addDocumentListener(this);
		
		labelError = new JLabel();
		labelError.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/widget/input_error.png")));
		labelError.setVisible(false);
		labelError.setFont(descFont);
		labelError.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
		labelError.setAlignmentX(SwingConstants.LEFT);
		
		// actionPerformed acts only on the "OK" command and ignores every other command.
		getBtnYes().setActionCommand("OK");
		getBtnYes().addActionListener(this);
		
		panelMain.add(labelUsername);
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
	
	/**
	 * Called after a successful login with command "loginsuccess", id 0 and this frame as source.
	 */
	public void fireActionPerformed(ActionEvent e){
		for(int i=0;i<listeners.size();i++){
			listeners.get(i).actionPerformed(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// The source is cast to JComponent so the wait cursor can be set on the pressed button;
		// every return after the cursor is set resets it to null.
		JComponent comp = (JComponent) e.getSource();
		if(command.equals("OK")){
			
			String password = new String(textfieldPassword.getPassword());
			// Only an empty password is rejected; the value is not trimmed, so spaces count as
			// input.
			if (password.isEmpty()) {
				labelError.setText(adapter.getGlobalString("CloudUser_Error_PasswordNull"));
	        	labelError.setVisible(true);
				return;
			}
			
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// Checked before hashing and login, so an offline machine gets the no-network message
			// without calling the cloud service.
			boolean networkConnection = NetWorkUtils.isInternetReachable();
			if(!networkConnection){
				labelError.setText(adapter.getGlobalString("CloudUser_Tip_NoNetwork"));
	        	labelError.setVisible(true);
				comp.setCursor(null);
				return;
			}
			
			//密码sha256加密, //验证通过
			String passwordEncrypt =  DataStoreUtil.encryptStrBySHA256(password);
			JSONObject login = UserCloudManageService.getInstance().login(defaultmobile, passwordEncrypt);
			// Only returncode 1 counts as success; 800102 shows the password-error message and any
			// other value shows the server-error message, and the frame stays open in both cases.
			if(login.optInt("returncode")==1){
				
				DordeniaCloudUser dordeniaCloudUser = UserCloudManageService.getInstance().getDordeniaCloudUser();
				DordeniaCloudUser dordeniaCloudUserLocal = UserCloudManageService.getInstance().getDordeniaCloudUserLocal();
				// With no local record, the service's current cloud user is stored with the hashed
				// password and its id is written into the vcard; otherwise the existing record
				// only gets the new hash and that user's mobile.
				if(dordeniaCloudUserLocal==null){
					dordeniaCloudUser.setPassword(passwordEncrypt);
					UserCloudManageService.getInstance().addLocalCloudUser(dordeniaCloudUser);
					addDordeniaIDToVcard(dordeniaCloudUser.getId());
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
				// accepted, the code logs out, logs in as admin, updates the password for the
				// user's id, logs out again and logs the user back in under the same name with the
				// new password.
				if(!oldPass.equals(password)){
					String userName = user.getUserName();
					String userId = user.getUserId();
					service.logout();
					service.adminLogin();
					service.updatePassword(userId, password);
					service.logout();
					service.login(userName, password);
				}
				
				comp.setCursor(null);
				
				// Listeners are notified only after the cursor is restored and the frame is
				// closed.
				close();//关闭界面
				
				fireActionPerformed(new ActionEvent(this, 0, "loginsuccess"));
				
			}else{
				if(login.optInt("returncode")==800102){//800102密码错误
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
	 * Hides the error label on any change to the password document; the visibility check skips the
	 * call when the label is already hidden.
	 */
	private void textUpdate(){
		if(labelError.isVisible()){
			labelError.setVisible(false);
		}
	}
	
	/**
	 * Sets absolute bounds on the frame's four components, read from the outer class's fields, so
	 * the add and remove callbacks have nothing to record.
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
			// Stacks the components from y=50 with 50-pixel side margins; with parent width 500,
			// compHeight 30 and space 10, the text area is 400 wide and 60 high at y=50, the
			// password label is at y=120, the field at y=160, and the error label at y=200 with
			// height 50.
			int offset = 50;
			int offsetx = offset;
			int offsety = 50;
			
			int widthlabel = parent.getWidth()-offset*2;
			labelUsername.setBounds(offsetx, offsety, widthlabel, compHeight*2);
			offsety += compHeight*2;
			offsety += space;
			
			// Reuses the text area's width, which was just set to the parent width minus 100.
			labelPassword.setBounds(offsetx, offsety, labelUsername.getBounds().width, compHeight);
			offsety += compHeight;
			offsety += space;
			textfieldPassword.setBounds(offsetx, offsety, widthlabel, compHeight);
			offsety += compHeight;
			offsety += space;
			
			labelError.setBounds(offsetx, offsety, widthlabel, offset);
		}
		
	}
	
}
