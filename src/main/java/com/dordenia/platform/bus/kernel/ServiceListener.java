/*
 * Contract a channel uses to deliver events to a listener; iQos is the shared QoS value 0.
 */
package com.dordenia.platform.bus.kernel;

/**
 * @function: Service 监听Class
 */
public interface ServiceListener {
    public static final int iQos = 0;

    boolean doProcess(Object EventInfo, Object MsgSignature, int certificate);

    int getCertificateID(String MsgSignature);

    int getQos(String MsgSignature);
}
