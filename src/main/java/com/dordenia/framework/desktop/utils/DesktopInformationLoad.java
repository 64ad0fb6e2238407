/*
 * Reads two JAXB-bound XML resources at construction, a desktop layout chosen by the UI size level
 * and an application registry, and answers lookups over them. Basesize values and panel indexes
 * are copied into resDesktopParams on first request and served from there afterwards. Apps and
 * actions are matched by name; launching one passes the app's jar under the working directory's
 * lib folder to DordeniaUtil.addURL, then loads the configured class by name. Launches and
 * resource loads log exceptions and return null rather than throwing.
 */
package com.dordenia.framework.desktop.utils;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.framework.utils.constants.Etype;
import com.dordenia.framework.utils.res.layout.Action;
import com.dordenia.framework.utils.res.layout.Actions;
import com.dordenia.framework.utils.res.layout.App;
import com.dordenia.framework.utils.res.layout.Basesize;
import com.dordenia.framework.utils.res.layout.DordeniaClients;
import com.dordenia.framework.utils.res.layout.Desktop;
import com.dordenia.framework.utils.res.layout.PanelIndexs;
import com.dordenia.framework.utils.res.layout.Registry;
import com.dordenia.platform.util.log.OriLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

public class DesktopInformationLoad {

	protected static Logger logger = OriLog.getLogger(DesktopInformationLoad.class);

	private Desktop desktopRes;
	private Registry registryRes;
	/**
	 * Shared cache holding basesize values keyed by their names and the PanelIndexs object under
	 * the key PanelIndexs.
	 */
	private Map<String, Object> resDesktopParams = new HashMap<String, Object>();
	private Map<String, App> registryAppParams = new HashMap<String, App>();

	/**
	 * Either field stays null if its XML is missing or fails to parse, and the lookups that read
	 * it need it to be non-null.
	 */
	public DesktopInformationLoad() {
		desktopRes = loadDesktop();
		registryRes = loadRegistryApp();
	}

	public int getDesktopBasesize(String id) {
		Object res;
		// On a miss, every Basesize entry is cached at once, not only the requested one. An id
		// absent from the layout leaves res null, and unboxing the Integer for the int return then
		// throws NullPointerException.
		if (resDesktopParams.get(id) != null) {
			res = resDesktopParams.get(id);
		} else {
			for (Object o : desktopRes.getBasesizeAndPanelindexs()) {
				if (o instanceof Basesize) {
					Basesize basesize = (Basesize) o;
					resDesktopParams.put(basesize.getName(), basesize.getVal());
				}
			}
			res = resDesktopParams.get(id);
		}
		return (Integer) res;
	}

	public PanelIndexs getDesktopPanelIndexs() {
		Object res;
		if (resDesktopParams.get("PanelIndexs") != null) {
			res = resDesktopParams.get("PanelIndexs");
		} else {
			// If the layout holds several PanelIndexs entries, the last one wins.
			for (Object o : desktopRes.getBasesizeAndPanelindexs()) {
				if (o instanceof PanelIndexs) {
					PanelIndexs panelIndexs = (PanelIndexs) o;
					resDesktopParams.put("PanelIndexs", panelIndexs);
				}
			}
			res = resDesktopParams.get("PanelIndexs");
		}
		return (PanelIndexs) res;
	}

	public App getRegistryApp(String appName) {
		// Returns a cached entry if present, otherwise the first registry app with an equal name,
		// or null.
		if (registryAppParams.get(appName) != null) {
			return registryAppParams.get(appName);
		}
		List<App> apps = registryRes.getDordeniaClients().getApp();
		for (App o : apps) {
			if (appName.equals(o.getName())) {
				return o;
			}
		}
		return null;
	}

	public DordeniaClients getDordeniaClients() {
		return registryRes.getDordeniaClients();
	}

