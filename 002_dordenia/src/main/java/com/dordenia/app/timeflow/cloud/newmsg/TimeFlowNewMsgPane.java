/*
 * Displays the current message of a TimeFlowNewMsgModel: the queued count at the top, sender and
 * receive time on one row, the description, and a MessageCardPane preview. showNewMessage pulls
 * the model's latest message into curMessage and triggers a relayout. The layout reads that
 * message's description, so showNewMessage must run before the pane is first laid out.
 * refreshNewMsgCount updates only the count label and leaves the shown message as it is.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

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

public class TimeFlowNewMsgPane extends JPanel {
  private UIAdapterUtil adapterUtil;
  private int space;
  private DordeniaChannelMessage curMessage;
  private TimeFlowNewMsgModel newMsgModel;

  private JLabel msgSum;//[共19条消息]
  private JLabel fromLabel;//来自
  private JLabel msgTime;
  private JLabel from;//发送者
  private JLabel noteArea;//描述
  private MessageCardPane cardPane;//消息卡片预览
  private SimpleDateFormat msgDateFormat;

  public TimeFlowNewMsgPane(TimeFlowNewMsgModel newMsgModel) {
    this.newMsgModel = newMsgModel;
    adapterUtil = UIAdapterUtil.getInstance();
    space = adapterUtil.getGlobalBaseSize("SPACING");
    setBackground(adapterUtil.getLocalColor("CLOUD_MSG_BG"));
    msgDateFormat = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat1"));
    createComps();
  }

  private void createComps() {
    // A null layout is used while children are added; the adapter installed at the end routes
    // every layout pass to layoutComps.
    setLayout(null);
    msgSum = new JLabel(
        String.format(adapterUtil.getLocalString("Cloud_Msg_NewSum"), new Object[] { 0 }));
    msgSum.setFont(adapterUtil.getLocalFont("MSG_DESC_SMALL"));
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
    add(msgSum);
    add(fromLabel);
    add(from);
    add(msgTime);
    add(noteArea);
    add(cardPane);
    setLayout(new CloudUtils.LayoutAdapter() {
      @Override public void layoutContainer(Container parent) {
        layoutComps();
      }
    });
  }

  private void layoutComps() {
    // Children are positioned top to bottom by growing offsety, with three spacings of horizontal
    // padding on each side.
    int paddingX = space * 3;
    //[ 共12条消息 ]
    int offsety = space * 3;
    msgSum.setBounds((getWidth() - msgSum.getPreferredSize().width) / 2, offsety,
        msgSum.getPreferredSize().width, msgSum.getPreferredSize().height);
    offsety += msgSum.getPreferredSize().height + space * 3;
    msgTime.setBounds(getWidth() - paddingX - msgTime.getPreferredSize().width, offsety,
        msgTime.getPreferredSize().width, msgTime.getPreferredSize().height);
    fromLabel.setBounds(paddingX, offsety, fromLabel.getPreferredSize().width,
        fromLabel.getPreferredSize().height);
    // The sender label fills the gap between the caption and the time label minus 2*space, and is
    // shifted up by its extra height so its bottom lines up with the caption's. With width 400,
    // space 5, a caption 40 wide at x 15 and the time label at x 285, the width is
    // 400-15-40-115-10 = 220.
    from.setBounds(fromLabel.getX() + fromLabel.getWidth(),
        offsety - (from.getPreferredSize().height - fromLabel.getHeight()),
        getWidth() - fromLabel.getX() - fromLabel.getWidth() - (getWidth() - msgTime.getX())
            - space * 2, from.getPreferredSize().height);
    offsety += fromLabel.getPreferredSize().height + space;
    // The full description is set again before cutting, so each layout pass trims the original
    // text rather than an already shortened one.
    noteArea.setText(curMessage.getDescription());
    CloudUtils.cutLabelString(noteArea, getWidth() - paddingX * 2, 2);
    noteArea.setBounds(paddingX, offsety, getWidth() - paddingX * 2,
        noteArea.getPreferredSize().height);
    offsety += noteArea.getPreferredSize().height + space * 3;
    int width = cardPane.getImageWidth();
    cardPane.setBounds((getWidth() - width) / 2, offsety, width,
        cardPane.getImageHeight());
    repaint();
  }

  @Override public void paint(Graphics g) {
    super.paint(g);
    Graphics2D g2d = (Graphics2D) g;
    g2d.setColor(Color.GRAY);
  }

  public void showNewMessage() {
    msgSum.setText(String
        .format(adapterUtil.getLocalString("Cloud_Msg_NewSum"), newMsgModel.getMsgCount()));
    // The latest message is the last one queued, so messages are shown newest first; an empty
    // model throws here.
    curMessage = newMsgModel.getLatestMessage();
    // The sender object is keyed by sender id; a missing entry shows an empty name.
    from.setText(curMessage.getSender().optString(curMessage.getSenderId(), ""));
    // With no receive time, the time label is cleared.
    if (curMessage.getReceiveTime() != null) {
      msgTime.setText(msgDateFormat.format(curMessage.getReceiveTime()));
    } else {
      msgTime.setText("");
    }
    cardPane.showData(curMessage);
    // revalidate leads to layoutComps, so the new description and label sizes are laid out again.
    revalidate();
    repaint();
  }

  public void refreshNewMsgCount() {
    msgSum.setText(String
        .format(adapterUtil.getLocalString("Cloud_Msg_NewSum"), newMsgModel.getMsgCount()));
    msgSum.revalidate();
    msgSum.repaint();
  }

  /**
   * Returns the message last loaded by showNewMessage, or null before the first call; the frame
   * passes it to the model's handling methods.
   */
  public DordeniaChannelMessage getCurMessage() {
    return curMessage;
  }
}
