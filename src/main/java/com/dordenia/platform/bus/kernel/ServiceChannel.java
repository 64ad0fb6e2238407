/*
 * Keeps a global registry of named channels, each owning a RegistBook of event listeners. Channels
 * live in a fixed table of 40 slots plus a map keyed by upper-cased name, which find reads. The
 * first channel built starts the single shared MessageDispatcher thread. SendMsg queues an event
 * for that thread, SynchronizedSendMsg runs the listeners on the caller's thread, and
 * registerListener creates a missing channel before adding listeners. RemoveListener drops whole
 * event entries, while unregister removes one listener from them.
 */
package com.dordenia.platform.bus.kernel;

import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ServiceChannel {
    private static final int ChannelCount = 40;
    /**
     * Started once, by the first constructor call; null until some channel is created.
     */
    private static MessageDispatcher heart = null;

    public static ServiceChannel[] _channel = new ServiceChannel[ChannelCount];
    public static int _channel_num = 0;
    /**
     * Maps each upper-cased channel name to its channel; created lazily by the constructor or by
     * find.
     */
    public static Map quickSearch = null;

    public RegistBook ServiceListenerBook = new RegistBook();

    private String Channel_Name;

    public ServiceChannel(String NamedChannel) {
        // Locks the class so the thread start and slot assignment are not interleaved; the static
        // synchronized registerListener methods use the same lock.
        synchronized (ServiceChannel.class) {
        if (heart == null) {
            heart = new MessageDispatcher();
            heart.setName("Channel_MessageDispatcher");
            heart.start();
        }
        // Once all 40 slots are used, the new channel is only logged. It gets no name, cannot be
        // found and receives nothing.
        if (_channel_num < ChannelCount) {
            _channel[_channel_num] = this;
            Channel_Name = NamedChannel.toUpperCase();
            _channel_num++;

            if (quickSearch == null)
                quickSearch = Collections
                        .synchronizedMap(new HashMap());
            // A second channel under an existing name takes another slot and replaces the earlier
            // one in the map, so find returns the newer one.
            quickSearch.put(NamedChannel.toUpperCase(), this);
        } else {
            OriLog
                    .getLogger(getClass())
                    .error(
                            new StringBuilder().append("注册 ").append(NamedChannel)
                                    .append(" 服务总线失败：服务总线数目达到最大值 ")
                                    .append(ChannelCount).toString());
        }
        }
    }

    public static ArrayList getServiceList(ServiceListener selectInst) {
        ArrayList ret = new ArrayList();

        ServiceChannel inst = null;
        // Only event names are returned, with no channel prefix, so the same name registered on
        // two channels appears twice.
        for (int i = 0; i < _channel_num; i++) {
            inst = _channel[i];
            ArrayList names = inst.ServiceListenerBook
                    .getServiceList(selectInst);
            for (int k = 0; k < names.size(); k++) {
                ret.add(names.get(k));
            }
        }

        return ret;
    }

    public int SendMsg(String requestServiceTag, Object MsgAttachInfo) {
        // The result of the queued send is discarded; this always returns 0.
        SendMsg(Channel_Name, requestServiceTag, MsgAttachInfo, -1);
        return 0;
    }

    public static int SendMsg(String namedChannel, String event_id,
                              Object eventinfo) {
        return SendMsg(namedChannel, event_id, eventinfo, -1);
    }

    public static int SendMsg(String namedChannel, String event_id,
                              Object eventinfo, int _protocol) {
        // Before any channel exists there is no dispatcher thread, so the message is dropped.
        if (heart != null) {
            heart.Send_Service(namedChannel, event_id, eventinfo, _protocol);
        }
        return 0;
    }

    public static int displayEventType(String namedChannel,
                                       ServiceListener obj) {
        ServiceChannel inst = find(namedChannel);
        if (inst != null) {
            inst.ServiceListenerBook.displayEventType(obj);
        }
        return 1;
    }

    public static int displayAllEventType(String namedChannel) {
        ServiceChannel inst = find(namedChannel);
        if (inst != null) {
            inst.ServiceListenerBook.displayAllEventType();
        } else {
            OriLog.getLogger(ServiceChannel.class).error(
                    "Named event channel not find ===> " + namedChannel);
        }
        return 1;
    }

    public static synchronized int registerListener(String namedChannel, ServiceListener obj,
                                       String EventType) {
        ServiceChannel inst = find(namedChannel);
        if (inst == null) {
            inst = new ServiceChannel(namedChannel);
        }
        inst.ServiceListenerBook.AddEventDispacher(EventType, obj);
        return 1;
    }

    public static synchronized int registerListener(String namedChannel, ServiceListener obj,
                                       String[] EventList) {
        // Find and create run under the class lock, so two concurrent registerListener calls for a
        // new name share one channel.
        ServiceChannel inst = find(namedChannel);
        if (inst == null) {
            inst = new ServiceChannel(namedChannel);
        }
        inst.ServiceListenerBook.AddEventDispacher(EventList, obj);
        return 1;
    }

    public static int SynchronizedSendMsg(String servicename,
                                          String methodname, Object eventinfo, int _protocol) {
        ServiceChannel inst = find(servicename);
        // -1 means no such channel; Service.execute then finds no response.
        if (inst == null)
            return -1;
        // heart is non-null here, because any channel that find returns was built by the
        // constructor, which starts it.
        heart.SyncEvent(inst, methodname, eventinfo, _protocol);
        eventinfo = null;
        return 1;
    }


    public static int RemoveListener(String namedChannel, String EventType) {
        ServiceChannel inst = find(namedChannel);
        if (inst != null) {
            // Removes the entry itself, detaching every listener of that event, not just one.
            inst.ServiceListenerBook.RemoveEventDispacher(EventType);
        } else {
            OriLog.getLogger(ServiceChannel.class).error(
                    "Named event channel not find ===> " + namedChannel);
        }
        return 1;
    }

    public static int RemoveListener(String namedChannel, String[] EventList) {
        ServiceChannel inst = find(namedChannel);
        if (inst != null) {
            inst.ServiceListenerBook.RemoveEventDispacher(EventList);
        } else {
            OriLog.getLogger(ServiceChannel.class).error(
                    "Named event channel not find ===> " + namedChannel);
        }
        return 1;
    }

    public static ServiceChannel find(String which) {
        synchronized (ServiceChannel.class) {
            if (quickSearch == null) {
                quickSearch = Collections
                        .synchronizedMap(new HashMap());
            }
        }

        // Upper-casing makes the lookup case-insensitive: "order" and "ORDER" find the same
        // channel.
        return (ServiceChannel) quickSearch.get(which.toUpperCase());
    }

    public String getServiceName() {
        return Channel_Name;
    }

    public static int unregister(String namedChannel, Object obj,
                                 String EventType) {
        ServiceChannel inst = find(namedChannel);
        if (inst != null) {
            inst.ServiceListenerBook.RemoveEventDispacher(EventType, obj);
        } else {
            OriLog.getLogger(ServiceChannel.class).error(
                    "Named event channel not find ===> " + namedChannel);
        }
        return 1;
    }

    public static int unregister(String namedChannel, Object obj,
                                 String[] EventList) {
        ServiceChannel inst = find(namedChannel);
        if (inst != null) {
            // A null list is tolerated; each name drops only obj from its entry.
            for (int i = 0; EventList != null && i < EventList.length; i++) {
                inst.ServiceListenerBook.RemoveEventDispacher(EventList[i], obj);
            }
        } else {
            OriLog.getLogger(ServiceChannel.class).error(
                    "Named event channel not find ===> " + namedChannel);
        }
        return 1;
    }
}
