/*
 * Gives callers a blocking call into a bus channel. It wraps the data under "request", dispatches
 * on the current thread through SynchronizedSendMsg, and reads the "response" a listener attached.
 * It then returns that response whole, or unwraps "result" on returncode 1 and throws otherwise.
 */
package com.dordenia.platform.bus;

import com.dordenia.platform.bus.kernel.ServiceChannel;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

/**
 * @功能: 一个消息服务访问接口类
 */

public class Service {

    public static Object execute(String service, Object data) throws Exception {
        // Defaults to returning only the unwrapped result.
        return execute(service, data, true);
    }

    /**
     * Splits the target at the first dot, so "Order.Query" calls method Query on channel Order.
     * Without a dot, or with a leading dot, the whole string is the method on channel Dordenia.
     */
    public static Object execute(String service, Object data, boolean onlyResult) throws Exception {
        JSONObject request = new JSONObject();
        if (data != null)
            request.put("request", data);

        String name = "Dordenia";

        int idx = service.indexOf(".");
        if (idx > 0) {
            name = service.substring(0, idx).trim();
            service = service.substring(idx + 1).trim();
        }

        ServiceChannel.SynchronizedSendMsg(name, service, request, -1);
        JSONObject retmap = (JSONObject) request.opt("response");
        // Null when the channel is unknown (SynchronizedSendMsg returns -1, which is ignored here)
        // or when no listener handled the event.
        if (retmap == null) {
            request.getMap().clear();
            throw new Exception("Service : " + name + "." + service + " 不支持的事件.");
        } else {
            request.getMap().clear();
        }

        if (!onlyResult)
            return retmap;

        int retcode = retmap.optInt("returncode");
        if (retcode == 1) {
            Object retobj = retmap.opt("result");
            retmap.getMap().clear();
            return retobj;
        } else {
            String retmsg = retmap.optString("returnmsg");
            retmap.getMap().clear();
            // An empty or absent returnmsg falls back to a fixed text, so the exception always
            // carries a message.
            if (retmsg.length() == 0)
                retmsg = "未知错误！";
            OriLog.getLogger(Service.class).error("Service : " + name + "." + service + " : " + retmsg);
            throw new Exception(retmsg);
        }
    }

}
