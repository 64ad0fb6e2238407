package com.dordenia.sysplat.common.tool.io;

/**
 * Stream helpers (readLines, toByteArray, write, copy, closeQuietly): those of commons-io.
 */
public class IOUtils extends org.apache.commons.io.IOUtils {
}
