/*
 * Defines int codes 1 to 5 for node setting content kinds.
 */
package com.dordenia.app.explorer.data.constant;

public interface SettingContentType {
    int NODE_INTRODUCE = 1;
    int NODE_ORINAME = 2;
    int NODE_RENAME = 3;
    int NODE_USEABLE = 4;
    int NODE_SYNC = 5;
}
