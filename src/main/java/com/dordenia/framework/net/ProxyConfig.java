package com.dordenia.framework.net;

public class ProxyConfig {
}
