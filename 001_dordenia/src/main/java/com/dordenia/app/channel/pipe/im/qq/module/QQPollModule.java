/*
 * Polls a QQ web session for incoming buddy messages and saves each new one as a ChannelMessage in
 * the distributed database. poll posts the session's clientid and psessionid through the
 * "res/poll.xml" script and collects the "message" entries of the JSON reply into a PollResult.
 * storePollMsg then converts each entry with convertMessage2Message, which builds the body,
 * sender, recipient and date and downloads the sender's avatar through getUserHeader. The cache
 * set is kept across poll calls so that a message already saved is not saved again.
 */
package com.dordenia.app.channel.pipe.im.qq.module;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.pipe.event.ChnlPipeActionListener;
import com.dordenia.app.channel.pipe.im.qq.bean.Member;
import com.dordenia.app.channel.pipe.im.qq.bean.PollResult;
import com.dordenia.app.channel.pipe.im.qq.bean.UserFriends;
import com.dordenia.app.channel.pipe.service.ChnlPipeHttpResponse;
import com.dordenia.app.channel.pipe.sns.weibo.WebModule;
import com.dordenia.app.channel.pipe.util.Utilies;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wh.runtime.web.HttpClientManager;

public class QQPollModule extends WebModule {
    /**
     * Both fields are set only in distrillData. convertMessage2Message dereferences ca, so until
     * distrillData has run every conversion throws and storePollMsg skips that message.
     */
    ChannelAccount ca = null;
    String userId = null;

    public QQPollModule(HttpClientManager client) {
        super(client);
    }

    @Override
    public void distrillData() {
        ca = getContext().getAccount();
        userId = getContext().getUserId();
    }


    /**
     * Holds msg_id2 values as decimal strings. An id is added only after its save succeeds, so a
     * message whose conversion or save failed is tried again on a later poll.
     */
    private Set<String> cache = new HashSet<String>();

    /**
     * Returns false when there is no psessionid or an Exception is thrown. An empty reply, a
     * non-zero retcode or a full parse all return true. A Throwable that is not an Exception also
     * leaves true.
     */
    public Boolean poll(ChnlPipeActionListener listener) {
        Boolean ret = true;
        if(getStringSession("psessionid") == null || getStringSession("psessionid").isEmpty())
            return false;
        try {
            String contents = "{\"clientid\":\"" + getStringSession("clientid") + "\",\"psessionid\":\""
                    + getStringSession("psessionid") + "\",\"key\":0,\"ids\":[]}";
            String sScript = readFileCont("res/poll.xml");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("_postdata", contents);
            params.put("_clientid", getStringSession("clientid"));
            params.put("_psessionid", getStringSession("psessionid"));

            ChnlPipeHttpResponse response = simulateWebProc(sScript, params);

            String feedback = response.getResponseMessage();
            // The type stays -1 unless at least one "message" entry is found, and storePollMsg
            // stores nothing for any type other than 0.
            PollResult pollrst = new PollResult("keep online", -1);
            if (feedback == null || feedback.trim().isEmpty()) {
                return ret;
            }

            JSONObject retJ = new JSONObject(feedback);
            int retcode = retJ.getInt("retcode");
            if (retcode != 0) {
                return ret;
            }

            JSONArray result = retJ.getJSONArray("result");
            List<Object> values = new ArrayList<Object>();
            // Entries with any other poll_type are dropped; only the "value" object of each
            // message entry is kept.
            for (int i = 0; i < result.length(); i++) {
                String poll_type = result.getJSONObject(i).getString("poll_type");
                JSONObject value = result.getJSONObject(i).getJSONObject("value");

                if ("message".equals(poll_type)) {
                    values.add(value);
                    pollrst.setType(0);//rcvd msg
                }
            }
            pollrst.setMsg(values);
            storePollMsg(pollrst);
        } catch (Exception ex) {
            ret = false;
        } catch (Throwable e) {
        }
        return ret;
    }


    protected void storePollMsg(PollResult pollrst) throws JSONException {
        if (pollrst.getType() == 0) {
            List lst = (List) pollrst.getMsg();
            for (Object item : lst) {
                JSONObject obj = (JSONObject) item;
                // For msg_id2 42 the cache key is "42", while the saved message ID becomes
                // "42_qq".
                String mid = Long.toString(obj.getLong("msg_id2"));
                if (cache.contains(mid)) continue;

                // Each entry is converted and saved on its own, so one failing entry does not stop
                // the rest of the list.
                try {
                    ChannelMessage msg = convertMessage2Message(obj);
                    getContext().getDistDatabase().saveChnlMessage(msg, userId);
                    cache.add(mid);
                } catch (Exception ex) {
                }
            }
        }

    }


