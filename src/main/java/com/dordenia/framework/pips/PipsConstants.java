package com.dordenia.framework.pips;

/**
 * Settings for the local pips server. TIMEOUT is in ms, so 30000 is 30 s. The METHOD_ codes must
 * stay distinct because the request class is chosen by them, and an unknown code yields no method.
 */
public interface PipsConstants {
	/** pipsserver host */
    public static final String HOST = "127.0.0.1";
    /** pipsserver port */
    public static final int PORT = 3999;
    /** http */
    public static final String PROTOCOL = "http";
    /** UTF-8 */
    public static final String CONTENT_CHARSET = "UTF-8";
    /** time out */ 
    public static final int TIMEOUT = 30000;
    
    /**
     * A socket read timeout of 0 means waiting without limit. It is used by the big-binary
     * requests.
     */
    public static final int NO_TIMEOUT = 0;
    /** max connection number */
    public static final int MAX_CONNECTION = 30;
    /** method type- get*/
    public static final int METHOD_GET = 0;
    /** method type- post*/
    public static final int METHOD_POST = 1;
    /** method type- put*/
    public static final int METHOD_PUT = 2;
    /** method type- delete */
    public static final int METHOD_DELETE = 3;
    /** method type- post big bin*/
    public static final int METHOD_POST_BIGBIN = 4;
    /** method type- get big bin */
    public static final int METHOD_GET_BIGBIN = 5;


}
