/*
 * Contract for a pipe service that runs a named HTTP API call with a data map and returns a
 * ChnlPipeHttpResponse, optionally through an HTTP or SOCKS proxy with credentials.
 */
package com.dordenia.app.channel.pipe.service;

import com.dordenia.app.channel.pipe.ChnlPipeException;
import com.dordenia.app.channel.pipe.core.ChnlPipeService;

import java.util.Map;

public interface HttpService extends ChnlPipeService {
    public enum ProxyType {HTTP, SOCK4, SOCK5};
    public void setHttpProxy(ProxyType aProxyType, String anAddress, int aPort, String aUsername, String aPassword);
    public ChnlPipeHttpResponse execHttpTask(Map<String, Object> aData, String anApiName) throws ChnlPipeException ;
}
