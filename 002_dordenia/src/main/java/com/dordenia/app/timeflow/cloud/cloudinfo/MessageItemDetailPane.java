/*
 * A panel that shows one channel message: a sender line with the receive time at the right, the
 * description cut to fit, and a MessageCardPane centred below. Positions are computed by hand in
 * layoutComps, which a CloudUtils.LayoutAdapter calls on every layout pass, so they follow the
 * panel's current width. showDetailMessage fills the sender and time texts and refreshes the card,
 * then revalidates so the layout runs again with the new sizes.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.timeflow.cloud.MessageCardPane;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageItemDetailPane extends JPanel {
    private UIAdapterUtil adapterUtil;
    private int space;

    private DordeniaChannelMessage curMessage;
    private MessageCardPane cardPane;
    private JLabel fromLabel;
    private JLabel msgTime;
    private JLabel from;

    private JLabel noteArea;

    private SimpleDateFormat msgDateFormat;

    public MessageItemDetailPane(DordeniaChannelMessage curMessage) {
        this.curMessage = curMessage;
        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");
        setBackground(adapterUtil.getLocalColor("CLOUD_MSG_BG"));
        // The date pattern comes from a localized string and is applied to the receive time in
        // showDetailMessage.
        msgDateFormat = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat1"));

        createComps();
    }

    private void createComps() {
        setLayout(null);
        fromLabel = new JLabel(adapterUtil.getLocalString("Cloud_Msg_From"));
        fromLabel.setFont(adapterUtil.getLocalFont("MSG_DESC_SMALL"));
        from = new JLabel();
        from.setFont(adapterUtil.getLocalFont("MSG_FONT_MIDDLE"));
        from.setForeground(adapterUtil.getLocalColor("CLOUD_MSG_SUM_BG"));
        msgTime = new JLabel();
        msgTime.setFont(adapterUtil.getLocalFont("MSG_DESC_SMALL"));

        noteArea = new JLabel();
        noteArea.setFont(adapterUtil.getLocalFont("MSG_DESC_SMALL"));

        cardPane = new MessageCardPane();
        cardPane.showData(curMessage);

        add(fromLabel);
        add(from);
        add(msgTime);
        add(noteArea);
        add(cardPane);

        // The layout adapter replaces the null layout, so every layout pass recomputes bounds from
        // the panel's current size.
        setLayout(new CloudUtils.LayoutAdapter() {

            @Override
            public void layoutContainer(Container parent) {
                layoutComps();
            }
        });

    }

    private void layoutComps() {
        int paddingX = space * 3;
        int offsety = space * 3;
        // The time is right-aligned, e.g. a width of 400, spacing of 5 and a preferred width of 80
        // give x = 400 - 15 - 80 = 305.
        msgTime.setBounds(getWidth() - paddingX - msgTime.getPreferredSize().width, offsety, msgTime.getPreferredSize().width,
                msgTime.getPreferredSize().height);
        fromLabel.setBounds(paddingX, offsety, fromLabel.getPreferredSize().width, fromLabel.getPreferredSize().height);
        // The sender starts right after its label and is moved up by their height difference so
        // the bottoms line up. It stretches to two spacings short of the time. With the label at x
        // 15 and 40 wide, time at 305, width 400 and spacing 5, that leaves 400 - 55 - 95 - 10 =
        // 240.
        from.setBounds(fromLabel.getX() + fromLabel.getWidth(), offsety - (from.getPreferredSize().height - fromLabel.getHeight()),
                getWidth() - fromLabel.getX() - fromLabel.getWidth() - (getWidth() - msgTime.getX()) - space * 2,
                from.getPreferredSize().height);

        offsety += fromLabel.getPreferredSize().height + space;

        // The full description is set again before each cut, so a wider panel can show more text.
        // It is trimmed to the inner width with a limit of 2 passed to cutLabelString.
        noteArea.setText(curMessage.getDescription());
        CloudUtils.cutLabelString(noteArea, getWidth() - paddingX * 2, 2);

        noteArea.setBounds(paddingX, offsety, getWidth() - paddingX * 2, noteArea.getPreferredSize().height);
        offsety += noteArea.getPreferredSize().height + space * 3;

        int width = cardPane.getImageWidth();
        // Centres the card horizontally at its image size, e.g. a width of 400 and an image 300
        // wide give x = 50.
        cardPane.setBounds((getWidth() - width) / 2, offsety, width, cardPane.getImageHeight());

        repaint();
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(Color.GRAY);
    }

    public void showDetailMessage() {
        // The sender text is looked up in the sender JSON under the sender id, with an empty
        // string if it is absent.
        from.setText(curMessage.getSender().optString(curMessage.getSenderId(),""));
        // When there is no receive time, the time label keeps its previous text.
        if (curMessage.getReceiveTime() != null) {
            msgTime.setText(msgDateFormat.format(curMessage.getReceiveTime()));
        }

        cardPane.showData(curMessage);
        // revalidate triggers layoutComps again so the labels are re-placed with their new
        // preferred sizes.
        revalidate();
        repaint();
    }
}
