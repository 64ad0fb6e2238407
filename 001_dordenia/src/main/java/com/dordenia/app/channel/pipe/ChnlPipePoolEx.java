/*
 * Sends email messages through the default email account of a channel pipe pool that is bound to
 * the current user's id when the class loads. The instance is created once by getInstance, and
 * startChannelSer (run at construction and again on every send) starts the pool and its account
 * monitoring if needed and checks that a default email account exists. sendMial fills in sender,
 * dates, flags and attachment details, then queues a task on a single sender thread that stores
 * the account in the shared field and calls doRealSendMsg. That method sends through the pool,
 * records the result through the "backOutMessage" service as "send" or "Draft", and may post a
 * notice to the MessageCenter.
 */
package com.dordenia.app.channel.pipe;

import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.pipe.storage.CallServiceUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Level;

public class ChnlPipePoolEx {

    private static final ChnlPipePoolEx.EmailSender EMAIL_SENDER = new ChnlPipePoolEx.EmailSender();
    /**
     * Resolved once, during class initialisation, from whichever user is current at that moment;
     * every later send goes through this same pool.
     */
    private static ChnlPipePool pool = ChnlPipePool.getInstance(UserManageService.getInstance().getCurrentUser()
            .getUserId());
    /**
     * Written by each queued send task just before doRealSendMsg reads it; doRealSendMsg falls
     * back to the pool's default email account when it is still null.
     */
    private ChannelAccount account = null;

    private ChnlPipePoolEx() {
        // A false result throws, so getInstance propagates the exception, leaves inst null, and
        // the next call tries again.
        if (startChannelSer()) {
        } else {
            throw new RuntimeException("无默认邮件发送账户，请在渠道账户中设置！");
        }
    }

