/*
 * Logs an account in through a scripted two-step exchange. Login runs a prelogin script, turns its
 * JSONP reply into JSON and reads showpin. "0" goes straight to secondLogin, while "1" first
 * fetches a captcha image, shows it in a Swing dialog and passes the typed code to
 * identifyCodeLogin. Both final steps RSA-encode the password with the prelogin servertime, nonce
 * and pubkey, then run a login script. A reply that is non-empty and not "error" marks the session
 * LOGIN and is stored as the uid cookie read by the send, comment and poll modules. The account
 * comes from the ca field that distrillData fills from the context.
 */
package com.dordenia.app.channel.pipe.sns.weibo.module;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.pipe.core.ChnlPipeSession;
import com.dordenia.app.channel.pipe.event.ChnlPipeActionListener;
import com.dordenia.app.channel.pipe.service.ChnlPipeHttpResponse;
import com.dordenia.app.channel.pipe.sns.weibo.WebModule;
import com.dordenia.app.channel.pipe.util.SinaLogin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.json.JSONObject;
import org.wh.runtime.web.HttpClientManager;

public class SinaLoginModule extends WebModule {

    ChannelAccount ca = null;
    String userId = null;

    public SinaLoginModule(HttpClientManager client) {
        super(client);
    }

    @Override
    public void distrillData() {
        ca = getContext().getAccount();
        userId = getContext().getUserId();
    }

    public Boolean Login(ChnlPipeActionListener listener) {
        Boolean ret = false;
        try {
            String sScript = readFileCont("res/sina_prelogin.xml");
            Map<String, Object> params = new HashMap<String, Object>();
            String su = encodeAccount(ca.getAccountname());
            params.put("_user", su);
            params.put("_psw", ca.getPassword());
            ChnlPipeHttpResponse response = simulateWebProc(sScript, params);
            String sres = response.getResponseMessage();
            // Removing the callback prefix and every ')' character turns the JSONP reply into
            // plain JSON for JSONObject.
            JSONObject obj = new JSONObject(sres.replace("sinaSSOController.preloginCallBack(", "").replace(")", ""));
            String showpin = obj.getString("showpin");
            // A showpin other than "0" or "1" leaves ret false without a second request.
            if ("0".equals(showpin)) {
                ret = this.secondLogin(obj);
            } else if ("1".equals(showpin)) {
                ret = this.dealIdentifyCode(obj);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Throwable e) {

        }
        return ret;
    }

    protected Boolean secondLogin(JSONObject obj) throws Exception {
        Boolean ret = true;
        String servicetime = obj.getString("servertime");
        String nonce = obj.getString("nonce");
        String rsakv = obj.getString("rsakv");
        String pubkey = obj.getString("pubkey");

        String sScript = readFileCont("res/sina_dlogin.xml");
        Map<String, Object> params = new HashMap<String, Object>();
        // servertime, nonce and pubkey must come from the same prelogin reply, because they are
        // all fed into the password encoding here.
        String npsw = SinaLogin.RSAencode(pubkey, servicetime, nonce, ca.getPassword());
        params.put("_user", encodeAccount(ca.getAccountname()));
        params.put("_psw", ca.getPassword());
        params.put("_servertime", servicetime);
        params.put("_rsakv", rsakv);
        params.put("_nonce", nonce);
        params.put("_npsw", npsw);
        ChnlPipeHttpResponse response = simulateWebProc(sScript, params);
        // The login script's reply text is taken as the user id. It is trimmed first, so a
        // whitespace-only reply counts as empty and fails.
        String id = response.getResponseMessage().trim();
        if (id == null || id.isEmpty() || "error".equals(id)) {
            ret = false;
        }
        if (ret) {
            // State and uid cookie are set together. The other modules read only the uid cookie,
            // and send returns false early when it is missing.
            this.getContext().getSession().setState(ChnlPipeSession.State.LOGIN);
            this.getContext().getSession().putSessionCookie("uid", id);
        }
        return ret;
    }

    protected Boolean dealIdentifyCode(JSONObject obj) throws Exception {
        String vCode = "";
        Boolean ret = true;
        String pcid = obj.getString("pcid");
        // Yields a random whole number from 10000000 to 99999998 (89999999 * [0,1) + 10000000,
        // truncated) for the r parameter of the image request.
        long random_8_num = (long) (89999999 * Math.random() + 10000000);
        String url = "http://login.sina.com.cn/cgi/pin.php?r=" + random_8_num + "&s=0&p=" + pcid + "";
        String sScript = readFileCont("res/sina_getidentiycode.xml");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("_url", url);
        ChnlPipeHttpResponse response = simulateWebProc(sScript, params);
        // The raw response bytes are decoded as an image by ImageIO and wrapped in an icon for the
        // dialog.
        byte[] buffer = response.getResponseData();
        ByteArrayInputStream in = new ByteArrayInputStream(buffer);
        BufferedImage image = ImageIO.read(in);
        ImageIcon icon = new ImageIcon(image);
        if (icon != null) {
            // Blocks on a modal dialog until the user types the code or cancels. A cancel (null)
            // or a blank entry ends the login with false.
            vCode = (String) JOptionPane.showInputDialog(null, "微博 验证码：", "请输入微博 验证码：",
                    JOptionPane.QUESTION_MESSAGE,
                    icon, null, null);
            if (null == vCode || vCode.trim().length() == 0) {
                ret = false;
            }
        } else {
            ret = false;
        }
        if (ret) {
            ret = identifyCodeLogin(obj, vCode);
        }
        return ret;
    }

    protected Boolean identifyCodeLogin(JSONObject obj, String vCode) throws Exception {
        Boolean ret = true;
        String servicetime = obj.getString("servertime");
        String nonce = obj.getString("nonce");
        String rsakv = obj.getString("rsakv");
        String pubkey = obj.getString("pubkey");
        String pcid = obj.getString("pcid");
        // Unlike secondLogin, this script also sends pcid and the typed code as _door. pcid is
        // read from the same prelogin object used to build the image URL, which ties the code to
        // that image.
        String sScript = readFileCont("res/sina_dlogin_1.xml");
        Map<String, Object> params = new HashMap<String, Object>();
        String npsw = SinaLogin.RSAencode(pubkey, servicetime, nonce, ca.getPassword());
        params.put("_user", encodeAccount(ca.getAccountname()));
        params.put("_psw", ca.getPassword());
        params.put("_servertime", servicetime);
        params.put("_rsakv", rsakv);
        params.put("_nonce", nonce);
        params.put("_npsw", npsw);
        params.put("_pcid", pcid);
        params.put("_door", vCode);
        ChnlPipeHttpResponse response = simulateWebProc(sScript, params);
        String id = response.getResponseMessage().trim();
        if (id == null || id.isEmpty() || "error".equals(id)) {
            ret = false;
        }
        if (ret) {
            this.getContext().getSession().setState(ChnlPipeSession.State.LOGIN);
            this.getContext().getSession().putSessionCookie("uid", id);
        }
        return ret;
    }
}
