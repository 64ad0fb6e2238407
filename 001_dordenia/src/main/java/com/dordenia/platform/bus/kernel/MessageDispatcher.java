/*
 * Runs one background thread that delivers queued messages in arrival order. Send_Service appends
 * a four-item list and wakes the thread; run takes the head of the queue, and NextStep hands it to
 * the named channel's registry. SyncEvent skips the queue and dispatches on the caller's thread,
 * logging calls that take a second or more.
 */
package com.dordenia.platform.bus.kernel;

import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;

import org.apache.log4j.Logger;

class MessageDispatcher extends Thread {
    private Logger log = OriLog.getLogger(getClass());
    /**
     * FIFO of [service name, message name, payload, protocol as text]; every access locks on this
     * list.
     */
    private ArrayList MessageQueue = new ArrayList();

    private String servicename;
    private String msgname;
    private Object msgParam;

    public MessageDispatcher() {
    }

    private int protocol = -1;

    public void Send_Service(String _servicename, String _msgname,
                             Object MsgInfo, int _protocol) {
        synchronized (MessageQueue) {
            ArrayList info = new ArrayList();
            info.add(_servicename);
            info.add(_msgname);
            info.add(MsgInfo);
            // Stored as text and parsed back in NextStep, so -1 round-trips as "-1".
            info.add("" + _protocol);
            MessageQueue.add(info);
            MessageQueue.notify();
        }
    }

    private synchronized boolean NextStep(ArrayList MsgRequster) {
        if (MsgRequster != null) {
            servicename = (String) MsgRequster.get(0);
            msgname = (String) MsgRequster.get(1);
            msgParam = MsgRequster.get(2);
            protocol = Integer.parseInt((String) MsgRequster.get(3));

            // Looked up for each message, so a message for a channel that does not exist is
            // dropped without a log.
            ServiceChannel serviceDomain = ServiceChannel.find(servicename);
            if (serviceDomain != null) {
                serviceDomain.ServiceListenerBook.DispacherEvent(msgname,
                        msgParam, protocol);
            }
        }

        return true;
    }

    public void SyncEvent(ServiceChannel _inst, String _event_id,
                          Object _eventinfo, int _protocol) {
        long begintime = System.currentTimeMillis();
        _inst.ServiceListenerBook.DispacherEvent(_event_id, _eventinfo, _protocol);
        long usetime = System.currentTimeMillis() - begintime;
        if (usetime >= 1000) {
            log.error("===>call " + _inst.getServiceName() + "." + _event_id
                    + " usetime : " + usetime + " ms");
        }
    }

    public void run() {
        while (true) {
            synchronized (MessageQueue) {
                // Waits only when empty; a wake-up with nothing queued is caught by the null check
                // below.
                if (MessageQueue.isEmpty()) {
                    try {
                        MessageQueue.wait();
                    } catch (InterruptedException ex) {
                    }
                }
            }

            ArrayList MsgPack = null;
            synchronized (MessageQueue) {
                if (!MessageQueue.isEmpty()) {
                    MsgPack = (ArrayList) MessageQueue.get(0);
                    MessageQueue.remove(0);
                }
            }
            // Reached after an interrupt or a wake-up with the queue already drained; the loop
            // goes back to waiting.
            if (MsgPack == null) {
                log.debug("信号中断");
                continue;
            }
            NextStep(MsgPack);
        }
    }

}
