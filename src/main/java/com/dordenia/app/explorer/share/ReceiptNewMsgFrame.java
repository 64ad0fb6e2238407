/*
 * Shows a notice that a sent info was received: the receive time at the top, a centered tip icon,
 * and an HTML sentence built from a localized pattern with the sender name, send time and info
 * title. The constructor sizes and localizes the frame and builds the components. showMessage
 * fills them in and keeps the message, so isShowingMsg can match it by id.
 */
package com.dordenia.app.explorer.share;

import com.dordenia.app.explorer.transmit.NewMsgFrame;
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
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringEscapeUtils;

@SuppressWarnings("serial")
public class ReceiptNewMsgFrame extends NewMsgFrame
  {
    private UIAdapterUtil adapter;
    private JPanel container;
    private JLabel sendTime;
    private JLabel icon;
    private JTextPane content;
    private SimpleDateFormat sdf;
    private SimpleDateFormat sdfNoSpace;
    private Font font;
    private int space;
    private TransMessage message;

    public ReceiptNewMsgFrame() {
        super("MessageListFrame", new boolean[] { false, false, true });
        setMaximizable(false);
        setIconifiable(false);
        this.adapter = UIAdapterUtil.getInstance();
        this.space = this.adapter.getGlobalBaseSize("SPACING");
        this.font = this.adapter.getGlobalFont("DESCRIPTION_FONT");

        setFrameIcon(new ImageIcon(this.adapter.getGlobalImage("/desktop/msgcenter/msgcenter_frameicon.png")));
        setTitle(this.adapter.getGlobalString("MessageCenter_Message_Receipt_Frame_Title"));
        setSize(this.adapter.getLocalBaseSize("SHARE_NEWMSG_FRAME_RECEIPT_WIDTH"), this.adapter.getLocalBaseSize("SHARE_NEWMSG_FRAME_RECEIPT_HEIGHT"));
        // Two localized date formats are used: sdf for the receive time in the header, and
        // sdfNoSpace for the send time inside the sentence.
        this.sdf = new SimpleDateFormat(this.adapter.getGlobalString("Widget_formatDate_yyyyMMdd2"));
        this.sdfNoSpace = new SimpleDateFormat(this.adapter.getGlobalString("MessageCenter_Message_Receipt_DateFormatNoSpace"));

        getBtnClose().setText(this.adapter.getGlobalString("MessageCenter_Message_Receipt_Frame_Close"));
        createComps();
    }

    private void createComps() {
        this.container = new JPanel();
        this.container.setBackground(Color.WHITE);

        this.sendTime = new JLabel();
        this.sendTime.setFont(this.adapter.getGlobalFont("SMALL_DESC_FONT"));

        this.icon = new JLabel();
        BufferedImage bImg = (BufferedImage)this.adapter.getGlobalImage("/desktop/msgcenter/tip_icon.png");
        this.icon.setIcon(new ImageIcon(bImg));
        this.icon.setVerticalAlignment(0);
        this.icon.setHorizontalAlignment(0);

        this.content = new JTextPane();
        this.content.setContentType("text/html");
        this.content.setEditable(false);

        // One growing column with three rows: time, then the icon taking 55% of the height, then
        // the content taking 45%.
        this.container.setLayout(new MigLayout("insets", "[grow]", "[][55%][45%]"));
        this.container.add(this.sendTime, "cell 0 0,right");
        this.container.add(this.icon, "cell 0 1,grow");
        // The content is inset by 9 spaces on each side.
        this.container.add(this.content, "cell 0 2,grow, gapleft " + this.space * 9 + ",gapright " + this.space * 9);

        setWorkPane(this.container);
    }

    @Override
    public void showMessage(TransMessage message, String noticeId) {
        this.message = message;
        Date receiveDate = message.getReceiveTime();

        this.sendTime.setText(this.sdf.format(receiveDate));

        String senderName = ExplorerNewMsgSaver.getTitle(message.getSenderId());

        String timeStr = "";
        String infoTitleStr = "";
        JSONObject body = message.getBody();
        // A missing body or "data" object leaves the send time and title as empty strings.
        if (body != null) {
            JSONObject data = body.optJSONObject("data");
            if (data != null) {
                Date time = OriDate.getDate(data.optLong("sendTime"));
                timeStr = this.sdfNoSpace.format(time);
                infoTitleStr = data.optString("title");
            }
        }

        // The budget is the frame width minus 30 spaces, times 5 lines. With width 400 and space 4
        // it is (400 - 120) * 5 = 1400 pixels.
        int maxLength = (getWidth() - this.space * 30) * 5;

        String contentForLength = this.adapter.getGlobalString("MessageCenter_Message_Receipt_Frame_ContentForLength");
        // The title gets whatever width is left after the sender name, the fixed wording and the
        // time, all measured in the frame font.
        int titleLength = maxLength - getFontMetrics(this.font).stringWidth(senderName + contentForLength + timeStr);
        infoTitleStr = OPaintTool.cutTextForWidth(infoTitleStr, titleLength, getFontMetrics(this.font));

        String contentStr = this.adapter.getGlobalString("MessageCenter_Message_Receipt_Frame_Content");
        // the content is rendered as HTML, so user supplied text is escaped
        contentStr = String.format(contentStr, new Object[] { StringEscapeUtils.escapeHtml(senderName), timeStr,
                StringEscapeUtils.escapeHtml(infoTitleStr) });

        this.content.setText(contentStr);

        // After the HTML is set, the whole document is given the frame font's family, size and
        // bold. Passing false merges these attributes with the existing ones instead of replacing
        // them.
        StyledDocument doc = this.content.getStyledDocument();
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setFontFamily(attrs, this.font.getFamily());
        StyleConstants.setFontSize(attrs, this.font.getSize());
        StyleConstants.setBold(attrs, this.font.isBold());

        doc.setParagraphAttributes(0, doc.getLength(), attrs, false);

        this.sendTime.revalidate();
        this.content.revalidate();
        repaint();
    }

    @Override
    public boolean isShowingMsg(String msgId) {
        // This is false until showMessage has stored a message; after that it compares the stored
        // message id.
        return (this.message != null) && (this.message.getMsgid().equals(msgId));
    }
  }
