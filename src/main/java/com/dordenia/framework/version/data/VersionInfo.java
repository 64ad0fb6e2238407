package com.dordenia.framework.version.data;

/**
 * <p>
 * Description: [版本记录, 即安装记录(旧名)]
 * </p>
 */
public class VersionInfo extends InstalInfo {
}
