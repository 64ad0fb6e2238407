/*
 * Shared HTTP settings: timeouts in milliseconds, connection cap and UTF-8 charset.
 */
package com.dordenia.framework.net;

interface NetWorkConstant {

    int CONNECTION_TIMEOUT = 5000;
    int SO_TIMEOUT = 20000;
    int NO_TIMEOUT = 0;
    int MAX_CONNECTION = 30;

    String CONTENT_CHARSET = "UTF-8";

}
