/*
 * Shows another member's information-update request as a centered receive time above a centered
 * box. The box holds the sender's highlighted name, a localized tip and two buttons.
 * setMessageView fills the time, then the content, then positions both and sizes the panel. The
 * first button fires a commu_update event and the second a commu_ignore event, each carrying the
 * shown message, so listeners on this panel's events decide what accepting or ignoring does.
 */
package com.dordenia.app.explorer.widget.commu.comp;

import com.dordenia.app.explorer.widget.commu.event.TFCommuEvent;
import com.dordenia.app.explorer.widget.commu.view.MessageView;
import com.dordenia.app.explorer.widget.commu.view.SegmentView;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 更新信息邀请-其他人
 */
public class MsgBoxToUpdInfo extends MessageBox implements ActionListener{

    /**
     * Initialized in its declaration, which runs before the space initializer below and before the
     * constructor body, so both can already use it.
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    
    private Logger logger = OriLog.getLogger(MsgBoxToUpdInfo.class);
    
    private TextFieldBox timeBox;
    private InfoUpdUsedBox contentBox;
    
    private MessageView messageView;
    
    private Font smallFont;
    private Font middleFont;
    private Font bigFont;
    
    private Color highlight;
    
    private int space = adapter.getGlobalBaseSize("SPACING");
    
    public MsgBoxToUpdInfo() {
        smallFont = adapter.getLocalFont("COMMU_SMALL_FONT");
        middleFont = adapter.getLocalFont("COMMU_MIDDLE_FONT");
        bigFont = adapter.getLocalFont("COMMU_BIG_FONT");

        highlight = adapter.getGlobalColor("BACKGROUND_BLUE");
        // 显示时间的文本框
        timeBox = new TextFieldBox();
        contentBox = new InfoUpdUsedBox();
        contentBox.setOpaque(true);
        contentBox.setBoxBgColor(Color.WHITE);

        add(timeBox);
        add(contentBox);
        
        // The buttons are told apart only by these action commands, which actionPerformed
        // compares.
        contentBox.getButton1().setActionCommand("ok");
        contentBox.getButton1().addActionListener(this);
        contentBox.getButton2().setActionCommand("cancel");
        contentBox.getButton2().addActionListener(this);
    }
    
    public void setMessageView(MessageView value, int maxWidth) {
        messageView = value;
        
        this.setLocation(value.getLocation());
        
        setTime(maxWidth);
        setContent(maxWidth);
        
        calculateLocationAndSize(maxWidth);
    }
    
    /**
     * 设置时间文本框
     * @param width
     */
    private void setTime(int width){
        CommuMessage message = messageView.getCommuMessage();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        
        //时间文本框内容
        List<SegmentView> list = new ArrayList<SegmentView>();
        Date receiveTime = message.getReceiveTime();
        // Same cut-off as for a discussion message: a message received before today's midnight
        // uses the localized full pattern, otherwise HH:mm. The formatters are created fresh on
        // each call.
        if(receiveTime.before(today.getTime())){
            SimpleDateFormat sdf = new SimpleDateFormat(adapter.getLocalString("Commu_Cloud_Msg_DateFormat"));
            SegmentView segmentView = new SegmentView(sdf.format(receiveTime), smallFont, Color.GRAY);
            list.add(segmentView);
        }else{
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SegmentView segmentView = new SegmentView(sdf.format(receiveTime), smallFont, Color.GRAY);
            list.add(segmentView);
        }
        timeBox.setValue(list, -1, width);
    }
    
    protected void setContent(int width) {
        CommuMessage message = messageView.getCommuMessage();
        
        // The sender must be present, since its full name is read directly; the user id is used
        // when the full name is null.
        String uName = messageView.getSender().getFullName();
        uName = uName != null ? uName : messageView.getSender().getUserId();
        
        List<SegmentView> list = new ArrayList<SegmentView>();
        SegmentView nameSegment = new SegmentView(uName, bigFont, highlight);
        SegmentView tipSegment = new SegmentView(adapter.getLocalString("Commu_Tip_InfoUpdUsed"), bigFont, Color.BLACK);
        list.add(nameSegment);
        list.add(tipSegment);
        // The message status is passed along with the segments, and the box width limit is three
        // fifths, e.g. 300 for a width of 500.
        contentBox.setValue(list, message.getStatus(), 0, (width * 3 / 5));
        
    }
    
    private void calculateLocationAndSize(int width){
        int height = 0;
        
        // 时间框
        int timeBoxX = (width - timeBox.getWidth()) / 2;
        int timeBoxY = 0;
        timeBox.setLocation(timeBoxX, timeBoxY);
        
        // The content box is centered horizontally two spacing units below the time box, and the
        // panel ends at its bottom edge.
        int contentX = (width - contentBox.getWidth()) / 2;
        int contentY = timeBoxY + space * 2 + timeBox.getHeight();
        contentBox.setLocation(contentX, contentY);
        height = contentY + contentBox.getHeight();
        setSize(width, height);
    }
    
    public MessageView getMessageView() {
        return messageView;
    }

    public void actionPerformed(ActionEvent e) {
        // Commands other than ok and cancel fire no event.
        String cmd = e.getActionCommand();
        if("ok".equals(cmd)){
            TFCommuEvent ce = new TFCommuEvent();
            ce.setCommand("commu_update");
            ce.getParams().put("message", messageView.getCommuMessage());
            
            fireCommuEvent(ce);
        }else if("cancel".equals(cmd)){
            TFCommuEvent ce = new TFCommuEvent();
            ce.setCommand("commu_ignore");
            ce.getParams().put("message", messageView.getCommuMessage());
            
            fireCommuEvent(ce);
        }
    }
}
