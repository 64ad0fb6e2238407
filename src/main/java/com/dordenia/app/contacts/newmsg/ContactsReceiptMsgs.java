/*
 * Shows a read-only receipt notice for one TransMessage in a closable internal frame. The
 * constructor loads sizes, fonts, date formats and strings from UIAdapterUtil, then createComps
 * builds three rows: a time label, an icon and an HTML text pane. Each refreshData call fills
 * those rows from the message: its receive time, the sender's title, and the send time and title
 * read from the body's "data" object. The title is trimmed to a pixel budget before it is put into
 * a localized sentence. isShowingMsg compares a message id with the one last passed to
 * refreshData.
 */
package com.dordenia.app.contacts.newmsg;

import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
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
 * 回执框
 *
 */
public class ContactsReceiptMsgs extends ONormalFrame {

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


    public ContactsReceiptMsgs() {
        super("", "MessageListFrame", true, new boolean[]{false, false, true});

        this.setMaximizable(false);
        this.setIconifiable(false);

        adapter = UIAdapterUtil.getInstance();
        // Base spacing unit, reused for the layout gaps and for the width budget in refreshData.
        space = adapter.getGlobalBaseSize("SPACING");
        // The same font measures the title in refreshData and styles the content paragraphs, so
        // the trimmed width matches what is drawn.
        font = adapter.getGlobalFont("DESCRIPTION_FONT");

        //设置窗体头部图标
        this.setFrameIcon(new ImageIcon(adapter.getGlobalImage("/desktop/msgcenter/msgcenter_frameicon.png")));
        this.setTitle(adapter.getGlobalString("MessageCenter_Message_Receipt_Frame_Title"));

        // Setting the size here gives getWidth a real value by the time refreshData computes its
        // width budget.
        this.setSize(adapter.getLocalBaseSize("CONTACTS_MSG_FRAME_RECEIPT_WIDTH"),
                adapter.getLocalBaseSize("CONTACTS_MSG_FRAME_RECEIPT_HEIGHT"));

        // sdf formats the receive time shown in the top label, and sdfNoSpace formats the send
        // time embedded in the sentence.
        sdf = new SimpleDateFormat(adapter.getGlobalString("Widget_formatDate_yyyyMMdd2"));
        sdfNoSpace = new SimpleDateFormat(adapter.getGlobalString("MessageCenter_Message_Receipt_DateFormatNoSpace"));

        this.getBtnClose().setText(adapter.getGlobalString("MessageCenter_Message_Receipt_Frame_Close"));

        this.createComps();
    }

    private void createComps() {
        container = new JPanel();
        container.setBackground(Color.WHITE);
        sendTime = new JLabel();
        sendTime.setFont(adapter.getGlobalFont("SMALL_DESC_FONT"));
        icon = new JLabel();
        // The cast requires this resource to be loaded as a BufferedImage, otherwise it throws
        // ClassCastException.
        BufferedImage bImg = (BufferedImage) adapter.getGlobalImage("/desktop/msgcenter/tip_icon.png");
        icon.setIcon(new ImageIcon(bImg));
        icon.setVerticalAlignment(SwingConstants.CENTER);
        icon.setHorizontalAlignment(SwingConstants.CENTER);
        content = new JTextPane();
        // With an HTML content type, the string later passed to setText is parsed as HTML rather
        // than shown as plain text.
        content.setContentType("text/html");
        content.setEditable(false);

        // One growing column; the first row fits the time label, and the space left is split 55%
        // to the icon and 45% to the text.
        container.setLayout(new MigLayout("insets", "[grow]", "[][55%][45%]"));
        container.add(sendTime, "cell 0 0,right");
        container.add(icon, "cell 0 1,grow");
        // Text is inset by nine spacing units on each side, for example 36 px when space is 4.
        container.add(content, "cell 0 2,grow, gapleft " + space * 9 + ",gapright " + space * 9);

        this.setWorkPane(container);

        setFrameExecuter(new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() {

            }

            @Override
            public void doAfterClose() {
                // Passes null to the cache manager's receipt-frame setter after the frame has
                // closed.
                ContactsCacheManager.setContactsReceiptMsgs(null);
            }
        });
    }

    /**
     * The receive time must be non-null, because formatting a null Date throws.
     */
    public void refreshData(TransMessage message) {
        this.message = message;

        Date receiveDate = message.getReceiveTime();
        sendTime.setText(sdf.format(receiveDate));

        String senderName = ContactsProcessor.getTitle(message.getSenderId());

        String timeStr = "";
        String infoTitleStr = "";

        // If the body or its "data" object is missing, the time and title stay empty strings and
        // the sentence is still built.
        JSONObject body = message.getBody();
        if (body != null) {
            JSONObject data = body.optJSONObject("data");
            if (data != null) {
                Date time = OriDate.getDate(data.optLong("sendTime"));
                timeStr = sdfNoSpace.format(time);
                infoTitleStr = data.optString("title");
            }
        }

        // Budget of about five lines of inner width: a frame 400 wide with space 4 gives (400 -
        // 120) * 5 = 1400 px. The sender, fixed text and time widths are then subtracted to leave
        // the room for the title.
        int maxLength = (this.getWidth() - space * 30) * 5;
        String contentForLength = adapter.getGlobalString("MessageCenter_Message_Receipt_Frame_ContentForLength");
        int titleLength = maxLength - this.getFontMetrics(font).stringWidth(senderName + contentForLength + timeStr);
        infoTitleStr = OPaintTool.cutTextForWidth(infoTitleStr, titleLength, this.getFontMetrics(font));

        String contentStr = adapter.getGlobalString("MessageCenter_Message_Receipt_Frame_Content");
        // Arguments fill the template's placeholders in the order sender, send time, title.
        contentStr = String.format(contentStr, senderName, timeStr, infoTitleStr);
        content.setText(contentStr);
        StyledDocument doc = content.getStyledDocument();
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setFontFamily(attrs, font.getFamily());
        StyleConstants.setFontSize(attrs, font.getSize());
        StyleConstants.setBold(attrs, font.isBold());
        // setText replaces the document, so the font attributes are applied afterwards across its
        // full length. Passing false merges them with the existing attributes instead of replacing
        // them.
        doc.setParagraphAttributes(0, doc.getLength(), attrs, false);
        sendTime.revalidate();
        content.revalidate();
        this.repaint();
    }

    public boolean isShowingMsg(String msgId) {
        // Returns false when no message has been shown yet or when msgId is null, but the shown
        // message's id must be non-null.
        return message != null && message.getMsgid().equals(msgId);
    }

}
