/*
 * Performs the QQ web login as a chain of scripted HTTP steps and leaves its results in the pipe
 * session. A check request decides whether a captcha is needed, and the password is encoded from
 * the check values and the entered or returned code. The login request's cookie then yields
 * ptwebqq and skey. A generated clientid and a connect post produce uin, psessionid and vfwebqq,
 * and Login treats the presence of psessionid as success. Finally each friend is fetched and added
 * to the UserFriends list that distrillData placed in the session, so that method must have run
 * first.
 */
package com.dordenia.app.channel.pipe.im.qq.module;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.pipe.ChnlPipeException;
import com.dordenia.app.channel.pipe.core.ChnlPipeSession;
import com.dordenia.app.channel.pipe.event.ChnlPipeActionListener;
import com.dordenia.app.channel.pipe.im.qq.bean.CookieRef;
import com.dordenia.app.channel.pipe.im.qq.bean.Member;
import com.dordenia.app.channel.pipe.im.qq.bean.UserFriends;
import com.dordenia.app.channel.pipe.im.qq.bean.WebQQAuthInfo;
import com.dordenia.app.channel.pipe.service.ChnlPipeHttpResponse;
import com.dordenia.app.channel.pipe.sns.weibo.WebModule;
import com.dordenia.app.channel.pipe.util.QQEncryptor;
import com.dordenia.app.channel.pipe.util.WebQQLogin;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wh.runtime.web.HttpClientManager;

public class QQLoginModule extends WebModule {

    /**
     * Copied from the context by distrillData; dologin, getCaptcha and doRealLogin read ca, so
     * they depend on that having run.
     */
    ChannelAccount ca = null;
    String userId = null;
    /**
     * Result of the last doRealLogin; dologin stops early when it is false.
     */
    Boolean loginSuc = false;

    public QQLoginModule(HttpClientManager client) {
        super(client);
    }

    /**
     * Stores a new, empty UserFriends under friendlist, replacing any list already there;
     * addMember casts that entry, so friends can only be cached after this runs.
     */
    @Override
    public void distrillData() {
        ca = getContext().getAccount();
        userId = getContext().getUserId();

        // 在会话中准备好友列表缓存
        getContext()
                .getSession()
                .putSessionCookie("friendlist",
                        new UserFriends());

    }

    /**
     * Success means psessionid is present in the session after dologin, not that every step ran: a
     * failed friend fetch still counts as success. Every exception and error, including a
     * cancelled captcha dialog, ends in false, and the state is then left as the caller set it.
     */
    public Boolean Login(ChnlPipeActionListener listener) {

        Boolean ret = false;
        try {
            dologin();
            if (getStringSession("psessionid") != null) {
                getContext().getSession().setState(ChnlPipeSession.State.LOGIN);
                ret = true;
            }

            return ret;
        } catch (Exception ex) {
            return ret;
        } catch (Throwable e) {
            return ret;
        }

    }

    protected void dologin() throws ChnlPipeException {
        // 1) 首先检查该帐号是否需要验证码，如需要则由用户输入验证码
        String  sScript = readFileCont("res/check.xml");
        // _user and _psw feed the check script; the response cookie goes into ref so later steps
        // can reuse and replace it.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("_user", ca.getAccountname());
        params.put("_psw", ca.getPassword());
        // 用来完成cookie中数据的传递
        CookieRef ref = new CookieRef();

        ChnlPipeHttpResponse response = simulateWebProc(sScript, params);
        String result = response.getResponseMessage();
        ref.setCookie(response.getCookie());
        WebQQAuthInfo webqqAuth = new WebQQAuthInfo();
        // Parses the check result, may show the captcha dialog, and returns the encoded password;
        // webqqAuth carries the parsed values on to doRealLogin.
        String encodePass = procComplexLogin(result, webqqAuth);
        // 完成真实的登陆操作
        loginSuc = doRealLogin(encodePass, webqqAuth, ref);

        // After a failed login this run writes nothing to the session, so Login's psessionid check
        // decides the result.
        if (loginSuc == false) {
            return;
        }
        // 从登录返回的cookie中提取ptwebqq和skey
        extractInfoFromCookie(ref, 1);
        // 2) 生成连接的唯一id编号
        getContext().getSession().putSessionCookie("clientid",
                WebQQLogin.GenerateClientID());

        // 3) 生成连接请求，通过ptwebqq、clientid、psessionid及状态参数生成post的JSON数据
        String jsonresult = applyRealConnect(ref);
        // Writes uin, psessionid and vfwebqq only when the connect reply has retcode 0;
        // cacheFriends needs uin, ptwebqq and vfwebqq from these steps.
        extractRelLoginToken(jsonresult);
        // 4) 缓存当前用户的好友列表
        try {
            // Friend caching failures are swallowed so they never undo a login that already got a
            // psessionid.
            cacheFriends();
        } catch (Exception ex) {

        }
    }

