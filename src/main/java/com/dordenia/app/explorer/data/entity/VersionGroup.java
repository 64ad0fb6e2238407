/*
 * An InfoGroup whose type is always InfoType.GROUP_VERSION.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.InfoType;

public class VersionGroup extends InfoGroup {

    public VersionGroup() {
        super(InfoType.GROUP_VERSION);
    }

}
