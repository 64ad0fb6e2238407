package com.dordenia.framework.platform.bus;

import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.IMessageModuleAccessor;
import com.dordenia.framework.pips.AppEnableConsumerManager;
import com.dordenia.framework.tool.toolmanager.ToolInfo;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.framework.utils.res.layout.Accessor;
import com.dordenia.framework.utils.res.layout.App;
import com.dordenia.framework.utils.res.layout.AppClient;
import com.dordenia.framework.utils.res.layout.AppEnableConsumer;
import com.dordenia.framework.utils.res.layout.AppEnableConsumers;
import com.dordenia.framework.utils.res.layout.AppService;
import com.dordenia.framework.utils.res.layout.AppServices;
import com.dordenia.framework.utils.res.layout.FileType;
import com.dordenia.framework.utils.res.layout.Registry;
import com.dordenia.framework.utils.res.layout.SupportTypes;
import com.dordenia.framework.utils.res.layout.SysSercive;
import com.dordenia.framework.utils.res.layout.SysSercives;
import com.dordenia.framework.utils.res.layout.Tool;
import com.dordenia.framework.utils.res.layout.ToolClient;
import com.dordenia.framework.utils.res.layout.ToolFrame;
import com.dordenia.framework.utils.res.layout.ToolPane;
import com.dordenia.platform.util.log.OriLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

/**
 * Parses the registry XML once with JAXB and uses it to set up tools, to create system and app
 * service classes from their jars, to register message-center accessors and to add explorer enable
 * listeners. The registry and the per-step flags are static, so the four steps in loadAllService
 * are skipped once they have completed. registExplorerEnableConsumer must run after a step that
 * loaded the registry, because it does not load it itself.
 */
public class ServiceBus {
	protected static Logger logger = OriLog.getLogger(ServiceBus.class);

	/**
	 * Cached by loadRegistry; stays null while the resource cannot be read.
	 */
	private static Registry registry;
	private static boolean isLoadToolConfigs = false;
	private static boolean isloadSystemServices = false;
	private static boolean isloadAppServices = false;
	/**
	 * Class names of app services already created; loadAppServices checks it through
	 * hasAppServiceLoaded so that none is created twice.
	 */
	private static ArrayList<String> appServicePathList = new ArrayList<String>();
	private static boolean isRegistExplorerEnableConsumers = false;

	/**
	 * 加载注册表所有服务
	 */
	public static void loadAllService() {
		loadToolConfigs();
		loadSystemServices();
		loadAppServices();
		registExplorerEnableConsumer();
	}

	/**
	 * 加载工具配置
	 */
	public static void loadToolConfigs() {
		if (isLoadToolConfigs)
			return;

		loadRegistry();
		getToolClientService(registry);

		isLoadToolConfigs = true;
	}

	/**
	 * 加载系统相关的服务
	 */
	public static void loadSystemServices() {
		if (isloadSystemServices)
			return;

		loadRegistry();
		List<SysSercives> sysSerciveList = getSysService(registry);
		// The inner try logs and skips one failing entry; the outer try catches errors while
		// walking the lists themselves.
		try {
			for (int k = 0; k < sysSerciveList.size(); k++) {
				SysSercives sysSercives = sysSerciveList.get(k);
				for (int g = 0; g < sysSercives.getSysSercive().size(); g++) {
					try {
						SysSercive sysSercive = sysSercives.getSysSercive().get(g);
						// The jar URL is LOCAL_LIB_FILE_URL plus the group's lib, and it goes to
						// DordeniaUtil.addURL before the class named by path is looked up. The new
						// instance is not kept; only its construction matters here.
						URL url = new URL(DordeniaConstants.LOCAL_LIB_FILE_URL + sysSercives.getLib());
						DordeniaUtil.addURL(url);
						Class cls = Class.forName(sysSercive.getPath());
						cls.newInstance();
					} catch (Exception e) {
						logger.error("load jar <" + sysSercives.getLib() + ">is error:" + OriLog.logStack(e));
					}
				}
			}
		} catch (Exception e) {
			OriLog.getLogger(ServiceBus.class).error(OriLog.logStack(e));
		}

		// The flag is set even when some entries failed, so failed system services are not retried
		// by a later call.
		isloadSystemServices = true;
	}

