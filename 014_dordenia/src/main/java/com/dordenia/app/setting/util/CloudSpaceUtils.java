/*
 * Static helpers for the cloud space module that keep each dialog kind in a static field. Most
 * open methods re-activate an existing frame instead of building a second one, and each frame's
 * doAfterClose sets its field back to null so the next call builds it again. Message helpers query
 * TransmitService and change a message's status on FixedThreadPool. Pre-purchase tips are rendered
 * as HTML, and when closed they write an answer into resultLock and notify a waiting thread.
 * Several dialogs lock onto onlyCloudSpaceFrame and read its frame class, so they rely on the
 * cloud space frame being open.
 */
package com.dordenia.app.setting.util;

import com.dordenia.app.setting.view.comp.CloudSpaceFrame;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.msgcenter.view.SysMsgDetailFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.framework.user.constants.GoodsType;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame.ConfirmType;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 云空间模块的工具类
 * 
 *
 */
public class CloudSpaceUtils {

	private static Logger logger = OriLog.getLogger(CloudSpaceUtils.class);

	private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * Holds the open cloud space frame, or null when none is open; doAfterClose sets it back to
	 * null.
	 */
	private static CloudSpaceFrame onlyCloudSpaceFrame;

	private static SysMsgDetailFrame onlySysMsgDetailFrame;

	private static OConfirmFrame onlyCancelAutoRenewFrame;

	private static OAlertFrame noNetAlertFrame;

	private static OAlertFrame prePurchaseAlertFrame;

	private static OConfirmFrame prePurchaseConfirmFrame;

	/**
	 * Hand-off between the pre-purchase dialogs and a waiting caller. The close handler puts
	 * "type" (1 = accepted or alert dismissed, 0 = confirm declined) and then calls notify inside
	 * synchronized (resultLock). A waiter must therefore synchronize on this object around wait
	 * and read "type" afterwards.
	 */
	public static final JSONObject resultLock = new JSONObject();

	/**
	 * 显示云空间窗口
	 */
	public static void openCloudSpaceFrame(OBaseFrame parent) {
		// When a frame already exists it is only brought forward, and the parent argument is
		// ignored.
		if (onlyCloudSpaceFrame != null) {
			onlyCloudSpaceFrame.active();
		} else {
			onlyCloudSpaceFrame = new CloudSpaceFrame();
			onlyCloudSpaceFrame.setFrameExecuter(new OBaseFrameExecuter() {
				@Override
				public void doBeforeClose() {
				}

				@Override
				public void doAfterClose() {
					onlyCloudSpaceFrame = null;
				}
			});
			onlyCloudSpaceFrame.open();
			// A null parent, as passed from the message detail button, opens the frame without
			// locking it to another frame.
			if (parent != null) {
				onlyCloudSpaceFrame.lockFrame(parent);
			}
		}
	}

