/*
 * Configures an HttpClient subclass for one fixed host. The constructor sets the default host, a
 * pooled connection manager, a default content charset and a client-wide read timeout.
 */
package com.dordenia.framework.pips.access;

import com.dordenia.framework.pips.constants.PipsConstants;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class PipsClient extends HttpClient {  

    public PipsClient(){  
        HostConfiguration config=new HostConfiguration();  
        
        // This host, port and protocol serve as the default target for executeMethod calls on this
        // client.
        config.setHost(PipsConstants.HOST,PipsConstants.PORT,PipsConstants.PROTOCOL);  
        this.setHostConfiguration(config);  
          
        MultiThreadedHttpConnectionManager connectionManager=new MultiThreadedHttpConnectionManager();  
        // Per-host and total limits take the same value. With a single host, this is the real cap
        // on open connections, so each finished request must release its connection for the next
        // one.
        connectionManager.getParams().setDefaultMaxConnectionsPerHost(PipsConstants.MAX_CONNECTION);  
        connectionManager.getParams().setMaxTotalConnections(PipsConstants.MAX_CONNECTION);  
        this.setHttpConnectionManager(connectionManager);  
          
        HttpClientParams params=this.getParams();  
        params.setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, PipsConstants.CONTENT_CHARSET);  
        // This is the default read timeout for every request. The big-binary methods in
        // PipsClientUtil override it per method with NO_TIMEOUT.
        params.setParameter(HttpMethodParams.SO_TIMEOUT, PipsConstants.TIMEOUT);  
    }  
    

}
