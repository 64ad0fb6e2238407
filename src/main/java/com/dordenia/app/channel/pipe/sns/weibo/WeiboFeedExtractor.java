/*
 * Turns a Weibo feed response, in which HTML is escaped inside a string, into Feed objects, each
 * carrying its author as a User. fetchFeeds unescapes the markup, cleans it with HtmlCleaner and
 * selects each feed container. It then passes each container to extractFeedInfo, which drops feeds
 * lacking text, handle or timestamp links, and to extractUserInfo. A single shared instance is
 * created lazily.
 */
package com.dordenia.app.channel.pipe.sns.weibo;

import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.pipe.sns.weibo.bean.Feed;
import com.dordenia.app.channel.pipe.sns.weibo.bean.User;
import com.dordenia.app.channel.pipe.util.StringEscapeTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class WeiboFeedExtractor {

	private static WeiboFeedExtractor inst = null;
	
	protected WeiboFeedExtractor() {
		
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized WeiboFeedExtractor getInstance() {
		if (null == inst) {
			inst = new WeiboFeedExtractor();
		}
		return inst;
	}
	
	public List<Feed> fetchFeeds(String sInput) throws Exception {
		List<Feed> ret = new ArrayList<Feed>();
		String sInfo = sInput;
		// Keeps everything from the first <div up to, but not including, the last two characters.
		String sJson = sInfo.substring(sInfo.indexOf("<div"), sInfo.length()-2);
		// Undoes the escaping of slashes and quotes so the fragment parses as HTML.
		sJson = sJson.replace("\\/", "/");
		sJson = sJson.replace("\\\"", "\"");
		HtmlCleaner cleaner = new HtmlCleaner();
		TagNode node = cleaner.clean(sJson);
		// The class is matched as the exact attribute string, so a node whose classes differ in
		// order or number is missed.
		Object[] ns = node.evaluateXPath("//div[@class='WB_feed_datail S_line2 clearfix']");
		for (Object n: ns) {
			TagNode child = (TagNode)n;
			Feed feed = extractFeedInfo(child);
			if (null != feed) {
			  User user = extractUserInfo(child);
			  feed.setUser(user);
			  ret.add(feed);
			}
		}		
		return ret;
	}
	
	protected Feed extractFeedInfo(TagNode child) throws Exception {
		Feed ret = new Feed();
		
		Object[] children = child.evaluateXPath("//div[@class='WB_text']");
		if (null == children || children.length == 0) {
			return null;
		}
		TagNode text = (TagNode)children[0];
		ret.setText(StringEscapeTools.unescapeJava(text.getText().toString()));
		children = child.evaluateXPath("//div[@class='WB_handle']/a");
		if (null == children || children.length == 0) {
			return null;
		}
		TagNode handle = (TagNode)children[0];
		String midinfo = handle.getAttributeByName("action-data");
		// The mid is the value between &mid= and the next &; for example, action-data
		// a=1&mid=42&b=2 gives 42.
		midinfo = midinfo.substring(midinfo.indexOf("&mid=") + 5);
		midinfo = midinfo.substring(0, midinfo.indexOf('&'));
		children = child.evaluateXPath("//div[@class='WB_from']/a");
		if (null == children || children.length == 0) {
			return null;
		}
		TagNode from = (TagNode)children[0];
	    // The date attribute is read as milliseconds since the epoch.
	    Long ldat = Long.parseLong(from.getAttributeByName("date").trim()) ;
	    Date dt = new Date(ldat);
	    ret.setMid(midinfo);
	    ret.setDt(dt);
	    children = child.evaluateXPath("//div[@class='chePicMin S_bg2 bigcursor']/img[@node-type='feed_list_media_bgimg']");
	    
	    // A feed without images is returned with no attachment list set.
	    if (children == null || children.length == 0) {
	    	return ret;
	    }
	    	
	    List<Attachment> attachments = new ArrayList<Attachment>();		    
	    for (int i = 0; i < children.length; i++) { 
	    	TagNode img = (TagNode)children[i];
	    	String imgsrc = img.getAttributeByName("src");
	    	Attachment attach = new Attachment();
	    	attach.setFileName(imgsrc);
	    	// Each image src becomes an attachment marked inline, with the URL stored as its file
	    	// name.
	    	attach.setContentType("inline");
	    	attachments.add(attach);
	    }
	    ret.setAttachments(attachments);
		return ret;
		
	}
	
	protected User extractUserInfo(TagNode child) throws Exception {
		User ret = new User();		
		Object[] children = child.evaluateXPath("//div[@class='WB_info']/a");
		TagNode user = (TagNode)children[0];
		String sNickname = StringEscapeTools.unescapeJava(user.getAttributeByName("nick-name"));
		String sName = StringEscapeTools.unescapeJava(user.getAttributeByName("title"));
		String sId = user.getAttributeByName("usercard");
		// Drops the first three characters of usercard; for example, id=42 becomes 42.
		sId = sId.substring(3); 
		children = child.evaluateXPath("//a[@class='W_face_radius']/img");
		TagNode face = (TagNode)children[0];
		String sUrl = face.getAttributeByName("src");
		
		ret.setIdstr(sId);
		ret.setName(sName);
		ret.setNickname(sNickname);
		ret.setThumbnail(sUrl);		
		return ret;
	}
}
