/*
 * Handles outside requests to jump to a message or to start a new one in the channel app.
 * locateMessage parses a JSON request and matches its account name against the processor's
 * accounts. It then queries for matching messages and shows a warning alert when the account or
 * the messages are missing. On success it opens the app with the locate data, only raises a locked
 * frame, or briefly hands the JSON to the shared model. openMessageEditor opens or activates the
 * app and begins editing an empty message, and both methods reach the frame, controller and model
 * as singletons from ChannelCache.
 */
package com.dordenia.app.channel.action;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.controller.ChannelAppController;
import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.MessageStatus;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelActionProvider {

    /**
     * obj[0] is expected to be a JSON string with account, count, msgid and subject keys, and an
     * optional OBaseFrame at obj[2] becomes the frame any alert locks onto. A non-string obj[0]
     * opens the app with no locate data, while a null or empty obj does nothing. Any exception
     * from parsing or lookups is caught and dropped, so bad input ends silently.
     */
    public void locateMessage(Object[] obj) {
        if (obj != null && obj.length > 0) {
            if (obj[0] instanceof String) {
                try {
                    final JSONObject locateJson = new JSONObject((String) obj[0]);
                    if (locateJson.isNull("account")) {
                        return;
                    }

                    final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
                    OBaseFrame lockFrame = null;
                    if (obj.length > 2) {
                        if (obj[2] instanceof OBaseFrame) {
                            lockFrame = (OBaseFrame) obj[2];
                        }
                    }

                    // A null ID means no known account matched the name, and the alert then shows
                    // the raw account text from the request.
                    String locateUserAccountID = getLocateUserAccountID(locateJson);
                    if (locateUserAccountID == null) {
                        OAlertFrame oAlertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"),
                                null,
                                String.format(adapterUtil.getLocalString("Channel_Message_Locate_NoAccount"), getLocateUserAccount(locateJson)),
                                OConfirmFrame.ConfirmType.WARN);
                        if (lockFrame != null) {
                            oAlertFrame.lockFrame(lockFrame);
                        }
                        oAlertFrame.open();

                        return;
                    }

                    MessageStatus messageStatus = new MessageStatus();
                    messageStatus.setUserAccId(locateUserAccountID);

                    // count chooses the query: above 1 filters the account by the receive transfer
                    // type, exactly 1 filters by msgid, and 0 or less (also the default when the
                    // key is absent) returns without any action. For example, count 3 asks for
                    // received messages of that account, while count 1 looks up the single message
                    // id.
                    int count = locateJson.optInt("count", 0);
                    if (count > 1) {
                        messageStatus.setTransType(ChannelConstants.MESSAGE_TRANSTYPE_RECEIVE);
                    } else if (count == 1) {
                        String msgId = locateJson.optString("msgid", null);
                        messageStatus.setMessageId(msgId);
                    } else {
                        return;
                    }

                    List<MessageStatus> arrayList = new ArrayList<>();
                    arrayList.add(messageStatus);
                    // The result only decides whether anything matches, and the list itself is not
                    // used further.
                    List<ComMessage> comMessages = ChannelProcessor.getMessagesByStatus(arrayList, 0, 1, false);

                    if (comMessages == null || comMessages.isEmpty()) {
                        String subject = getLocateMsgSubject(locateJson);
                        // Long subjects are cut to 37 characters plus "...", so a 50-character
                        // subject is shown as 40 characters.
                        if (subject == null) {
                            subject = " ";
                        } else if (subject.length() > 37) {
                            subject = subject.substring(0, 37) + "...";
                        }

                        // With count 1 the alert names the missing message's subject; with more
                        // than one it uses a general no-messages text.
                        OAlertFrame oAlertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"),
                                null,
                                count == 1 ? String.format(adapterUtil.getLocalString("Channel_Message_Locate_NoMsg"), subject) : adapterUtil.getLocalString("Channel_Message_Locate_NoMsgAll"),
                                OConfirmFrame.ConfirmType.WARN);
                        if (lockFrame != null) {
                            oAlertFrame.lockFrame(lockFrame);
                        }
                        oAlertFrame.open();

                        return;
                    }

                    // A closed app is opened with the locate JSON, a locked frame is only brought
                    // forward, and an open unlocked frame may get the locate data through the
                    // model.
                    ChannelIFrame appFrame = ChannelCache.getClassSingle(ChannelIFrame.class);
                    if (appFrame == null) {
                        ChannelCache.getClassSingle(ChannelAppController.class).openAppAndLocate(locateJson);
                    } else if (appFrame.isFrameLocking()) {
                        appFrame.active();
                    } else {
                        final ChannelAppModel appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
                        // Locate data is applied only when no message is being edited; otherwise
                        // the frame is just activated. The task sets the locate JSON, waits two
                        // seconds, then clears it, so the locate state lasts only briefly. An
                        // interrupted sleep is caught and the clear happens at once.
                        if (appModel.getEditMessages().size() <= 0) {
                            FixedThreadPool.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    appModel.setLocateJson(locateJson, true);
                                    try {
                                        Thread.sleep(2000);
                                    } catch (Exception exp) {
                                    }
                                    appModel.clearLocate();
                                }
                            });
                            // Activation runs right after the task is queued and does not wait for
                            // it.
                            appFrame.active();
                        } else {
                            appFrame.active();
                        }
                    }
                } catch (Exception exp) {
                }
            } else {
                ChannelCache.getClassSingle(ChannelAppController.class).openAppAndLocate(null);
            }
        }
    }

    private String getLocateUserAccountID(JSONObject locateJson) {
        if (locateJson != null && !locateJson.isNull("account")) {
            // A linear scan in which the first account whose name equals the request's account
            // wins, so duplicate names resolve to the earliest in list order.
            for (UserAccount userAccount : ChannelProcessor.getAccounts()) {
                if (locateJson.optString("account").equals(userAccount.getAccount())) {
                    return userAccount.getId();
                }
            }
        }
        return null;
    }

    private String getLocateUserAccount(JSONObject locateJson) {
        if (locateJson != null && !locateJson.isNull("account")) {
            return locateJson.optString("account");
        }
        return null;
    }

    /**
     * An absent subject yields an empty string here, unlike getLocateUserAccount, which returns
     * null.
     */
    private String getLocateMsgSubject(JSONObject locateJson) {
        if (locateJson != null && !locateJson.isNull("subject")) {
            return locateJson.optString("subject");
        }
        return "";
    }

    public void openMessageEditor(Object[] params) {
        if (params != null && params.length > 0) {
            if (params[0] != null) {
                if (params[0] instanceof Map) {
                }
            }
        }


        ChannelIFrame appFrame = ChannelCache.getClassSingle(ChannelIFrame.class);
        if (appFrame == null) {
            //没有打开，直接打开编辑面板
            UserAccount dufaultAccount = ChannelProcessor.getDufaultAccount();
            // The default account's ID is passed, or null when there is none. editMessage is
            // deferred to the Runnable given to openApp rather than called right away.
            ChannelCache.getClassSingle(ChannelAppController.class).openApp(false, dufaultAccount != null ? dufaultAccount.getId() : null, new Runnable() {
                @Override
                public void run() {
                    ChannelCache.getClassSingle(ChannelAppModel.class).editMessage(new ComMessage(), ChannelAppConstant.MsgEditType.EDIT);
                }
            });
        } else {
            //打开频道激活,切换到默认账户，创建编辑面板
            appFrame.active();
            // The switch to the default account runs before editMessage, so the new empty message
            // is created after that change.
            ChannelCache.getClassSingle(ChannelAppModel.class).changeToDefaultAccount();
            ChannelCache.getClassSingle(ChannelAppModel.class).editMessage(new ComMessage(), ChannelAppConstant.MsgEditType.EDIT);
        }

    }
}
