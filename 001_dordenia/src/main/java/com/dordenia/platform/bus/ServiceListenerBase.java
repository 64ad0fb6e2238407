/*
 * Base class for bus services. At construction it reflects over the concrete subclass and maps
 * each qualifying method to an upper-cased event name. It then makes sure the named channel exists
 * and registers itself for all those names. When a channel dispatches an event, doProcess looks up
 * the method, invokes it with a fresh response object and the event holder, and reports the
 * outcome under "response" in the event object. finalize removes the registrations the constructor
 * made.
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
 * @function: Service 监听基类
 */
public class ServiceListenerBase implements ServiceListener {
    /**
     * Set just before the channel registration below, so registration happens at most once per
     * object.
     */
    private boolean bRegistClassService = false;
    protected Logger log = OriLog.getLogger(getClass());
    /**
     * Maps each upper-cased method name to its Method; the event list and the doProcess lookup
     * both read it.
     */
    private Map m_MethodMap = null;
    protected String m_strService = "";
    protected String m_strLogCategory = "";

    private boolean isBROADCAST = false;
    /**
     * Event names registered on m_strService, kept so finalize can unregister exactly the same
     * list.
     */
    private String[] events;

    /**
     * Registers every public method taking (JSONObject, JSONObject) as an event named by its
     * upper-cased method name on channel strService. A method named broadcast is also registered
     * for BROADCAST on Dordenia, unless this service is Dordenia itself.
     */
    public ServiceListenerBase(String strService, String strLogCategory) {
        events = null;

        if (m_MethodMap == null)
            m_MethodMap = Collections.synchronizedMap(new HashMap());
        m_strService = strService;
        m_strLogCategory = strLogCategory;
        try {
            Class thisC = getClass();
            Class[] cls;

            if (Modifier.isPublic(thisC.getModifiers()) == false) {
                log.error("服务对象类必须为public class！" + thisC.getName());
            }

            Method[] methods = thisC.getMethods();

            for (int n = 0; n < methods.length; n++) {
                cls = methods[n].getParameterTypes();

                String strT;
                // Built from the simple names of all parameter types, so (a.JSONObject,
                // b.JSONObject) gives "JSONObjectJSONObject". Any other parameter count or type
                // gives a different string, and the method is skipped.
                String SubSignatures = "";
                for (int s = 0; s < cls.length; s++) {
                    Class thiscC = cls[s];
                    strT = thiscC.getName();
                    String[] strArray = strT.split("\\.");
                    if (strArray.length == 0)
                        break;

                    SubSignatures = SubSignatures + strArray[strArray.length - 1];
                }

                if (SubSignatures.equals("JSONObjectJSONObject")) {
                    if (Modifier.isPublic(methods[n].getModifiers()) == false) {
                        log.error("服务对象方法必须为 public！" + methods[n].getName());
                    }
                    // Keys are upper-cased, so overloads or names that differ only in case share
                    // one key. The one put last wins, and getMethods gives no fixed order.
                    m_MethodMap.put(methods[n].getName().toUpperCase(), methods[n]);
                }

            }

            // Sized from the finished map, so each key fills exactly one slot.
            events = new String[m_MethodMap.size()];
            Iterator it;
            int n;
            Set methodNames = m_MethodMap.keySet();
            it = methodNames.iterator();
            n = 0;
            isBROADCAST = false;
            while (it.hasNext()) {
                events[n] = (String) it.next();
                if ("BROADCAST".equals(events[n]))
                    isBROADCAST = true;
                log.info(events[n] + " ");
                n++;
            }

            // Dordenia already gets BROADCAST through its own event list, so it is not registered a
            // second time.
            if (m_strService.equals("Dordenia"))
                isBROADCAST = false;

            if (bRegistClassService == false) {
                bRegistClassService = true;
                if (ServiceChannel.find(m_strService) == null)
                    new ServiceChannel(m_strService);
                ServiceChannel.registerListener(m_strService, this, events);
                if (isBROADCAST)
                    ServiceChannel.registerListener("Dordenia", this, new String[]{"BROADCAST"});
            }
        } catch (Exception e) {
            // Failures only log the message; the object still exists but may not be registered.
            log.error(e.getMessage());
            return;
        }
    }

    /***
     * @see Object#finalize()
     */
    public void finalize() throws Throwable {
        if (m_MethodMap != null) {
            if (isBROADCAST)
                ServiceChannel.unregister("Dordenia", this, new String[]{"BROADCAST"});
            ServiceChannel.unregister(m_strService, this, events);
            m_MethodMap.clear();
            m_MethodMap = null;
        }
        super.finalize();
    }

    public boolean doProcess(Object EventInfo, Object signature, int certificate) {
        JSONObject RetPackage = new JSONObject();
        boolean retcode = true;
        // The response is attached before the lookup, so a caller such as Service.execute finds it
        // even when the method is missing or throws. If EventInfo is not a JSONObject, the cast
        // fails and nothing is attached.
        try {
            ((JSONObject) EventInfo).put("response", RetPackage);
            JSONObject holder = (JSONObject) EventInfo;

            // Starts as success (1). A missing method or an exception sets it to -3, and the
            // called method may overwrite it through its first argument.
            RetPackage.put("returncode", 1);

            // Exact lookup in a map with upper-case keys, so a signature such as "query" finds
            // nothing and yields returncode -3.
            Method CalledMethod = (Method) m_MethodMap.get(signature);
            if (CalledMethod == null) {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", "Method " + signature + " 不支持的事件.");
            } else {
                // The response object comes first and the full event holder second, matching the
                // (JSONObject, JSONObject) shape.
                Object[] para = new Object[2];
                para[0] = RetPackage;
                para[1] = holder;
                Object ret = CalledMethod.invoke(this, para);
                para = null;

                // Only a Boolean return changes the result; a void or other return type leaves
                // retcode true.
                if (ret != null) {
                    if (ret.getClass().getName().equalsIgnoreCase("java.lang.Boolean"))
                        retcode = (Boolean) ret;
                    ret = null;
                }
            }
        } catch (Exception e) {
            // Any failure, including one thrown inside the called method, is written into the
            // response, and doProcess still returns true.
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException ex) {
            }
        }

        RetPackage = null;
        return retcode;
    }

    public int getQos(String MsgSignature) {
        // The same QoS value 0 from ServiceListener for every signature.
        return iQos;
    }

    public int getCertificateID(String MsgSignature) {
        // -2 for every signature; the argument is not used.
        return -2;
    }
}
