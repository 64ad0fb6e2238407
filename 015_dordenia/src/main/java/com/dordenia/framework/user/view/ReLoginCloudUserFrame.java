/*
 * A frame that asks the current cloud user to re-enter their password and logs in again with the
 * mobile number captured when the frame was built. On OK it rejects an empty password, then checks
 * that the internet is reachable. It then hashes the password with SHA-256 and calls
 * loginByMobileToCloud. On success the hash is stored on the current user and saved locally, the
 * frame closes, and listeners get "loginsuccess". Each failure shows a message in labelError, and
 * any edit to the password field hides it again. ContentPanelLayout places the four components by
 * hand in a single column.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 当前云用户重新输入密码登录的窗口
 */
public class ReLoginCloudUserFrame extends ONormalFrame implements ActionListener, DocumentListener {
	
	private UIAdapterUtil adapter;
	private JTextArea labelUsername;
	private JLabel labelPassword;
	private OPasswordField textfieldPassword;
	private JLabel labelError;
	/**
	 * Row height for every control, read from global sizes and used only by ContentPanelLayout.
	 */
	private int compHeight;
	private int space;
	private Font descFont;
	private List<ActionListener> listeners;
	/**
	 * Read once in the constructor, so a later change of current user does not change which mobile
	 * number logs in.
	 */
	private String defaultmobile;
	private CloudUserManageService cloudUserManageService;

	public ReLoginCloudUserFrame() {
		super("", "", true, new boolean[]{true, false, false});
		adapter = UIAdapterUtil.getInstance();
		cloudUserManageService = CloudUserManageService.getInstance();
		listeners = new ArrayList<ActionListener>();
		this.setTitle(adapter.getGlobalString("CloudUser_Title_InputLoginPass"));
		
		JPanel panelMain = new JPanel();
		panelMain.setOpaque(false);
		panelMain.setLayout(new ContentPanelLayout());
		
		// 控件的高度
		compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
		space = adapter.getGlobalBaseSize("SPACING");
		descFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		
		labelUsername = new JTextArea(adapter.getGlobalString("CloudUser_Label_ReLogin"));
		labelUsername.setFont(descFont);
		labelUsername.setLineWrap(true);
		labelUsername.setOpaque(false);
		labelUsername.setEditable(false);
		// The service must already have a current user, or getMobile here fails during
		// construction.
		DordeniaCloudUser curUser = cloudUserManageService.getCurrentUser();
		defaultmobile = curUser.getMobile();

		labelPassword = new JLabel(adapter.getGlobalString("CloudUser_Label_InputLoginPass"));
		labelPassword.setFont(descFont);
		labelPassword.setAlignmentX(JLabel.RIGHT);
		textfieldPassword = new OPasswordField();
		textfieldPassword.setCaption(adapter.getGlobalString("CloudUser_Caption_Password"));
		// Every document change goes through textUpdate, which hides a shown error as soon as the
		// user types.
		textfieldPassword.getDocument().addDocumentListener(this);
		labelError = new JLabel();
		labelError.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/widget/input_error.png")));
		labelError.setVisible(false);
		labelError.setFont(descFont);
		labelError.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
		labelError.setAlignmentX(JLabel.LEFT);
		// "OK" is the only command actionPerformed acts on, and this button is the only source
		// registered.
		getBtnYes().setActionCommand("OK");
		getBtnYes().addActionListener(this);
		
		panelMain.add(labelUsername);
		panelMain.add(labelPassword);
		panelMain.add(textfieldPassword);
		panelMain.add(labelError);
		
		this.setFrameIconShowed(false);
		this.setMaximizable(false);
		this.setIconifiable(false);
		this.setClosable(true);
		this.setSize(adapter.getGlobalBaseSize("CYDOWID_FRAME_WIDTH"), adapter.getGlobalBaseSize("CYDOWID_FRAME_HEIGHT"));
		this.setWorkPane(panelMain);
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}
	
