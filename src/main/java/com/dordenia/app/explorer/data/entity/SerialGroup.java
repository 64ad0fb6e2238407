/*
 * An InfoGroup whose constructor passes InfoType.GROUP_SERIAL to its parent.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.InfoType;

/**
 * serial组
 */
public class SerialGroup extends InfoGroup {

    public SerialGroup() {
        super(InfoType.GROUP_SERIAL);
    }


}
