/*
 * Creates HttpClient instances set to the ProxyManager's current proxy host and, where present,
 * its credentials sent preemptively. Each client is kept in a static list so refreshProxy can
 * later push proxy changes to all of them. Both methods are synchronized on the class, so creation
 * and refresh never interleave over the list.
 */
package com.dordenia.framework.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.auth.AuthScope;

/**
 * http httpclient获取
 */

class HttpClientFactory {
    private static List<HttpClient> clients = new ArrayList<HttpClient>();

    public static synchronized HttpClient newHttpClient() {
        HttpClient httpClient = new HttpClient();

        if (ProxyManager.getInstance().getHttpProxyHost() != null) {
            httpClient.getHostConfiguration().setProxyHost(ProxyManager.getInstance().getHttpProxyHost());
            if (ProxyManager.getInstance().getHttpProxyAuthUPC() != null) {
                // AuthScope.ANY applies the credentials to any proxy host and realm; preemptive
                // mode sends them without waiting for a challenge.
                httpClient.getState().setProxyCredentials(AuthScope.ANY, ProxyManager.getInstance().getHttpProxyAuthUPC());
                // 设置自动认证
                httpClient.getParams().setAuthenticationPreemptive(true);
            }
        }

        // 设置用户名密码所用字符集
        httpClient.getParams().setCredentialCharset(NetWorkConstant.CONTENT_CHARSET);

        clients.add(httpClient);

        return httpClient;
    }

    public static synchronized void refreshProxy() {
        // Three cases: host and credentials set both; host alone clears old credentials and turns
        // off preemptive sending; no host also clears the proxy so requests go direct.
        for (HttpClient httpClient : clients) {
            if (ProxyManager.getInstance().getHttpProxyHost() != null) {
                httpClient.getHostConfiguration().setProxyHost(ProxyManager.getInstance().getHttpProxyHost());
                if (ProxyManager.getInstance().getHttpProxyAuthUPC() != null) {
                    httpClient.getState().setProxyCredentials(AuthScope.ANY, ProxyManager.getInstance().getHttpProxyAuthUPC());
                    // 设置自动认证
                    httpClient.getParams().setAuthenticationPreemptive(true);
                }else{
                    httpClient.getState().clearProxyCredentials();
                    httpClient.getParams().setAuthenticationPreemptive(false);
                }
            }else{
                httpClient.getHostConfiguration().setProxyHost(null);
                httpClient.getState().clearProxyCredentials();
                httpClient.getParams().setAuthenticationPreemptive(false);
            }
        }
    }
}
