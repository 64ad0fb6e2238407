/*
 * Swing panel that shows the newest queued message from a TimeFlowNewMsgModel. It has a rounded
 * pill with the pending count, an HTML note naming the sharer and the description, and an HTML
 * detail card drawn over a background image. showNewMessage reads the latest message, so the model
 * must hold at least one when it is called; refreshNewMsgCount updates only the pill. The custom
 * layout stacks the three areas vertically and centres each one horizontally. Their sizes come
 * from font metrics, the spacing unit and the background image, not from preferred sizes.
 */
package com.dordenia.app.timeflow.cychnl.newmsg;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.timeflow.cychnl.TimeFlowCyChnlUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 时间流新消息面板。
 */
public class TimeFlowNewMsgPane extends JPanel {

	/**
	 * Base spacing unit from the "SPACING" setting; the layout gaps and the wrap widths are
	 * multiples of it.
	 */
	private int space;
	
	/** 适配工具。 */
	private UIAdapterUtil adapterUtil;
	
	/** 新消息个数面板。 */
	private NewMsgCountPane newMsgCountPane;
	
	/** 彩云时间流分享信息标签。 */
	private JLabel shareNoteLabel;
	
	/** 新消息详情标签。 */
	private JLabel newMsgDetailLabel;
	
	/** 新消息详情背景标签。 */
	private JLabel newMsgDetailBgLabel;
	
	/** 详情背景。 */
	private Image detailBg;
	
	/** 当前选择消息。 */
	private DordeniaChannelMessage curMessage;
	
	/**
	 * The panel does not listen to this model; it only reads it when showNewMessage or
	 * refreshNewMsgCount is called.
	 */
	private TimeFlowNewMsgModel newMsgModel;
	
	/**
	 * 构造器。
	 * 
	 * @param newMsgModel 新消息模型
	 */
	public TimeFlowNewMsgPane(TimeFlowNewMsgModel newMsgModel) {
		this.newMsgModel = newMsgModel;
		adapterUtil = UIAdapterUtil.getInstance();
		// adapterUtil must be set before createComps, because that method and the NewMsgCountPane
		// constructor both use it.
		space = adapterUtil.getGlobalBaseSize("SPACING");
		
		createComps();
	}
	
	/**
	 * 创建组件。
	 */
	private void createComps() {
		setLayout(new TimeFlowNewMsgPaneLayout());
		
		newMsgCountPane = new NewMsgCountPane();
		
		shareNoteLabel = new JLabel();
		shareNoteLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		
		// This image fixes the detail card's size in the layout and the width used to wrap the
		// title.
		detailBg = adapterUtil.getLocalImage("/timeflow/background/detailbg.png");
		newMsgDetailBgLabel = new JLabel(new ImageIcon(detailBg));
		
		newMsgDetailLabel = new JLabel();
		newMsgDetailLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		newMsgDetailLabel.setHorizontalAlignment(SwingConstants.CENTER);
		newMsgDetailLabel.setVerticalAlignment(SwingConstants.TOP);
		
		// In Swing, earlier-added children are painted on top, so the detail text is drawn over
		// the background label, which is added last.
		add(newMsgCountPane);
		add(shareNoteLabel);
		add(newMsgDetailLabel);
		add(newMsgDetailBgLabel);
	}

	/**
	 * 创建shareNoteLabel的文本。
	 * 
	 * @return 文本
	 */
	private String createShareNoteHtmlText() {
		// The CSS size is given in px, while the width measurement uses a font 1.3 times larger;
		// for example, 12 becomes 15.6.
		int fontSize = adapterUtil.getLocalBaseSize("TF_CLOUD_MSGDETAIL_NOTE_SIZE");
		int maxLength = adapterUtil.getLocalBaseSize("TF_MSG_NOTE_WIDTH");
		
		Font noteFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
		noteFont = noteFont.deriveFont(fontSize * 1.3f);
		
		StringBuilder builder = new StringBuilder();
		builder.append("<html>");
		
		// The sender's display name is read from the sender object under the key equal to the
		// sender id.
		String senderId = curMessage.getSenderId();
		JSONObject senderObj = curMessage.getSender();
		builder.append("<p style=\"text-align:left;font-family:微软雅黑;\"><span style=\"font-size:")
			.append(fontSize).append("px;\">").append("由<span style=\"color:#4C33E5;\">")
			.append(escapeHtml(senderObj.optString(senderId))).append("</span>分享的信息").append("</span></strong></p>");
		
		String shareNote = TimeFlowCyChnlUtils.autoNewLine(maxLength, 1, noteFont, escapeHtml(curMessage.getDescription()));
		builder.append("<p style=\"text-align:left;font-family:微软雅黑;\"><span style=\"font-size:")
			.append(fontSize).append("px;\">").append(shareNote).append("</span></strong></p>");
		
		builder.append("</html>");
		
		return builder.toString();
	}
	
