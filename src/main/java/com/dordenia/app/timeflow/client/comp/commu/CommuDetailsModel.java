/*
 * Holds the data behind one subject's message list: messages keyed by message id, an ascending
 * list of those ids that sets display order, and members keyed by user id. loadData replaces
 * everything. addMembers decodes avatar bytes into the shared AvatarCache. addMessages wraps each
 * message in a MessageView whose box type comes from getMessageBoxType, then rebuilds the sorted
 * id list and notifies ChangeListeners. Members must be added first, because a message with a
 * non-empty sender is stored only if that sender is already a member, unless its business type is
 * 2.
 */
package com.dordenia.app.timeflow.client.comp.commu;

import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.util.log.OriLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CommuDetailsModel {
    private Map<Integer, MessageView> messages;
    /**
     * Message ids in ascending order, rebuilt from the messages key set after each added message;
     * painting, layout and hit-testing all walk this order.
     */
    private List<Integer> indexs;
    private Map<String, CommuMember> members;
    private List<ChangeListener> listeners;

    /**
     * The message currently hovered in CommuDispPane, or null when none is.
     */
    private MessageView selectMessage;

    /**
     * One event, with this model as source, is reused for every notification.
     */
    private ChangeEvent event;
    private String subjectId;

    private TimeCard timecard;

    public CommuDetailsModel(String subId, TimeCard timeCard) {
        subjectId = subId;
        timecard = timeCard;
        messages = Collections.synchronizedMap(new HashMap<Integer, MessageView>());
        members = Collections.synchronizedMap(new HashMap<String, CommuMember>());
        indexs = Collections.synchronizedList(new ArrayList<Integer>());
        listeners = new ArrayList<ChangeListener>();
        event = new ChangeEvent(this);
    }

    /**
     * Members are loaded before messages so that getMemberByUserId can find each sender. If the
     * message list is null or empty, no change event fires after the clear.
     */
    public void loadData(List<CommuMessage> messages, List<CommuMember> members) {
        this.messages.clear();
        this.indexs.clear();
        this.members.clear();
        addMembers(members);
        addMessages(messages);
    }

    public void addMembers(List<CommuMember> members) {
        if (members != null) {
            AvatarCache cache = AvatarCache.getInstance();
            for (CommuMember memb : members) {
                this.members.put(memb.getUserId(), memb);

                // Decoding happens only when the cache has no image for this user, so a changed
                // avatar is not re-read here; updateMember re-decodes unconditionally.
                BufferedImage img = cache.getMsg(memb.getUserId());

                if (img == null && memb.getAvatar() != null) {
                    try {
                        // ImageIO.read returns null for bytes in an unrecognised format, and
                        // nothing is cached then. A thrown exception is logged and the loop goes
                        // on with the next member.
                        img = ImageIO.read(new ByteArrayInputStream(memb.getAvatar()));
                    } catch (Exception ex) {
                        OriLog.getLogger(CommuDetailsModel.class).error(
                                OriLog.logStack(ex));
                    }
                    if (img != null) {
                        cache.putMsg(memb.getUserId(), img);
                    }
                }
            }
        }
    }

    /**
     * Replaces the member, overwrites its cached avatar when the bytes decode, and points every
     * stored message from that user id at the new member object. The change event fires even when
     * member is null.
     */
    public void updateMember(CommuMember member) {
        if (member != null) {
            members.put(member.getUserId(), member);
            if (member.getAvatar() != null) {
                try {
                    BufferedImage img = ImageIO.read(new ByteArrayInputStream(
                            member.getAvatar()));
                    if (img != null)
                        AvatarCache.getInstance().putMsg(member.getUserId(),
                                img);
                } catch (Exception ex) {
                    OriLog.getLogger(CommuDetailsModel.class).error(OriLog.logStack(ex));
                }
            }
            // 更新Message
            for (int index : indexs) {
                // Ids in indexs come from the messages key set, so each lookup is expected to find
                // a view.
                MessageView view = messages.get(index);
                if (view.getCommuMessage().getSender() != null
                        && view.getCommuMessage().getSender().equals(member.getUserId())) {
                    view.setSender(member);
                }
            }
        }
        fireChangeEvent();
    }

    /**
     * Each message fires its own change event, so a list of n messages triggers n re-layouts in
     * listening panes.
     */
    public void addMessages(List<CommuMessage> messages) {
        if (messages != null && !messages.isEmpty()) {
            for (CommuMessage message : messages) {
                String senderId = message.getSender();
                String boxType = getMessageBoxType(message);
                if (senderId != null) {
                    if (!senderId.isEmpty()) {
                        CommuMember member = getMemberByUserId(senderId);
                        if (member != null) {
                            this.messages.put(message.getMessageId(),
                                    new MessageView(message, member, boxType,
                                            timecard.getType()));
                        }
                    }
                }
                // Business type 2 is stored with a null sender whatever the sender field holds,
                // replacing any view put just above for the same id.
                if (message.getBsnType() == 2) {
                    this.messages.put(message.getMessageId(),
                            new MessageView(message, null, boxType,
                                    timecard.getType()));
                }

                // The id list is rebuilt and re-sorted after every message so that listeners
                // notified mid-loop see a consistent order.
                indexs.clear();
                indexs.addAll(this.messages.keySet());
                Collections.sort(indexs);

                fireChangeEvent();
            }
        }
    }

    /**
     * Linear scan by key; returns null when no member matches.
     */
    public CommuMember getMemberByUserId(String userId) {
        for (Map.Entry<String, CommuMember> member : members.entrySet()) {
            if (member.getKey().equals(userId)) {
                return member.getValue();
            }
        }
        return null;
    }

    /**
     * Only messages already present are replaced, and ids not yet stored are ignored. The sender
     * may come out null if it is not a member. indexs needs no rebuild because the key already
     * exists.
     */
    public void updateMessage(CommuMessage message) {
        if (message != null) {
            MessageView view = messages.get(message.getMessageId());
            if (view != null) {
                CommuMember member = getMemberByUserId(message.getSender());
                String boxType = getMessageBoxType(message);
                messages.put(message.getMessageId(), new MessageView(message, member, boxType,
                        timecard.getType()));
                fireChangeEvent();
            }
        }
    }

    /**
     * Returns a snapshot copy, so callers can iterate while later adds change the live list.
     */
    public List<Integer> getIndexs() {
        List<Integer> list = new ArrayList<Integer>();
        list.addAll(indexs);
        return list;
    }

    /**
     * Only "text/plain" messages get a known box. For example, business type 5 sent by the current
     * user gives "upd_inform_self_box", while type 5 from anyone else gives "upd_inform_box".
     * Types outside 1 to 5 and other data types give "unknown_box".
     */
    public String getMessageBoxType(CommuMessage message) {
        int bType = message.getBsnType();
        String dType = message.getDataType();

        DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();

        if ("text/plain".equals(dType)) {
            if (1 == bType
                    || 4 == bType || 3 == bType
            ) {
                return "commu_box";
            } else if (2 == bType) {
                return "newmember_box";
            } else if (5 == bType) {
                if (cloudUser != null
                        && cloudUser.getUserId().equals(message.getSender())) {
                    return "upd_inform_self_box";
                } else {
                    return "upd_inform_box";
                }
            }
        } 
        return "unknown_box";
    }

    /**
     * Returns the live synchronized map, not a copy.
     */
    public Map<Integer, MessageView> getMessages() {
        return messages;
    }

    public MessageView getSelectMessage() {
        return selectMessage;
    }

    public void setSelectMessage(MessageView selectMessage) {
        this.selectMessage = selectMessage;
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(l);
    }

    public Map<String, CommuMember> getMembers() {
        return members;
    }

    /**
     * Listeners run synchronously on the calling thread, in registration order.
     */
    private void fireChangeEvent() {
        for (ChangeListener l : listeners) {
            l.stateChanged(event);
        }
    }

}
