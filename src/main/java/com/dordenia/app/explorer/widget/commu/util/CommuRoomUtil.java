/*
 * Builds what a message-center entry shows for a group chat room: its title, a round avatar icon
 * and a one-line localized preview of a room message. getCommuRoomIcon reads and writes an icon
 * cache keyed by room id, composing up to four member avatars and falling back to a default
 * disabled head image. getCommuRoomBody hands off to fetchContent, which switches on the message's
 * business type and assembles text from localized strings and from names resolved through
 * CommuService, with the current user identified via CloudUserManageService. getReceiverNamesByIds
 * turns a comma-separated id list into display names for the self-comment preview. Every localized
 * string and the local fallback image come from the one shared static adapter.
 */
package com.dordenia.app.explorer.widget.commu.util;

import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.msgcenter.util.MessageCenterUtil;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * 群聊工具类
 */
public class CommuRoomUtil {
    /**
     * Shared adapter used for all localized strings and for loading the bundled default head
     * image; it is public, static and not final, so reassigning it changes every later call.
     */
    public static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public static String getCommuRoomTitle(CommuRoom room) {
        return room.getRoomName();
    }

    /**
     * forceUpdate only skips the cache read; the freshly built icon is still written back to the
     * cache, replacing any earlier entry for the room.
     */
    public static BufferedImage getCommuRoomIcon(CommuRoom room, boolean forceUpdate) {
        BufferedImage imageIcon = null;
        if (!forceUpdate) {
            //先从缓存中获取群聊头像
            imageIcon = MessageCenterUtil.getCacheIcon(room.getRoomId() + "");
            if (imageIcon != null) {
                return imageIcon;
            }
        }

        CommuMember currMember = null;

        int status = room.getStatus();
        // A room status of 3 skips every member lookup, so such a room always ends up with the
        // default disabled head.
        if (status != 3) {
            String currUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
            List<CommuMember> members = CommuService.getInstance().queryMemberByRoomId(room.getRoomId());
            // The loop does not break, so if several members carry the current user's id, the last
            // one in the list is kept.
            for (CommuMember mem : members) {
                if (mem.getUserId().equals(currUserId)) {
                    currMember = mem;
                }
            }

            if (currMember != null) {
                // A current member whose status is 2 gets no composite avatar and falls through to
                // the disabled head below.
                if (currMember.getStatus() != 2) {
                    List<BufferedImage> imageList = new ArrayList<BufferedImage>();
                    // 头像最多由4个成员头像组成
                    int length = 4;

                    // Walks all room members in list order, the current user included, skipping
                    // anyone with a quit time and anyone without avatar bytes; it stops adding
                    // once four images are held. For example, with six active members where the
                    // second has no avatar, images come from the first, third, fourth and fifth
                    // members.
                    for (CommuMember mem : members) {
                        if (mem.getQuitTime() != null) {
                            continue;
                        }

                        if (imageList.size() < length) {
                            byte[] avatar = mem.getAvatar();
                            if (avatar != null) {
                                try {
                                    BufferedImage img = ImageIO.read(new ByteArrayInputStream(mem.getAvatar()));
                                    imageList.add(ImageUtils.cutCycleImage(img, MessageCenterUtil.ICON_SIZE));
                                } catch (Exception ex) {
                                    // A decode or crop failure is only logged, so that member is
                                    // skipped and the composite may hold fewer than four images.
                                    OriLog.getLogger(CommuRoomUtil.class).error(OriLog.logStack(ex));
                                }
                            }
                        }
                    }
                    // The list may be empty here when no active member had a usable avatar; a null
                    // result is covered by the fallback below.
                    imageIcon = MessageCenterUtil.createHeadIcon(imageList);
                }
            }

        }

        // Reached when the room status is 3, the current user is not a member, the current
        // member's status is 2, or createHeadIcon returned null.
        if (imageIcon == null) {
            BufferedImage disabledHead = (BufferedImage) adapter.getLocalImage(
                    "isEditor/content/commu/default_head_disabled.png");
            imageIcon = ImageUtils.cutCycleImage(disabledHead,
                    MessageCenterUtil.ICON_SIZE);
        }

        // The fallback image is cached too, so later non-forced calls keep returning it until a
        // forced refresh builds a composite.
        MessageCenterUtil.putCacheIcon(room.getRoomId() + "", imageIcon);
        return imageIcon;
    }

    /**
     * Returns null for an unknown business type, but an empty string when a known type finds no
     * usable data in the body.
     */
    public static String getCommuRoomBody(CommuRoom room, CommuMessage message) {
        return fetchContent(room, message);
    }

