/*
 * Asks the current cloud user to re-enter their password, checks it against the cloud by user ID,
 * and on success copies fresh profile data from the cloud into both the local cloud user and the
 * PIPS user before telling registered listeners. The OK path runs in order: an empty check, a
 * network check, SHA-256 hashing, the login call, and then a branch on the returned code. The
 * forgot-password link closes this frame and opens a ForgetpwdFrame. That frame's listener and
 * close hook share the changedPass flag to decide whether this frame reopens. A custom layout
 * stacks the widgets in one column.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OHref;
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
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Acts as its own listener, taking the OK button and the forgot-password link through
 * actionPerformed and password edits through the DocumentListener methods.
 */
public class ReLoginCloudUserFrame extends ONormalFrame implements ActionListener, DocumentListener {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private JTextArea labelUsername;
	private JLabel labelPassword;
	private OPasswordField textfieldPassword;
	private JLabel labelError;
	/**
	 * Row height and gap, read once from the global base sizes; every row placed by
	 * ContentPanelLayout uses them.
	 */
	private int compHeight;
	private int space;
	private Font descFont;
	private OHref hrefForgetpwd;
	private String defaultmobile;
	/**
	 * Captured only at construction, so the login below always uses the user ID that was current
	 * when this frame was built.
	 */
	private String defaultUserId;
	private CloudUserManageService cloudUserManageService = CloudUserManageService.getInstance();
	private PipsUserManageService pipsUserManageService = PipsUserManageService.getInstance();
	private ForgetpwdFrame forgetpwdFrame;
	/**
	 * Set to true by the forgot-password listener once a reset completes, read by that frame's
	 * close hook, and cleared on every open().
	 */
	private boolean changedPass;
	private List<ActionListener> listeners = new ArrayList<ActionListener>();

	public ReLoginCloudUserFrame() {
		super("", "", true, new boolean[] { true, false, false });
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

		// The current user must already exist here, since its fields are read with no null check.
		DordeniaCloudUser curUser = cloudUserManageService.getCurrentUser();
		defaultmobile = curUser.getMobile();
		defaultUserId = curUser.getUserId();

		labelPassword = new JLabel(adapter.getGlobalString("CloudUser_Label_InputLoginPass"));
		labelPassword.setFont(descFont);
		labelPassword.setAlignmentX(SwingConstants.RIGHT);

		textfieldPassword = new OPasswordField();
		textfieldPassword.setCaption(adapter.getGlobalString("CloudUser_Caption_Password"));
		// Any edit to the password text hides a shown error through textUpdate().
		textfieldPassword.getDocument().addDocumentListener(this);

		labelError = new JLabel();
		labelError.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/widget/input_error.png")));
		labelError.setVisible(false);
		labelError.setFont(descFont);
		labelError.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
		labelError.setAlignmentX(SwingConstants.LEFT);

		hrefForgetpwd = new OHref(adapter.getGlobalString("Login_Button_ForgetPwd"));
		hrefForgetpwd.setActionCommand("forgetpwd");
		hrefForgetpwd.addActionListener(this);

		getBtnYes().setActionCommand("OK");
		getBtnYes().addActionListener(this);

		panelMain.add(labelUsername);
		panelMain.add(labelPassword);
		panelMain.add(textfieldPassword);
		panelMain.add(labelError);
		panelMain.add(hrefForgetpwd);

		this.setFrameIconShowed(false);
		setMaximizable(false);
		setIconifiable(false);
		setClosable(true);
		setSize(adapter.getGlobalBaseSize("CYDOWID_FRAME_WIDTH"),
				adapter.getGlobalBaseSize("CYDOWID_FRAME_HEIGHT"));
		this.setWorkPane(panelMain);
        this.setCloseButtonEnabled(false);
	}

