/*
 * Keeps per-client session values in a string-keyed map, and stores the connection state in that
 * same map under the key "state".
 */
package com.dordenia.app.channel.pipe.core;

import java.util.HashMap;
import java.util.Map;

/**
 * show the class for channel session
 */
public class ChnlPipeSession {

    private Map<String,Object> cookies = new HashMap<>();

    public enum State{ OFFLINE, LOGIN , LOGINING , ERROR };

    public void putSessionCookie(String cookieName , Object obj){
        // Null values are ignored, so a null put never erases an existing entry.
        if( obj == null ){
            return;
        }
        cookies.put(cookieName,obj);
    }

    public Object getSessionCookie(String cookieName){
        if( cookies.containsKey(cookieName) ){
            return cookies.get(cookieName);
        }
        return null;
    }

    public State getState(){
        if( cookies.containsKey("state") ){
            // Anything other than a State stored as the "state" cookie makes this cast fail.
            return (State)cookies.get("state");
        }
        // A session whose state was never set reports ERROR.
        return State.ERROR;
    }

    public void setState(State state){
        cookies.put("state", state);
    }

    public void removeSessionCookie(String cookieName){
        if( cookies.containsKey(cookieName) ){
            cookies.remove(cookieName);
        }
    }

}