	/**
	 * 显示消息详情窗口
	 */
	public static void showSysMsgDetailFrame(String message) {
		// Unlike the other dialogs, an existing detail frame is closed and replaced so that the
		// newest message is shown. Failures while closing are swallowed.
		if (onlySysMsgDetailFrame != null) {
			try {
				onlySysMsgDetailFrame.close();
			} catch (Exception e) {
			}
		}
		String title = adapterUtil.getLocalString("CloudSpace_Title");
		String frameClass = "CloudSpace";
		ImageIcon frameIcon = new ImageIcon(adapterUtil.getLocalImage("/setting/content/cloudspace_frame.png"));
		onlySysMsgDetailFrame = new SysMsgDetailFrame(title, frameClass, frameIcon, message);
		onlySysMsgDetailFrame.getBtnYes().setText(adapterUtil.getLocalString("CloudSpace_SysMsgDetailFrame_Btn_Text"));
		onlySysMsgDetailFrame.getBtnYes().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The button closes the detail frame and then opens, or re-activates, the cloud
				// space frame with no parent.
				onlySysMsgDetailFrame.close();
				openCloudSpaceFrame(null);
			}
		});
		onlySysMsgDetailFrame.setFrameExecuter(new OBaseFrameExecuter() {
			@Override
			public void doBeforeClose() {
			}

			@Override
			public void doAfterClose() {
				onlySysMsgDetailFrame = null;
			}
		});
		onlySysMsgDetailFrame.open();
	}

	/**
	 * 获得消息
	 * 
	 */
	public static TransMessage getTransMessage(String msgId) {
		try {
			// 转义单引号，防止拼接查询条件时被注入
			String safeMsgId = msgId == null ? null : msgId.replace("'", "''");
			// Only messages with handlestate 0 or 1 and transtype 1 match. For example, msgId ab'c
			// yields msgid='ab''c', and a null msgId yields msgid='null'.
			String condition = "(handlestate=0 or handlestate=1) and transtype=1 and msgid='" + safeMsgId + "'";
			List<TransMessage> list = TransmitService.getInstance().queryMessage(condition);
			// Only the first match is returned. No match, or any exception (which is logged),
			// yields null.
			if (list.isEmpty()) {
				return null;
			}
			return list.get(0);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * 改变消息状态
	 * 
	 * @param msgId
	 * @param status
	 * @param syncToCloud
	 */
	public static void changeMessageStatus(String msgId, int status, boolean syncToCloud) {
		// Null or empty ids return at once, before any work is queued.
		if (StringUtils.isEmpty(msgId)) {
			return;
		}
		// The lookup and the update both run on a pool thread. The status is changed only if
		// getTransMessage finds a matching message.
		FixedThreadPool.getInstance().execute(() -> {
			TransMessage transMessage = getTransMessage(msgId);
			if (transMessage != null) {
				TransmitService.getInstance().changeMessageStatus(msgId, status, syncToCloud);
			}
		});
	}

	/**
	 * 停止自动续费需要的确认窗口
	 * 
	 */
	public static void cancelAutoRenew() {
		if (onlyCancelAutoRenewFrame != null) {
			onlyCancelAutoRenewFrame.active();
		} else {
			// The reachability check runs off the UI thread, and its result is handed to
			// invokeLater so that frames are built on the event dispatch thread.
			FixedThreadPool.getInstance().execute(() -> {
				boolean reachable = NetWorkManager.isInternetReachable();
				SwingUtilities.invokeLater(() -> {
					if (reachable) {
						// Reads onlyCloudSpaceFrame.getFrameClass(), so a cloud space frame has to
						// be open at this point.
						onlyCancelAutoRenewFrame = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"),
								onlyCloudSpaceFrame.getFrameClass(), "", ConfirmType.CONFIRM,
								new boolean[] { true, true, false });
						onlyCancelAutoRenewFrame.setFrameExecuter(new OBaseFrameExecuter() {
							@Override
							public void doBeforeClose() {
							}

							@Override
							public void doAfterClose() {
								// The field is cleared first. The space contracts are cancelled
								// only when OK was clicked; closing the frame any other way
								// cancels nothing.
								onlyCancelAutoRenewFrame = null;
								OConfirmFrame frame = (OConfirmFrame) this.getFrame();
								if (frame.isOkClicked()) {
									CloudUserManageService.getInstance().cancelContracts(GoodsType.SPACE);
								}
							}
						});
						onlyCancelAutoRenewFrame.setSupportHTML(true);
						String alertMsg = adapterUtil.getLocalString("CloudSpace_CancelAutoRenewFrame_Tip");
						int size = adapterUtil.getGlobalFont("MIN_FONT").getSize();
						// The localized tip is a format string filled with one integer argument,
						// e.g. a MIN_FONT size of 12 is substituted as 12.
						alertMsg = String.format(alertMsg, size);
						onlyCancelAutoRenewFrame.setAlertMsg(alertMsg);
						onlyCancelAutoRenewFrame.open();
						onlyCancelAutoRenewFrame.lockFrame(onlyCloudSpaceFrame);
					} else {
						alertNoNet();
					}
				});
			});
		}
	}

	/**
	 * 预购物检查相关的Tip
	 * 
	 * @param params
	 */
	public static void showPrePurchaseTip(Map<String, Object> params) {
		// Expects "type" as an Integer, "title" as a String and "content" as a map holding "title"
		// and "content". Type 2 shows an alert and type 4 a confirm; any other type builds the
		// HTML but shows nothing. A missing "type" or "content" entry throws NullPointerException.
		Integer type = (Integer) params.get("type");
		String frameTitle = (String) params.get("title");
		Map<String, Object> contentParams = (Map<String, Object>) params.get("content");
		String title = (String) contentParams.get("title");
		String content = (String) contentParams.get("content");
		String tip = handleStyle(title, content);
		if (type.equals(2)) {
			showPrePurchaseAlertFrame(frameTitle, tip);
		} else if (type.equals(4)) {
			showPrePurchaseConfirmFrame(frameTitle, tip);
		}
	}

	private static void showPrePurchaseAlertFrame(String title, String tip) {
		// If this alert is already open, it is only activated: the new title and tip are not
		// shown, and resultLock gets no new notification for this call.
		if (prePurchaseAlertFrame != null) {
			prePurchaseAlertFrame.active();
		} else {
			prePurchaseAlertFrame = new OAlertFrame(title, "CloudSpace", "");
			prePurchaseAlertFrame.setFrameExecuter(new OBaseFrameExecuter() {
				@Override
				public void doBeforeClose() {
				}

				@Override
				public void doAfterClose() {
					try {
						// Closing the alert in any way counts as acceptance, so type is 1.
						resultLock.put("type", 1);
					} catch (JSONException ex) {
						logger.error(ex);
					}
					prePurchaseAlertFrame = null;
					// notify wakes one thread waiting on resultLock. The monitor must be held,
					// hence the synchronized block.
					synchronized (resultLock) {
						resultLock.notify();
					}
				}
			});
			prePurchaseAlertFrame.setSupportHTML(true);
			prePurchaseAlertFrame.setAlertMsg(tip);
			prePurchaseAlertFrame.open();
			prePurchaseAlertFrame.lockFrame(onlyCloudSpaceFrame);
		}
	}

	private static void showPrePurchaseConfirmFrame(String title, String tip) {
		if (prePurchaseConfirmFrame != null) {
			prePurchaseConfirmFrame.active();
		} else {
			prePurchaseConfirmFrame = new OConfirmFrame(title, onlyCloudSpaceFrame.getFrameClass(), "",
					ConfirmType.CONFIRM, new boolean[] { true, true, false });
			prePurchaseConfirmFrame.setFrameExecuter(new OBaseFrameExecuter() {
				@Override
				public void doBeforeClose() {
				}

				@Override
				public void doAfterClose() {
					OConfirmFrame frame = (OConfirmFrame) this.getFrame();
					try {
						// OK gives 1; No or closing the frame gives 0.
						resultLock.put("type", frame.isOkClicked() ? 1 : 0);
					} catch (JSONException ex) {
						logger.error(ex);
					}
					prePurchaseConfirmFrame = null;
					synchronized (resultLock) {
						resultLock.notify();
					}
				}
			});
			prePurchaseConfirmFrame.setSupportHTML(true);
			prePurchaseConfirmFrame.setAlertMsg(tip);
			prePurchaseConfirmFrame.open();
			prePurchaseConfirmFrame.lockFrame(onlyCloudSpaceFrame);
		}
	}

	/**
	 * Wraps the title and each newline-separated line of content in paragraphs with a 6px bottom
	 * margin. Content lines also get a black span sized to MIN_FONT. Example: title T, content
	 * "a\nb", size 12 gives <html><p ...>T</p><p ...><span ...font-size:12px;>a</span></p><p
	 * ...><span ...>b</span></p></html>.
	 */
	private static String handleStyle(String title, String content) {
		StringBuilder builder = new StringBuilder();
		builder.append("<html>");
		builder.append("<p style=\"margin-bottom:6px\">").append(title).append("</p>");
		String[] subContents = content.split("\n");
		int size = adapterUtil.getGlobalFont("MIN_FONT").getSize();
		for (String subContent : subContents) {
			builder.append("<p style=\"margin-bottom:6px\">")
					.append("<span style=\"color:#000000;font-size:" + size + "px;\">").append(subContent)
					.append("</span></p>");
		}
		builder.append("</html>");
		return builder.toString();
	}

	/**
	 * Shared by the auto-renew path; it re-activates the existing no-network alert instead of
	 * stacking a new one.
	 */
	private static void alertNoNet() {
		if (noNetAlertFrame != null) {
			noNetAlertFrame.active();
		} else {
			noNetAlertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
					"CloudSpace",
					UIAdapterUtil.getInstance().getGlobalString("CloudUser_Tip_NoNetwork"));
			noNetAlertFrame.setFrameExecuter(new OBaseFrameExecuter() {
				@Override
				public void doBeforeClose() {
				}

				@Override
				public void doAfterClose() {
					noNetAlertFrame = null;
				}
			});
			noNetAlertFrame.open();
			noNetAlertFrame.lockFrame(onlyCloudSpaceFrame);
		}
	}
}