	/**
	 * 加载客户端相关的服务
	 */
	public static void loadAppServices() {
		if (isloadAppServices)
			return;

		loadRegistry();
		List<AppServices> appServiceList = getClientService(registry);

		try {
			AppServices appservices = null;
			for (int h = 0; h < appServiceList.size(); h++) {
				appservices = appServiceList.get(h);
				for (int i = 0; i < appservices.getAppService().size(); i++) {
					try {
						AppService appservice = appservices.getAppService().get(i);
						String servicePath = appservice.getPath();
						// Skips class names already recorded, for example one created earlier by
						// loadAppService, so that its constructor does not run a second time.
						if (!hasAppServiceLoaded(servicePath)) {
							URL url = new URL(DordeniaConstants.LOCAL_LIB_FILE_URL + appservices.getLib());
							DordeniaUtil.addURL(url);
							Class cls = Class.forName(appservice.getPath());
							cls.newInstance();
							// A path is recorded only after construction succeeds, so if another
							// group lists the same path, a failed entry is tried again.
							appServicePathList.add(servicePath);
						}
					} catch (Exception e) {
						logger.error("load jar <" + appservices.getLib() + ">is error:" + OriLog.logStack(e));
					}
				}
			}
		} catch (Exception e) {
			OriLog.getLogger(ServiceBus.class).error(OriLog.logStack(e));
		}

		isloadAppServices = true;
	}

	/**
	 * Loads one app service from an explicit jar URL, using neither the registry nor the loaded
	 * check. It records the path so that a later loadAppServices skips it. Errors are logged, not
	 * thrown.
	 */
	public static void loadAppService(String jarURL, String servicePath) {
		try {
			URL url = new URL(jarURL);
			DordeniaUtil.addURL(url);
			Class cls = Class.forName(servicePath);
			cls.newInstance();
			appServicePathList.add(servicePath);
		} catch (Exception e) {
			logger.error("load jar <" + jarURL + ">is error:" + OriLog.logStack(e));
		}
	}

	private static boolean hasAppServiceLoaded(String servicePath) {
		for (int i = 0; i < appServicePathList.size(); i++) {
			if (appServicePathList.get(i).equals(servicePath))
				return true;
		}
		return false;
	}

	/**
	 * 获取客户端相关的服务对象
	 * 
	 * @param registry
	 * @return List<AppServices>
	 */
	private static List<AppServices> getClientService(Registry registry) {
		// Keeps only apps whose AppServices list has at least one entry, so an app with none is
		// skipped here and also by registExplorerEnableConsumer.
		List<AppServices> ret = new ArrayList<AppServices>();

		for (int i = 0; i < registry.getDordeniaClients().getApp().size(); i++) {
			AppServices appservices = registry.getDordeniaClients().getApp().get(i).getAppServices();
			if (appservices.getAppService().size() > 0)
				ret.add(appservices);
		}

		return ret;
	}

	/**
	 * 获取系统相关的服务对象
	 * @param registry
	 */
	private static List<SysSercives> getSysService(Registry registry) {
		List<SysSercives> ret = new ArrayList<SysSercives>();

		for (int i = 0; i < registry.getDordeniaSercives().getSysSercives().size(); i++) {
			SysSercives sysSercives = registry.getDordeniaSercives().getSysSercives().get(i);

			if (sysSercives.getSysSercive().size() > 0)
				ret.add(sysSercives);
		}

		return ret;
	}

	/**
	 * 将工具信息加入到ToolManager类中
	 * 
	 * @param registry
	 */
	private static void getToolClientService(Registry registry) {
		// Builds a map keyed by tool name, so when two tools share a name the later one wins. The
		// whole map then goes to ToolManager.init in one call.
		ToolManager toolManager = ToolManager.getToolManager();
		Map<String, ToolInfo> toolInfoMap = new HashMap<String, ToolInfo>();

		List<Tool> tool = registry.getDordeniaTools().getTool();

		for (int i = 0; i < tool.size(); i++) {
			ToolInfo info = new ToolInfo();
			Tool t = tool.get(i);
			info.setToolId(t.getId());
			info.setToolName(t.getName());

			ToolClient client = t.getToolClient();
			info.setImage(client.getImg());
			info.setProjectJarPath(client.getLib());

			ToolFrame frame = client.getToolFrame();
			ToolPane pane = client.getToolPane();
			SupportTypes types = client.getSupportTypes();

			List<FileType> fileTypes = types.getFileType();

			info.setFileTypes(fileTypes);
			info.setFrameClassPath(frame.getPath());
			info.setPaneClassPath(pane.getPath());

			toolInfoMap.put(t.getName(), info);
		}

		toolManager.init(toolInfoMap);
	}

