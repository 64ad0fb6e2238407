/*
 * Sends a ChannelMessage's body as a QQ buddy message through the web session and, on success,
 * attaches the recipient's avatar file name to the message. send takes the first to-address,
 * extracts the account from its name<account> form and hands it to sendBuddyMsg. sendBuddyMsg
 * looks up the member's uin in the "friendlist" session cookie and posts through
 * "res/sendmsg.xml". getUserHeader does the same lookup and stores the avatar under TEMP_DIR/head.
 */
package com.dordenia.app.channel.pipe.im.qq.module;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.pipe.event.ChnlPipeActionListener;
import com.dordenia.app.channel.pipe.im.qq.bean.Member;
import com.dordenia.app.channel.pipe.im.qq.bean.UserFriends;
import com.dordenia.app.channel.pipe.service.ChnlPipeHttpResponse;
import com.dordenia.app.channel.pipe.sns.weibo.WebModule;
import com.dordenia.app.channel.pipe.util.Utilies;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wh.runtime.web.HttpClientManager;

public class QQSendModule extends WebModule {
	ChannelAccount ca = null;
	String userId = null;

	public QQSendModule(HttpClientManager client) {
		super(client);
	}

	@Override
	public void distrillData() {
		ca = getContext().getAccount();
		userId = getContext().getUserId();
	}

	/**
	 * Returns true only when the reply parses and its retcode is 0. An empty to-list, an address
	 * without <account>, a null reply or any thrown error all give false.
	 */
	public Boolean send(ChannelMessage message, ChnlPipeActionListener listener) {
		Boolean ret = false;

		try {
			String toaddr = (message.getToAddr() != null && !message.getToAddr().isEmpty()) ? message.getToAddr().get(0)
					: "";
			String account = extractAccount(toaddr);
			if (account.isEmpty())
				return ret;

			String result = sendBuddyMsg(message.getBody(), account);
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				if (obj.getInt("retcode") == 0) {
					ret = true; // message send sucessfully.
					// The avatar is looked up only after a successful send, so a failed send
					// leaves the extensions unchanged.
					String headpath = getUserHeader(account);
					if (!"".equals(headpath)) {
						HashMap<String, Object> exts = null;
						if (message.getExtensions() == null || message.getExtensions().isEmpty())
							exts = new HashMap<String, Object>();
						else
							exts = message.getExtensions();
						exts.put("HEADER", headpath);
						message.setExtensions(exts);
					}
				}
			}

		} catch (Exception ex) {
		} catch (Throwable e) {
		}
		return ret;
	}

	/**
	 * When the friendlist cookie is absent, the call on friends throws and the catch returns "".
	 * When the member is not found, the method returns null instead.
	 */
	public String getUserHeader(String account) throws JSONException {
		try {
			UserFriends friends = (UserFriends) getContext().getSession().getSessionCookie("friendlist");
			Member m = friends.fetchMemberByAccount(account);
			if (m == null) {
				return null;
			}
			String fuid = m.getUin();

			String url = "http://face1.web.qq.com/cgi/svr/face/getface?cache=0&type=11&fid=0&uin=" + fuid + "&vfwebqq="
					+ getStringSession("vfwebqq");

			String sScript = readFileCont("res/getuuid.xml");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("_url", url);
			ChnlPipeHttpResponse response = simulateWebProc(sScript, params);
			
			File headDir = new File(Utilies.TEMP_DIR + "/head");
			if (!headDir.exists())
				headDir.mkdir();
			String headname = "head_qq_" + fuid + ".jpg";
			File headfile = new File(headDir, headname);
			if (!headfile.exists()) {
				FileOutputStream fos = new FileOutputStream(headfile);
				// Tracks whether the write completed; otherwise the partial file is deleted after
				// closing. Without this, the exists() check would keep a truncated image on every
				// later call.
				boolean written = false;
				try {
					fos.write(response.getResponseData());
					fos.flush();
					written = true;
				} finally {
					try {
						fos.close();
					} finally {
						if (!written)
							headfile.delete();
					}
				}
			}

			return headname;

		} catch (Exception ex) {
			return "";
		}
	}

	public String sendBuddyMsg(String text, String account) throws Exception {
		// A null result here tells send to report failure.
		if (getStringSession("psessionid") == null || getStringSession("psessionid").isEmpty())
			return null;

		UserFriends friends = (UserFriends) getContext().getSession().getSessionCookie("friendlist");
		Member m = friends.fetchMemberByAccount(account);
		if (m == null) {
			return null;
		}

		// The content becomes a string like
		// ["hi",["font",{"name":…,"size":"10","style":[0,0,0],"color":"000000"}]].
		JSONArray msg = new JSONArray();
		msg.put(text);
		JSONObject json = new JSONObject();
		json.put("to", m.getUin());
		json.put("face", 525);

		JSONArray font = new JSONArray();
		font.put("font");
		JSONObject font1 = new JSONObject().put("name", "宋体").put("size", "10");
		JSONArray style = new JSONArray();
		style.put(0);
		style.put(0);
		style.put(0);
		font1.put("style", style);
		font1.put("color", "000000");
		font.put(font1);

		msg.put(font);
		// content is stored as the text of the array, not as a nested array, so it is escaped
		// inside the outer JSON object.
		json.put("content", msg.toString());
		// A random id from 0 to 9999999 is drawn for each message.
		json.put("msg_id", new Random().nextInt(10000000));
		json.put("clientid", getStringSession("clientid"));
		json.put("psessionid", getStringSession("psessionid"));

		String content = json.toString();

		String sScript = readFileCont("res/sendmsg.xml");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("_postdata", content);
		params.put("_clientid", getStringSession("clientid"));
		params.put("_psessionid", getStringSession("psessionid"));

		ChnlPipeHttpResponse response = simulateWebProc(sScript, params);

		return response.getResponseMessage();
	}

	/**
	 * format of input text, name<account>
	 */
	private String extractAccount(String input) {
		// find() takes the first name<account> pair, so "Ann<123>" gives "123". An input without
		// angle brackets gives "", and send returns false for it.
		String ret = "";
		Pattern pattern = Pattern.compile("([^<]*)<([^>]*)>");
		Matcher matcher = pattern.matcher(input);
		if (matcher.find()) {
			ret = matcher.group(2);
		}
		return ret;
	}
}
