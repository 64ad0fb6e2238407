/*
 * Handles time-flow UI actions: sync failure details, comment details, new cloud messages, showing
 * a card and starting a data sync. Each public method first finds the main window by asking the
 * frame manager for frames titled with the time-flow topic and taking the first OAppFrame. It then
 * does its Swing work through SwingUtilities.invokeLater, so the frames are built on the event
 * thread. Ids are read from params starting at index 1; index 0 is never read, and the two sync
 * methods read no params at all. openNewMessage alone moves its cloud lookup onto the fixed thread
 * pool and then returns to the event thread to show the single new-message frame or an alert. The
 * static alertFrame is shared by all instances, so an alert left open by one call can be closed by
 * a later one.
 */
package com.dordenia.app.timeflow.client.action;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.channel.data.entity.DordeniaMsgView;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.commu.CommuDetailsFrame;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditorFactory;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowSingleNewMsgFrame;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.datasync.cloud.faildetails.SyncFailedShower;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;

import java.util.List;

import javax.swing.SwingUtilities;

public class TimeFlowActionProvider {

	/**
	 * Used for localized and global strings, including inside the anonymous runnables of
	 * openNewMessage, which capture this instance.
	 */
	UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	// 当前显示的过期/已处理提示框，关闭时置为null
	private static OConfirmFrame alertFrame;

