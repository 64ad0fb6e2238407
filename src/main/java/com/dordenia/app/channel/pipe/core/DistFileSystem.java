/*
 * Stores and fetches files for attachments and inline resources, located by path and file name.
 */
package com.dordenia.app.channel.pipe.core;

public interface DistFileSystem {

    /** 保存文件 */
    byte[] saveFile(String path,String fileName,String description);

    /** 获取文件 */
    boolean getFile(String path,String fileName,String savePath) throws Exception;
}
