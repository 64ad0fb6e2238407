/*
 * Base class for bus listeners. On construction it uses reflection to find every public method
 * that takes two parameters whose types are both simply named JSONObject, indexes them by
 * upper-cased name, and registers those names as events on the service channel named by
 * strService. doProcess later picks a handler by that name and calls it with a new response object
 * and the event. A handler named broadcast also subscribes the listener to the shared channel's
 * BROADCAST event, and finalize undoes both registrations.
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

public class ServiceListenerBase implements ServiceListener {
	private boolean bRegistClassService = false;

	protected Logger log = OriLog.getLogger(getClass());
	private Map m_MethodMap = null;
	protected String m_strService = "";
	protected String m_strLogCategory = "";
	private boolean isBROADCAST = false;
	private String[] events = null;

	public ServiceListenerBase(String strService, String strLogCategory) {
		if (m_MethodMap == null) {
			m_MethodMap = Collections.synchronizedMap(new HashMap());
		}
		m_strService = strService;
		m_strLogCategory = strLogCategory;
		try {
			Class thisC = this.getClass();
			if (!Modifier.isPublic(thisC.getModifiers()))
				log.error("服务对象类必须为public class！" + thisC.getName());

			// getMethods also returns public methods inherited from parent classes, so handlers
			// declared in a parent listener are indexed too.
			Method[] methods = thisC.getMethods(); //记录服务对象的所有public方法
			for (int n = 0; n < methods.length; n++) {
				Class[] cls = methods[n].getParameterTypes();
				String SubSignatures = "";
				// The signature is the simple names of the parameter types joined together, so
				// foo(JSONObject, JSONObject) gives "JSONObjectJSONObject" and is stored under key
				// "FOO". Methods whose names differ only in case share one key, and the later one
				// in getMethods order wins.
				for (int s = 0; s < cls.length; s++) {
					Class thiscC = cls[s];
					String strT = thiscC.getName();
					String strArray[] = strT.split("\\.");
					if (strArray.length == 0)
						break;
					SubSignatures = SubSignatures
							+ strArray[strArray.length - 1];
				}
				if (SubSignatures.equals("JSONObjectJSONObject")) {//特征固定的someMethod(JSONObjectResponse,JSONObjectParmetas)
					if (!Modifier.isPublic(methods[n].getModifiers()))
						log.error("服务对象方法必须为 public！" + methods[n].getName());
					m_MethodMap.put(methods[n].getName().toUpperCase(),
							methods[n]);
				}
			}
			//保持消息处理
			events = new String[m_MethodMap.size()];
			Set methodNames = m_MethodMap.keySet();
			Iterator it = methodNames.iterator();
			int n = 0;
			isBROADCAST = false;
			while (it.hasNext()) {
				events[n] = (String) it.next();
				if ("BROADCAST".equals(events[n]))
					isBROADCAST = true;
				n++;
			}
			//公共服务不允许有自带的BROADCAST变量
			if (m_strService.equals("Dordenia"))
				isBROADCAST = false;
			if (!bRegistClassService) {
				bRegistClassService = true;
				if (ServiceChannel.find(m_strService) == null)
					new ServiceChannel(m_strService);
				ServiceChannel.registerListener(m_strService, this, events);
				if (isBROADCAST)
					ServiceChannel.registerListener("Dordenia", this,
							new String[] { "BROADCAST" });
			}
		} catch (Exception e) {
			// A reflection or registration failure is only logged, and the object is still built,
			// possibly with no events registered.
			log.error(e.getMessage());
		}
	}

	public void finalize() throws Throwable {
		// The null check limits unregistration to one run.
		if (m_MethodMap != null) {
			if (isBROADCAST)
				ServiceChannel.unregister("Dordenia", this,
						new String[] { "BROADCAST" });
			ServiceChannel.unregister(m_strService, this, events);
			m_MethodMap.clear();
			m_MethodMap = null;
		}
		super.finalize();
	}

	@Override
	public boolean doProcess(Object EventInfo, Object signature, int certificate) {
		JSONObject RetPackage = new JSONObject();
		boolean retcode = true;
		try {
			((JSONObject) EventInfo).put("response", RetPackage);
			JSONObject holder = (JSONObject) EventInfo;
			RetPackage.put("returncode", 1);
			// signature must already be the upper-cased method name, because that is the key form
			// the constructor stored.
			Method CalledMethod = (Method) m_MethodMap.get(signature);
			if (CalledMethod == null) {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", "Method " + signature + " 不支持的事件.");
			} else {
				Object para[] = new Object[2];
				para[0] = RetPackage;
				para[1] = holder;
				//通过反射机制调用事件处理方法
				Object ret = CalledMethod.invoke(this, para);
				para = null;
				// Only a Boolean result changes the return value. Void or other results leave it
				// true.
				if (ret != null) {
					if (ret.getClass().getName()
							.equalsIgnoreCase("java.lang.Boolean"))
						retcode = (Boolean) ret;
					ret = null;
				}
			}
		} catch (Exception e) {
			try {
				// A non-JSONObject event or an exception from the handler is reported as
				// returncode -3 with the stack text, and doProcess still returns true.
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (JSONException e2) {
			}
		}
		RetPackage = null;
		return retcode;
	}

	@Override
	public int getQos(String MsgSignature) {
		return 0;
	}

	@Override
	public int getCertificateID(String MsgSignature) {
		return -2;
	}

}
