/*
 * Shows a read receipt in a frame that cannot be maximized or iconified. The frame holds a
 * right-aligned receive time, a centered tip icon and a read-only HTML text pane. refreshData
 * takes a TransMessage and reads the sender title plus the optional body.data sendTime and title.
 * It shortens the title to fit the frame width, HTML-escapes all three values into a localized
 * sentence, and restyles the paragraphs with the description font. The last message shown is kept
 * so isShowingMsg can match it by id, and closing the frame sets the receipt frame cached in
 * TimeFlowCacheManager to null.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import net.miginfocom.swing.MigLayout;

/**
 * @description 已读回执
 */
public class TimeFlowReceiptMsgFrame   extends ONormalFrame {
	private UIAdapterUtil adapter;
	private JPanel container;
	private JLabel sendTime;
	private JLabel icon;
	private JTextPane content;
	/**
	 * sdf formats the receive time shown at the top right, and sdfNoSpace formats the sendTime
	 * placed inside the sentence; both patterns come from localized strings.
	 */
	private SimpleDateFormat sdf;
	private SimpleDateFormat sdfNoSpace;
	private Font font;
	
	/**
	 * Global SPACING base size, used for the 9-unit side gaps of the text pane and for the title
	 * width budget.
	 */
	private int space;
	
	/**
	 * Message last passed to refreshData; it stays null until then, so isShowingMsg returns false.
	 */
	private TransMessage message;

	public TimeFlowReceiptMsgFrame() {
		super("", 
			  "MessageListFrame", 
			  true, 
			  new boolean[]{false, false,true});
		setMaximizable(false);
		setIconifiable(false);
		adapter=UIAdapterUtil.getInstance();
		space=adapter.getGlobalBaseSize("SPACING");
		font=adapter.getGlobalFont("DESCRIPTION_FONT");
		setFrameIcon(new ImageIcon(adapter.getGlobalImage("/desktop/msgcenter/msgcenter_frameicon.png")));
		setTitle(adapter.getGlobalString("MessageCenter_Message_Receipt_Frame_Title"));
		setSize(adapter.getLocalBaseSize("TF_MSG_FRAME_RECEIPT_WIDTH"),
								adapter.getLocalBaseSize("TF_MSG_FRAME_RECEIPT_HEIGHT"));
		sdf=new SimpleDateFormat(adapter.getGlobalString("Widget_formatDate_yyyyMMdd2"));
		sdfNoSpace=new SimpleDateFormat(adapter.getGlobalString("MessageCenter_Message_Receipt_DateFormatNoSpace"));
		getBtnClose().setText(adapter.getGlobalString("MessageCenter_Message_Receipt_Frame_Close"));
		createComps();
	}
	
	private void createComps(){
		container=new JPanel();
		container.setBackground(Color.WHITE);
		sendTime=new JLabel();
		sendTime.setFont(adapter.getGlobalFont("SMALL_DESC_FONT"));
		icon=new JLabel();
		BufferedImage bImg=(BufferedImage)adapter.getGlobalImage("/desktop/msgcenter/tip_icon.png");
		icon.setIcon(new ImageIcon(bImg));
		icon.setVerticalAlignment(SwingConstants.CENTER);
		icon.setHorizontalAlignment(SwingConstants.CENTER);
		content=new JTextPane();
		content.setContentType("text/html");
		content.setEditable(false);
		// One growing column with three rows: the time label, then the icon taking 55% and the
		// text pane taking 45% of the height.
		container.setLayout(new MigLayout("insets",
									   "[grow]",
									   "[][55%][45%]"));
		container.add(sendTime,"cell 0 0,right");
		container.add(icon,"cell 0 1,grow");
		container.add(content,"cell 0 2,grow, gapleft "+(space*9)+",gapright "+(space*9));
		setWorkPane(container);
		setFrameExecuter(new OBaseFrameExecuter() {
			@Override
			public void doBeforeClose() {
			}
			@Override
			public void doAfterClose() {
				// Clears the cached frame reference once the frame is closed.
				TimeFlowCacheManager.setReceiptMessageFrame(null);
			}
		});
	}
	
	/**
	 * Expects a message with a non-null receive time, since sdf.format is called on it directly.
	 */
	public void refreshData(TransMessage message){
		this.message=message;
		Date receiveDate=message.getReceiveTime();
		sendTime.setText(sdf.format(receiveDate));
		
		String senderName=CloudUtils.getTitle(message.getSenderId());
		// Both strings stay empty when the body or its data object is absent.
		String timeStr="";
		String infoTitleStr="";
		JSONObject body=message.getBody();
		if(body!=null){
			JSONObject data=body.optJSONObject("data");
			if(data!=null){
				Date time=OriDate.getDate(data.optLong("sendTime"));
				timeStr=sdfNoSpace.format(time);
				infoTitleStr=data.optString("title");
			}
		}
		// Pixel budget is the frame width minus 30 spacing units, times five; for example, width
		// 400 and space 4 give (400-120)*5 = 1400.
		int maxLength=(this.getWidth()-space*30)*5;
		String contentForLength=adapter.getGlobalString("MessageCenter_Message_Receipt_Frame_ContentForLength");
		// The title gets what remains after the measured width of the sender name, a fixed probe
		// string and the time, all in the description font.
		int titleLength=maxLength-this.getFontMetrics(font).stringWidth(senderName+contentForLength+timeStr);
		infoTitleStr=OPaintTool.cutTextForWidth(infoTitleStr, titleLength, this.getFontMetrics(font));
		
		String contentStr=adapter.getGlobalString("MessageCenter_Message_Receipt_Frame_Content");
		// Values are escaped because the pane renders HTML; the format string takes them in the
		// order sender, time, title.
		contentStr=String.format(contentStr, escapeHtml(senderName),escapeHtml(timeStr),escapeHtml(infoTitleStr));
		
		content.setText(contentStr);
		StyledDocument doc = content.getStyledDocument();
		SimpleAttributeSet attrs = new SimpleAttributeSet();
		StyleConstants.setFontFamily(attrs, font.getFamily());
		StyleConstants.setFontSize(attrs, font.getSize());
		StyleConstants.setBold(attrs, font.isBold());
		// With replace set to false, this merges the family, size and bold settings into every
		// paragraph, so the HTML text uses the frame font.
		doc.setParagraphAttributes(0, doc.getLength(), attrs, false);
		
		sendTime.revalidate();
		content.revalidate();
		this.repaint();
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, and null returns null. For example,
	 * a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
	 */
	private static String escapeHtml(String text){
		if(text==null){
			return null;
		}
		StringBuilder sb=new StringBuilder(text.length());
		for(int i=0;i<text.length();i++){
			char c=text.charAt(i);
			switch(c){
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
	 * Compares the id against the message from the last refreshData call.
	 */
	public boolean isShowingMsg(String msgId){
		return (message!=null&&message.getMsgid().equals(msgId));
	}
}