    /**
     * 获取群聊消息body
     */
    private static String fetchContent(CommuRoom room, CommuMessage message) {

        // The room id comes from the message, not the room argument; the room supplies only the
        // title, which case 10 appends.
        int roomId = message.getRoomId();
        String title = room.getRoomName();
        String content = "";

        int bsnType = message.getBsnType();
        switch (bsnType) {
            case 1:

                // The sender name falls back to the raw sender id when the member is unknown or
                // has no full name; with id u1 and body data "hi" the result is "u1：hi".
                CommuMember member = CommuService.getInstance().getMemberByUserId(roomId, message.getSender());

                //得到发送者名称
                String uName = (member != null && member.getFullName() != null) ? member.getFullName() : message.getSender();

                JSONObject body = message.getContent().getBody();
                String commuContent = (body != null) ? body.optString("data", "") : "";
                content = uName + "：" + commuContent;
                break;
            case 2:
                //成员更新
                JSONObject jbody = message.getContent().getBody();
                Object data = jbody.opt("data");
                //加入群聊
                if (data != null) {
                    // A string value is the id of the member who joined; a JSON object carries an
                    // inviter and an invitee; any other non-null type leaves the content empty and
                    // still breaks.
                    if (data instanceof String) {

                        member = CommuService.getInstance().getMemberByUserId(roomId, jbody.optString("data"));
                        //得到发送者名称
                        uName = (member != null && member.getFullName() != null) ? member.getFullName() : jbody.optString("data");
                        content = adapter.getLocalString("Commu_MsgCenter_CommuMsg_SystemType") +
                                uName + adapter.getLocalString("CommuDetails_MessageBox_JoinCommu");

                    } else if (data instanceof JSONObject) {

                        JSONObject jsonData = (JSONObject) data;
                        String inviterUserId = jsonData.optString("inviter", "");
                        String inviteeUserId = jsonData.optString("invitee", "");
                        String curUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();

                        String inviterName = inviterUserId;
                        // The current user is shown with the localized "yourself" label; anyone
                        // else gets their member full name when it is non-blank, otherwise the raw
                        // id.
                        if (curUserId.equals(inviterUserId)) {
                            inviterName = adapter.getLocalString("Commu_Label_YourSelf");
                        } else {
                            member = CommuService.getInstance().getMemberByUserId(message.getRoomId(), inviterUserId);
                            if (member != null && member.getFullName() != null && !member.getFullName().trim().isEmpty()) {
                                inviterName = member.getFullName();
                            }
                        }

                        String inviteeName = inviteeUserId;
                        if (curUserId.equals(inviteeUserId)) {
                            inviteeName = adapter.getLocalString("Commu_Label_YourSelf");
                        } else {
                            member = CommuService.getInstance().getMemberByUserId(message.getRoomId(), inviteeUserId);
                            if (member != null && member.getFullName() != null && !member.getFullName().trim().isEmpty()) {
                                inviteeName = member.getFullName();
                            }
                        }

                        // For example, when the current user invites u2, who has no full name:
                        // system prefix + yourself + " " + Invite1 + " u2 " + Invite2.
                        content = adapter.getLocalString("Commu_MsgCenter_CommuMsg_SystemType") + inviterName + " " +
                                adapter.getLocalString("Commu_Tip_Member_Invite1") + " " + inviteeName + " " +
                                adapter.getLocalString("Commu_Tip_Member_Invite2");

                    }
                    // The break sits inside the data check, so a member-update message without
                    // data falls through and is rendered like a comment message by the cases
                    // below.
                    break;
                }
                // 没有data时按评论消息处理
            case 3:
            // Handles types 3 and 4, plus type 2 without data.
            case 4:

                member = CommuService.getInstance().getMemberByUserId(roomId, message.getSender());
                JSONObject jBody = message.getContent().getBody();
                commuContent = (jBody != null) ? jBody.optString("data", "") : "";

                String currUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
                StringBuilder builder = new StringBuilder();
                // A null or empty current user id is treated as someone else's message, so the
                // sender's name is shown instead of "you".
                if (currUserId == null || currUserId.isEmpty() || !currUserId.equals(message.getSender())) {
                    //得到发送者名称
                    uName = (member != null && member.getFullName() != null) ? member.getFullName() : message.getSender();
                    builder.append(uName);
                    builder.append(adapter.getLocalString("CommuDetails_MessageBox_Self_CommentTip"));
                    builder.append(commuContent);
                } else {
                    builder.append(adapter.getLocalString("CommuDetails_MessageBox_Self")); // 你
                    builder.append(adapter.getLocalString("CommuDetails_MessageBox_CommentTip_Pre"));
                    String receivers = message.getReceivers();
                    // With blank receivers the name part is left out, but the pre and post tips
                    // around it are still appended.
                    if (receivers != null && !receivers.trim().isEmpty()) {
                        String names = getReceiverNamesByIds(message.getRoomId(), receivers);
                        builder.append(names);
                    }

                    builder.append(adapter.getLocalString("CommuDetails_MessageBox_CommentTip_Post"));
                    builder.append(commuContent);
                }

                content = builder.toString();

                break;
            case 5:

                // Same sender-name fallback as case 1, followed by the modification tip.
                member = CommuService.getInstance().getMemberByUserId(roomId, message.getSender());
                //得到发送者名称
                uName = (member != null && member.getFullName() != null) ? member.getFullName() : message.getSender();

                content = adapter.getLocalString("Commu_MsgCenter_CommuMsg_SystemType") +
                        uName + adapter.getLocalString("CommuDetails_MessageBox_Todo_ModifyInformTip");
                break;
            case 6:

                JSONObject jbodyMU = message.getContent().getBody();
                Object dataMU = jbodyMU.opt("data");

                if (dataMU != null && dataMU instanceof JSONObject) {

                    JSONObject jsonData = (JSONObject) dataMU;
                    int quitType = jsonData.optInt("quittype");
                    String userIds = jsonData.optString("quituserids", "");

                    // An empty quituserids value splits into one empty id, which matches nobody
                    // and appends an empty name, so no name appears.
                    String[] userIdArr = userIds.split(",");

                    // Members are queried once and searched in memory for each departed id,
                    // instead of a lookup per id.
                    List<CommuMember> members = CommuService.getInstance().queryMemberByRoomId(message.getRoomId());

                    String curUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
                    StringBuilder uNames = new StringBuilder();

                    for (String userId : userIdArr) {
                        // The current user's label is always moved to the front. For ids
                        // "u1,me,u2" with me as the current user: "u1", then "yourself、u1", then
                        // "yourself、u1、u2".
                        if (curUserId.equals(userId)) {

                            if (uNames.length() > 0) {
                                uNames.insert(0, adapter.getLocalString("Commu_Label_YourSelf") + "、");
                            } else {
                                uNames.insert(0, adapter.getLocalString("Commu_Label_YourSelf"));
                            }

                        } else {
                            CommuMember mem = null;
                            for (CommuMember m : members) {
                                if (m.getUserId().equals(userId)) {
                                    mem = m;
                                    break;
                                }
                            }

                            String uName1 = userId;
                            if (mem != null && mem.getFullName() != null && !mem.getFullName().trim().isEmpty()) {
                                uName1 = mem.getFullName();
                            }

                            if (uNames.length() > 0) {
                                uNames.append("、").append(uName1);
                            } else {
                                uNames.append(uName1);
                            }
                        }
                    }

                    // A quit type other than 1 or 2 leaves the tip empty, so only the prefix and
                    // names are shown.
                    String tip = "";
                    //主动退出
                    if (1 == quitType) {
                        tip = adapter.getLocalString("Commu_Tip_Member_Quit");
                    }// 群主踢人
                    else if (2 == quitType) {
                        tip = adapter.getLocalString("Commu_Tip_Member_Remove");
                    }

                    content = adapter.getLocalString("Commu_MsgCenter_CommuMsg_SystemType") +
                            uNames.toString() + " " + tip;
                }


                break;
            case 7:
                // Types 7, 8 and 9 read no message body and yield fixed localized text.
                content = adapter.getLocalString("Commu_MsgCenter_CommuMsg_SystemType") +
                        adapter.getLocalString("Commu_Tip_RoomSuspend");
                break;
            case 8:
                content = adapter.getLocalString("Commu_MsgCenter_CommuMsg_SystemType") +
                        adapter.getLocalString("Commu_Tip_RoomRecover");
                break;
            case 9:
                content = adapter.getLocalString("Commu_MsgCenter_CommuMsg_SystemType") +
                        adapter.getLocalString("Commu_Tip_RoomDisband");
                break;

            case 10:

                JSONObject jbodyIU = message.getContent().getBody();
                Object dataIU = jbodyIU.opt("data");

                if (dataIU != null && dataIU instanceof JSONObject) {

                    JSONObject jsonData = (JSONObject) dataIU;
                    String userId = jsonData.optString("userid", "");

                    String uName1 = userId;
                    String curUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
                    if (curUserId.equals(userId)) {
                        uName1 = adapter.getLocalString("Commu_Label_YourSelf");
                    } else {
                        // Same rule as elsewhere: the current user becomes "yourself", others get
                        // their non-blank full name or else the raw id.
                        CommuMember mem = CommuService.getInstance().getMemberByUserId(message.getRoomId(), userId);
                        //得到成员名称
                        if (mem != null) {
                            if (mem.getFullName() != null && !mem.getFullName().trim().isEmpty()) {
                                uName1 = mem.getFullName();
                            }
                        }
                    }

                    // The trailing title is the room's current name from the CommuRoom argument,
                    // not a value carried by the message.
                    content = adapter.getLocalString("Commu_MsgCenter_CommuMsg_SystemType") +
                            uName1 + " " + adapter.getLocalString("Commu_Tip_InfoUpd") + title;

                }

                break;
            case 11:

                JSONObject jbodyNU = message.getContent().getBody();
                Object dataNU = jbodyNU.opt("data");

                if (dataNU != null && dataNU instanceof JSONObject) {

                    JSONObject jsonData = (JSONObject) dataNU;
                    String userId = jsonData.optString("userid", "");
                    // The new room name is read from the message data and wrapped between the two
                    // localized RoomNameUpd parts.
                    String roomName = jsonData.optString("roomname", "");

                    String uName1 = userId;
                    String curUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
                    if (curUserId.equals(userId)) {
                        uName1 = adapter.getLocalString("Commu_Label_YourSelf");
                    } else {
                        CommuMember mem = CommuService.getInstance().getMemberByUserId(message.getRoomId(), userId);
                        //得到成员名称
                        if (mem != null) {
                            if (mem.getFullName() != null && !mem.getFullName().trim().isEmpty()) {
                                uName1 = mem.getFullName();
                            }
                        }
                    }

                    content = adapter.getLocalString("Commu_MsgCenter_CommuMsg_SystemType") +
                            uName1 + " " + adapter.getLocalString("Commu_Tip_RoomNameUpd_1") +
                            roomName + adapter.getLocalString("Commu_Tip_RoomNameUpd_2");
                }

                break;
            default:
                // Unknown types return null rather than an empty string, so callers can tell them
                // apart from known types that found no data.
                return null;
        }
        return content;
    }

