/*
 * Displays one channel message in two HTML labels: a note at the top with the sender and the
 * description, and a detail card drawn over a background image. The constructor only creates empty
 * components. Text appears when showDetailMessage rebuilds both HTML strings from curMessage and
 * revalidates. The inner layout centers the note at the top and puts the card below it. The card's
 * size is the background image's pixel size. Each text value read from the message goes through
 * escapeHtml before it is put into HTML.
 */
package com.dordenia.app.timeflow.client.comp.messagelist;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.timeflow.cychnl.TimeFlowCyChnlUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.LayoutManager;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageItemDetailPane extends JPanel {

	private UIAdapterUtil adapterUtil;
	// 间距
	private int space;
	private JLabel shareNoteLabel;
	private JLabel newMsgDetailLabel;
	private JLabel newMsgDetailBgLabel;
	/**
	 * Loaded once; its width and height set the card bounds in the layout and the wrap width of
	 * the title.
	 */
	private Image detailBg;
	private DordeniaChannelMessage curMessage;

	public MessageItemDetailPane(DordeniaChannelMessage curMessage) {

		this.curMessage = curMessage;
		adapterUtil = UIAdapterUtil.getInstance();
		space = adapterUtil.getGlobalBaseSize("SPACING");

		// 创建组件
		createComps();
	}

	private void createComps() {

		setLayout(new MessageItemDetailPaneLayout());
		// 分享标签
		shareNoteLabel = new JLabel();
		shareNoteLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));

		detailBg = adapterUtil
				.getLocalImage("/timeflow/background/detailbg.png");
		// 详细内容标签下的图片
		newMsgDetailBgLabel = new JLabel(new ImageIcon(detailBg));

		// 详细内容标签
		newMsgDetailLabel = new JLabel();
		newMsgDetailLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		newMsgDetailLabel.setHorizontalAlignment(JLabel.CENTER);
		newMsgDetailLabel.setVerticalAlignment(JLabel.TOP);

		// Swing paints lower-index children on top, so newMsgDetailLabel, added before
		// newMsgDetailBgLabel, draws its text over the image.
		add(shareNoteLabel);
		add(newMsgDetailLabel);
		add(newMsgDetailBgLabel);
	}

	public class MessageItemDetailPaneLayout implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		@Override
		public void layoutContainer(Container parent) {

			// Example: width 500, space 5, note width 300 puts the note at x 100 and y 8, with a
			// height of two text lines + 10. The card goes at x = (500 - image width) / 2 and y =
			// 8 + note height + 5.
			int width = parent.getWidth();
			// 分享标签y坐标
			int offsety = space * 2 - 2;
			// 分享标签宽度
			int shareWidth = adapterUtil
					.getLocalBaseSize("TF_MSG_NOTE_WIDTH");
			// 分享标签高度
			int shareHeight = adapterUtil.getStringH(shareNoteLabel.getFont())
					* 2 + space * 2;
			// 分享标签x坐标
			int offsetx = (width - shareWidth) / 2;
			shareNoteLabel.setBounds(offsetx, offsety, shareWidth, shareHeight);

			// 详细内容标签宽度
			int detailWidth = detailBg.getWidth(null);
			// 详细内容标签高度
			int detailHeight = detailBg.getHeight(null);
			// 详细内容标签x坐标
			offsetx = (width - detailWidth) / 2;
			// 详细内容标签y坐标
			offsety = offsety + shareHeight + space;
			// The background has the same bounds as the text label.
			newMsgDetailBgLabel.setBounds(offsetx, offsety,
					detailWidth, detailHeight);

			newMsgDetailLabel.setBounds(offsetx, offsety, detailWidth,
					detailHeight);
		}
	}

	private String createShareNoteHtmlText() {

		int fontSize = adapterUtil
				.getLocalBaseSize("TF_CLOUD_MSGDETAIL_NOTE_SIZE");
		// The wrap width is the same setting the layout uses for the note label's width, so
		// wrapped lines are measured against that label.
		int maxLength = adapterUtil.getLocalBaseSize("TF_MSG_NOTE_WIDTH");
		Font noteFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
		// Wrapping is measured with the description font derived to fontSize * 1.3, while the HTML
		// itself declares fontSize in px.
		noteFont = noteFont.deriveFont(fontSize * 1.3f);

		StringBuilder builder = new StringBuilder();

		builder.append("<html>");
		// 分享者标签文字
		String senderId = curMessage.getSenderId();

		// The text shown is the value stored in the sender JSON under the sender id key.
		JSONObject senderObj = curMessage.getSender();
		builder.append(
				"<p style=\"text-align:left;font-family:微软雅黑;\"><span style=\"font-size:")
				.append(fontSize).append("px;\">")
				.append("由<span style=\"color:#4C33E5;\">")
				.append(escapeHtml(senderObj.optString(senderId)))
				.append("</span>分享的信息").append("</span></strong></p>");

		// 分享内容
		String shareNote = TimeFlowCyChnlUtils.autoNewLine(maxLength, 1,
				noteFont, escapeHtml(curMessage.getDescription()));
		// The description is escaped before wrapping, so autoNewLine measures the entity-encoded
		// text.
		builder.append(
				"<p style=\"text-align:left;font-family:微软雅黑;\"><span style=\"font-size:")
				.append(fontSize).append("px;\">").append(shareNote)
				.append("</span></strong></p>");
		builder.append("</html>");

		return builder.toString();
	}

	private String createDetailHtmlText() {
		int titleFontSize = adapterUtil
				.getLocalBaseSize("TF_CLOUD_MSGDETAIL_DETAIL_TITLE_SIZE");
		int contentFontSize = adapterUtil
				.getLocalBaseSize("TF_CLOUD_MSGDETAIL_DETAIL_CONTENT_SIZE");

		StringBuilder builder = new StringBuilder();

		builder.append("<html>");
		// 详细内容标题
		String title = escapeHtml(curMessage.getSubject());
		Font titleFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
		titleFont = titleFont.deriveFont(titleFontSize * 1.3f);
		// The title wrap width is the background width minus ten spacings; a 300-pixel image with
		// space 5 gives 250.
		title = TimeFlowCyChnlUtils.autoNewLine(
				detailBg.getWidth(null) - space * 10, 1, titleFont, title);
		builder.append(
				"<p style=\"text-align:center;margin-top:20px;font-family:微软雅黑;\"><strong><span style=\"font-size:")
				.append(titleFontSize).append("px;\">").append(title)
				.append("</span></strong></p>");

		// 详细内容体
		JSONObject bodyData = curMessage.getBody().optJSONObject("data");
		Font contentFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
		// This font, scaled like the title font, is used only to measure the wrapping of location
		// and comment.
		contentFont = contentFont.deriveFont(contentFontSize * 1.3f);

		// commemortime属性为空时为待办消息，否则为纪念日消息
		if (bodyData.isNull("commemortime")) {
			// 开始时间
			long time = bodyData.optLong("start");
			String dateStr = TimeFlowCyChnlUtils.changeTimeFormat(time);
			// The wrap width for location and comment is the formatted start date's width plus
			// eight spacings; for example, a 120-pixel date with space 5 gives 160. It does not
			// depend on the card width.
			int maxLength = adapterUtil.getStringW(adapterUtil
					.getGlobalFont("DESCRIPTION_FONT"), dateStr) + space * 8;
			builder.append(
					"<p style=\"text-align:center;margin-top:20px;font-family:微软雅黑;\"><span style=\"font-size:")
					.append(contentFontSize).append("px;\">").append(dateStr)
					.append("</span></p>");

			// 联系人
			String connectBy = escapeHtml(bodyData.optString("connectby"));
			builder.append(
					"<p style=\"text-align:center;margin-top:20px;font-family:微软雅黑;\"><span style=\"font-size:")
					.append(contentFontSize)
					.append("px;\">")
					.append("待办联系人：")
					.append(connectBy).append("</span></p>");

			// 联系方式
			String connectPhone = escapeHtml(bodyData.optString("connectphone"));
			builder.append(
					"<p style=\"text-align:center;margin-top:20px;font-family:微软雅黑;\"><span style=\"font-size:")
					.append(contentFontSize).append("px;\">")
					.append("待办联系人电话：").append(connectPhone)
					.append("</span></p>");

			// 待办地点
			String location = escapeHtml(bodyData.optString("location"));
			// Location and comment use the same width but pass 3 and 6 as autoNewLine's second
			// argument.
			location = TimeFlowCyChnlUtils.autoNewLine(maxLength, 3,
					contentFont, location);
			builder.append(
					"<p style=\"margin-top:20px;font-family:微软雅黑;\"><span style=\"font-size:")
					.append(contentFontSize).append("px;\">").append(location)
					.append("</span></p>");

			// 备注
			String comment = escapeHtml(bodyData.optString("comment"));
			comment = TimeFlowCyChnlUtils.autoNewLine(maxLength, 6,
					contentFont, comment);
			builder.append(
					"<p style=\"text-align:center;margin-top:20px;font-family:微软雅黑;\"><span style=\"font-size:")
					.append(contentFontSize).append("px;\">").append(comment)
					.append("</span></p>");
		}

		else {
			// This branch shows the commemortime date, the event and the process; none of these
			// values go through autoNewLine.
			long time = bodyData.optLong("commemortime");
			String dateStr = TimeFlowCyChnlUtils.changeTimeFormat(time);
			// 时间
			builder.append(
					"<p style=\"text-align:center;margin-top:20px;font-family:微软雅黑;\"><span style=\"font-size:")
					.append(contentFontSize).append("px;\">").append(dateStr)
					.append("</span></p>");

			// 事件
			String eventName = escapeHtml(bodyData.optString("eventname"));
			builder.append(
					"<p style=\"text-align:center;margin-top:20px;font-family:微软雅黑;\"><span style=\"font-size:")
					.append(contentFontSize).append("px;\">").append("事件：")
					.append(eventName).append("</span></p>");

			// 过程
			String procName = escapeHtml(bodyData.optString("procname"));
			builder.append(
					"<p style=\"text-align:center;margin-top:20px;font-family:微软雅黑;\"><span style=\"font-size:")
					.append(contentFontSize).append("px;\">").append("过程：")
					.append(procName).append("</span></p>");
		}

		builder.append("</html>");

		return builder.toString();
	}

	/**
	 * Any text appears only after this is called; calling it again rebuilds both labels from the
	 * same curMessage. revalidate and repaint make Swing redo the layout and paint the new text.
	 */
	public void showDetailMessage() {

		shareNoteLabel.setText(createShareNoteHtmlText());
		newMsgDetailLabel.setText(createDetailHtmlText());

		revalidate();
		repaint();
	}

	public DordeniaChannelMessage getCurMessage() {
		return curMessage;
	}

	/**
	 * Null input returns null. Only & < > " and ' are replaced, so "a<b" becomes "a&lt;b".
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// Capacity starts at the input length; each replaced character adds several more, and
		// StringBuilder grows as needed.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			// The apostrophe uses a numeric reference, which HTML parsers accept even where the
			// named entity for it is not defined.
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