	public List<Object> launchAppAction(String appName, String actionId, Object[] dataParams) {
		List<Object> resultList = new ArrayList<Object>();
		// Scans every app with the given name and every action with the given id. A failure is
		// logged and the scan continues, so null comes back only when nothing matched or every
		// match failed.
		for (int i = 0; i < registryRes.getDordeniaClients().getApp().size(); i++) {
			App app = registryRes.getDordeniaClients().getApp().get(i);
			if (appName.equals(app.getName())) {
				Actions actionList = app.getAppClient().getActions();
				for (int h = 0; h < actionList.getAction().size(); h++) {
					Action actionContent = actionList.getAction().get(h);
					if (actionId.equals(actionContent.getId())) {
						try {
							// The jar path joins the working directory, a backslash-separated lib
							// folder and the app's lib name.
							String path = "file:" + System.getProperty("user.dir") + "\\lib\\"
									+ app.getAppClient().getLib();
							URL url = new URL(path);
							DordeniaUtil.addURL(url);
							Class cls = Class.forName(actionContent.getPath());
							// The result holds the action's method value at index 0 and the loaded
							// Class at index 1; dataParams is not read.
							resultList.add(actionContent.getMethod());
							resultList.add(cls);
							return resultList;
						} catch (Exception ex) {
							logger.error(null, ex);
						}
					}
				}
			}
		}
		return null;
	}

	public OBaseFrame launchApplication(String appName, Object[] dataParams) {
		for (int i = 0; i < registryRes.getDordeniaClients().getApp().size(); i++) {
			App app = registryRes.getDordeniaClients().getApp().get(i);
			if (appName.equals(app.getName())) {
				OBaseFrame frame = null;
				try {
					String path = "file:" + System.getProperty("user.dir") + "\\lib\\" + app.getAppClient().getLib();
					URL url = new URL(path);
					DordeniaUtil.addURL(url);
					Class cls = Class.forName(app.getAppClient().getFrame().getPath());
					// With non-empty dataParams, the class needs a declared constructor taking a
					// single Object[]. setAccessible lets that constructor be non-public. Wrapping
					// dataParams in a new Object[] passes the whole array as that one argument
					// instead of spreading it into separate arguments.
					if (dataParams != null && dataParams.length > 0) {
						Constructor clsParams = cls.getDeclaredConstructor(Object[].class);
						clsParams.setAccessible(true);
						frame = (OBaseFrame) clsParams.newInstance(new Object[] { dataParams });
					} else {
						frame = (OBaseFrame) cls.newInstance();
					}
					return frame;
				} catch (Exception ex) {
					// Only logged; the loop then tries any later app with the same name before
					// returning null.
					logger.error(null, ex);
				}
			}
		}
		return null;
	}

	private Registry loadRegistryApp() {
		Registry ret = null;
		InputStream in = null;
		String xmlPath = DordeniaConstants.RES_APPPATH;
		try {
			JAXBContext jc = JAXBContext.newInstance(Registry.class);
			Unmarshaller u = jc.createUnmarshaller();
			in = DesktopInformationLoad.class.getResourceAsStream(xmlPath);
			if (in != null) {
				ret = (Registry) u.unmarshal(in);
				in.close();
			}
		} catch (Exception ex) {
			logger.error(null, ex);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				logger.error(null, ex);
			}
		}
		return ret;
	}

	private Desktop loadDesktop() {
		Etype.Level level = UIAdapterUtil.getInstance().getLevel();
		String path = null;
		// Maps the size level to a folder, so NORMAL reads
		// /res/framework/layout/normal/desktop.xml and BIG uses the folder large. Any other level
		// leaves path null, which String.format writes as the text null.
		if (level.equals(Etype.Level.SMALL)) {
			path = "small";
		} else if (level.equals(Etype.Level.NORMAL)) {
			path = "normal";
		} else if (level.equals(Etype.Level.BIG)) {
			path = "large";
		}
		Desktop ret = null;
		InputStream in = null;
		String xmlPath = String.format("/res/framework/layout/%s/desktop.xml", path);
		try {
			JAXBContext jc = JAXBContext.newInstance(Desktop.class);
			Unmarshaller u = jc.createUnmarshaller();
			in = DesktopInformationLoad.class.getResourceAsStream(xmlPath);
			if (in != null) {
				ret = (Desktop) u.unmarshal(in);
				in.close();
			}
		} catch (Exception ex) {
			logger.error(null, ex);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				logger.error(null, ex);
			}
		}
		return ret;
	}

}
