/*
 * Fetches the account's timeline through scripted requests and saves each new feed item as a
 * received ChannelMessage. poll runs the fetch script with the uid cookie, extracts and stores the
 * feeds, then fetches a further batch through a second script. That batch is bounded by the first
 * and last mids. storeExtractFeeds skips mids already held in an in-memory cache that lives as
 * long as the module instance. Converting a feed also downloads the author's avatar into a temp
 * head folder and fills each attachment's name and type from its URL.
 */
package com.dordenia.app.channel.pipe.sns.weibo.module;

import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.pipe.event.ChnlPipeActionListener;
import com.dordenia.app.channel.pipe.service.ChnlPipeHttpResponse;
import com.dordenia.app.channel.pipe.sns.weibo.WebModule;
import com.dordenia.app.channel.pipe.sns.weibo.WeiboFeedExtractor;
import com.dordenia.app.channel.pipe.sns.weibo.bean.Feed;
import com.dordenia.app.channel.pipe.util.Utilies;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.wh.runtime.web.HttpClientManager;

public class SinaPollModule extends WebModule {

    ChannelAccount ca = null;
    String userId = null;
    /**
     * Mids already handed to conversion by this instance. The set only grows and is not persisted.
     */
    private Set<String> cache = new HashSet<String>();

    public SinaPollModule(HttpClientManager client) {
        super(client);
    }

    @Override
    public void distrillData() {
        ca = getContext().getAccount();
        userId = getContext().getUserId();
    }

    public Boolean poll(ChnlPipeActionListener listener) {
        Boolean ret = true;
        try {
            String sScript = readFileCont("res/sina_fetch.xml");
            Map<String, Object> params = new HashMap<String, Object>();
            String uid = (String) this.getContext().getSession().getSessionCookie("uid");
            params.put("_uid", uid);
            ChnlPipeHttpResponse response = simulateWebProc(sScript, params);
            String sres = response.getResponseMessage();
            WeiboFeedExtractor extractor = WeiboFeedExtractor.getInstance();
            List<Feed> feeds = extractor.fetchFeeds(sres);
            storeExtractFeeds(feeds);
            if (!feeds.isEmpty()) {
                // The first and last mids of this batch become maxid and endid for the follow-up
                // request. An empty batch skips that request.
                String maxid = feeds.get(0).getMid();
                String endid = feeds.get(feeds.size() - 1).getMid();
                loadHiddenFeeds(maxid, endid);
            }
        } catch (Exception ex) {
            // Any exception returns false. Feeds stored before the failure stay saved and cached.
            ret = false;
        } catch (Throwable e) {

        }
        return ret;
    }

    protected void loadHiddenFeeds(String maxid, String endid) throws Exception {
        String sScript = readFileCont("res/sina_fetch2.xml");
        Map<String, Object> params = new HashMap<String, Object>();
        String uid = (String) this.getContext().getSession().getSessionCookie("uid");
        params.put("_uid", uid);
        params.put("maxid", maxid);
        params.put("endid", endid);
        ChnlPipeHttpResponse response = simulateWebProc(sScript, params);
        String sres = response.getResponseMessage();
        WeiboFeedExtractor extractor = WeiboFeedExtractor.getInstance();
        List<Feed> feeds = extractor.fetchFeeds(sres);
        storeExtractFeeds(feeds);
    }

    protected void storeExtractFeeds(List<Feed> feeds) {
        for (Feed feed : feeds) {
            String mid = feed.getMid();
            // Duplicate mids, within a batch or across polls, are dropped before conversion. The
            // avatar and attachment downloads therefore also run once per mid.
            if (cache.contains(mid)) {
                continue;
            }
            // The mid is cached before converting and saving, so an item whose save throws is not
            // retried on a later poll.
            cache.add(mid);
            ChannelMessage msg = convertFeed2Message(feed);
            this.getContext().getDistDatabase().saveChnlMessage(msg, userId);
        }
    }

