/*
 * Shows the user's mail accounts in a Swing pane, with a header row whose add button opens a
 * reused dialog holding a fresh edit pane. Account data arrives through setAccounts, which copies
 * the accounts and sorts them with the default first. relist then rebuilds the animated list on
 * the event thread, with one item per copied account. Each item has set-default, detail and delete
 * buttons. Set-default and delete run their data calls on a thread pool, then return to the event
 * thread to reset the cursor or close the confirm dialog, while detail and a left double-click
 * hand the account to the SettingController singleton for editing.
 */
package com.dordenia.app.channel.setting;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.component.animatelist.AnimateList;
import com.dordenia.app.channel.component.animatelist.AnimateListItem;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.app.channel.setting.editor.MailAccountEditModel;
import com.dordenia.app.channel.setting.editor.MailAccountEditPane;
import com.dordenia.app.channel.tomsgcenter.ChannelToMsgCenter;
import com.dordenia.app.channel.util.ChannelShowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class MailSettingPane extends JComponent {
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/**
	 * Base spacing unit; doubled for right-hand button gaps and for the text's left offset in each
	 * item.
	 */
	private int space = adapterUtil.getGlobalBaseSize("SPACING");
	private AnimateList accountList;
	private ONormalFrame addFrame;
	/**
	 * Wrapped as synchronized because setAccounts fills it from a pool thread while relist reads
	 * it on the event thread.
	 */
	private List<UserAccount> accounts = Collections
			.synchronizedList(new ArrayList<UserAccount>());
	/**
	 * Holds the delete confirmation frame currently open; each delete click replaces it, and the
	 * Yes and No handlers close whatever it refers to when they run.
	 */
	private ONormalFrame tempFrame;

	public MailSettingPane() {
		createComps();
	}

	private void createComps() {
		// One column whose width is fixed ("!") to the configured page width, so the rows stack
		// vertically at that width.
		setLayout(new MigLayout("fillx, insets 0",
				"["+adapterUtil.getLocalBaseSize("CHANNEL_SETTING_PAGE_WIDTH")+"!]"));
		JPanel topPanel=new JPanel(new MigLayout("fillx, insets 0"));
		topPanel.setOpaque(false);
		JLabel label=new JLabel(adapterUtil.getLocalString("Channel_Setting_Acc"));
		label.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
		label.setForeground(adapterUtil.getGlobalColor("DEEP_BLUE"));
		topPanel.add(label,"left");
		OButtonEx addAccountBtn = new OButtonEx();
		addAccountBtn.setText(adapterUtil
				.getLocalString("Channel_Setting_AddAcc"));// 添加账户
		addAccountBtn.setPreferredSize(addAccountBtn.getDefaultSize());
		addAccountBtn.setActionCommand("list-add_account");
		addAccountBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				OBaseFrame parentFrame = FrameUtil.getParentFrame(MailSettingPane.this);
				// The dialog frame is built only on the first click and reused afterwards; later
				// clicks only replace its content.
				if (addFrame == null) {
					addFrame = new ONormalFrame(
							adapterUtil
									.getLocalString("Channel_Setting_AddAcc_Dialog_Title"), // 添加邮箱账号
							parentFrame.getFrameClass(),
							false, new boolean[] { false, false, false });
					addFrame.setSize(
							adapterUtil
									.getLocalBaseSize("CHANNEL_ADDACCOUNT_DIALOG_WIDTH"),
							adapterUtil
									.getLocalBaseSize("CHANNEL_ADDACCOUNT_DIALOG_HEIGHT"));
					addFrame.setMaximizable(false);
					addFrame.setIconifiable(false);
					addFrame.setFrameIcon(parentFrame.getFrameIcon());
				}
				addFrame.lockFrame(parentFrame);// 锁定父窗口,使其不能被操作
				addFrame.open();
				addFrame.getWorkpane().removeAll();// 移除之前的面板
				// A new edit pane is built on every open, so no input from an earlier session
				// carries over into the reused dialog.
				MailAccountEditPane mailAccountEditPane = new MailAccountEditPane(
						null, false);
				addFrame.getWorkpane().add(mailAccountEditPane);
				// The listener closes the dialog on SAVED or CANCEL and ignores every other event;
				// it does not touch this pane's list.
				mailAccountEditPane.getModel().addChangeListener(
						new ChangeListener() {
							@Override
							public void stateChanged(ChangeEvent e) {
								if (e.getSource().equals(
										MailAccountEditModel.AccountEditEvent.SAVED)) {
									addFrame.close();
									
								} else if (e.getSource().equals(
										MailAccountEditModel.AccountEditEvent.CANCEL)) {
									addFrame.close();
								}
							}
						});
			}
		});
		topPanel.add(addAccountBtn,"right, gapright "+space*2);
		add(topPanel,"growx, wrap");
		label=new JLabel(adapterUtil.getLocalString("Channel_Setting_Mail"));
		label.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		label.setIcon(new ImageIcon(adapterUtil.getGlobalImage("basic/widget/email_enabled.png"))); 
		add(label,"left, wrap");
		
		accountList=new AnimateList();
		accountList.setOpaque(false);
		accountList.setSeparator(space, null, false);
		add(accountList,"growx, wrap");
	}

	/**
	 * Replaces the whole list on each call (clear, then add clones), so an empty input leaves an
	 * empty list. The method is synchronized so that two overlapping loads cannot interleave their
	 * clears and adds.
	 */
	public synchronized void setAccounts(List<UserAccount> accounts) {
		this.accounts.clear();
		for (UserAccount userAccount : accounts) {
			this.accounts.add(userAccount.clone());//数据线程安全
		}
		Collections.sort(this.accounts, new Comparator<UserAccount>() {//默认账户排在最前
			public int compare(UserAccount o1, UserAccount o2) {
				boolean isDefault1 = o1.getIsDefault();
				boolean isDefault2 = o2.getIsDefault();
				// Equal flags compare as 0, and Collections.sort is stable, so accounts sharing a
				// flag keep their input order; for example A, B(default), C sorts to B, A, C.
				if (isDefault1 == isDefault2) {
					return 0;
				} else if (isDefault1) {
					return -1;
				} else {
					return 1;
				}
			}
		});
	}
	
	/**
	 * Must run on the event thread after setAccounts; it discards all items and builds new ones,
	 * so per-item state such as the set-default button's enabled flag is recomputed.
	 */
	public void relist(){
		accountList.clear();
		for (UserAccount account : accounts) {
			accountList.addItem(new AccountListItem(account));
		}
		revalidate();
	}
	
	/**
	 * 账户列表项
	 */
	private class AccountListItem extends AnimateListItem {

		/**
		 * The clone held by this item; it is never changed here, and edits work on further clones.
		 */
		private UserAccount account;

		public AccountListItem(UserAccount acc) {
			account = acc;
			// Height fits three lines of the small font plus 8 pixels; the width of 1 only sets a
			// floor and leaves the real width to the list's layout.
			setMinimumSize(new Dimension(1,
					adapterUtil.getStringH(adapterUtil.getGlobalFont("SMALL_FONT")) * 3 + 8));
			setOpaque(false);
			createComps();
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Only a left-button double click opens editing; invokeLater switches panes
					// after the click event has finished.
					if (SwingUtilities.isLeftMouseButton(e)
							&& e.getClickCount() == 2) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								ChannelCache.getClassSingle(
										SettingController.class).editAccount(
										account);
							}
						});
					}
				}
			});
		}

		private void createComps() {
			// Two half-width columns; all three buttons go into cell 1 0, so they sit side by
			// side, right-aligned in the second column.
			setLayout(new MigLayout("insets 0", "[50%][50%, right]",
					"[100%, center]"));// 菜单右对齐
			OButtonEx setDefault = new OButtonEx(
					adapterUtil
							.getLocalString("Channel_Setting_SetDefaultAcc"),
					OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
			setDefault.setPreferredSize(setDefault.getDefaultSize());
			// Disabled when this account is already the default; the flag only updates when the
			// list is rebuilt.
			setDefault.setEnabled(!account.getIsDefault());
			setDefault.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The wait cursor doubles as a busy flag, so clicks made while an update is
					// running are ignored.
					if(MailSettingPane.this.getCursor().getType()==Cursor.WAIT_CURSOR){
						return;
					}
					MailSettingPane.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));//设置等待光标，避免多次执行
					FixedThreadPool.getInstance().execute(new Runnable() {//防止阻塞事件更新线程
						public void run() {
							// Updates a copy marked as default, leaving this item's account and
							// the displayed state unchanged until a reload.
							UserAccount update= account.clone();
							update.setIsDefault(true);
							ChannelProcessor.updateAccount(update);
							try {
								Thread.sleep(200);//防止过快
							} catch (InterruptedException e) {
							}
							// The cursor is reset on the event thread, which clears the busy flag
							// and allows the next set-default click.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									MailSettingPane.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
								}
							});
						}
					});
				}
			});
			add(setDefault, "cell 1 0, gapright " + space * 2);
			OButtonEx showDetail = new OButtonEx(
					adapterUtil
							.getLocalString("Channel_Setting_DetailAcc"),
					OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
			showDetail.setPreferredSize(showDetail.getDefaultSize());
			showDetail.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ChannelCache.getClassSingle(SettingController.class)
							.editAccount(account);
				}
			});
			add(showDetail, "cell 1 0, gapright " + space * 2);

			OButtonEx delAccount = new OButtonEx(
					adapterUtil
							.getLocalString("Channel_Setting_DelAcc"),
					OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
			delAccount.setPreferredSize(delAccount.getDefaultSize());
			delAccount.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// A new confirmation frame is built for every delete click and stored in the
					// shared field so that the nested handlers can reach it.
					tempFrame=new OConfirmFrame(adapterUtil.getLocalString("Channel_Setting_DelAcc"),
																null,
																adapterUtil.getLocalString("Channel_Setting_DelAcc_Sure"),
																OConfirmFrame.ConfirmType.CONFIRM,
																new boolean[]{true,true,false});
					// Detaches the frame's own Yes handler and replaces it with the handler below.
					// The cast is needed because the field is declared as ONormalFrame.
					tempFrame.getBtnYes().removeActionListener((OConfirmFrame) tempFrame);
					tempFrame.getBtnYes().addActionListener(new ActionListener() {//重写确定事件
						@Override
						public void actionPerformed(ActionEvent e) {
							OWaiting waiting=new OWaiting(adapterUtil.getLocalString("Channel_Setting_Delling"));
							// The waiting overlay is installed as the frame's glass pane, covering
							// the confirmation dialog while the deletion runs on the pool.
							waiting.setVisible(false);
							tempFrame.setGlassPane(waiting);
							waiting.setVisible(true);
							FixedThreadPool.getInstance().execute(new Runnable() {
								@Override
								public void run() {
									// The account id is registered with the message center before
									// the delete call is made.
									ChannelToMsgCenter.addWillDelAccount(account.getId());//添加到消息中心待删除账户列表
									ChannelProcessor.delAccount(account);
									SwingUtilities.invokeLater(new Runnable() {
										@Override
										public void run() {
											// The dialog closes only after both calls return; on
											// this path the field is not cleared.
											tempFrame.close();
										}
									});
								}
							});
						}
					});
					tempFrame.getBtnNo().addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							tempFrame.close();
							// Cancelling closes the dialog and clears the field; no data call is
							// made.
							tempFrame=null;
						}
					});
					ChannelShowUtil.showFrameInFrame(tempFrame, FrameUtil.getParentFrame(MailSettingPane.this));
				}
			});
			add(delAccount, "cell 1 0, gapright " + space * 2);
		}

		@Override
		protected void paintComponent(Graphics g) {
			// The background and border are drawn only while the item is pressed or hovered;
			// otherwise the item paints just the two text lines.
			Color borderColor = null;
			Color bgColor = null;
			if (isPressed()) {
				borderColor = adapterUtil.getGlobalColor("BACKGROUND_BLUE");
				bgColor = adapterUtil.getGlobalColor("BACKGROUND_BLUE");
			} else if (isHover()) {
				borderColor = adapterUtil.getGlobalColor("BACKGROUND_BLUE");
				bgColor = adapterUtil.getGlobalColor("SOFT_BLUE");
			}
			if(borderColor!=null && bgColor!=null){
				int itemBorderCornerSize = adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");// 菜单条目边线圆角半径
				if (borderColor != null) {
					RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0,
							getWidth(), getHeight(), itemBorderCornerSize,
							itemBorderCornerSize);
					// The outline is the outer rounded rectangle minus the one inset by 1 pixel,
					// which leaves a 1-pixel border ring.
					Area area = new Area(r2d);
					RoundRectangle2D r2d1 = new RoundRectangle2D.Double(1, 1,
							getWidth() - 2, getHeight() - 2, itemBorderCornerSize,
							itemBorderCornerSize);
					Area inner = new Area(r2d1);
					area.subtract(inner);
					OriPainter.fillAreaWithSingleColor(g, area, borderColor);
	
					// Subtracting the 2-pixel inset from the 1-pixel inset leaves a second 1-pixel
					// ring, which is filled with bgColor. For example, on a 300×60 item that ring
					// runs from 1..299 to 2..298, and the corner radius shrinks by 1 for the
					// innermost shape.
					RoundRectangle2D r2d2 = new RoundRectangle2D.Double(2, 2,
							getWidth() - 4, getHeight() - 4, itemBorderCornerSize - 1,
							itemBorderCornerSize - 1);
					inner.subtract(new Area(r2d2));
					OriPainter.fillAreaWithSingleColor(g, inner, bgColor);
				}
			}
			
			// The default account's name gets a localized suffix appended.
			String name=account.getName();
			if(account.getIsDefault()){
				name+=" "+adapterUtil.getLocalString("Channel_Setting_IsDefault");
			}
			Font font = adapterUtil.getGlobalFont("DESCRIPTION_FONT");// 字体
			Area area;
			// The name goes in the top half and the address below it. With a height of 60 and a
			// space of 5, the name area is y 5–30 and the address area is y 30–55, both starting
			// at x 10.
			area = new Area(new Rectangle(space * 2, space,	getWidth(), getHeight() / 2 - space));
			OriPainter.drawStringInAreaAlign(g, area, name, font,
					adapterUtil.getGlobalColor("BLACK"), 0f,
					0);
			area = new Area(new Rectangle(space * 2, getHeight() / 2, getWidth(),
					getHeight() / 2 - space));
			OriPainter.drawStringInAreaAlign(g, area, account.getAccount(), font,
					adapterUtil.getGlobalColor("BLACK_PER"), 0f,
					0);
		}
	}
}
