/*
 * Shows a dialog that asks the user for a new name when a message's subject clashes with an
 * existing one, pre-filling the field with the current subject. The yes button trims the input and
 * rejects an empty name. It then checks the name with TimeFlowCyChnlUtils.detectConflict and shows
 * a warning if it still clashes. Otherwise it passes the name and the message's data object to
 * addIS and closes. The no button just closes. Closing runs the frame executer, which calls notify
 * on the lock object passed in by the caller.
 */
package com.dordenia.app.timeflow.client.comp.messagelist;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.timeflow.cychnl.TimeFlowCyChnlUtils;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageItemDetailConflictFrame extends ONormalFrame implements
		ActionListener {

	private UIAdapterUtil adapterUtil;
	// 间距
	private int space;
	private ConflictPane conflictPane;
	private DordeniaChannelMessage message;
	/**
	 * Monitor shared with the code that created the frame; doBeforeClose calls notify on it, which
	 * wakes one thread waiting on that object.
	 */
	private Object conflictLock;
	private OBaseFrameExecuter executer;

	public MessageItemDetailConflictFrame(Object conflictLock,
			DordeniaChannelMessage message) {
		super("", "TimeFlowFrame", true, new boolean[] { true, true, false });

		// 关闭弹窗时通知等待该锁的线程
		this.conflictLock = conflictLock;

		this.message = message;
		adapterUtil = UIAdapterUtil.getInstance();
		space = adapterUtil.getGlobalBaseSize("SPACING");
		// 设置标题
		setTitle(adapterUtil
				.getLocalString("TimeFlow_NewMessage_Frame_Conflict_Title"));
		// 设置大小
		setSize(adapterUtil.getLocalBaseSize("TF_MSG_FRAME_CONFLICT_WIDTH"),
				adapterUtil.getLocalBaseSize("TF_MSG_FRAME_CONFLICT_HEIGHT"));
		// 禁用最大化
		setMaximizable(false);
		// 禁用最小化
		setIconifiable(false);
		// 设置工作区域
		conflictPane = new ConflictPane();
		// The field starts with the message subject, so pressing yes without editing reruns the
		// conflict check on that same name.
		conflictPane.setText(message.getSubject());
		setWorkPane(conflictPane);
		// 设置确定和取消按钮的actioncommand
		getBtnYes().setActionCommand("yes");
		// actionPerformed branches on these commands: "yes" runs the rename, and any other command
		// only closes the frame.
		getBtnNo().setActionCommand("no");
		// 为确定和取消按钮添加监听器
		getBtnYes().addActionListener(this);
		getBtnNo().addActionListener(this);

		// 初始化frameexecuter
		initFrameExecuter();
	}

	private void initFrameExecuter() {
		executer = new OBaseFrameExecuter() {

			@Override
			public void doBeforeClose() {

				// notify must be called while holding this object's monitor, or Java throws
				// IllegalMonitorStateException; only one waiting thread is woken.
				synchronized (conflictLock) {

					conflictLock.notify();
				}		
			}

			@Override
			public void doAfterClose() {

			}
		};
		// 设置FrameExecuter
		setFrameExecuter(executer);
	}

	class ConflictPane extends JPanel {
		private JLabel tipLabel;
		private OTextField renameTextField;

		public ConflictPane() {
			setLayout(new ConflictPaneLayout());
			// 设置背景色
			setBackground(Color.WHITE);

			// 提示标签
			tipLabel = new JLabel();
			tipLabel.setFont(adapterUtil.getGlobalFont("SUBJECT_FONT"));
			tipLabel.setText("在该目录下已经存在同名信息，请重命名：");
			tipLabel.setHorizontalAlignment(JLabel.LEFT);
			tipLabel.setVerticalAlignment(JLabel.CENTER);

			renameTextField = new OTextField();

			add(tipLabel);
			add(renameTextField);
		}

		public String getText() {
			return renameTextField.getText();
		}

		public void setText(String text) {
			renameTextField.setText(text);
		}

		public class ConflictPaneLayout implements LayoutManager {

			@Override
			public void addLayoutComponent(String name, Component comp) {

			}

			@Override
			public void removeLayoutComponent(Component comp) {

			}

			@Override
			public Dimension preferredLayoutSize(Container parent) {

				// The zero sizes give no preferred size; positions come only from layoutContainer,
				// using the parent's current width.
				return new Dimension(0, 0);
			}

			@Override
			public Dimension minimumLayoutSize(Container parent) {

				return new Dimension(0, 0);
			}

			@Override
			public void layoutContainer(Container parent) {

				// Example with space 5 and a 400-pixel-wide pane: both components are 400 - 40 =
				// 360 wide at x = 20. The label sits at y = 10 with a height of font height + 10,
				// and the field starts 10 pixels below the label.
				int width = parent.getWidth();

				// 提示标签高度
				int tipHeight = adapterUtil.getStringH(tipLabel.getFont())
						+ space * 2;

				// 提示标签宽度
				int tipWidth = width - space * 8;

				// 提示标签x坐标
				int offsetx = (width - tipWidth) / 2;

				// 提示标签y坐标
				int offsety = space * 2;

				tipLabel.setBounds(offsetx, offsety, tipWidth, tipHeight);

				// 重命名输入框宽度
				int renameWidth = width - space * 8;

				// 重命名输入框高度
				int renameHeight = adapterUtil
						.getGlobalBaseSize("COMP_HEIGHT");

				// 重命名输入框x坐标
				offsetx = (width - renameWidth) / 2;

				// 重命名输入框y坐标
				offsety = offsety + tipHeight + space * 2;

				renameTextField.setBounds(offsetx, offsety, renameWidth,
						renameHeight);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// 修改信息并保存
		if (e.getActionCommand().equals("yes")) {
			// 获取目前重命名的字符串
			String text = conflictPane.getText().trim();

			// The check runs after trim, so a name of only spaces counts as empty.
			if (text.isEmpty()) {
				showAlertFrame("重命名不能为空!");
			} else {
				// 根据修改的名字重新检测是否会导致重名
				String nodeId = message.getBody().optJSONObject("data")
						.optString("type");
				boolean conflict = TimeFlowCyChnlUtils.detectConflict(text,
						nodeId);

				if (conflict) {
					showAlertFrame("在该目录下已经存在同名信息，重命名无效!");
				}
				// 无冲突则新建
				else {
					// 将按钮光标置为等待
					OButtonEx btn = (OButtonEx) e.getSource();
					btn.setCursor(Cursor
							.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// 重命名
					String localTitle = text;
					JSONObject bodyData = message.getBody().optJSONObject(
							"data");
					// addIS gets the trimmed new name and the same data object that supplied the
					// node id.
					TimeFlowCyChnlUtils.addIS(localTitle, bodyData);
					// 恢复光标
					btn.setCursor(null);
					
					// 清除消息引用
					message = null;
					
					//关闭弹窗
					close();
				}
			}

		} else {
			// 清除消息引用
			message = null;
			// 关闭弹窗
			close();
		}
	}

	/**
	 * The anonymous subclass body is empty, so this acts as a plain OAlertFrame of the warn type;
	 * lockFrame is called with this frame only after the alert is opened.
	 */
	private void showAlertFrame(String msg) {

		OAlertFrame alertdialog = new OAlertFrame("提示", "TimeFlowFrame", msg,
				OConfirmFrame.ConfirmType.WARN) {
		};
		alertdialog.open();
		alertdialog.lockFrame(this);
	}
}
