/*
 * Holds the application's single proxy setting and applies it to the JVM. SOCKS proxies are
 * applied through system properties and a default Authenticator keyed by host:port; HTTP proxies
 * are kept as a ProxyHost and credentials exposed through getters. The setting is loaded from and
 * saved to two parameter-config keys once a user is logged in. Every change runs refreshAllUse,
 * which clears the previous state, resets host-name resolution, applies the new proxy, refreshes
 * the HttpClient factory and starts a background check. That check uses the reachability probe and
 * testProxy to switch to a proxy type that works.
 */
package com.dordenia.framework.net;

import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.util.log.OriLog;

import java.lang.reflect.Field;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import sun.net.spi.nameservice.NameService;

/**
 * 管理网络代理使用
 */
class ProxyManager {
    private static Logger log = OriLog.getLogger(ProxyManager.class);
    private static ProxyManager inst;

    private ProxyConfig proxyConfig;
    private ProxyHost httpProxyHost = null;
    private UsernamePasswordCredentials httpProxyAuthUPC = null;
    /**
     * Credentials for SOCKS proxies keyed by "host:port"; the default Authenticator installed in
     * the constructor answers requests from this map.
     */
    private Map<String, PasswordAuthentication> pas;

    private static final String CONFIG_KEY = "net.proxy.config";
    private static final String ENABLED_KEY = "net.proxy.enabled";
    private boolean proxyEnabled = false;
    /**
     * Set once the stored settings have been loaded, which happens only when a current user
     * exists.
     */
    private boolean dataChecked = false;
    /**
     * The JVM's original resolver list, captured by reflection the first time it is needed and
     * restored on every refresh.
     */
    private List<NameService> nameServices;
    /**
     * Creates the instance on the first call. Later calls load the stored settings once a user has
     * logged in, so a manager created before login picks them up on the first call after login.
     */
    public synchronized static ProxyManager getInstance(){
        if(inst == null) {
            inst = new ProxyManager();
        }else if(!inst.dataChecked && PipsUserManageService.getInstance().getCurrentUser()!=null){
            inst.dataChecked = true;
            inst.checkData();
        }
        return inst;
    }