    /**
     * Returns false when starting the pool throws, when no default email account is set, or when
     * that lookup throws. The pool is started, and monitoring of every ACTIVE account begun, only
     * when it is not already running; afterwards only the default-account check runs.
     */
    private boolean startChannelSer() {
        boolean res = true;
        try {
            if (!pool.isRunning()) {
                pool.startService();
                HashMap<String, Object> filter = new HashMap();
                filter.put("status", ChannelAccount.ChnlAccountStatus.ACTIVE.getName());
                List<ChannelAccount> accounts = (List<ChannelAccount>) CallServiceUtil.getInstance().callService(
                        "queryChnlAccount", "QUERY", new ChannelMapAdapter(filter));
                pool.startMonitorChnlPipes(accounts);
            }
        } catch (Exception ex) {
            res = false;
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        try {
            if (res && pool.getDefaultChnlAccount(ChannelType.EMAIL) == null) {
                OriLog.getLogger(ChnlPipePoolEx.class.getName()).log(Level.ERROR, "无默认邮件发送账户，请在渠道账户中设置！");
                res = false;
            }
        } catch (Exception ex) {
            OriLog.getLogger(ChnlPipePoolEx.class.getName()).log(Level.ERROR, "无对应渠道账户信息，请在渠道账户添加！", ex);
            res = false;
        }
        return res;
    }

    /**
     * Classic Singleton implementation
     */
    private static ChnlPipePoolEx inst = null;

    /**
     * Synchronized, so concurrent first callers build at most one instance.
     */
    public synchronized static ChnlPipePoolEx getInstance() {
        if (inst == null)
            inst = new ChnlPipePoolEx();
        return inst;
    }

    // EMAIL
    /**
     * 当async 为 true 为异步，
     * 
     * @param notifyData 是否生成通知
     */
    public boolean sendMial(final ChannelMessage message, boolean async, final JSONObject notifyData) {
        // Checked on every send, so a pool that has stopped is restarted here before the account
        // is read.
        if (!startChannelSer())
            return false;
        // The account is kept per call, and the queued task stores it in the shared field on the
        // single sender thread just before it sends.
        final ChannelAccount account = pool.getDefaultChnlAccount(ChannelType.EMAIL);
        boolean ret = true;
        if (message != null && account != null) {
            if (message.getMessageID() == null) {
                // The id is the current time in milliseconds as text, so two messages given ids in
                // the same millisecond share one.
                message.setMessageID("" + (System.currentTimeMillis()));
            }
            // Builds the sender as display name followed by the account name in angle brackets,
            // e.g. "Ops" and "ops" give "Ops<ops>".
            message.setFromAddr(account.getDisplyname() + "<" + account.getAccountname() + ">");
            message.setClazz("Mail");
            message.setType("send");
            message.setSentDate(new Date());
            message.setReceivedDate(message.getSentDate());
            message.setContentType("text/html");
            message.setChannelName(account.getChannelType().getType());
            message.setFlags(fullFlags(message));
            message.setAccountId(account.getId());
            message.setRead(true);

            // Attachments whose files cannot be found or read are dropped here, before the task is
            // queued, without failing the send.
            setAttachments(message);
            // In async mode this returns true as soon as the task is queued, whatever the send
            // outcome; any exception inside the task becomes false.
            ret = EMAIL_SENDER.send(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    try {
                        ChnlPipePoolEx.this.account = account;
                        return doRealSendMsg(message, notifyData);
                    } catch (Exception e) {
                        return false;
                    }
                }
            }, async);
        } else {
            ret = false;
        }
        return ret;
    }

    private void setAttachments(ChannelMessage message) {
        // 添加附件
        if (message.getAttachments() != null && !message.getAttachments().isEmpty()) {
            // Failed attachments are gathered first and removed after the loop, so the list is not
            // changed while it is being iterated.
            List<Attachment> delAtts = new ArrayList();
            for (Attachment att : message.getAttachments()) {
                boolean ret = initAttachment(att);
                if (!ret) {
                    delAtts.add(att);
                }
            }
            message.getAttachments().removeAll(delAtts);
        }
    }

    /**
     * Returns false for a null or blank path, a missing file, or any exception such as a malformed
     * URI; otherwise fills the attachment's id, name, absolute path, size and type.
     */
    private boolean initAttachment(Attachment attachment) {
        boolean ret = true;
        String path = attachment.getFilePath();
        if (path != null && !path.trim().isEmpty()) {
            File file = null;
            FileInputStream fis = null;
            Integer fileSze = 0;
            try {
                // A "file:" string is parsed as a URI; anything else is taken as a plain
                // file-system path.
                if (path.startsWith("file:")) {
                    file = new File(new URI(path));
                } else {
                    file = new File(path);
                }
                if (file == null || !file.exists()) {
                    ret = false;
                    return ret;
                }
                // The stream is opened and closed only to confirm the file can be read; the length
                // is narrowed to int, so sizes above Integer.MAX_VALUE wrap.
                fis = new FileInputStream(file);
                fileSze = (int) file.length();
                fis.close();
            } catch (Exception ex) {
                OriLog.getLogger(ChnlPipePoolEx.class.getName()).log(Level.ERROR, null, ex);
                ret = false;
                return ret;
            }
            String extention = null;
            if (path.contains(".")) {
                extention = path.substring(path.lastIndexOf(".") + 1);
            }
            String sFileName = null;
            // Backslash is checked before slash, e.g. "C:\docs\a.txt" and "/tmp/a.txt" both give
            // "a.txt".
            if (path.contains("\\")) {
                sFileName = path.substring(path.lastIndexOf("\\") + 1);
            } else if (path.contains("/")) {
                sFileName = path.substring(path.lastIndexOf("/") + 1);
            } else {
                sFileName = path;
            }
            attachment.setType(extention);
            String id = DataStoreUtil.createGlobalID();
            attachment.setId(id);
            // A file name the caller already supplied is kept; only a null or blank one is
            // replaced by the name taken from the path.
            if (attachment.getFileName() == null || attachment.getFileName().trim().isEmpty()) {
                attachment.setFileName(sFileName);
            }
            attachment.setFilePath(file.getAbsolutePath());
            attachment.setSize(fileSze);
            attachment.setContentType("attachment");
            // The type is recomputed from the file name, replacing the path-based extension set
            // above: "report.pdf" gives "pdf", and a name with no dot gives the fixed unknown-file
            // label.
            int suffix = attachment.getFileName() == null ? -1 : (attachment.getFileName()).lastIndexOf(".");
            attachment.setType(suffix == -1 ? "未知文件" : attachment.getFileName().substring(suffix + 1));
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Sends with the account in the shared field, then records the message through
     * "backOutMessage". A failure while recording turns the result false even when the pool
     * reported success.
     */
    private boolean doRealSendMsg(ChannelMessage message, JSONObject notifyData) {
        boolean retSend = false;
        if (account == null) {
            account = pool.getDefaultChnlAccount(ChannelType.EMAIL);
        }
        if (account == null)
            return retSend;
        retSend = pool.sendMessage(message, account, ChannelType.EMAIL, false);
        try {
            JSONObject data = new JSONObject();
            data.put("MESSAGE", message);
            data.put("CHANNELACCOUNT", account);
            if (retSend) {
                data.put("ACTION", "send");
            } else {
                data.put("ACTION", "Draft");
            }
            // Clears the message parameters before the message is handed to the recording service.
            message.putParameter(null);
            Object response = CallServiceUtil.getInstance().callService("backOutMessage", data);
            String msgid = response != null ? (String) response : null;
            // A notice is posted only when notifyData sets toMsgCenter to true and the service
            // returned an id, which becomes the message id.
            if (notifyData != null) {
                boolean toMsgCenter = notifyData.optBoolean("toMsgCenter");
                if (toMsgCenter && msgid != null) {
                    message.setId(msgid);
                    toMsgCenter(message, retSend, notifyData);
                }
            }

        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            retSend = false;
        }
        return retSend;
    }

    /**
     * Chooses the success or error title and content by retSend; optString yields the library's
     * default for missing keys. Any failure building or posting the system message is logged and
     * swallowed.
     */
    public void toMsgCenter(ChannelMessage msg, boolean retSend, JSONObject notifyData) {
        String notifyTitle = notifyData.optString("notifyTitleSucc");
        if (!retSend) {
            notifyTitle = notifyData.optString("notifyTitleError");
        }
        String notifyContent = notifyData.optString("notifyContentSucc");
        if (!retSend) {
            notifyContent = notifyData.optString("notifyContentError");
        }
        try {
            Message message = new Message();
            message.setSource("OriChannel");
            message.setTitle(notifyTitle);
            message.setContent(notifyContent);
            message.setDestination("System");
            message.setType(0);
            message.getBroadcastPolicy().setType(0);
            message.getNotifyUserPolicy().setType(2);
            JSONObject command = new JSONObject();
            command.put("appname", "OriChannel");
            command.put("params", new JSONArray());
            command.put("action", "");
            command.put("openflag", true);
            message.setCommand(command.toString());
            MessageCenter.getInstance().sendMessage(message);
        } catch (Exception e) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(e));
        }
    }

    /**
     * 邮件发送
     */
    private static class EmailSender {
        /**
         * One worker thread runs tasks one at a time in submission order, so each task's write to
         * the shared account field is read by its own send before the next task runs.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        /**
         * In sync mode the caller blocks on the result; an interrupt restores the thread's
         * interrupt flag and returns false.
         */
        public boolean send(Callable<Boolean> sendTask, boolean async) {
            Future<Boolean> future = executor.submit(sendTask);
            if (async)
                return true;
            try {
                return future.get();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return false;
            } catch (ExecutionException ex) {
                return false;
            }
        }
    }

    /**
     * Works without the singleton or the pool: queries accounts that are both ACTIVE and default
     * and returns the first EMAIL one, or null when none match or the query fails.
     */
    public static ChannelAccount getMailDefaultChnlAccount() {
        try {
            HashMap<String, Object> filter = new HashMap();
            filter.put("status", ChannelAccount.ChnlAccountStatus.ACTIVE.getName());
            filter.put("isdefault", Boolean.TRUE);
            List<ChannelAccount> accounts = (List<ChannelAccount>) CallServiceUtil.getInstance().callService(
                    "queryChnlAccount", "QUERY", new ChannelMapAdapter(filter));
            ChannelAccount ac = null;
            if (accounts != null && !accounts.isEmpty()) {
                for (ChannelAccount account : accounts) {
                    if (account.getChannelType().equals(ChannelType.EMAIL)) {
                        ac = account;
                        break;
                    }
                }
            }
            return ac;
        } catch (Exception ex) {
            OriLog.getLogger(ChnlPipePoolEx.class).error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Adds each missing flag key with ChannelMessage.INT_FLALSE and keeps values already present;
     * when the message already has a map, that same map is changed and returned.
     */
    private HashMap<String, Integer> fullFlags(ChannelMessage msg) {
        HashMap<String, Integer> flags = msg.getFlags() == null ? new HashMap() : msg.getFlags();
        if (!flags.containsKey("REPLYED")) {
            flags.put("REPLYED", ChannelMessage.INT_FLALSE);
        }
        if (!flags.containsKey("SIGNED")) {
            flags.put("SIGNED", ChannelMessage.INT_FLALSE);
        }
        if (!flags.containsKey("SEEN")) {
            flags.put("SEEN", ChannelMessage.INT_FLALSE);
        }
        if (!flags.containsKey("DONE")) {
            flags.put("DONE", ChannelMessage.INT_FLALSE);
        }
        if (!flags.containsKey("TRASHED")) {
            flags.put("TRASHED", ChannelMessage.INT_FLALSE);
        }
        if (!flags.containsKey("DRAFT")) {
            flags.put("DRAFT", ChannelMessage.INT_FLALSE);
        }
        if (!flags.containsKey("FLAGGED")) {
            flags.put("FLAGGED", ChannelMessage.INT_FLALSE);
        }
        if (!flags.containsKey("SAVED")) {
            flags.put("SAVED", ChannelMessage.INT_FLALSE);
        }
        if (!flags.containsKey("REPOST")) {
            flags.put("REPOST", ChannelMessage.INT_FLALSE);
        }
        return flags;
    }
}