    /**
     * Splits the check response into three single-quoted, comma-separated fields. For a response
     * holding 'a','!XYZ','h' the fields are a, !XYZ and h, and because !XYZ starts with an
     * exclamation mark it becomes the code with no dialog. The groups are greedy, so with four
     * quoted fields the first group absorbs the first two.
     */
    protected String procComplexLogin(String result, WebQQAuthInfo info) {
        String vCode = "";

        String checkAccountVCRegex = "\\'(.+)\\'\\,\\'(.+)\\'\\,\\'(.+)\\'";
        Pattern p = Pattern.compile(checkAccountVCRegex);
        Matcher m = p.matcher(result);
        String checkType = "";
        String enVerifyCode = "";
        String verifycodeHex = "";

        // 获得正则匹配实列
        if (m.find()) {
            checkType = m.group(1);
            enVerifyCode = m.group(2);
            verifycodeHex = m.group(3);
        }

        // A response that does not match leaves enVerifyCode empty, which does not start with !,
        // so the captcha path is taken.
        if (!enVerifyCode.startsWith("!")) {
            Icon icon = getCaptcha(ca.getAccountname());
            if (icon == null) {
                throw new RuntimeException("验证码获取失败！");
            }

            // 通过图像验证码对话框的方式完成验证码的输入
            vCode = (String) JOptionPane.showInputDialog(null, "QQ 验证码：",
                    "请输入QQ 验证码：", JOptionPane.QUESTION_MESSAGE, icon, null,
                    null);

            if (vCode == null || vCode.trim().equals("")) {

                throw new RuntimeException("验证码输入有误！");
            }
        } else
            vCode = enVerifyCode;

        info.setCheckType(checkType);
        info.setEnVerifyCode(enVerifyCode);
        info.setVerifycodeHex(verifycodeHex);
        info.setvCode(vCode);

        // The code is upper-cased here and again in doRealLogin, so the encoded password and the
        // URL carry the same value.
        String encodePass = WebQQLogin.encodePass(ca.getPassword(), vCode.toUpperCase(),
                verifycodeHex);
        return encodePass;
    }

    /**
     * The random r parameter makes every image URL distinct. A swallowed IOException and
     * undecodable bytes (ImageIO.read returns null when no reader fits) both lead to null, which
     * procComplexLogin turns into an exception.
     */
    private Icon getCaptcha(String account) {

        String url = "http://captcha.qq.com/getimage?aid=1003903"
                + "&r=" + Math.random() + "&uin=" + account;

        String sScript = readFileCont("res/httpget.xml");
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("_incookie", "4");
        params.put("_outcookie", "1");
        params.put("_url", url);

        Image image = null;
        try {

            byte[] bytes = execHttpTaskEx(sScript, params);

            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            image = ImageIO.read(bis);

        } catch (IOException ex) {

        }

        if (image == null) {
            return null;
        }
        return new ImageIcon(image);
    }

