/*
 * Renders one discussion message as a panel: a centered receive time, the sender's avatar with a
 * creator badge beneath it, the sender name and a content bubble. setMessageView drives everything
 * in a fixed order. It fills the time box, then the name, avatar and badge, then the content box,
 * which also decides whether the message belongs to the current user. Only then does it lay the
 * children out and size the panel, because the layout reads the side flag and the child sizes
 * produced by the earlier steps. Messages from the current user go on the right and all others on
 * the left. The room used for the creator badge is kept between calls and reused while the room id
 * matches.
 */
package com.dordenia.app.explorer.widget.commu.comp;

import com.dordenia.app.explorer.widget.commu.event.TFCommuEvent;
import com.dordenia.app.explorer.widget.commu.util.AvatarCache;
import com.dordenia.app.explorer.widget.commu.view.MessageView;
import com.dordenia.app.explorer.widget.commu.view.SegmentView;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 讨论信息
 */
public class MsgBoxToTalk extends MessageBox {

    /** 显示时间的文本框 */
    private TextFieldBox timeBox;
    /** 显示头像的图片框 */
    private IconBox headPortraitBox;
    /** 显示用户名的文本框 */
    private TextFieldBox nameBox;
    /** 显示群组创建者的文本框 */
    private TextFieldBox creatorBox;
    /** 显示内容的文本框 */
    private TextAreaBox contentBox;
    
    /** 左侧/右侧 */
    private boolean rightSide;
    
    /** 页面空间 */
    private int space;
    
    /**
     * Message currently shown. It is replaced on every setMessageView call and read by the avatar
     * click handler, so a click reports the latest message.
     */
    private MessageView messageView;
    
    private Logger logger;
    
    /**
     * Built once per instance. fullFormat uses a localized pattern for messages older than today,
     * and timeFormat shows hours and minutes for today's messages.
     */
    private SimpleDateFormat fullFormat;
    private SimpleDateFormat timeFormat;
    
    private Font smallFont;
    private Font middleFont;
    private Font bigFont;
    
    private Color contentBg;
    private Color highlight;
    
    private Image defaultAvatar;
    private int imgSize;
    
    private UIAdapterUtil adapter ;

    /**翻译评论语句前*/
    private String preComment;
    /**翻译评论语句后*/
    private String postComment;
    /**翻译评论语句*/
    private String commentTip;
    /** 创建者 */
    private String creatorText;
    /**
     * Room of the last rendered message, cached so that consecutive messages from the same room do
     * not query the service again for the organizer.
     */
    private CommuRoom commuRoom;
    /** 
     * 默认构造器
     */
    public MsgBoxToTalk() {
        super();
        setOpaque(false);
        adapter = UIAdapterUtil.getInstance();
        fullFormat = new SimpleDateFormat(adapter.getLocalString("Commu_Cloud_Msg_DateFormat"));
        timeFormat = new SimpleDateFormat("HH:mm");
        logger = OriLog.getLogger(MsgBoxToTalk.class);
        // Base spacing unit; the layout uses one or two of these as gaps between the time, avatar,
        // badge, name and content boxes.
        space = adapter.getGlobalBaseSize("SPACING");
        
        smallFont = adapter.getLocalFont("COMMU_SMALL_FONT");
        middleFont = adapter.getLocalFont("COMMU_DESC_FONT");
        bigFont = adapter.getLocalFont("COMMU_BASIC_FONT");
        
        contentBg = adapter.getLocalColor("COMMU_MESSAGE_BACKGROUND");
        highlight = adapter.getGlobalColor("BACKGROUND_BLUE");
        //默认头像
        defaultAvatar = adapter.getGlobalImage("basic/head/head.png");
        // 头像大小
        imgSize = adapter.getLocalBaseSize("COMMU_AVATAR_SIZE");
        
        preComment = adapter.getLocalString("CommuDetails_MessageBox_CommentTip_Pre");
        postComment = adapter.getLocalString("CommuDetails_MessageBox_CommentTip_Post");
        commentTip = adapter.getLocalString("CommuDetails_MessageBox_Self_CommentTip");
        creatorText = adapter.getLocalString("Commu_Contacts_JoinWayTip_Post1");
        
        // 显示时间的文本框
        timeBox = new TextFieldBox();
        
        // 显示头像的图片框
        headPortraitBox = new IconBox();
        headPortraitBox.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e){
                // Any click count of one or more qualifies, so a single click already fires
                // commu_member_info carrying the current message view and the original mouse
                // event.
                if(e.getClickCount() >= 1){
                    TFCommuEvent event = new TFCommuEvent();
                    event.setCommand("commu_member_info");
                    event.getParams().put("message_view", messageView);
                    event.getParams().put("old_event", e);
                    fireCommuEvent(event);
                }
            }
            
