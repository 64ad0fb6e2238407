/*
 * Holds the options and results of one file import as a plain mutable bean: the chosen files and
 * their format, the source path, the target view, two flags, the loaded file list, and the
 * imported file names and table ID. Nothing is validated; every setter stores its argument as
 * given and every getter returns the stored value.
 */
package com.dordenia.app.explorer.percept.shortcut.model;

import com.dordenia.framework.widget.basic.data.FileItem;

import java.util.List;

public class ImportModel {
    //导入文件列表
    private List<FileItem> selectedFiles;
    //文件格式/0table/1infor
    private String allDataFormat;
    //文件路径/url/filepath
    private String filePath;
    //视图ID
    private String percPath;
    //是否作为一个实物
    private boolean imAsSequence;
    //视图无此序列号,是否添加该序列号
    private boolean supSerialno;
    //根据被选中的table所做的文件加载
    private List<String> importFiles;

    //导入成功的文件名
    private String fileNames;
    //导入表格ID
    private String tpid;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public List<FileItem> getSelectedFiles() {
        return selectedFiles;
    }

    public void setSelectedFiles(List<FileItem> selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    public String getAllDataFormat() {
        return allDataFormat;
    }

    public void setAllDataFormat(String allDataFormat) {
        this.allDataFormat = allDataFormat;
    }

    public String getPercPath() {
        return percPath;
    }

    public void setPercPath(String percPath) {
        this.percPath = percPath;
    }

    public boolean isImAsSequence() {
        return imAsSequence;
    }

    public void setImAsSequence(boolean imAsSequence) {
        this.imAsSequence = imAsSequence;
    }

    public boolean isSupSerialno() {
        return supSerialno;
    }

    public void setSupSerialno(boolean supSerialno) {
        this.supSerialno = supSerialno;
    }

    public String getTpid() {
        return tpid;
    }

    public void setTpid(String tpid) {
        this.tpid = tpid;
    }

    public String getFileNames() {
        return fileNames;
    }

    public void setFileNames(String fileNames) {
        this.fileNames = fileNames;
    }

    public List<String> getImportFiles() {
        return importFiles;
    }

    public void setImportFiles(List<String> importFiles) {
        this.importFiles = importFiles;
    }
}