	/**
	 * 创建详情label上的文本。
	 * 
	 * @return 文本
	 */
	private String createDetailHtmlText() {
		int titleFontSize = adapterUtil.getLocalBaseSize("TF_CLOUD_MSGDETAIL_DETAIL_TITLE_SIZE");
		int contentFontSize = adapterUtil.getLocalBaseSize("TF_CLOUD_MSGDETAIL_DETAIL_CONTENT_SIZE");
		
		StringBuilder builder = new StringBuilder();
		builder.append("<html>");
		
		String title = curMessage.getSubject();
		Font titleFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
		titleFont = titleFont.deriveFont(titleFontSize * 1.3f);
		// The title wraps to the background width minus ten spacing units; for example, a 300 px
		// image with a spacing of 5 gives 250.
		title = TimeFlowCyChnlUtils.autoNewLine(detailBg.getWidth(null) - space * 10, 1, titleFont, escapeHtml(title));
		builder.append("<p style=\"text-align:center;margin-top:20px;font-family:微软雅黑;\"><strong><span style=\"font-size:")
			.append(titleFontSize).append("px;\">").append(title).append("</span></strong></p>");
		
		JSONObject bodyData = curMessage.getBody().optJSONObject("data");
		Font contentFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
		contentFont = contentFont.deriveFont(contentFontSize * 1.3f);
		// Without "commemortime", the card shows the start time, contact, phone, location and
		// comment. Otherwise it shows the commemorative time, event name and process name.
		if(bodyData.isNull("commemortime")) {
			long time = bodyData.optLong("start");
			String dateStr = TimeFlowCyChnlUtils.changeTimeFormat(time);
			// Location and comment wrap to the formatted date's width plus eight spacing units;
			// for example, a 120 px date with a spacing of 5 gives 160.
			int maxLength = adapterUtil.getStringW(adapterUtil.getGlobalFont("DESCRIPTION_FONT"), dateStr) 
				+ space * 8;
			builder.append("<p style=\"text-align:center;margin-top:20px;font-family:微软雅黑;\"><span style=\"font-size:")
				.append(contentFontSize).append("px;\">").append(dateStr).append("</span></p>");
			
			String connectBy = escapeHtml(bodyData.optString("connectby"));
			builder.append("<p style=\"text-align:center;margin-top:20px;font-family:微软雅黑;\"><span style=\"font-size:")
				.append(contentFontSize).append("px;\">").append("待办联系人：").append(connectBy).append("</span></p>");
			
			String connectPhone = escapeHtml(bodyData.optString("connectphone"));
			builder.append("<p style=\"text-align:center;margin-top:20px;font-family:微软雅黑;\"><span style=\"font-size:")
				.append(contentFontSize).append("px;\">").append("待办联系人电话：").append(connectPhone).append("</span></p>");
			
			String location = escapeHtml(bodyData.optString("location"));
			location = TimeFlowCyChnlUtils.autoNewLine(maxLength, 3, contentFont, location);
			builder.append("<p style=\"text-align:center;margin-top:20px;font-family:微软雅黑;\"><span style=\"font-size:")
				.append(contentFontSize).append("px;\">").append(location).append("</span></p>");
			
			String comment = escapeHtml(bodyData.optString("comment"));
			comment = TimeFlowCyChnlUtils.autoNewLine(maxLength, 6, contentFont, comment);
			builder.append("<p style=\"text-align:center;margin-top:20px;font-family:微软雅黑;\"><span style=\"font-size:")
				.append(contentFontSize).append("px;\">").append(comment).append("</span></p>");
		} else {
			long time = bodyData.optLong("commemortime");
			String dateStr = TimeFlowCyChnlUtils.changeTimeFormat(time);
			builder.append("<p style=\"text-align:center;margin-top:20px;font-family:微软雅黑;\"><span style=\"font-size:")
				.append(contentFontSize).append("px;\">").append(dateStr).append("</span></p>");
			
			String eventName = escapeHtml(bodyData.optString("eventname"));
			builder.append("<p style=\"text-align:center;margin-top:20px;font-family:微软雅黑;\"><span style=\"font-size:")
				.append(contentFontSize).append("px;\">").append("事件：").append(eventName).append("</span></p>");
			
			String procName = escapeHtml(bodyData.optString("procname"));
			builder.append("<p style=\"text-align:center;margin-top:20px;font-family:微软雅黑;\"><span style=\"font-size:")
				.append(contentFontSize).append("px;\">").append("过程：").append(procName).append("</span></p>");
			
		}
		
		builder.append("</html>");
		
		return builder.toString();
	}

	
	/**
	 * 将纯文本转换为HTML文本。
	 * 
	 * @param text 纯文本
	 * @return HTML文本
	 */
	private static String escapeHtml(String text) {
		// Null is returned unchanged, not converted to an empty string.
		if(text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// These five characters are replaced by entities so that message text cannot be parsed
			// as markup inside the HTML labels.
			switch(c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 显示最新一条消息。
	 */
	public void showNewMessage() {
		// The count is read before getLatestMessage, which throws if the model is empty.
		newMsgCountPane.setText("您有" + newMsgModel.getMsgCount() + "条新消息未处理");
		curMessage = newMsgModel.getLatestMessage();
		
		shareNoteLabel.setText(createShareNoteHtmlText());
		
		newMsgDetailLabel.setText(createDetailHtmlText());
		
		// Revalidating makes the layout recompute the pill width for the new count text.
		revalidate();
		repaint();
	}

	/**
	 * Only the pill changes here; curMessage and both HTML labels keep showing the previous
	 * message.
	 */
	public void refreshNewMsgCount() {
		newMsgCountPane.setText("您有" + newMsgModel.getMsgCount() + "条新消息未处理");
		newMsgCountPane.revalidate();
		newMsgCountPane.repaint();
	}
	
	public DordeniaChannelMessage getCurMessage() {
		return curMessage;
	}
	
	/**
	 * Paints its own pill-shaped background and centred text instead of using a label; the default
	 * text shows a count of zero.
	 */
	class NewMsgCountPane extends JPanel {
		/** 文本。 */
		private String text = "您有0条新消息未处理";
		
		private Font font;
		
		private Color bgColor;
		
		public NewMsgCountPane() {
			font = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
			bgColor = adapterUtil.getGlobalColor("DEEP_BLUE");
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			// 画背景。
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			// An arc size equal to the height makes both ends full semicircles.
			RoundRectangle2D rrd = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), getHeight(), getHeight());
			g2d.setColor(bgColor);
			g2d.fill(rrd);
			
			if(text != null && !text.isEmpty()) {
				OriPainter.drawStringInArea(g2d, font, new Area(rrd), text, adapterUtil.getGlobalColor("WHITE"));
			}
			// The antialiasing hint is switched back off after painting the pill.
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_OFF);
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		/**
		 * The layout measures the pill with this font, so it must be the same font paintComponent
		 * draws with.
		 */
		public Font getFont() {
			return font;
		}
	}
	
	/**
	 * Positions the fixed children directly and ignores constraint names; both size queries return
	 * zero, so the parent container must set this panel's size.
	 */
	public class TimeFlowNewMsgPaneLayout implements LayoutManager {

		public void addLayoutComponent(String name, Component comp) {
			
		}

		public void removeLayoutComponent(Component comp) {
			
		}

		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		public void layoutContainer(Container parent) {
			int offsetx = 0, offsety = 0;
			int width = parent.getWidth();
			int height = parent.getHeight();
			
			// The top margin is two spacing units minus 2 px.
			offsety = space * 2 - 2;
			// Pill height is the text height plus two spacing units. Width is the text width plus
			// the height, leaving room for the two half-height end caps; for example, 200 px of
			// text at a height of 30 gives 230.
			int countPaneHeight = adapterUtil.getStringH(newMsgCountPane.getFont()) + space * 2;
			int countPaneWidth = adapterUtil.getStringW(newMsgCountPane.getFont(), newMsgCountPane.getText()) + countPaneHeight;
			offsetx = (width - countPaneWidth) / 2;
			newMsgCountPane.setBounds(offsetx, offsety, countPaneWidth, countPaneHeight);
			
			int shareWidth = adapterUtil.getLocalBaseSize("TF_MSG_NOTE_WIDTH");
			// The note area is tall enough for two text lines plus two spacing units.
			int shareHeight = adapterUtil.getStringH(shareNoteLabel.getFont()) * 2 + space * 2;
			offsetx = (width - shareWidth) / 2;
			// The note starts below the pill, after the same gap of two spacing units minus 2 px.
			offsety += countPaneHeight + space * 2 - 2;
			shareNoteLabel.setBounds(offsetx, offsety, shareWidth, shareHeight);
			
			// The detail card takes the background image's exact pixel size, whatever the panel
			// size.
			int detailWidth = detailBg.getWidth(null);
			int detailHeight = detailBg.getHeight(null);
			offsetx = (width - detailWidth) / 2;
			offsety += shareHeight + space;
			// The background label has the same bounds as the detail label.
			newMsgDetailBgLabel.setBounds(offsetx, offsety, detailWidth, detailHeight);
			
			newMsgDetailLabel.setBounds(offsetx, offsety, detailWidth, detailHeight);
		}
		
	}
	
}
