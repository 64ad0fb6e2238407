/*
 * Looks up named policy settings on a ChannelAccount through one lazily created shared instance.
 * getInstance builds that instance on its first call while holding the class lock. getPolicyValue
 * then checks the account's policy map and returns the stored text for a fixed set of eleven keys,
 * falling back to an empty string.
 */
package com.dordenia.app.channel.data.util;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.constant.ChannelConstants;

import java.util.HashMap;

public class ChannelPolicyUtil implements ChannelConstants {
    private static ChannelPolicyUtil inst = null;

    /**
     * Both the synchronized method and the inner block lock the class object, so concurrent first
     * calls create just one instance.
     */
    public static synchronized ChannelPolicyUtil getInstance() {
        ChannelPolicyUtil channelPolicyUtil;
        synchronized (ChannelPolicyUtil.class) {
            if (inst == null) {
                inst = new ChannelPolicyUtil();
            }
            channelPolicyUtil = inst;
        }
        return channelPolicyUtil;
    }

    private ChannelPolicyUtil() {
    }

    public String getPolicyValue(ChannelAccount acc, String key) {
        String value = "";
        // A null account, key or policy map, or a key absent from the map, yields the empty string
        // rather than null.
        if (acc == null || key == null || acc.getPolicy() == null || !acc.getPolicy().keySet().contains(key)) {
            return value;
        }
        HashMap<String, String> policyMap = acc.getPolicy();
        // Only the eleven keys below are read. A key present in the map but not listed, e.g.
        // "Other", still returns "", while a listed key mapped to null returns null.
        if ("Receive-Auto".equals(key)) {
            value = policyMap.get("Receive-Auto");
        } else if ("Receive-Auto-Interval".equals(key)) {
            value = policyMap.get("Receive-Auto-Interval");
        } else if ("Receive-Alert".equals(key)) {
            value = policyMap.get("Receive-Alert");
        } else if ("Receive-Auto-Receipt".equals(key)) {
            value = policyMap.get("Receive-Auto-Receipt");
        } else if ("Receive-Auto-Receipt-Content".equals(key)) {
            value = policyMap.get("Receive-Auto-Receipt-Content");
        } else if ("Re-Fw-Type".equals(key)) {
            value = policyMap.get("Re-Fw-Type");
        } else if ("Re-Fw-Attach".equals(key)) {
            value = policyMap.get("Re-Fw-Attach");
        } else if ("New-Mail-Font".equals(key)) {
            value = policyMap.get("New-Mail-Font");
        } else if ("New-Mail-Signature".equals(key)) {
            value = policyMap.get("New-Mail-Signature");
        } else if ("Save-Mail-Content-Path".equals(key)) {
            value = policyMap.get("Save-Mail-Content-Path");
        } else if ("Save-Mail-Attach--Path".equals(key)) {
            value = policyMap.get("Save-Mail-Attach--Path");
        }
        return value;
    }
}
