/*
 * Provides static network helpers: a shared HttpClient, a cached Internet reachability probe,
 * proxy settings passed through to ProxyManager, and a lazily computed MAC address. The shared
 * client comes from HttpClientFactory, which keeps it in its list, so later proxy changes reach it
 * through refreshProxy. The static block then gives it a pooled multi-threaded connection manager,
 * a UTF-8 content charset and connect and read timeouts. Probing and MAC lookup each keep their
 * result in a static field, so repeat calls stay cheap.
 */
package com.dordenia.framework.net;

import com.dordenia.platform.util.log.OriLog;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;

public class NetWorkManager {

	private static Logger logger = OriLog.getLogger(NetWorkManager.class);

    private static final HttpClient defaultClient = HttpClientFactory.newHttpClient();

    /**
     * Time in milliseconds until which a past successful probe is trusted; -1 means no cached
     * success, and any value not after now forces a new probe.
     */
    private static long lastReachableTime = -1;

    /**
     * Stays null when no interface qualifies, so each getMacAddress call then repeats the
     * interface scan.
     */
    private static String macAddress = null;

    static{
        // Static initializers run in textual order, so defaultClient already exists here; per-host
        // and total limits are both 30, so one host can take the whole pool.
        MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        connectionManager.getParams().setDefaultMaxConnectionsPerHost(NetWorkConstant.MAX_CONNECTION);
        connectionManager.getParams().setMaxTotalConnections(NetWorkConstant.MAX_CONNECTION);
        connectionManager.getParams().setConnectionTimeout(NetWorkConstant.CONNECTION_TIMEOUT);
        defaultClient.setHttpConnectionManager(connectionManager);
        defaultClient.getParams().setParameter("http.protocol.content-charset",
                NetWorkConstant.CONTENT_CHARSET);
        // Connect timeout is 5000 ms and socket read timeout 20000 ms.
        defaultClient.getParams().setParameter("http.socket.timeout", NetWorkConstant.SO_TIMEOUT);
    }

    public static HttpClient getDefaultHttpClient() {
        return defaultClient;
    }

    /**
     * Returns a separate client that lacks the pooled manager and timeouts set above, but is still
     * registered for proxy refresh.
     */
    public static HttpClient newHttpClient(){
        return HttpClientFactory.newHttpClient();
    }

    /**
     * Synchronized, so concurrent callers share one probe and one cache value.
     */
    public static synchronized boolean isInternetReachable(){
        try {
            long currentTime = System.currentTimeMillis();
            // 5秒内检测成功过则直接认为可达
            if(lastReachableTime>currentTime){
                return true;
            }
            // Only status 200 counts as reachable; any other status, exception or timeout falls
            // through to reset the cache and return false.
            GetMethod getMethod = new GetMethod("http://www.baidu.com");
            try {
                int statusCode = defaultClient.executeMethod(getMethod);
                if(statusCode == 200){
                    // Example: success at t=1000 stores 6000, so calls before 6000 return true
                    // without a request; the strict comparison makes a call at exactly 6000 probe
                    // again.
                    lastReachableTime = currentTime + 5000;
                    return true;
                }
            } finally {
                // Hands the connection back to the pool; skipping it would drain the 30-connection
                // limit.
                getMethod.releaseConnection();
            }
        } catch (Exception e) {
        }
        lastReachableTime = -1;
        return false;
    }

    public static ProxyConfig getProxyConfig(){
        return ProxyManager.getInstance().getProxyConfig();
    }

    public static void setProxyConfig(ProxyConfig proxyConfig,boolean notify){
        ProxyManager.getInstance().setProxyConfig(proxyConfig, notify);
    }

    public static boolean testAndSetType(ProxyConfig proxyConfig){
        return ProxyManager.getInstance().testProxy(proxyConfig);
    }

    /**
     * Keeps interfaces with a six-byte hardware address whose display name lacks the listed
     * substrings, formatting each as lowercase hex pairs joined by hyphens; an exception is logged
     * and the addresses gathered so far are returned.
     */
    private static List<String> getMacAddresses(){
    	List<String> result = new ArrayList<String>();
    	try {
    		Enumeration<NetworkInterface> els = NetworkInterface.getNetworkInterfaces();

    		while (els.hasMoreElements()) {
    			NetworkInterface el = els.nextElement();
    			String disName = el.getDisplayName();
    			byte[] macBuf = el.getHardwareAddress();
    			if (macBuf != null && macBuf.length == 6 && !disName.contains("VMware")
    					&& !disName.contains("Bluetooth") && !disName.contains("Virtual")
    					&& !disName.contains("TAP-Windows")) {
    				StringBuilder macBuilder = new StringBuilder();
    				for (int i = 0; i < macBuf.length; i++) {
    					// Masking before shifting avoids sign extension; byte -1 gives (0xff &
    					// 0xf0) >> 4 = 15 and 0xff & 0x0f = 15, so "ff".
    					String convertBit = Integer.toHexString((macBuf[i] & 0xf0) >> 4);
    					convertBit = convertBit + Integer.toHexString(macBuf[i] & 0x0f);
    					macBuilder.append(convertBit);
    					macBuilder.append("-");
    				}
    				// Removes the hyphen appended after the last byte.
    				macBuilder.deleteCharAt(macBuilder.length() - 1);
    				result.add(macBuilder.toString());
    			}
    		}
    	} catch (Exception e) {
    		logger.error(OriLog.logStack(e));
    	}
		return result;
	}

	/**
	 * Takes the first qualifying interface in enumeration order; returns null when none qualifies.
	 */
	public static String getMacAddress() {
		if (macAddress == null) {
			List<String> macAddresses = getMacAddresses();
			if (!macAddresses.isEmpty()) {
				macAddress = macAddresses.get(0);
			}
		}
		return macAddress;
	}
	public static boolean isProxyEnabled(){
		return ProxyManager.getInstance().isProxyEnabled();
	}
}