    /**
     * Builds the avatar URL from from_uin and the vfwebqq session value and fetches it through
     * "res/getuuid.xml". The file is saved as TEMP_DIR/head/head_qq_<uin>.jpg, and only the file
     * name is returned. An existing file is kept as is, but the request is still sent. Any
     * exception gives "", which tells convertMessage2Message to set no HEADER.
     */
    public String getUserHeader(JSONObject obj ) throws JSONException
    {
        try {
            String fuid = obj.getString("from_uin");
            String url = "http://face1.web.qq.com/cgi/svr/face/getface?cache=0&type=11&fid=0&uin=" + fuid + "&vfwebqq=" + getStringSession("vfwebqq");

            String sScript = readFileCont("res/getuuid.xml");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("_url", url);
            ChnlPipeHttpResponse response = simulateWebProc(sScript, params);

            File headDir = new File(Utilies.TEMP_DIR + "/head");
            // mkdir creates only the last directory. If TEMP_DIR itself is absent, the
            // FileOutputStream below throws and the method returns "".
            if (!headDir.exists()) headDir.mkdir();
            String headname = "head_qq_" + fuid + ".jpg";
            File headfile = new File(headDir, headname);
            if (!headfile.exists()) {
                FileOutputStream fos = new FileOutputStream(headfile);
                try {
                    fos.write(response.getResponseData());
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
            return headname;
        } catch (Exception ex) {
        	return ""; 
        }
    }

    /**
     * Starts at index 1, so content[0] never reaches the body. Elements whose JSON text begins
     * with a "face", "offpic" or "cface" array are left out of the returned text, and the others
     * are joined as strings. For example, [x, "hi ", ["face", …], "there"] gives "hi there".
     */
    private String getCompleteString(JSONObject value) throws JSONException {
        JSONArray array = value.getJSONArray("content");
        int size = array.length();
        String item = null;
        String subString = "";
        String shortMsg = "";
        String completeMsg = "";

        for (int i = 1; i < size; i++) {
            subString = array.get(i).toString();
            if (subString.startsWith("[\"face\",")) {
                shortMsg += "[表情]";
            }
            else if (subString.startsWith("[\"offpic\"")) {
                shortMsg += "[图片]";
            }
            else if (subString.startsWith("[\"cface\"")) {
                shortMsg += "[自定义表情]";
            }
            else {
                shortMsg += array.getString(i);
                completeMsg += array.getString(i);
            }
        }
        return completeMsg;
    }

    private ChannelMessage convertMessage2Message(JSONObject obj) throws JSONException {
        ChannelMessage msg = new ChannelMessage();
        ChannelMessage.initFlag(msg);
        msg.setMessageID(Long.toString(obj.getLong("msg_id2")) + "_qq");
        msg.setChannelName(ca.getChannelType().getType());
        msg.setAccountId(ca.getId());
        msg.setContentType("text/html");
        msg.setType("received");
        msg.setClazz("QQ");

        msg.setBody(getCompleteString(obj));
        String fuid = obj.getString("from_uin");

        msg.setFromAddr(getFromAddr(fuid));
        // The poll reply gives seconds; multiplying the long by 1000 gives milliseconds, for
        // example 1400000000 becomes 1400000000000.
        msg.setReceivedDate(new Date(obj.getLong("time") * 1000));
        List<String> toaddr = new ArrayList<String>();
        // An account name that already holds '<' or '>' is used as is. Otherwise a non-blank
        // display name gives "Ann<123>", and without one the result is "123<123>".
        if (ca.getAccountname().contains("<") || ca.getAccountname().contains(">"))
            toaddr.add(ca.getAccountname());
        else if (ca.getDisplyname() != null && !"".equals(ca.getDisplyname().trim()))
            toaddr.add(ca.getDisplyname() + "<" + ca.getAccountname() + ">");
        else
            toaddr.add(ca.getAccountname() + "<" + ca.getAccountname() + ">");
        msg.setToAddr(toaddr);

        // The avatar is fetched for every converted message, even when its file already exists.
        String headpath = getUserHeader(obj);
        if (!"".equals(headpath)) {
            // Reuses a non-empty extensions map so that entries already on the message are kept
            // alongside HEADER.
            HashMap<String, Object> exts = null;
            if (msg.getExtensions() == null || msg.getExtensions().isEmpty())
                exts = new HashMap<String, Object>();
            else
                exts = msg.getExtensions();
            exts.put("HEADER", headpath);
            msg.setExtensions(exts);
        }
        return msg;
    }


    /**
     * Falls back to the uin when the "friendlist" session cookie is not loaded or holds no member
     * for it.
     */
    private String getFromAddr(String uin) {
        UserFriends friends = (UserFriends) getContext().getSession().getSessionCookie("friendlist");
        Member member = friends == null ? null : friends.fetchMemberByUin(uin);
        if (member == null)
            return String.format("%s<%s>", uin, uin);
        // For nickname "Ann" and account "123" this gives "Ann<123>", the same name<account> form
        // that QQSendModule.extractAccount parses.
        return String.format("%s<%s>", member.getNickname(), member.getAccount());
    }


}
