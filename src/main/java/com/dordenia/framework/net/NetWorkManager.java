/*
 * Static entry point for network access: it holds one shared HttpClient that is reconfigured at
 * class load with a pooled connection manager, probes internet reachability with a short success
 * cache, finds a physical adapter's MAC address, and forwards proxy queries and changes to the
 * ProxyManager singleton. ProxyManager's background proxy check calls the reachability probe in
 * turn. The reachability deadline and the MAC address are static state kept across calls.
 */
package com.dordenia.framework.net;

import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.platform.util.log.OriLog;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;

public class NetWorkManager {

    private static Logger logger = OriLog.getLogger(NetWorkManager.class);
    private static final HttpClient defaultClient = HttpClientFactory.newHttpClient();
    /**
     * Time in milliseconds until which an earlier successful probe is trusted; -1 means there is
     * no valid cached result.
     */
    private static long lastReachableTime = -1;
    private static String macAddress = null;

    static {
        //使用线程安全的连接管理器
        MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        // 每个HOST最大链接数(default :2)
        connectionManager.getParams().setDefaultMaxConnectionsPerHost(30);
        // 最大链接数(default :20)  每个HOST的最大链接数不能超过最大链接数.
        connectionManager.getParams().setMaxTotalConnections(30);
        //设置连接超时时间
        connectionManager.getParams().setConnectionTimeout(5000);
        // Replaces the connection manager the factory gave the client, so the shared client can
        // serve concurrent callers with up to 30 connections in total and per host, a 5 second
        // connect timeout and a 20 second read timeout.
        defaultClient.setHttpConnectionManager(connectionManager);
        defaultClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
        defaultClient.getParams().setParameter("http.socket.timeout", 20000);
    }

    /**
     * 获取默认的HttpClient
     * @return
     */
    public static HttpClient getDefaultHttpClient() {
        return defaultClient;
    }

    /**
     * 创建新的HttpClient
     * @return
     */
    public static HttpClient newHttpClient() {
        return HttpClientFactory.newHttpClient();
    }

    /**
     * 判断是否联网，成功结果缓存5秒
     * @return
     */
    public static synchronized boolean isInternetReachable() {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            // A success at time 1000 ms sets the deadline to 6000 ms, so any call before then
            // returns true without sending a request.
            if (lastReachableTime > currentTimeMillis) {
                return true;
            }
            // The setting InternetCheckUrl names the address probed; without it a public site is.
            String url = "http://www.baidu.com";
            ParamConfig config = ParamConfigService.getInstance().getParamConfig("InternetCheckUrl");
            if (config != null && config.getValue() != null && !config.getValue().isEmpty()) {
                url = config.getValue();
            }
            HttpClient httpClient = defaultClient;
            HttpMethod httpget = new GetMethod(url);
            try {
                int code = httpClient.executeMethod(httpget);//状态码
                if (code == HttpStatus.SC_OK) {
                    lastReachableTime = currentTimeMillis + 5 * 1000;
                    return true;
                }
            } finally {
                httpget.releaseConnection();
            }
        } catch (Exception e) {
        }
        // Any non-200 status or any exception, including one from the config lookup, ends here and
        // clears the cache, so the next call probes again.
        lastReachableTime = -1;
        return false;
    }


    public static ProxyConfig getProxyConfig() {
        return ProxyManager.getInstance().getProxyConfig();
    }

    public static void setProxyConfig(ProxyConfig proxyConfig, boolean enabled) {
        ProxyManager.getInstance().setProxyConfig(proxyConfig, enabled);
    }

    /**
     * Delegates to testProxy, which may overwrite the passed config's type with the type that
     * worked.
     */
    public static boolean testAndSetType(ProxyConfig proxyConfig) {
        return ProxyManager.getInstance().testProxy(proxyConfig);
    }

    // 获取物理网卡的mac地址，排除虚拟网卡和蓝牙
    private static List<String> getMacAddresses() {
        List<String> addrList = new ArrayList<String>();
        try {
            final Enumeration<NetworkInterface> interfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                final NetworkInterface net = interfaces.nextElement();
                String display_name = net.getDisplayName();
                final byte[] mac = net.getHardwareAddress();
                // Keeps only 6-byte hardware addresses from interfaces whose display name contains
                // none of the four excluded markers.
                if (mac != null && mac.length == 6
                        && display_name.contains("VMware") == false
                        && display_name.contains("Bluetooth") == false
                        && display_name.contains("Virtual") == false
                        && display_name.contains("TAP-Windows") == false)
                {
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < mac.length; j++) {
                        // Each byte is split into its high and low nibble, so every byte yields
                        // exactly two hex digits: byte 0x0A becomes "0a", not "a". A dash follows
                        // every byte, and the last one is deleted after the loop, giving a form
                        // like 0a-1b-….
                        int hipos = (mac[j] & 0xF0) >> 4;
                        int lowpos = mac[j] & 0x0F;
                        sb.append(Integer.toHexString(hipos));
                        sb.append(Integer.toHexString(lowpos));
                        sb.append("-");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    addrList.add(sb.toString());
                }
            }
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }
        return addrList;
    }

    //取个mac地址
    public static String getMacAddress() {
        // Caches the first qualifying adapter in enumeration order; when none is found the field
        // stays null and the next call scans again.
        if (macAddress == null) {
            List<String> list = getMacAddresses();
            if (!list.isEmpty()) {
                macAddress = list.get(0);
            }
        }
        return macAddress;
    }

    public static boolean isProxyEnabled() {
        return ProxyManager.getInstance().isProxyEnabled();
    }
}
