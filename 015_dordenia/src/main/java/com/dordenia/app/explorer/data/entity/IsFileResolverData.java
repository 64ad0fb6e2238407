/*
 * Pairs an InfoSnippet with the paths of temporary files or directories, so callers can remove
 * those paths from disk once finished.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.List;

public class IsFileResolverData {

    private InfoSnippet info;
    /**
     * Paths are removed and the list emptied by deleteTempFiles.
     */
    private List<String> listTempfile;

    public IsFileResolverData(InfoSnippet info, List<String> listTempfile) {
        this.info = info;
        this.listTempfile = listTempfile;
    }

    public InfoSnippet getInfo() {
        return info;
    }

    public void setInfo(InfoSnippet info) {
        this.info = info;
    }


    public void deleteTempFiles(){
        if(listTempfile==null || listTempfile.isEmpty()){
            return;
        }

        for (int i = 0; i < listTempfile.size(); i++) {
            File file = new File(listTempfile.get(i));
            // Paths already gone are skipped.
            if(file.exists()){
                if(file.isDirectory()){
                    OFileTool.deleteDirectory(listTempfile.get(i));
                }else{
                    file.delete();
                }
            }
        }
        // Clearing makes a second call a no-op; the supplied list must therefore support clear().
        listTempfile.clear();
    }
}
