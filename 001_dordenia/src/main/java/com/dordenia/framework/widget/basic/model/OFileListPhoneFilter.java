/*
 * Accepts a FileItem only when its source equals DataSource.System; any object that is not a
 * FileItem passes, and so does null, since instanceof is false for it.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;

/**
 * 功 能：对列表文件进行过滤的类（只保留本机文件）
 */
public class OFileListPhoneFilter implements OListTableFilter {

    /**
     * 功 能：对文件进行过滤
     *
     * @param obj
     * @return
     */
    @Override
    public Boolean filterData(final Object obj) {
        if (obj instanceof FileItem) {
            final FileItem fileItem = (FileItem) obj;
            if (fileItem.getSource().equals(DataSource.System)) {
                return true;
            }
            return false;
        }
        return true;
    }
}