    /**
     * Fills the URL template, sends it, and judges success only by the success text in the
     * response body. If the request throws, result stays null, ref keeps the check step's cookie,
     * and false is returned.
     */
    protected boolean doRealLogin(String encodePass, WebQQAuthInfo webqqAuth,
                                  CookieRef ref) {
        boolean ret = false;
        String loginUrl = "http://ptlogin2.qq.com/login?u=:account&p=:password&verifycode=:VCode&webqq_type=10&remember_uin=1&login2qq=1&aid=1003903&u1=:loginurl&h=1&ptredirect=0&ptlang=2052&from_ui=1&pttype=1&dumy=&fp=loginerroralert&action=8-38-447467&mibao_css=m_webqq&t=3&g=1";
        loginUrl = "https://ssl.ptlogin2.qq.com/login?u=:account&p=:password&verifycode=:VCode&webqq_type=10&remember_uin=1&login2qq=1&aid=1003903&u1=:loginurl&h=1&ptredirect=0&ptlang=2052&daid=164&from_ui=1&pttype=1&dumy=&fp=loginerroralert&action=6-21-39699&mibao_css=m_webqq&t=2&g=1&js_type=0&js_ver=10037";
        // Each colon placeholder is replaced by plain text substitution; the redirect target below
        // is inserted already percent-encoded.
        loginUrl = loginUrl.replace(":account", ca.getAccountname());
        loginUrl = loginUrl.replace(":password", encodePass);
        loginUrl = loginUrl.replace(":VCode", webqqAuth.getvCode()
                .toUpperCase());
        String loginStr = "http%3A%2F%2Fweb2.qq.com%2Floginproxy.html%3Flogin2qq%3D1%26webqq_type%3D10";
        loginUrl = loginUrl.replace(":loginurl", loginStr);

        String sScript = readFileCont("res/httpget.xml");
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("_url", loginUrl);

        String result = null;
        try {

            ChnlPipeHttpResponse response = simulateWebProc(sScript, params);
            result = response.getResponseMessage();
            ref.setCookie(response.getCookie());
        } catch (Exception ex) {

        }

        if (result != null) {
            String pattern = "登录成功";
            // 验证部分信息是否含有登录成功
            Pattern p = Pattern.compile(pattern);
            // 获取Matcher对象
            Matcher m = p.matcher(result);
            if (m.find()) {
                ret = true;
            }

            int ind = result.indexOf("https://");
            if (ind == -1)
                ind = result.indexOf("http://");

            int inde = result.indexOf('\'', ind);
            String url = result.substring(ind, inde);

            try {
                applySSLogin(url);
            } catch (Exception ex) {

            }
        }

        return ret;

    }

    private String applySSLogin(String url) throws Exception {

        String sScript = readFileCont("res/ssllogin.xml");
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("_url", url);
        ChnlPipeHttpResponse response = simulateWebProc(sScript, params);
        return response.getResponseMessage();
    }

    protected void extractInfoFromCookie(CookieRef ref, int type) {
        if (type == 1) {

            String pattern = "ptwebqq=(\\w+);";
            // 从cookie中提取ptwebqq
            Pattern p = Pattern.compile(pattern);
            // 获取Matcher对象
            Matcher m = p.matcher(ref.getCookie());
            if (m.find()) {
                putStringSession("ptwebqq", m.group(1));

            }

            pattern = "skey=(@\\w+);";
            // 从cookie中提取skey
            p = Pattern.compile(pattern);
            // 获取Matcher对象
            m = p.matcher(ref.getCookie());
            if (m.find()) {
                putStringSession("skey", m.group(1));

            }
        }
    }