            public void mouseEntered(MouseEvent e) {
                headPortraitBox.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
            
            public void mouseExited(MouseEvent e) {
                headPortraitBox.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
        
        // 显示用户名的文本框
        nameBox = new TextFieldBox();
        nameBox.setMargin(new Insets(1, 10, 3, 10));

        // 显示内容的文本框
        contentBox = new TextAreaBox();
        contentBox.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                contentBox.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            }
            
            public void mouseExited(MouseEvent e) {
                contentBox.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
          //显示创建者文本框
        creatorBox = new TextFieldBox();
        // The badge has no horizontal margin and centered text, because it is later set to the
        // avatar's width and placed directly under the avatar.
        creatorBox.setMargin(new Insets(1, 0, 3, 0));
        creatorBox.setTextAlignType(TextFieldBox.TextAlignType.Center);

        // Children are added only here; setMessageView only refills and repositions them.
        add(timeBox);
        add(headPortraitBox);
        add(nameBox);
        add(creatorBox);
        add(contentBox);
    }

    @Override
    public void setMessageView(MessageView value, int maxWidth) {
        this.messageView = value;
        
        // The panel takes its position from the message view; only its size is computed
        // afterwards.
        this.setLocation(value.getLocation());
        
        setTime(maxWidth);
        setIconAndName(maxWidth);
        setContent(maxWidth);
        
        // Must run last, since it depends on rightSide set by setContent and on the child sizes
        // produced by the three steps above.
        calculateLocationAndSize(maxWidth);
    }

    public MessageView getMessageView() {
        return messageView;
    }

    /**
     * 设置时间文本框
     * @param width
     */
    private void setTime(int width){
        CommuMessage message = messageView.getCommuMessage();
        // Midnight at the start of the current day is the cut-off between the full date format and
        // the time-only format.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        
        //时间文本框内容
        List<SegmentView> list = new ArrayList<SegmentView>();
        Date receiveTime = message.getReceiveTime();
        // Example: viewed at 15:00, a message received at 09:30 today shows 09:30, while one from
        // 23:59 the day before uses the localized full pattern. Any time from midnight on,
        // including a future one, takes the short form.
        if(receiveTime.before(today.getTime())){
            SegmentView segmentView = new SegmentView(fullFormat.format(receiveTime), smallFont, Color.GRAY);
            list.add(segmentView);
        }else{
            SegmentView segmentView = new SegmentView(timeFormat.format(receiveTime), smallFont, Color.GRAY);
            list.add(segmentView);
        }
        // Layout later centers this box horizontally using the width it ends up with.
        timeBox.setValue(list, -1, width);
    }
    
    /**
     * 设置头像框以及用户名
     * @param width
     */
    private void setIconAndName(int width) {
        // 用户名
        CommuMember member = messageView.getSender();
        // The name falls back to the user id when the full name is null, and stays empty when the
        // message has no sender.
        String name = "";
        if (member != null) {
            name = member.getFullName();
            name = name != null ? name : member.getUserId();
        }
        List<SegmentView> nlist = new ArrayList<SegmentView>();
        nlist.add(new SegmentView(name, middleFont, Color.GRAY));
        // The name box is limited to a third of the available width.
        nameBox.setValue(nlist, 0, width / 3);
        
        // 头像框
        BufferedImage value = null;
        if (member != null) {
            value = AvatarCache.getInstance().getMsg(member.getUserId());
        }
        // Uses the cached avatar for the sender, or the cache's default message avatar when there
        // is no sender or no cached image.
        if (value == null) {
            value = AvatarCache.getInstance().getMsgDefault();
        }
        //创建者文本框
        List<SegmentView> clist = new ArrayList<SegmentView>();
        boolean isCreator = false;
        // The room is fetched only when nothing is cached yet or when this message belongs to a
        // different room than the cached one.
        if(commuRoom == null || commuRoom.getRoomId() != messageView.getCommuMessage().getRoomId()){
            commuRoom = CommuService.getInstance().getRoom(messageView.getCommuMessage().getRoomId());
        }
        String creatorId = commuRoom.getOrganizer();
        // Only the room organizer gets the creator label; a missing sender never counts as the
        // creator.
        if (member != null && member.getUserId().equals(creatorId)) {
            clist.add(new SegmentView(creatorText, middleFont,Color.WHITE));
            isCreator = true;
        } else {
            // Non-creators still get one segment, a single space, so the box always has a line of
            // text, and its height is counted in the panel height either way.
            clist.add(new SegmentView(" ", middleFont,Color.WHITE));
            isCreator = false;
        }
        creatorBox.setValue(clist, space, width);
        // The badge background is painted only for the creator; otherwise the box is transparent
        // and the space segment shows nothing visible.
        if(isCreator){
            creatorBox.setOpaque(true);
            creatorBox.setBoxBgColor(adapter.getGlobalColor("DEEP_BLUE"));
        }else{
            creatorBox.setOpaque(false);
        }
        headPortraitBox.setValue(value);
        // The badge takes the avatar's width, so the centering offset in the layout comes out as
        // zero and the badge lines up exactly under the avatar.
        creatorBox.setSize(headPortraitBox.getWidth(), creatorBox.getHeight());
    }

    /**
     * 设置内容
     * @param width
     */
    private void setContent(int width) {
        CommuMessage message = messageView.getCommuMessage();
        
        List<SegmentView> list = new ArrayList<SegmentView>();
        
        String currUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
        // A message is the user's own only when the current user id is non-null, non-empty and
        // equal to the sender id. That places it on the right with the contentBg bubble; other
        // messages go on the left with a white bubble.
        if(currUserId != null && !currUserId.isEmpty() && currUserId.equals(message.getSender())){
            rightSide = true;
        }else{
            rightSide = false;
        }
        contentBox.setOrientation(rightSide ? 2 : 1);
        contentBox.setBoxBgColor(rightSide ? contentBg : Color.WHITE);
        //类型为text
        int bType = message.getBsnType();
        String dType = message.getDataType();
        // Business type 1 with text/plain is an ordinary text message. Its body's data string, or
        // an empty string when the key is absent, is shown alone in black.
        if (1 == bType
                && "text/plain".equals(dType)) {
            contentBox.setRepaint(false);
            JSONObject objBody = message.getContent().getBody();
            // When the body is null, setValue is not called and the content box keeps its previous
            // value.
            if (objBody != null) {
                String content = objBody.optString("data", "");
                SegmentView segmentView = new SegmentView(content, bigFont, Color.BLACK);
                list.add(segmentView);
                // The content bubble wraps at half the available width.
                contentBox.setValue(list, width / 2);
            }
            //类型为评论 评论请求
        } else if ((3 == bType || 4 == bType)
                && "text/plain".equals(dType)) {
            // Types 3 and 4 with text/plain are comments and comment requests, shown as a
            // localized tip followed by the body text. Any other type or data type sets nothing in
            // the content box.
            contentBox.setRepaint(true);
            // On the user's own side, the tip reads preComment, then the receiver names in the
            // highlight color when the receivers field is non-blank, then postComment. Other
            // viewers see the single commentTip text.
            if(rightSide){
                //添加文字
                String receivers = message.getReceivers();
                SegmentView preSegment = new SegmentView(preComment, bigFont, Color.BLACK);
                list.add(preSegment);
                if(receivers != null && !receivers.trim().isEmpty()){
                    String names = getReceiverNamesByIds(message.getRoomId(),receivers);
                    SegmentView userSegment = new SegmentView(names, bigFont, highlight);
                    list.add(userSegment);
                }
                SegmentView postSegment = new SegmentView(postComment, bigFont, Color.BLACK);
                list.add(postSegment);
            }else{
                SegmentView commentSegment = new SegmentView(commentTip, bigFont, Color.BLACK);
                list.add(commentSegment);
            }
            JSONObject objBody = message.getContent().getBody();
            if (objBody != null) {
                String content = objBody.optString("data", "");
                SegmentView segmentView = new SegmentView(content, bigFont, Color.BLACK);
                list.add(segmentView);
                contentBox.setValue(list, width / 2);
            }
        }
    }
    /**
     * 
     * 将相应接收人id转成names
     *
     */
    private String getReceiverNamesByIds(int roomId,String receivers){
        // Receivers is a comma-separated id list, and ids are not trimmed, so a space after a
        // comma stays part of the id. Each id resolves to the room member's full name or user id,
        // then to a locally stored contact's full name or id, and finally to the raw id. Example:
        // u1,u2,u3, where u1 is a member with full name F1, u2 a contact without a full name and
        // u3 unknown, gives F1,u2,u3.
        String[] receiverArr = receivers.split(",");
        List<CommuMember> mems = CommuService.getInstance().queryMemberByRoomId(roomId);
        StringBuilder names = new StringBuilder();
        for(String id : receiverArr){
            boolean find = false;
            // Every member with a matching id is appended, not only the first.
            for (CommuMember mem: mems) {
                if(id != null && id.equals(mem.getUserId())){
                    find = true;
                    // A comma is written only once the builder holds text, so the first name has
                    // no leading separator.
                    if(names.toString() != null && !names.toString().isEmpty()){
                        String uName = mem.getFullName() != null ? mem
                                .getFullName() : mem.getUserId();
                        names.append(",").append(uName);
                    }else{
                        String uName = mem.getFullName() != null ? mem
                                .getFullName() : mem.getUserId();
                        names.append(uName);
                    }
                }
            }
            //如果不在当前讨论组中，再去寻找联系人库
            if(!find){
                SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(id);
                if(socialUser != null){
                    if(names.toString() != null && !names.toString().isEmpty()){
                        String uName = socialUser.getFullName() != null ? socialUser
                                .getFullName() : socialUser.getUserId();
                        names.append(",").append(uName);
                    }else{
                        String uName = socialUser.getFullName() != null ? socialUser
                                .getFullName() : socialUser.getUserId();
                        names.append(uName);
                    }
                }else{
                    String uName = id;
                    if(names.toString() != null && !names.toString().isEmpty()){
                        names.append(",").append(uName);
                    }else{
                        names.append(uName);
                    }
                }
            }
        }
        return names.toString();
    }
    
    /**
     * 布局
     * @param width
     */
    private void calculateLocationAndSize(int width){
        int height = 0;
        
        // 时间框
        int timeBoxX = (width - timeBox.getWidth()) / 2;
        int timeBoxY = 0;
        timeBox.setLocation(timeBoxX, timeBoxY);
        
        int headPortraitBoxX;
        int headPortraitBoxY;
        
        int creatorBoxX;
        int creatorBoxY;
        
        int nameBoxX;
        int nameBoxY;
        
        int contentBoxX;
        int contentBoxY;
        
        // 右侧
        if (rightSide) {
            // Right side: the avatar sits one spacing unit from the right edge, and the name and
            // content boxes end two units left of the avatar, so wider boxes extend further left.
            headPortraitBoxX = width - headPortraitBox.getWidth() - space;
            headPortraitBoxY = timeBoxY + timeBox.getHeight() + space * 2;
            headPortraitBox.setLocation(headPortraitBoxX, headPortraitBoxY);
            
            // The badge sits one spacing unit below the avatar, centered on it.
            creatorBoxX = headPortraitBoxX + (headPortraitBox.getWidth() - creatorBox.getWidth()) / 2;
            creatorBoxY = headPortraitBoxY + headPortraitBox.getHeight() + space;
            creatorBox.setLocation(creatorBoxX, creatorBoxY);
            
            nameBoxX = headPortraitBoxX - space * 2 - nameBox.getWidth();
            nameBoxY = headPortraitBoxY;
            nameBox.setLocation(nameBoxX, nameBoxY);
            
            contentBoxX = headPortraitBoxX - space * 2 - contentBox.getWidth();
            contentBoxY = nameBoxY + nameBox.getHeight();
            contentBox.setLocation(contentBoxX, contentBoxY);
            
            // Height is the lower of two bottoms: the avatar column plus badge and one spacing
            // unit, or the content bubble. Example: space 5, time height 20, avatar 40, badge 18,
            // name 20 and content 50 give avatar y 30, y1 93, content y 50 and y2 100, so the
            // height is 100.
            int y1 = headPortraitBoxY + headPortraitBox.getHeight() + creatorBox.getHeight() + space;
            int y2 = contentBoxY + contentBox.getHeight();
            height = y1 > y2 ? y1 : y2;
        } else {
            // The left side mirrors the right: the avatar sits one unit from the left edge, and
            // the name and content start two units right of it at the same x.
            headPortraitBoxX = space;
            headPortraitBoxY = timeBoxY + timeBox.getHeight() + space * 2;
            headPortraitBox.setLocation(headPortraitBoxX, headPortraitBoxY);
            
            creatorBoxX = headPortraitBoxX + (headPortraitBox.getWidth() - creatorBox.getWidth()) / 2;
            creatorBoxY = headPortraitBoxY + headPortraitBox.getHeight() + space;
            creatorBox.setLocation(creatorBoxX, creatorBoxY);
            
            nameBoxX = headPortraitBoxX + headPortraitBox.getWidth() + space * 2;
            nameBoxY = headPortraitBoxY;
            nameBox.setLocation(nameBoxX, nameBoxY);
            
            contentBoxX = nameBoxX;
            contentBoxY = nameBoxY + nameBox.getHeight();
            contentBox.setLocation(contentBoxX, contentBoxY);
            int y1 = headPortraitBoxY + headPortraitBox.getHeight() +creatorBox.getHeight() + space;
            int y2 = contentBoxY + contentBox.getHeight();
            height = y1 > y2 ? y1 : y2;
        }
        // The panel always takes the full given width; only the height varies with the content.
        setSize(width, height);
    }

}