    private ProxyManager() {
        pas = new HashMap<String, PasswordAuthentication>();
        //socks的认证
        Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                // Returns null for any host:port without an entry, so no credentials are offered
                // there.
                String paKey = getRequestingHost() + ":" + getRequestingPort();
                if (pas.containsKey(paKey)) {
                    return pas.get(paKey);
                }
                else
                    return null;
            }
        });
        if(PipsUserManageService.getInstance().getCurrentUser()!=null){
            dataChecked = true;
            checkData();
        }else{
            // Before login no settings are read, so this applies the defaults: proxy disabled and
            // no config.
            refreshAllUse();
        }
    }

    private synchronized void checkData(){
        ParamConfig paramConfig = ParamConfigService.getInstance().getParamConfig(CONFIG_KEY);
        // When no config is stored, the current config (or a new default one) is written back so
        // the key exists afterwards; otherwise the stored string replaces the in-memory config.
        if(paramConfig == null || StringUtils.isEmpty(paramConfig.getValue())){
            if(proxyConfig == null){
                proxyConfig = new ProxyConfig();
            }
            ParamConfigService.getInstance().addParamConfigValue(CONFIG_KEY,proxyConfig.toString());
        }else{
            proxyConfig = new ProxyConfig(paramConfig.getValue());
        }
        paramConfig = ParamConfigService.getInstance().getParamConfig(ENABLED_KEY);
        if(paramConfig==null || StringUtils.isEmpty(paramConfig.getValue())){
            ParamConfigService.getInstance().addParamConfigValue(ENABLED_KEY,proxyEnabled?"1":"0");
        }else{
            // Only the exact value "1" enables the proxy; any other stored value disables it.
            proxyEnabled = (paramConfig.getValue().equals("1"));
        }
        refreshAllUse();
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public ProxyConfig getProxyConfig() {
        // Returns a copy made through the string form, so callers cannot change the internal
        // config; returns null when none is set.
        return proxyConfig!=null?new ProxyConfig(proxyConfig.toString()):null;
    }

    public void setProxyConfig(ProxyConfig proxyConfig, boolean enabled) {
        // Each key is saved only when its own value changed, and the proxy is reapplied only if
        // something changed. For example, the same config with enabled going from false to true
        // updates only the enabled key and then refreshes.
        boolean configChange = !isSame(this.proxyConfig,proxyConfig);
        boolean enableChange = enabled != proxyEnabled;
        // Keeps its own copy, and a null argument becomes a default config.
        this.proxyConfig = proxyConfig!=null?new ProxyConfig(proxyConfig.toString()):new ProxyConfig();//此处clone一份保存
        proxyEnabled = enabled;
        if(configChange){
            ParamConfigService.getInstance().updateParamConfigValue(CONFIG_KEY,this.proxyConfig.toString());
        }
        if(enableChange) {
            ParamConfigService.getInstance().updateParamConfigValue(ENABLED_KEY, proxyEnabled ? "1" : "0");
        }
        if(configChange || enableChange){
            refreshAllUse();
        }
    }

    private boolean isSame(ProxyConfig pcg1,ProxyConfig pcg2){
        // Both sides are compared by string form, with null mapped to the text "null" so that two
        // nulls count as the same.
        String s1 = pcg1!=null?pcg1.toString():"null";
        String s2 = pcg2!=null?pcg2.toString():"null";
        return s1.equals(s2);
    }

    /**
     * 先恢复默认的NameService。如果设定了代理，则
     * 1、如果能够正常解析域名，则不需要自己设定DNS
     * 2、如果不能解析域名，则替换为只解析本机地址的NameService
     */
    @SuppressWarnings("unchecked")
    private void resetNameService(){
        // The list is read only once, before any replacement is installed, so later refreshes
        // restore the JVM's own resolvers rather than a substitute.
        if(nameServices == null) {
            try {
                Field declaredField = InetAddress.class.getDeclaredField("nameServices");
                declaredField.setAccessible(true);
                nameServices = (List<NameService>) declaredField.get(InetAddress.class);
            }catch (Exception e){
                log.error("get default nameService error.",e);
            }
        }
        if(nameServices !=null){
            try {
                Field declaredField = InetAddress.class.getDeclaredField("nameServices");
                declaredField.setAccessible(true);
                declaredField.set(InetAddress.class,nameServices);
            }catch (Exception e){
            }
        }
        if(proxyEnabled && proxyConfig!=null){
            try{
                // If a known public host still resolves, the restored resolvers are kept.
                InetAddress addr = InetAddress.getByName("www.baidu.com");
                if(addr!=null && !StringUtils.isEmpty(addr.getHostAddress())){
                    return;
                }
            }catch (Exception e){

            }
            try{
                // The substitute resolves only names contained in the local host's address or
                // name, for example a prefix of the local host name, and throws
                // UnknownHostException for everything else. Reverse lookups go to the first
                // original resolver.
                NameService newService = new NameService() {
                    private InetAddress localHost = InetAddress.getLocalHost();
                    public InetAddress[] lookupAllHostAddr(String s) throws UnknownHostException {
                if(s!=null && (localHost.getHostAddress().contains(s) || localHost.getHostName().contains(s))){
                    return new InetAddress[]{localHost};
                }
                         throw new UnknownHostException(s);
                  }

                    public String getHostByAddr(byte[] bytes) throws UnknownHostException {
                        if(nameServices!=null){
                            return nameServices.get(0).getHostByAddr(bytes);
                        }else{
                            throw new UnknownHostException(new String(bytes));
                        }
                    }
                };
                Field declaredField = InetAddress.class.getDeclaredField("nameServices");
                declaredField.setAccessible(true);
                ArrayList<NameService> list = new ArrayList<NameService>();
                list.add(newService);
                // Installs the substitute as the only resolver for the whole JVM until the next
                // refresh restores the original list.
                declaredField.set(InetAddress.class, list);
        }catch (Exception e){
            log.error("set nameService error.",e);
        }
        }
    }

    private synchronized void refreshAllUse() {
        // Clearing first means that switching from SOCKS to HTTP, or disabling the proxy, leaves
        // no SOCKS properties or credentials behind.
        clearAllConfig();
        resetNameService();
        if (proxyEnabled && proxyConfig != null) {
            if (proxyConfig.getType() == null) {
                // A config without a type is treated as HTTP.
                proxyConfig.setType(ProxyConfig.Type.HTTP);
            }
            if (proxyConfig != null) {
                if (proxyConfig.getType().equals(ProxyConfig.Type.SOCKS)) {
                    //1.socks代理
                    System.getProperties().put("socksProxySet", "true");
                    System.getProperties().put("socksProxyHost", proxyConfig.getHostname());
                    System.getProperties().put("socksProxyPort", proxyConfig.getPort() + "");
                    // SOCKS credentials are stored only when both username and password are
                    // non-empty, while the HTTP branch below needs only a username.
                    if (!StringUtils.isEmpty(proxyConfig.getUsername()) && !StringUtils.isEmpty(proxyConfig.getPassword())) {
                        String paKey = proxyConfig.getHostname() + ":" + proxyConfig.getPort();
                        pas.put(paKey, new PasswordAuthentication(proxyConfig.getUsername(),proxyConfig.getPassword().toCharArray()));
                    }
                } else {//http代理
                    httpProxyHost = new ProxyHost(proxyConfig.getHostname(), proxyConfig.getPort());
                    if (!StringUtils.isEmpty(proxyConfig.getUsername())) {
                        httpProxyAuthUPC = new UsernamePasswordCredentials(proxyConfig.getUsername(), proxyConfig.getPassword());
                    }
                }
            }
        }
        HttpClientFactory.refreshProxy();
        validProxy();
    }

    //通过测试链接验证代理能否使用，进行代理修复
    private void validProxy() {

        if(proxyEnabled && proxyConfig!=null){
            // The task waits for this manager's lock, which refreshAllUse holds, so the check
            // starts only after the current refresh finishes.
            FixedThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    //加锁避免并发检测。
                    synchronized (ProxyManager.this){
                        if(NetWorkManager.isInternetReachable() == false){
                            ProxyConfig testConfig = new ProxyConfig(proxyConfig.toString());
                            // testProxy works on a copy and may change its type; if the test
                            // passes, setProxyConfig saves the copy when its string form differs
                            // and then refreshes again.
                            if(testProxy(testConfig)){//可以通过测试纠正
                                setProxyConfig(testConfig,proxyEnabled);
                            }
                        }
                    }
                }
            });
        }
    }
    private void clearAllConfig() {
        // Resets the SOCKS system properties to disabled and empty values and drops all
        // credentials, leaving no proxy applied until refreshAllUse sets one.
        System.getProperties().put("socksProxySet", "false");
        System.getProperties().put("socksProxyHost", "");
        System.getProperties().put("socksProxyPort", "");
        pas.clear();
        httpProxyHost = null;
        httpProxyAuthUPC = null;
    }

    /**
     * Null unless an HTTP proxy is enabled; the credentials getter is also null when no username
     * is set.
     */
    public ProxyHost getHttpProxyHost(){
        return httpProxyHost;
    }

    public UsernamePasswordCredentials getHttpProxyAuthUPC(){
        return httpProxyAuthUPC;
    }

    /**
     * 验证proxyConfig是否有效，有效的话，proxyConfig的type将被设置为有效值。
     * @param proxyConfig
     * @return
     */
    public boolean testProxy(ProxyConfig proxyConfig){
        // An empty host name fails at once. The current type is tried first and the other type
        // second, with no type treated as HTTP; the argument's type is overwritten with the one
        // that succeeds.
        if (!StringUtils.isEmpty(proxyConfig.getHostname())) {
            //尝试HTTP代理
            if (proxyConfig.getType()==null || proxyConfig.getType().equals(ProxyConfig.Type.HTTP)) {
                if (testHTTPProxy(proxyConfig)) {
                    proxyConfig.setType(ProxyConfig.Type.HTTP);
                    return true;
                }
                //尝试SOCKS代理
                if (testSOCKSProxy(proxyConfig)) {
                    proxyConfig.setType(ProxyConfig.Type.SOCKS);
                    return true;
                }
            }else {
                if (testSOCKSProxy(proxyConfig)) {
                    proxyConfig.setType(ProxyConfig.Type.SOCKS);
                    return true;
                }
                if (testHTTPProxy(proxyConfig)) {
                    proxyConfig.setType(ProxyConfig.Type.HTTP);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean testHTTPProxy(ProxyConfig proxyConfig) {
        // While an enabled SOCKS proxy is active, the SOCKS host property is blanked so the test
        // connection goes straight to the HTTP proxy under test; the finally block puts it back.
        if(proxyEnabled && this.proxyConfig.getType()==ProxyConfig.Type.SOCKS){
            //测试HTTP代理时临时取消SOCKS代理
            System.getProperties().setProperty("socksProxyHost","");
        }
        try {
            HttpClient httpClient = new HttpClient();
            httpClient.getHostConfiguration().setProxy(proxyConfig.getHostname(), proxyConfig.getPort());
            httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(3000);
            httpClient.getParams().setParameter("http.socket.timeout", 3000);
            httpClient.getParams().setCredentialCharset("UTF-8");
            if (!StringUtils.isEmpty(proxyConfig.getUsername())) {
                httpClient.getState().setProxyCredentials(AuthScope.ANY, new UsernamePasswordCredentials(proxyConfig.getUsername(), proxyConfig.getPassword()));
                httpClient.getParams().setAuthenticationPreemptive(true);
            }
            GetMethod method = new GetMethod("http://www.baidu.com");
            try {
                int retVal = httpClient.executeMethod(method);
                if (retVal == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {
                    log.warn("HTTP proxy unauthorized ...");
                }
                // Success needs status 200 and a body that contains the expected site name, so a
                // proxy that answers with its own page does not pass; a 407 is only logged and
                // counts as a failure.
                return  retVal == HttpStatus.SC_OK && method.getResponseBodyAsString().contains("baidu");
            } finally {
                method.releaseConnection();
            }
        } catch (Exception ex) {
            log.error("HTTP proxy test failed :" + ex.getMessage());
            return false;
        }finally {
            if(proxyEnabled && this.proxyConfig.getType()==ProxyConfig.Type.SOCKS){
                //恢复SOCKS代理
                System.getProperties().setProperty("socksProxyHost",this.proxyConfig.getHostname());
            }
        }
    }

    private boolean testSOCKSProxy(ProxyConfig proxyConfig) {
        try {
            String paKey = proxyConfig.getHostname() + ":" + proxyConfig.getPort();
            // The pas entry for this host:port is swapped temporarily so the Authenticator
            // supplies the credentials under test. Afterwards the previous entry is put back.
            PasswordAuthentication old = pas.get(paKey);
            pas.remove(paKey);
            if (!StringUtils.isEmpty(proxyConfig.getUsername()) && !StringUtils.isEmpty(proxyConfig.getPassword())) {
                pas.put(paKey, new PasswordAuthentication(proxyConfig.getUsername(), proxyConfig.getPassword().toCharArray()));
            }
            Socket proxyTest = null;
            try {
                // The target is left unresolved so that the proxy does the name lookup; success
                // means connect returned within 3 seconds without throwing.
                proxyTest = new Socket(new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved(proxyConfig.getHostname(), proxyConfig.getPort())));
                proxyTest.setSoTimeout(3000);
                proxyTest.connect(InetSocketAddress.createUnresolved("www.baidu.com", 80), 3000);
            } finally {
                if (old != null) {
                    pas.put(paKey,old);
                } else {
                    pas.remove(paKey);
                }
                if (proxyTest != null) {
                    proxyTest.close();
                }
            }
            return true;

        } catch (Exception ex) {
            log.error("SOCKS proxy test failed :" + ex.getMessage());   
            return false;
        }

    }
}