	/**
	 * 加载访问器
	 */
	public static void loadAccessors() {
		// Not guarded by a flag, so each call reads all accessors again and creates and registers
		// them again.
		loadRegistry();
		List<Accessor> accessors = new ArrayList<Accessor>();
		AppClient appclient = null;
		for (int i = 0; i < registry.getDordeniaClients().getApp().size(); i++) {
			appclient = registry.getDordeniaClients().getApp().get(i).getAppClient();
			List<Accessor> accessorList = appclient.getAccessors().getAccessor();
			if (accessorList != null && !accessorList.isEmpty())
				accessors.addAll(accessorList);
		}

		// Only accessors of type MsgCenter are created. Because the try wraps the whole loop, one
		// failing accessor stops the ones after it.
		try {
			for (Accessor accessor : accessors) {
				if (accessor.getType().equals("MsgCenter")) {
					Class cls = Class.forName(accessor.getPath());
					IMessageModuleAccessor obj = (IMessageModuleAccessor) cls.newInstance();
					MessageCenter.getInstance().registerMessageModuleAccessor(accessor.getId(), obj);
				}
			}
		} catch (Exception ex) {
			logger.error("load MsgCenter accessor is error:" + OriLog.logStack(ex));
		}
	}

	/**
	 * 加载注册表信息
	 */
	private static void loadRegistry()
	{
		// Returns at once when the registry is already parsed. If the resource was missing on an
		// earlier call, registry is still null and the read is tried again.
		if (registry != null) return;

		InputStream in = null;
		String xmlPath = DordeniaConstants.RES_APPPATH;
		try
		{
			JAXBContext jc = JAXBContext.newInstance(Registry.class);
			Unmarshaller u = jc.createUnmarshaller();
			in = ServiceBus.class.getResourceAsStream(xmlPath);
			// A missing resource leaves registry null without logging anything.
			if (in != null)
			{
				registry = (Registry) u.unmarshal(in);
				in.close();
			}
		}
		catch (Exception e)
		{
			logger.error(e);
		}
		finally
		{
			// Also closes the stream when unmarshalling threw before the close above.
			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException ex)
			{
				logger.error(ex);
			}
		}
	}

	/**
	 * 注册资源管理器使能监听器
	 */
	public static void registExplorerEnableConsumer()
	{
		if (isRegistExplorerEnableConsumers) return;

		// Uses registry without calling loadRegistry, so it relies on an earlier step having
		// loaded it. Consumers come only from apps with at least one app service.
		List<AppServices> appServices = getClientService(registry);
		// Returning here leaves the flag unset, so a later call looks again.
		if (appServices == null || appServices.isEmpty()) return;
		for (int i = 0; i < appServices.size(); i++)
		{
			AppEnableConsumers appenableconsumers = appServices.get(i).getAppenableconsumers();
			if (appenableconsumers == null) continue;
			List<AppEnableConsumer> appenableconsumer = appenableconsumers.getAppenableconsumer();
			for (int j = 0; j < appenableconsumer.size(); j++)
			{
				try
				{
					// Creates each consumer class and passes the instance to
					// addExplorerEnableListener, ignoring a false result. Exceptions are logged
					// per consumer, so one failure does not stop the rest.
					Class forName = Class.forName(appenableconsumer.get(j).getPath());
					Object newInstance = forName.newInstance();
					AppEnableConsumerManager.addExplorerEnableListener(newInstance);
				}
				catch (Exception ex)
				{
					logger.error(OriLog.logStack(ex));
				}
			}
		}
		isRegistExplorerEnableConsumers = true;
	}
}
