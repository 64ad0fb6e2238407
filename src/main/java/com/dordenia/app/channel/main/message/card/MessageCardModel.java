/*
 * Wraps one ComMessage for display as a card. The action list is fixed when the object is built,
 * from the message's trash, draft and sent state. The date text, the render-ready HTML body and
 * the list of regular attachments are each computed on first request and then cached; nothing in
 * this class clears those caches. getShowAttachments calls getShowBody first, because
 * loadInlineAttachments switches matched attachments to "inline", and the attachment filter relies
 * on that. The layout code stores screen rectangles through setActionArea, and getActionByPoint
 * later maps a click back to an action.
 */
package com.dordenia.app.channel.main.message.card;

import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.util.ContentUtil;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelAppFileUtil;
import com.dordenia.app.channel.util.MessageHelper;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.BaseItem;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

/**
 * 
 * 消息项数据模型
 * 
 */
public class MessageCardModel extends BaseItem {
	/**
	 * 传出对象
	 */
	private ComMessage message;
	/**
	 * 是否被展开
	 */
	private boolean expanded;
	/**
	 * 是否展开放大显示
	 */
	private boolean enlarge;
	/**
	 * 可用的操作项
	 */
	private List<MessageAction> actions;
	/**
	 * 操作项的位置
	 */
	private Map<MessageAction, Rectangle> actionAreas;
	/**
	 * 显示的正文（支持图文混排显示）
	 */
	private String showBody;
	/**
	 * 显示的附件
	 */
	private List<MessageAttachment> showAttachments;
	/**
	 * 显示的日期
	 */
	private String dateString;

	/**
	 * The action list is built once here; actionAreas stays empty until the layout code calls
	 * setActionArea.
	 */
	public MessageCardModel(ComMessage message) {
		super();
		this.message = message;
		actionAreas = new HashMap<MessageAction, Rectangle>();
		createActions();
	}

	/**
	 * 根据消息类型和状态创建操作条目
	 */
	private void createActions() {
		// DELETE is always first. Trash is tested before draft, so a trashed draft gets RESTORE
		// rather than EDIT. Any other message gets ALARM, MARK (received only), SAVE, FORWARD,
		// REPLYALL and REPLY, in that order.
		actions = new ArrayList<MessageAction>();
		actions.add(MessageAction.DELETE);
		if (MessageHelper.isTrashed(message))
			actions.add(MessageAction.RESTORE);
		else if (MessageHelper.isDraft(message))
			actions.add(MessageAction.EDIT);
		else {
			actions.add(MessageAction.ALARM);
			if (!isSent())
				actions.add(MessageAction.MARK);
			actions.add(MessageAction.SAVE);
			actions.add(MessageAction.FORWARD);
			actions.add(MessageAction.REPLYALL);
			actions.add(MessageAction.REPLY);
		}
	}