	/**
	 * Listeners hear "loginsuccess" after a successful login has closed this frame.
	 */
	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	/**
	 * Calls listeners in registration order and re-reads the size on each pass, so a listener
	 * added during dispatch is also called.
	 */
	public void fireActionPerformed(ActionEvent e) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).actionPerformed(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// The cast assumes every event source is a JComponent; the wait cursor is shown on that
		// source, and each exit path below resets it to null.
		JComponent comp = (JComponent) e.getSource();

		if (command.equals("OK")) {
			String password = new String(textfieldPassword.getPassword());
			if (password.isEmpty()) {
				labelError.setText(adapter
						.getGlobalString("CloudUser_Error_PasswordNull"));
				labelError.setVisible(true);
				return;
			}
			// The wait cursor goes up before the reachability check and the login call, both of
			// which run on this thread.
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			boolean networkConnection = NetWorkManager.isInternetReachable();
			if (!networkConnection) {
				labelError.setText(adapter
						.getGlobalString("CloudUser_Tip_NoNetwork"));
				labelError.setVisible(true);
				comp.setCursor(null);
				return;
			}

			// The server receives only the SHA-256 hash, and on success the same hash is stored on
			// the current user.
			String passwordEncrypt = DataStoreUtil
					.encryptStrBySHA256(password);
			JSONObject login = cloudUserManageService.loginByUserIDToCloud(
					defaultUserId, passwordEncrypt);
			// Only code 1 counts as success; codes 800102 and 800101 have their own branches, and
			// every other code shows the generic server error.
			if (login.optInt("returncode") == 1) {
				DordeniaCloudUser curUser = cloudUserManageService
						.getCurrentUser();
				curUser.setPassword(passwordEncrypt);

				// A second call fetches the logged-on user from the cloud; its fields are copied
				// onto both the cloud user and the PIPS user, then both are saved.
				DordeniaCloudUser cloudUser = cloudUserManageService
						.getCurrentLogonUserFromCloud();
				if (cloudUser != null) {
					PipsUser pipsUser = pipsUserManageService.getCurrentUser();
					// Full name and head image are copied only when non-empty, so blank cloud
					// values keep the local ones, while the mobile number is always overwritten.
					if (cloudUser.getFullName() != null
							&& !cloudUser.getFullName().isEmpty()) {
						curUser.setFullName(cloudUser.getFullName());
						pipsUser.setFullName(cloudUser.getFullName());
						pipsUser.setUserName(cloudUser.getFullName());
					}
					if (cloudUser.getUserhead() != null
							&& cloudUser.getUserhead().length > 0) {
						curUser.setUserhead(cloudUser.getUserhead());
						pipsUser.setUserhead(cloudUser.getUserhead());
					}
					curUser.setMobile(cloudUser.getMobile());
					pipsUser.setMobileNo(cloudUser.getMobile());
					cloudUserManageService.updateUserToLocal(curUser);
					pipsUserManageService.updateUser(pipsUser);
					SocialNetService.getInstance()
							.refreshUsersFromCloudByUserId(
									cloudUser.getUserId());

					CloudUserManageService.getInstance().fireUserStateChanged(
							new UserChangedEvent(1, null));

				} else {
					log.error("can not get the logon userinfo from cloud");
				}
				comp.setCursor(null);
				close();
				fireActionPerformed(new ActionEvent(this, 0, "loginsuccess"));
			} else if (login.optInt("returncode") == 800102) {
				comp.setCursor(null);
				labelError.setText(adapter
						.getGlobalString("CloudUser_Error_PasswordError"));
				labelError.setVisible(true);
				return;
			} else if (login.optInt("returncode") == 800101) {
				// check whether the account has been unregistered
				List<DordeniaCloudUser> unregisterUser = cloudUserManageService
						.queryUnregisterUserByCydowid(defaultUserId);
				if (unregisterUser != null && !unregisterUser.isEmpty()) {
					log.info("login user unregistered!");
					comp.setCursor(null);
					close();
					showUserUnRegisteredDialog();
					return;
				}
				comp.setCursor(null);
				labelError.setText(adapter
						.getGlobalString("CloudUser_Error_ServerExecuteError"));
				labelError.setVisible(true);
				return;
			} else {
				comp.setCursor(null);
				labelError.setText(adapter
						.getGlobalString("CloudUser_Error_ServerExecuteError"));
				labelError.setVisible(true);
				return;
			}
		} else if (command.equals("forgetpwd")) {
			showFindAnswer();
		}
	}

	private void showUserUnRegisteredDialog() {
		// Deferring with invokeLater opens the dialog only after the current event handling,
		// including this frame's close, has finished.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				CheckedUserUnRegisteredFrame unregisterAlertFrame = UserCloudFrameFactory
						.createCheckedUserUnRegisteredFrame();
				unregisterAlertFrame.setLockSystem(true);
				unregisterAlertFrame.open();
			}
		});
	}
	
	/**
	 * Each call closes this frame and builds a new ForgetpwdFrame, replacing any earlier one held
	 * in the field.
	 */
	public void showFindAnswer() {
		close();
		forgetpwdFrame = new ForgetpwdFrame();
		forgetpwdFrame.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(e.getActionCommand().equals("complete_forgetpwd")) {
					CloudUserManageService cloudUserManageService = CloudUserManageService.getInstance();
					DordeniaCloudUser dordeniaCloudUser = cloudUserManageService.getCurrentUser();
					// The new hash is stored and saved locally even if the mobile login below
					// fails; a failure is only logged.
					dordeniaCloudUser.setPassword(forgetpwdFrame.getEncryptNewPass());
					JSONObject retObj = cloudUserManageService.loginByMobileToCloud(dordeniaCloudUser.getMobile(), forgetpwdFrame.getEncryptNewPass());
					if (retObj.optInt("returncode") != 1) {
						OriLog.getLogger(getClass()).error(
								"dordenia cloud user login failed : "
										+ retObj.optInt("returncode") + " "
										+ retObj.optString("returnmsg"));
					}
					cloudUserManageService.updateUserToLocal(dordeniaCloudUser);
					// Setting the flag makes doAfterClose skip reopening, since the reset is done.
					changedPass = true;
				}
			}
		});
		
		forgetpwdFrame.setFrameExecuter(new OBaseFrameExecuter() {
			
			@Override
			public void doBeforeClose() {
			}
			
			@Override
			public void doAfterClose() {
				// reopen this frame if the password was not reset
				if (!changedPass) {
					ReLoginCloudUserFrame.this.setLockSystem(true);
					ReLoginCloudUserFrame.this.open();
				}
			}
		});

		forgetpwdFrame.setLockSystem(true);
		forgetpwdFrame.open();
	}

	@Override
	public void open() {
		// While the forgot-password frame is selected, open() does nothing, so this frame cannot
		// stack on top of it.
		if (forgetpwdFrame != null && forgetpwdFrame.isSelected()) {
			return;
		}
		// Each open starts clean: reset flag, empty password, hidden error.
		changedPass = false;
		textfieldPassword.setText("");
		labelError.setVisible(false);
		super.open();
	}

	/**
	 * Wraps the ID in a JSON object and runs the named service; any exception, including a failed
	 * cast or unboxing of a null result, is logged and returns false.
	 */
	public boolean addDordeniaIDToVcard(String cydowid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("cydowid", cydowid);
			return (Boolean) Service.execute(
					"OriContactsService.addDordeniaIDToVcard", Info, true);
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
	 * An error message therefore stays visible only until the next insert, removal or attribute
	 * change in the password field.
	 */
	private void textUpdate() {
		if (labelError.isVisible())
			labelError.setVisible(false);
	}

	/**
	 * Ignores add and remove calls and places the five field components directly by their
	 * references.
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

			// A fixed size regardless of content; the frame's real size is set explicitly in the
			// constructor.
			return new Dimension(1000, 1000);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {

			// Example with parent width 400, compHeight 30 and space 10: widthlabel is 300, the
			// username area spans y 50 to 110, the password label sits at 120, the field at 160,
			// the error at 200, and the link at 230.
			int offset = 50;
			int offsetx = 50;
			int offsety = 50;
			int widthlabel = parent.getWidth() - (offset * 2);

			labelUsername.setBounds(offsetx, offsety, widthlabel, compHeight * 2);
			// The username text area is two rows high, and the next row starts below it.
			offsety += compHeight * 2;
			offsety += space;

			// This width equals widthlabel, because the username bounds were set just above.
			labelPassword.setBounds(offsetx, offsety, labelUsername.getBounds().width,
					compHeight);
			offsety += compHeight;
			offsety += space;

			textfieldPassword.setBounds(offsetx, offsety, widthlabel, compHeight);
			offsety += compHeight;
			offsety += space;

			labelError.setBounds(offsetx, offsety, widthlabel, compHeight);
			offsety += compHeight;

			// Right-aligns the link: with width 400, a preferred width of 80 and space 10, x = 400
			// - 130 - 10 = 260. No gap follows the error row, so the link sits directly under it.
			hrefForgetpwd.setBounds(
					(int) (parent.getWidth() - (offset + hrefForgetpwd
							.getPreferredSize().getWidth()) - space), offsety,
					(int) hrefForgetpwd.getPreferredSize().getWidth(),
					compHeight);
		}

	}
}
