/*
 * Base class for bus services. At construction it scans the subclass's public methods by
 * reflection and takes as a handler each method whose parameter type simple names join to
 * "JSONObjectJSONObject", keyed by its upper-cased name. It then registers the instance on a
 * ServiceChannel named after the service, for those keys. A handler named broadcast in any letter
 * case also subscribes the instance to "BROADCAST" on the "Dordenia" channel, except when the
 * service itself is named "Dordenia". doProcess looks up a handler by signature and invokes it
 * with a response object and the event, attaching the response to the event under "response";
 * finalize undoes both registrations.
 */
package com.dordenia.platform.bus;

import com.dordenia.platform.bus.kernel.ServiceChannel;
import com.dordenia.platform.bus.kernel.ServiceListener;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 服务对象基类
 *
 */
public class ServiceListenerBase implements ServiceListener {

    private boolean bRegistClassService = false;
    protected Logger log = OriLog.getLogger(this.getClass());
    /**
     * Maps upper-case method names to handlers, wrapped in a synchronized map; finalize clears it
     * and sets it to null.
     */
    private Map m_MethodMap = null;
    protected String m_strService = "";
    protected String m_strLogCategory = "";
    private boolean isBROADCAST = false;
    private String[] events = null;

    /**
     * 构造函数,必须在派生类里明确调用 strService 服务名称; strLogCategory 日志类别;
     */
    public ServiceListenerBase(String strService, String strLogCategory) {
        if (m_MethodMap == null) {
            m_MethodMap = Collections.synchronizedMap(new HashMap());
        }
        m_strService = strService;
        m_strLogCategory = strLogCategory;

        // 反射派生类方法，将服务方法名存入HashMap
        try {
            Class thisC = this.getClass();
            if (!Modifier.isPublic(thisC.getModifiers())) {
                log.error("服务对象类必须为public class！" + thisC.getName());
            }
            // getMethods also returns inherited public methods, so handlers declared on
            // superclasses are picked up as well.
            Method method[] = thisC.getMethods();
            int n;
            for (n = 0; n < method.length; n++) {
                Class[] cls = method[n].getParameterTypes();

                // JSON request,analyses
                String SubSignatures = "";
                // Builds the signature from the last dot-separated part of each parameter type
                // name, so (JSONObject, JSONObject) gives "JSONObjectJSONObject"; a class of the
                // same simple name from any package matches too.
                for (int s = 0; s < cls.length; s++) {
                    Class thiscC = cls[s];
                    String strT = thiscC.getName();
                    String[] strArray = strT.split("\\.");
                    if (strArray.length == 0) {
                        break;
                    } else {
                        SubSignatures += strArray[strArray.length - 1];
                    }
                }

                // 参数为两个JSONObject的方法为服务方法
                if (SubSignatures.equals("JSONObjectJSONObject")) {
                    if (!Modifier.isPublic(method[n].getModifiers())) {
                        log.error("服务对象方法必须为 public！" + method[n].getName());
                    }
                    // Because keys are upper-cased, overloads and names that differ only in case
                    // collide, and the later put replaces the earlier one.
                    m_MethodMap.put(method[n].getName().toUpperCase(), method[n]);
                }
            }
            // 注册通道监听
            events = new String[m_MethodMap.size()];
            Set methodNames = m_MethodMap.keySet();
            Iterator it = methodNames.iterator();
            int m = 0;
            isBROADCAST = false; // -- initialize
            while (it.hasNext()) {
                events[m] = (String) it.next();
                if ("BROADCAST".equals(events[m])) {
                    isBROADCAST = true;
                }
                m++;
            }
            // the "Dordenia" service itself does not listen to "BROADCAST"
            if(m_strService.equals("Dordenia")) {
                isBROADCAST = false;
            }
            
            if (!bRegistClassService) {
                bRegistClassService = true;
                // The channel is created on first use so that registerListener has a target.
                if (ServiceChannel.find(m_strService) == null) {
                    new ServiceChannel(m_strService);
                }
                ServiceChannel.registerListener(m_strService, this, events);
                if(isBROADCAST) {
                    ServiceChannel.registerListener("Dordenia", this, new String[] {"BROADCAST"});
                }
            }
        } catch (Exception e) {

            // Failures are only logged, so construction finishes even if the object was never
            // registered.
            log.error(e.getMessage());
        }

    }

    @Override
    public void finalize() throws Throwable {
        // The null check together with nulling the map makes a second call do nothing.
        if (m_MethodMap != null) {
            // 注销通道监听
            if(isBROADCAST) {
                ServiceChannel.unregister("Dordenia", this, new String[]{"BROADCAST"});
            }
            ServiceChannel.unregister(m_strService, this, events);
            m_MethodMap.clear();
            m_MethodMap = null;
        }
        super.finalize();
    }

    /**
     * 事件分发函数，事件处理
     */
    public boolean doProcess(Object EventInfo, Object signature, int certificate) {
        // The response object is placed in the event before the handler runs, so the caller sees
        // the codes even when the handler fails.
        JSONObject RetPackage = new JSONObject();
        boolean retcode = true;
        try {
            ((JSONObject) EventInfo).put("response", RetPackage); 
            JSONObject holder = (JSONObject) EventInfo;
            // The default returncode of 1 stands for success, and the handler may overwrite it
            // through the first argument.
            RetPackage.put("returncode", 1);
            // The signature must already equal the upper-case method name; an unknown one yields
            // returncode -3 and a message.
            Method CalledMethod = (Method) m_MethodMap.get(signature);
            if (CalledMethod == null) {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", "Method " + signature + " 不支持的事件.");
            } else {
                Object[] para = new Object[2];
                para[0] = RetPackage;
                para[1] = holder;
                // The handler receives (response, event) in that order.
                Object ret = CalledMethod.invoke(this, para);
                para = null;
                if (ret != null) {
                    // Only a Boolean return changes the result; void and other return types leave
                    // it true, and errors are reported only through returncode.
                    if (ret.getClass().getName().equalsIgnoreCase("java.lang.Boolean")) {
                        retcode = (Boolean) ret;
                    }
                    ret = null;
                }
            }
        } catch (Exception e) {
            // Exceptions thrown by the handler arrive wrapped by invoke and are recorded as -3
            // together with the stack text.
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException ex) {
            }
        }
        RetPackage = null;
        return retcode;
    }

    /**
     * 获取事件对应的方法简签
     */
    public int getCertificateID(String MsgSignature) {
        return -2;
    }

    /**
     * 获取事件分发策略，只有一种
     */
    public int getQos(String MsgSignature) {
        return 0;
    }
}