    private ChannelMessage convertFeed2Message(Feed feed) {
        ChannelMessage msg = new ChannelMessage();
        ChannelMessage.initFlag(msg);
        // The _sinaweibo suffix is what the comment module splits off to recover the mid, so mid
        // 12345 becomes "12345_sinaweibo".
        msg.setMessageID(feed.getMid() + "_sinaweibo");
        msg.setBody(feed.getText());
        msg.setChannelName(ca.getChannelType().getType());
        msg.setAccountId(ca.getId());
        msg.setContentType("text/html");
        msg.setType("received");
        msg.setClazz("Weibo");
        // Addresses use the Name<id> form that extractName in the send and comment modules parses.
        msg.setFromAddr(feed.getUser().getName() + "<" + feed.getUser().getIdstr() + ">");
        msg.setReceivedDate(feed.getDt());
        List<String> addr = new ArrayList<String>();
        // An account name already containing '<' or '>' is used as is. Otherwise it is wrapped as
        // Display<account>, or account<account> when the display name is null or blank.
        if (!ca.getAccountname().contains("<") && !ca.getAccountname().contains(">")) {
            if (ca.getDisplyname() != null && !"".equals(ca.getDisplyname().trim())) {
                addr.add(ca.getDisplyname() + "<" + ca.getAccountname() + ">");
            } else {
                addr.add(ca.getAccountname() + "<" + ca.getAccountname() + ">");
            }
        } else {
            addr.add(ca.getAccountname());
        }
        msg.setToAddr(addr);
        try {
            String imgsrc = feed.getUser().getThumbnail();
            String fileName = feed.getUser().getIdstr();
            String sScript = readFileCont("res/getimg.xml");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("_url", imgsrc);
            ChnlPipeHttpResponse response = simulateWebProc(sScript, params);
            // The avatar is saved once per user id as head_weibo_<id>.jpg. An existing file is
            // kept as is, though the image is still requested before the check.
            File headDir = new File(Utilies.TEMP_DIR + "/head");
            if (!headDir.exists()) {
                headDir.mkdir();
            }
            String headname = "head_weibo_" + fileName + ".jpg";
            File headfile = new File(headDir, headname);
            if (!headfile.exists()) {
                FileOutputStream fos = new FileOutputStream(headfile);
                // written records whether the bytes reached disk. After a failed write the partial
                // file is deleted, so the exists check does not keep a broken avatar on later
                // feeds.
                boolean written = false;
                try {
                    fos.write(response.getResponseData());
                    fos.flush();
                    written = true;
                } finally {
                    fos.close();
                    if (!written) {
                        headfile.delete();
                    }
                }
            }
            HashMap<String, Object> exts = new HashMap<String, Object>();
            // Only the file name goes into extensions; the folder is always the temp head
            // directory.
            exts.put("weibo thumbnail pic", headname);
            msg.setExtensions(exts);
        } catch (Exception ex) {
        }
        List<Attachment> attachments = feed.getAttachments();
        try {
            for (int n = 0; n < attachments.size(); n++) {
                Attachment attach = attachments.get(n);
                String imgsrc = attach.getFileName();
                // A URL ending in /abc.jpg gives name abc.jpg and type jpg. A name with no dot
                // gets the whole name as its type, since lastIndexOf returns -1.
                String fileName = imgsrc.substring(imgsrc.lastIndexOf("/") + 1);
                String extention = fileName.substring(fileName.lastIndexOf(".") + 1);
                attach.setType(extention);
                attach.setFileName(fileName);
                String sScript = readFileCont("res/getimg.xml");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("_url", imgsrc);
                ChnlPipeHttpResponse response = simulateWebProc(sScript, params);
                byte[] buffer = response.getResponseData();
                ByteArrayInputStream in = new ByteArrayInputStream(buffer);
                // filePath keeps the full source URL, while fileName now holds only its last
                // segment.
                attach.setFilePath(imgsrc);
            }
        } catch (Exception ex) {
        }
        msg.setAttachments(attachments);
        return msg;

    }
}