	public ComMessage getMessage() {
		return message;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isEnlarge() {
		return enlarge;
	}

	public void setEnlarge(boolean enlarge) {
		this.enlarge = enlarge;
	}

	/**
	 * 是否为已发邮件
	 * 
	 * @return
	 */
	public boolean isSent() {
		// Only a transType equal to Integer 0 counts as sent. A null or any other value is treated
		// as received.
		if (message.getTransType() != null
				&& message.getTransType().equals(0))
			return true;
		return false;
	}

	/**
	 * 设置操作项的位置
	 * 
	 * @param action
	 * @param area
	 */
	public void setActionArea(MessageAction action, Rectangle area) {
		// A null area drops the entry, so getActionByPoint can no longer match an action that is
		// not laid out.
		if (area == null)
			actionAreas.remove(action);
		else
			actionAreas.put(action, area);
	}

	/**
	 * 获得某一操作项的位置
	 * 
	 * @param action
	 * @return
	 */
	public Rectangle getActionArea(MessageAction action) {
		return actionAreas.get(action);
	}

	/**
	 * 取得当前显示的格式化的时间字符串
	 * 
	 * @return
	 */
	public String getDateString() {
		// The result is cached, including the empty string for a missing date. A card kept past a
		// year change keeps its old format.
		if (dateString == null) {
			Date msgDate = null;
			// The (E) weekday name follows the default locale. The year is printed only when the
			// message is not from the current year.
			SimpleDateFormat msgDateFormat = new SimpleDateFormat(
					"MM/dd(E) HH:mm");
			SimpleDateFormat msgDateFormat_attYear = new SimpleDateFormat(
					"yyyy/MM/dd(E) HH:mm");
			if (isSent()) {
				msgDate = message.getSentDate();
			} else {
				msgDate = message.getReceivedDate();
			}
			if (msgDate != null) {
				if (isSameYear(msgDate)) {
					dateString = msgDateFormat.format(msgDate);
				} else {
					dateString = msgDateFormat_attYear.format(msgDate);
				}
			} else
				dateString = "";
		}
		return dateString;
	}

	/**
	 * 判断日期参数与当前年是否在同一年
	 * 
	 * @param oriDate
	 * @return true 是 false 否
	 */
	private boolean isSameYear(Date oriDate) {
		boolean ret = false;
		if (oriDate == null) {
			return ret;
		}
		// Compares calendar years in the default time zone against the clock at the moment of the
		// call.
		Calendar oriCa = Calendar.getInstance();
		oriCa.setTime(oriDate);
		if (oriCa.get(Calendar.YEAR) == Calendar.getInstance().get(
				Calendar.YEAR)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 取得消息标题
	 * 
	 * @return
	 */
	public String getSubject() {
		String title = message.getSubject();
		// A null, empty or whitespace-only subject is replaced by the localized "no subject" text.
		if (title == null || "".equals(title.trim()))
			title = UIAdapterUtil.getInstance().getLocalString(
					"Channel_Msg_NoSubject");
		return title;
	}

	/**
	 * 当消息标题为空时返回"灰色"
	 * 
	 * @return
	 */
	public Color getSubjectColor() {
		// Compares against the placeholder text, so a real subject that equals the placeholder is
		// also shown gray.
		if (UIAdapterUtil.getInstance()
				.getLocalString("Channel_Msg_NoSubject")
				.equals(getSubject())) {
			return UIAdapterUtil.getInstance().getGlobalColor(
					"TEXTBORDER_DISABLED_LIGHT_GRAY");
		} else {
			return UIAdapterUtil.getInstance().getGlobalColor("BLACK");
		}
	}

	/**
	 * 取得可用的消息条目
	 * 
	 * @return
	 */
	public List<MessageAction> getActions() {
		return actions;
	}

	/**
	 * 取得文本内容如果没有显示无
	 * 
	 * @return
	 */
	public String getSimpleBody() {
		if (null != message.getContent()
				&& null != message.getContent().getSummary()
				&& !message.getContent().getSummary().isEmpty()) {
			return message.getContent().getSummary();
		}
		return UIAdapterUtil.getInstance().getLocalString(
				"Channel_Msg_NoContent");
	}

	/**
	 * 简要内容的颜色,当内容为空时返回“灰色”
	 * 
	 * @return
	 */
	public Color getSimpleBodyColor() {
		if (null != message.getContent()
				&& null != message.getContent().getSummary()
				&& !message.getContent().getSummary().isEmpty()) {
			return UIAdapterUtil.getInstance().getGlobalColor("BLACK");
		} else {
			return UIAdapterUtil.getInstance().getGlobalColor(
					"TEXTBORDER_DISABLED_LIGHT_GRAY");
		}
	}

	/**
	 * 根据点击位置返回对应的操作条目，只要点击的位置落在某个操作区内就返回该操作
	 * 
	 * @param point
	 *            点击的位置
	 * @return 操作枚举
	 */
	public MessageAction getActionByPoint(Point point) {
		// actionAreas is a HashMap, so when rectangles overlap, which action wins is not defined.
		// Returns null when no rectangle contains the point.
		for (Map.Entry<MessageAction, Rectangle> entry : actionAreas.entrySet()) {
			if (entry.getValue().contains(point))
				return entry.getKey();
		}
		return null;
	}

	/**
	 * 取得显示的主体内容
	 * 
	 * @return
	 */
	public String getShowBody() {
		// The body is parsed by ContentUtil and then cleaned for rendering; a missing content or
		// body gives "".
		if (showBody == null) {
			if (message.getContent() != null
					&& message.getContent().getBody() != null)
				showBody = changeForRender(ContentUtil
						.parseContent(message.getContent().getBody()));
			else {
				showBody = "";
			}
			// Must run after showBody is assigned, because it re-parses showBody and rewrites
			// image sources in it.
			loadInlineAttachments();
		}
		return showBody;
	}

	/**
	 * 整理html内容使其适合显示，出错时返回原内容
	 */
	public static String changeForRender(String html) {
		// Any exception, including NumberFormatException from a bad font size or a
		// NullPointerException from a null html, makes the method return the input unchanged.
		try {

			HtmlCleaner cleaner = new HtmlCleaner();
			TagNode node = cleaner.clean(new StringReader(html));
			// The array is a snapshot of all descendants taken up front, so elements that are
			// moved or removed later are still visited.
			TagNode[] allElements = node.getAllElements(true);
			if (allElements.length > 0) {
				TagNode head = node.findElementByName("head", true);
				for (TagNode element : allElements) {
					// 把meta、style、script移入head
					if (element.getName().equalsIgnoreCase("meta")
							|| element.getName().equalsIgnoreCase("style")
							|| element.getName().equalsIgnoreCase("script")) {
						element.getParent().removeChild(element);
						head.addChild(element);
					}
					// 判断颜色是为短的进行转换
					for (Object object : element.getAttributes().entrySet()) {
						Map.Entry entry = (Map.Entry) object;
						String key = entry.getKey().toString().trim();
						String value = entry.getValue().toString().trim();
						// Non-style, non-href attributes whose whole value is '#' and one to five
						// hex digits are treated as colours. A full "#rrggbb" fails this test and
						// is left alone.
						if (!key.equals("style")
								&& !key.equalsIgnoreCase("href")
								&& value.matches("#[0-9a-fA-F]{1,5}")) {
							// Example: "#abc" doubles each digit to "#aabbcc". Every other length
							// ("#a", "#ab", "#abcd", "#abcde") becomes "#ffffff".
							if (value.length() == 4) {
								String fullColor = "#";
								for (int i = 0; i < 3; i++) {
									for (int j = 0; j < 2; j++) {
										fullColor += (value.substring(i + 1, i + 2));
									}
								}
								entry.setValue(fullColor);
							} else {
								entry.setValue("#ffffff");
							}
						} else if (key.equalsIgnoreCase("style")) {
							// Handles one declaration whose first '#' sits exactly four characters
							// from its end, e.g. "color:#f0a" becomes "color:#ff00aa". The digits
							// are not checked. replace rewrites every occurrence of that
							// declaration text in the attribute.
							String[] ses = value.split(";");
							for (String s : ses) {
								s = s.trim();
								if (s.indexOf("#") > 0
										&& s.indexOf("#") == s.length() - 4) {
									String fullColor = s
											.substring(0, s.indexOf("#") + 1);
									for (int i = 0; i < 3; i++) {
										for (int j = 0; j < 2; j++) {
											fullColor += s.substring(
													i + s.indexOf("#") + 1,
													i + s.indexOf("#") + 2);
										}
									}
									value = value.replace(s, fullColor);
									entry.setValue(value);
								}
							}
						}
					}

					// 去掉隐藏div
					if (element.getAttributeByName("style") != null
							&& element.getAttributeByName("style")
									.toLowerCase().replaceAll(" ", "")
									.contains("display:none")) {
						element.getParent().removeChild(element);
					} else {
						// 去掉px单位
						if (element.getAttributeByName("width") != null) {
							element.addAttribute(
									"width",
									element.getAttributeByName("width")
											.replace("px", ""));
						}
						if (element.getAttributeByName("height") != null) {
							element.addAttribute(
									"height",
									element.getAttributeByName("height")
											.replace("px", ""));
						}
						if (element.getAttributeByName("style") != null
								&& element.getAttributeByName("style").contains(
										"px")) {
							// Declarations that contain "px" but neither "font" nor "line" lose
							// their px units. For example, "width:100px;font-size:12px" becomes
							// "width:100;font-size:12px;". Every piece gets a ';' appended, so the
							// result always ends with one.
							String[] ses = element.getAttributeByName("style")
									.split(";");
							String style = "";
							for (String s : ses) {
								if (!s.contains("font") && !s.contains("line")
										&& s.contains("px"))
									s = s.replaceAll("px", "");
								style += s + ";";
							}
							element.addAttribute("style", style);
						}
						// 把font的size合并到style中
						if (element.getName().equalsIgnoreCase("font")
								&& element.getAttributeByName("size") != null
								&& !element.getAttributeByName("size")
										.isEmpty()) {
							String style = element.getAttributeByName("style");
							if (style == null || style.isEmpty()) {
								style = "";
							}
							style += ("font-size:" + getPointSize(new Integer(
									element.getAttributeByName("size"))) + "pt;");
							element.removeAttribute("size");
							element.removeAttribute("style");
							element.addAttribute("style", style);
						}
						// 链接内的子元素默认无边框
						if (element.getName().equalsIgnoreCase("a")) {
							// Every descendant of a link, not only its direct children, gets
							// border="0" unless it already has a non-empty border.
							TagNode[] aChildren = element.getAllElements(true);
							for (TagNode aChild : aChildren) {
								if (aChild.getAttributeByName("border") == null
										|| aChild.getAttributeByName("border")
												.isEmpty())
									aChild.addAttribute("border", "0");
							}
						}
						// 把有冒号的标签用span标签来顶替
						if (element.getName().contains(":")) {
							TagNode newNode = new TagNode("span");
							newNode.addChildren(element.getAllElementsList(
									true));
							TagNode parent = element.getParent();
							parent.removeChild(element);
							parent.addChild(newNode);
						}
						if (!element.getAttributes().isEmpty()) {
							// The keys are copied first so that attributes can be removed while
							// iterating. An example is "xmlns:o".
							HashSet<Object> keys = new HashSet<Object>();
							keys.addAll(element.getAttributes().keySet());
							for (Object key : keys) {
								if (key.toString().contains(":")) {
									element.removeAttribute(key.toString());
								}
							}
						}
					}
				}
			}

			// Returns the inner HTML of the root node that the cleaner produced.
			return cleaner.getInnerHtml(node);
		} catch (Exception e) {
			return html;
		}
	}

	/**
	 * Point sizes for HTML font sizes 1 to 7.
	 */
	final static int[] sizeMapDefault = { 8, 10, 12, 14, 18, 24, 36 };

	/**
	 * Takes a 1-based index and clamps it to the table. For example, 0 or less gives 8, 3 gives 12
	 * and 9 gives 36.
	 */
	static float getPointSize(int index) {
		index--;
		if (index < 0)
			return (float) sizeMapDefault[0];
		if (index > sizeMapDefault.length - 1)
			return (float) sizeMapDefault[sizeMapDefault.length - 1];
		return (float) sizeMapDefault[index];
	}

	/**
	 * 获取常规附件
	 * 
	 * @return
	 */
	public List<MessageAttachment> getShowAttachments() {
		// getShowBody runs first so that attachments referenced by inline images are already typed
		// "inline" and drop out here. With no attachments, an empty list is cached.
		if (showAttachments == null) {
			getShowBody();
			showAttachments = new ArrayList<MessageAttachment>();
			if (message.getAttachments() == null
					|| message.getAttachments().isEmpty())
				return showAttachments;
			for (MessageAttachment att : message.getAttachments()) {
				// Keeps only attachments typed "attachment" that are not referenced from the body:
				// one with no content id, no body to search, or an attach id the body does not
				// contain.
				if ("attachment".equals(att
						.getContentType())
						&& (att.getContentId() == null || message.getContent() == null
								|| message.getContent().getBody() == null
								|| att.getAttachId() == null || !message.getContent()
								.getBody().contains(att.getAttachId())))
					showAttachments.add(att);
			}
		}
		return showAttachments;
	}

	/**
	 * 获得附件个数
	 * 
	 * @return
	 */
	public int getAttachCount() {
		return getShowAttachments().size();
	}

	/**
	 * 加载修正内联附件
	 */
	private void loadInlineAttachments() {
		if ((message.getAttachments() == null)
				|| message.getAttachments().isEmpty())
			return;
		// Any failure stops the loop and is printed; showBody keeps the replacements already made.
		try {
			// Re-parses the already cleaned body only to find img tags. Rewriting is done on the
			// showBody string itself.
			HtmlCleaner cleaner = new HtmlCleaner();
			TagNode node = cleaner.clean(new StringReader(showBody));
			TagNode[] imgs = node.getElementsByName("img", true);
			if (imgs.length == 0)
				return;
			for (int i = 0; i < imgs.length; i++) {
				TagNode a = imgs[i];
				// The src is compared by substring against each attachment's content id, attach
				// id, file path, or that path's file URI.
				String cid = a.getAttributeByName("src");
				if (cid == null || cid.isEmpty())
					continue;
				for (MessageAttachment att : message.getAttachments()) {
					if ((att.getContentId() != null
							&& !att.getContentId()
									.isEmpty() && cid
								.contains(att.getContentId()))
							|| (att.getAttachId() != null
									&& !att.getAttachId()
											.isEmpty() && cid
										.contains(att.getAttachId()))
							|| (att.getFilePath() != null
									&& !att.getFilePath().isEmpty()
									&& (cid.contains(att.getFilePath())
									|| cid.contains(new File(att.getFilePath()).toURI()
											.toString())))) {
						// A missing local copy is fetched through
						// ChannelProcessor.loadAttachmentFile. The attachment is marked inline
						// whether or not its src is still present in showBody.
						File openFile = new File(
								ChannelAppFileUtil.getOpenPath(att));
						if (!openFile.exists())
							ChannelProcessor.loadAttachmentFile(
									att, openFile.getAbsolutePath());
						att.setContentType("inline");
						// All occurrences of the src text are replaced with the local file URI.
						// After the first rewrite, a later matching attachment rewrites only if
						// showBody still contains that text.
						if (showBody.contains(cid)) {
							// 替换为本地文件路径
							showBody = showBody.replace(cid, openFile
									.toURI().toString());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the metadata of the first channel property whose type is EMAIL, or null if there is
	 * none.
	 */
	public EMailMeta getMail() {
		for (MsgChnlProperty msgChnlProperty : message
				.getMsgChnlProperties()) {
			if (msgChnlProperty.getChannelType().equals(
					ChannelType.EMAIL)) {
				return (EMailMeta) msgChnlProperty.getChannelMeta();
			}
		}
		return null;
	}

	/**
	 * createActions uses only DELETE, RESTORE, EDIT, ALARM, MARK, SAVE, FORWARD, REPLYALL and
	 * REPLY.
	 */
	public static enum MessageAction {
		ENLARGSHOW, //放大显示
		NORMALSHOW, //正常显示
		EXPAND, //展开
		SHRINK, //收缩
		REPLY, //回复
		REPLYALL, //回复全部
		FORWARD, //转发
		SAVE, //保存
		MARK, //标记
		ALARM, //提醒
		DELETE, //删除
		EDIT, //编辑
		RESTORE, //恢复
		ATTACH; //附件
	}
}