	/**
	 * 打开同步失败详细信息
	 * 
	 * @param params
	 */
	public void openSyncFailedDetail(final Object[] params) {
		// XXX查询主界面实例
		final List<OBaseFrame> list = FrameManager.getInstance().queryFrameByTitle(
		        adapterUtil.getGlobalString("Global_Topic_TimeFlow"));
		// Stays null when no OAppFrame with the time-flow title is open; each caller checks for
		// that before doing any UI work.
		TimeFlowView parentFrame = null;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) instanceof OAppFrame) {
				// The cast requires the first matching OAppFrame to be a TimeFlowView, or a
				// ClassCastException is thrown; the break keeps only the first match.
				parentFrame = (TimeFlowView) list.get(i);
				// 取到主界面实例
				break;
			}
		}
		// Copied into a final local so that the anonymous Runnable can capture it.
		final TimeFlowView frame = parentFrame;

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Checked on the event thread because the window may have closed between the
				// lookup and the moment this runnable runs.
				if (frame == null || frame.isClosed())
					return;
				SyncFailedShower.getInstance().showFailedDetail(frame);
			}
		});
	}

	/**
	 * 查询评论详细的action
	 * 
	 * @param params
	 */
	public void openCommuDetails(Object[] params) {
		// TODO 查找主界面实例
		final List<OBaseFrame> list = FrameManager.getInstance().queryFrameByTitle(
		        adapterUtil.getGlobalString("Global_Topic_TimeFlow"));
		TimeFlowView tempFrame = null;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) instanceof OAppFrame) {
				tempFrame = (TimeFlowView) list.get(i);
				// 取到主界面实例
				break;
			}
		}
		final TimeFlowView tfView = tempFrame;
		if (tfView == null)
			return;
		// params[1] must be the subject id as a String; any other shape returns without any
		// message to the user.
		if (params == null || params.length < 2 || !(params[1] instanceof String)) {
			return;
		}
		final String subjectId = (String) params[1];
		// Looked up on the calling thread; a null result is treated as a deleted item and produces
		// a warning locked to the main view.
		final TimeCard timeFlowIS = TimeFlowUtils.getTimeFlowISBySubjectId(subjectId);
		if (timeFlowIS == null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// XXX 信息已删除
					String msg = UIAdapterUtil.getInstance().getLocalString("TimeFlow_CommuMessage_Deleted");
					OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString(
					        "Global_Title_Alert"), "TimeFlowFrame", msg, OConfirmFrame.ConfirmType.WARN);
					alertdialog.open();
					alertdialog.lockFrame(tfView);
				}
			});
			return;
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Editors are cached by the card's isid. For a to-do category the cached
					// editor is reloaded with the fresh card; otherwise it is only brought to the
					// front.
					TimeFlowEditor editor = TimeFlowCacheManager.getEditor(timeFlowIS.getIsid());
					if(editor != null) {
						if(TimeFlowUtil.checkTodo(timeFlowIS.getInfocat())) {
							editor.refleshData(timeFlowIS);
						} else {
							editor.active();
						}
					} else {
						// The new editor also becomes the frame that the details window is locked
						// to below.
						editor = TimeFlowEditorFactory.newProcessEditor(timeFlowIS);
					}
					//需处理以该主题的主界面已打开的情况
					CommuDetailsFrame detailsFrame = TimeFlowCacheManager.getCommuFrame(subjectId);
					if(detailsFrame != null) {
						detailsFrame.active();
					} else {
						detailsFrame = new CommuDetailsFrame(subjectId, timeFlowIS);
						detailsFrame.open();
						// The order is open, lock to the editor, then load the data.
						detailsFrame.lockFrame(editor);
						detailsFrame.refleshData(true);
					}
				}
			});
		}
	}

	/**
	 * 查询新评论详细的action
	 * 
	 * @param params
	 */
	public void openNewMessage(Object[] params) {
		// TODO 查找主界面实例
		final List<OBaseFrame> list = FrameManager.getInstance().queryFrameByTitle(
		        adapterUtil.getGlobalString("Global_Topic_TimeFlow"));
		TimeFlowView tempFrame = null;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) instanceof OAppFrame) {
				tempFrame = (TimeFlowView) list.get(i);
				// 取到主界面实例
				break;
			}
		}
		TimeFlowView tfView = tempFrame;
		if (tfView == null)
			return;
		// TODO 查找新消息窗参数
		if (params == null || params.length < 3) {
			return;
		}
		final String newMsgId = (String) params[1];
		final String noticeId = (String) params[2];
		if (newMsgId == null || newMsgId.isEmpty()) {
			return;
		}
		final TimeFlowView tfView1 = tfView;

		// 如果警告框示例已存在，则关掉
		if (alertFrame != null) {
			alertFrame.close();
		}

		final TimeFlowSingleNewMsgFrame newMsgs = TimeFlowCacheManager.getNewMessageFrame();
		// If the frame is busy, or already shows this id, it is only brought to the front. When
		// this branch fails and the frame exists, the else-if below always holds, and the frame
		// shows its waiting state during the lookup.
		if (newMsgs != null && (newMsgs.isFrameLocking() || newMsgs.isShowingMsg(newMsgId))) {
			// 说明当前新消息窗正在被占用
			newMsgs.active();
			return;
		} else if (newMsgs != null && !newMsgs.isFrameLocking()) {
			newMsgs.showWaiting(true);
		}

		// XXX 方便放到子线程里获取
		final TimeFlowView opentfView = tfView1;
		// XXX 异步线程获取真正的Message对象
		FixedThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				DordeniaChannelMessage ccMsg = null;
				ccMsg = CloudUtils.queryCyChnlMessageFromLocal(newMsgId);
				try {
					// A null view is shown as an already-handled message and an expired view as a
					// timeout. In both cases the local copy, if any, is saved with handle state 3
					// and the notice is removed from the message center.
					final DordeniaMsgView msgView = CloudUtils.getMsgViewFromCloudCache(newMsgId);
					if (msgView == null || msgView.isExpired()) {// 说明信息超时
						if (ccMsg != null) {
							ccMsg.setHandleState(3);
							CloudUtils.updateLocalCyChnlMessage(ccMsg, true);
						}
						MessageCenter.getInstance().deleteMessageById(noticeId, true);
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								// Closes the new-message frame, which may still be showing its
								// waiting state.
								if (newMsgs != null) {
									newMsgs.close();
								}
								// XXX提示信息不同
								String msg = msgView == null ? adapterUtil
								        .getLocalString("Cloud_Msg_Handled_Tip") : adapterUtil
								        .getLocalString("Cloud_Msg_Expired_Tip");
								// Stored in the static field so that the next openNewMessage call
								// can close it; doAfterClose resets the field to null.
								alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString(
								        "Global_Title_Alert"), "TimeFlowFrame", msg, OConfirmFrame.ConfirmType.INFORMATION);
								alertFrame.open();
								alertFrame.lockFrame(opentfView);
								alertFrame.setFrameExecuter(new OBaseFrameExecuter() {

									@Override
									public void doBeforeClose() {
									}

									@Override
									public void doAfterClose() {
										// 当取消警告弹框时，alertFrame置为null
										alertFrame = null;
									}
								});
							}
						});
						return;
					}
				} catch (Exception e) {
					// The exception message is parsed as JSON. For example, {"returncode":106}
					// gives the network-error information tip. Any other code, a message that is
					// not JSON, or a missing returncode falls through to the unknown-error
					// warning.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							if (newMsgs != null)
								newMsgs.close();
							// XXX信息处理错误
							String msg = "";
							OConfirmFrame.ConfirmType confirmType = null;
							try {
								JSONObject errJson = new JSONObject(e.getMessage());
								if (!errJson.isNull("returncode")
								        && errJson
								                .optInt("returncode") == 106) {
									msg = UIAdapterUtil.getInstance().getLocalString("Cloud_Msg_NetWork_Err_Tip");
									confirmType = OConfirmFrame.ConfirmType.INFORMATION;
								}
							} catch (Exception ex) {
							}
							if (confirmType == null) {
								msg = UIAdapterUtil.getInstance().getLocalString("Cloud_Msg_Unknown_Err_Tip");
								confirmType = OConfirmFrame.ConfirmType.WARN;
							}
							OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString(
							        "Global_Title_Alert"), "TimeFlowFrame", msg, confirmType);
							alertdialog.open();
							alertdialog.lockFrame(opentfView);
						}
					});
					return;
				}
				// Reached only when the cloud view exists and has not expired.
				final DordeniaChannelMessage ccMsg1 = ccMsg;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// The cloud view exists but there is no local copy, so the user is told
						// the message was deleted.
						if (ccMsg1 == null) {// 说明信息已删除
							String msg = UIAdapterUtil.getInstance().getLocalString("TimeFlow_CommuMessage_Deleted");
							OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString(
							        "Global_Title_Alert"), "TimeFlowFrame", msg, OConfirmFrame.ConfirmType.WARN);
							alertdialog.open();
							alertdialog.lockFrame(opentfView);
							return;
						}
						if (newMsgs == null) {
							// The new frame is registered in the cache before showMessage, so
							// later calls find it and take the busy or waiting branches.
							TimeFlowSingleNewMsgFrame messageFrame = new TimeFlowSingleNewMsgFrame();
							messageFrame.open();
							messageFrame.lockFrame(opentfView);
							TimeFlowCacheManager.setNewMessageFrame(messageFrame);
							messageFrame.showMessage(ccMsg1, noticeId);
						} else {
							newMsgs.active();
							// Rechecked on the event thread because the frame may have become
							// locked after the background check.
							if (!newMsgs.isFrameLocking()) {
								newMsgs.showMessage(ccMsg1, noticeId);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * 显示消息的详细信息
	 * 
	 * @param params
	 */
	public void openTimeFlowInfo(Object[] params) {
		// TODO 查找主界面实例

		final List<OBaseFrame> list = FrameManager.getInstance().queryFrameByTitle(
		        adapterUtil.getGlobalString("Global_Topic_TimeFlow"));
		TimeFlowView tempFrame = null;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) instanceof OAppFrame) {
				tempFrame = (TimeFlowView) list.get(i);
				// 取到主界面实例
				break;
			}
		}
		TimeFlowView tfView = tempFrame;
		if (tfView == null)
			return;
		final TimeFlowView tfView1 = tfView;
		// params[1] must be the card id as a String; a null value also fails the instanceof test
		// and returns here.
		if (params == null || params.length < 2 || !(params[1] instanceof String)) {
			return;
		}
		String tfis = (String) params[1];
		if (tfis == null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					String msg = UIAdapterUtil.getInstance().getLocalString("TimeFlow_CommuMessage_Deleted");
					OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString(
					        "Global_Title_Alert"), "TimeFlowFrame", msg, OConfirmFrame.ConfirmType.WARN);
					alertdialog.open();
					alertdialog.lockFrame(tfView1);
				}
			});
			return;
		}

		// Fetched on the calling thread; only the display of the card is sent to the event thread.
		TimeCard timeCard = TimeFlowServiceUtils.getTimeCardById(tfis);
		if (timeCard == null) {
			// XXX 信息已删除
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					String msg = UIAdapterUtil.getInstance().getLocalString("TimeFlow_CommuMessage_Deleted");
					OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString(
					        "Global_Title_Alert"), "TimeFlowFrame", msg, OConfirmFrame.ConfirmType.WARN);
					alertdialog.open();
					alertdialog.lockFrame(tfView1);
				}
			});
			return;
		} else {
			final TimeCard timeCard1 = timeCard;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// The card is shown through the main view's controller rather than in a
					// separate frame.
					tfView1.getTimeFlowController().showTimeFlowIS(timeCard1);
				}
			});
		}
	}

	/**
	 * 开始数据同步
	 * 
	 * @param params
	 */
	public void startDataSync(Object[] params) {
		// XXX查询主界面实例
		final List<OBaseFrame> list = FrameManager.getInstance().queryFrameByTitle(
		        adapterUtil.getGlobalString("Global_Topic_TimeFlow"));
		TimeFlowView parentFrame = null;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) instanceof OAppFrame) {
				parentFrame = (TimeFlowView) list.get(i);
				// 取到主界面实例
				break;
			}
		}
		final TimeFlowView frame = parentFrame;

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Skipped when no main view was found or it has closed in the meantime; otherwise
				// the view runs the sync itself.
				if (frame == null || frame.isClosed())
					return;
				frame.doDataSyncForAction();
			}
		});
	}
}