    /**
     * The JSON body is built by string concatenation, sending psessionid as JSON null and the
     * clientid from the session. Returns null if the request throws, so no token reaches
     * extractRelLoginToken.
     */
    protected String applyRealConnect(CookieRef ref) {
        String loginStatus = "online";
        String contents = "{\"status\":\"" + loginStatus
                + "\",\"ptwebqq\":\""
                + getStringSession("ptwebqq")
                + "\",\"passwd_sig\":\"\",\"clientid\":\""
                + getStringSession("clientid")
                + "\",\"psessionid\":null}";
        String sScript = readFileCont("res/login.xml");
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("_postdata", contents);
        params.put("_cookie", ref.getCookie());
        params.put("_clientid",
                getStringSession("clientid"));
        params.put("_psessionid", "null");
        String result = null;
        try {
            ChnlPipeHttpResponse response = simulateWebProc(sScript, params);
            result = response.getResponseMessage();
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * A nonzero retcode or a JSONException leaves the session untouched; uin is stored as the
     * decimal text of its long value.
     */
    private void extractRelLoginToken(String result) {
        JSONObject retJson;
        try {
            retJson = new JSONObject(result);
            if (retJson.getInt("retcode") != 0) {
                return;
            }

            JSONObject obj = retJson.getJSONObject("result");
            putStringSession("uin",
                    obj.getLong("uin") + "");
            putStringSession("psessionid",
                    obj.getString("psessionid"));
            putStringSession("vfwebqq",
                    obj.getString("vfwebqq"));

        } catch (JSONException ex) {

        }
    }

    /**
     * The hash combines uin and ptwebqq from the session, so this must follow
     * extractInfoFromCookie and extractRelLoginToken; exceptions propagate to dologin.
     */
    protected void cacheFriends() throws Exception {

        String contents = "{\"h\":\"hello\",\"hash\":\""
                + QQEncryptor.hashP(
                getStringSession("uin") + "",
                getStringSession("ptwebqq"))
                + "\",\"vfwebqq\":\""
                + getStringSession("vfwebqq") + "\"}";
        String sScript = readFileCont("res/getbuddy.xml");
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("_postdata", contents);

        ChnlPipeHttpResponse response = simulateWebProc(sScript, params);
        String ret = response.getResponseMessage();
        extractFriends(ret);

    }

    /**
     * friends and info are paired by index, so the j-th nick is taken to belong to the j-th uin.
     * Each friend costs one more request in getUserDetailInfo, and an exception part way leaves
     * the friends added so far in the list.
     */
    protected void extractFriends(String result) throws Exception {
        JSONObject retJson = new JSONObject(result);
        if (retJson.getInt("retcode") != 0) {
            return;
        }

        JSONObject obj = retJson.getJSONObject("result");
        JSONArray friends = obj.getJSONArray("friends");
        JSONArray info = obj.getJSONArray("info");

        for (int j = 0; j < friends.length(); j++) {
            Member m = new Member();
            m.setUin(friends.getJSONObject(j).getString("uin"));
            m.setNickname(info.getJSONObject(j).getString("nick"));
            getUserDetailInfo(m);
            addMember(m);
        }
    }

    /**
     * On a nonzero retcode the account stays unset, and extractFriends still adds the member.
     */
    private void getUserDetailInfo(Member member) throws Exception {

        String url = "http://s.web2.qq.com"
                + "/api/get_friend_uin2?tuin="
                + member.getUin()
                + "&verifysession=&type=1&code=&vfwebqq="
                + getStringSession("vfwebqq")
                + "&t=" + System.currentTimeMillis();
        String sScript = readFileCont("res/getuuid.xml");
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("_url", url);
        ChnlPipeHttpResponse response = simulateWebProc(sScript, params);
        String result = response.getResponseMessage();

        JSONObject retJson = new JSONObject(result);
        if (retJson.getInt("retcode") != 0) {
            return;
        }

        member.setAccount(retJson.getJSONObject("result").getString("account"));
    }

    /**
     * Relies on distrillData having stored a UserFriends under friendlist.
     */
    private void addMember(Member member) {
        UserFriends friends = (UserFriends) getContext().getSession()
                .getSessionCookie("friendlist");
        friends.addMember(member);
    }
}