	public void fireActionPerformed(ActionEvent e) {
		for (int i=0; i<listeners.size(); i++) {
			ActionListener listener = listeners.get(i);
			listener.actionPerformed(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// The source is cast to JComponent so the wait cursor can be set on the clicked button.
		JComponent comp = (JComponent)e.getSource();
		if (command.equals("OK")) {
			String password = new String(textfieldPassword.getPassword());
			// An empty password is rejected before the wait cursor is set, so this early return
			// does not need to reset the cursor.
			if (password.isEmpty()) {
				labelError.setText(adapter.getGlobalString("CloudUser_Error_PasswordNull"));
				labelError.setVisible(true);
				return;
			}
			// From here on, every exit path resets the cursor with setCursor(null).
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// The reachability check and the login call run synchronously inside the button
			// handler, so the window waits for both.
			boolean networkConnection = NetWorkUtils.isInternetReachable();
			if (!networkConnection) {
				labelError.setText(adapter.getGlobalString("CloudUser_Tip_NoNetwork"));
				labelError.setVisible(true);
				comp.setCursor(null);
				return;
			}
			// Only the SHA-256 hash is sent, and the same hash is what gets stored locally on
			// success.
			String passwordEncrypt = DataStoreUtil.encryptStrBySHA256(password);
			JSONObject login = cloudUserManageService.loginByMobileToCloud(defaultmobile, passwordEncrypt);
			// Only returncode 1 counts as success. If the key is missing, optInt gives 0, so that
			// response falls into the generic server-error branch below.
			if (login.optInt("returncode") != 1) {
				// 800102 is the one failure code with its own message, the wrong-password text;
				// every other non-1 code shows the server-error text.
				if (login.optInt("returncode") == 800102) {
					comp.setCursor(null);
					labelError.setText(adapter.getGlobalString("CloudUser_Error_PasswordError"));
					labelError.setVisible(true);
					return;
				} else {
					comp.setCursor(null);
					labelError.setText(adapter.getGlobalString("CloudUser_Error_ServerExecuteError"));
					labelError.setVisible(true);
					return;
				}
			} else {
				// The current user is fetched again here, not taken from the constructor, and
				// updated with the new hash before being saved locally.
				DordeniaCloudUser dordeniaCloudUser = cloudUserManageService.getCurrentUser();
				dordeniaCloudUser.setPassword(passwordEncrypt);
				cloudUserManageService.updateUserToLocal(dordeniaCloudUser);
				comp.setCursor(null);
				// The frame closes before listeners receive "loginsuccess".
				close();
				fireActionPerformed(new ActionEvent(this, 0, "loginsuccess"));
			}
		}
	}
	
	/**
	 * 通过联系人服务将cydowid添加到名片
	 * @param cydowid
	 */
	public boolean addDordeniaIDToVcard(String cydowid) {
		// Any exception returns false after logging, including a non-Boolean result
		// (ClassCastException) and a null result, whose unboxing throws NullPointerException.
		try {
			JSONObject Info = new JSONObject();
			Info.put("cydowid", cydowid);
			return (Boolean)Service.execute("OriContactsService.addDordeniaIDToVcard", Info, true);
		} catch (Exception ex) {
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
	 * The visibility check avoids a needless setVisible call on every keystroke when no error is
	 * shown.
	 */
	private void textUpdate() {
		if (labelError.isVisible()) {
			labelError.setVisible(false);
		}
	}
	
	/**
	 * The layout ignores add and remove and places the four fields directly in layoutContainer.
	 */
	class ContentPanelLayout implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {
			
		}

		@Override
		public void removeLayoutComponent(Component comp) {
			
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// The preferred size is fixed at 1000×1000, and the minimum size returns the same
			// value.
			return new Dimension(1000, 1000);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {
			// A 50-pixel margin sits on each side, so a parent 400 wide gives widthlabel 300. With
			// compHeight 30 and space 10, the rows start at y = 50, 90, 130 and 170.
			int offset=50;
			int offsetx = 50, offsety = 50;
			int widthlabel = parent.getWidth()-offset*2;
			// The username text area is given two rows of height because it wraps.
			labelUsername.setBounds(offsetx, offsety, widthlabel, compHeight*2);
			offsety += compHeight;
			offsety += space;
			// Its width is taken from the username bounds just set, which equals widthlabel.
			labelPassword.setBounds(offsetx, offsety, labelUsername.getBounds().width, compHeight);
			offsety += compHeight;
			offsety += space;
			textfieldPassword.setBounds(offsetx, offsety, widthlabel, compHeight);
			offsety += compHeight;
			offsety += space;
			// The error label is always 50 pixels tall, reusing the margin value rather than
			// compHeight.
			labelError.setBounds(offsetx, offsety, widthlabel, offset);
		}
	}
	
}