    private static String getReceiverNamesByIds(int roomId, String ids) {

        // Ids are split on commas and resolved in their given order.
        String[] receiverArr = ids.split(",");

        List<CommuMember> mems = CommuService.getInstance().queryMemberByRoomId(roomId);
        StringBuilder names = new StringBuilder();

        for (String id : receiverArr) {
            boolean find = false;
            // Each member matching the id is appended, so duplicate member entries would add the
            // name more than once; a null full name falls back to the user id, but a blank one is
            // kept.
            for (CommuMember mem : mems) {
                if (id != null && id.equals(mem.getUserId())) {
                    find = true;
                    if (names.toString() != null && !names.toString().isEmpty()) {
                        String uName = mem.getFullName() != null ? mem.getFullName() : mem.getUserId();
                        // A comma goes before every name after the first, so "u1,u9", where u1 is
                        // member Ann and u9 is unknown everywhere, yields "Ann,u9".
                        names.append(",").append(uName);
                    } else {
                        String uName = mem.getFullName() != null ? mem.getFullName() : mem.getUserId();
                        names.append(uName);
                    }
                }
            }

            if (!find) {

                // An id that is not a room member is looked up in the local social user store
                // first, then in the cloud only when the local lookup returns null.
                SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(id);
                if (socialUser == null) {
                    socialUser = SocialNetService.getInstance().getUserFromCloudByUserId(id);
                }

                if (socialUser != null) {
                    if (names.toString() != null && !names.toString().isEmpty()) {
                        String uName = socialUser.getFullName() != null ? socialUser.getFullName() : socialUser.getUserId();
                        names.append(",").append(uName);
                    } else {
                        String uName = socialUser.getFullName() != null ? socialUser.getFullName() : socialUser.getUserId();
                        names.append(uName);
                    }
                } else {
                    // With no member and no social user found, the raw id itself is shown.
                    String uName = id;
                    if (names.toString() != null && !names.toString().isEmpty()) {
                        names.append(",").append(uName);
                    } else {
                        names.append(uName);
                    }
                }

            }

        }

        return names.toString();
    }
}
