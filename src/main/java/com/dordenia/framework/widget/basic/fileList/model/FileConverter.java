/*
 * Converts FileItem objects to the row objects of the two list views and back. convertToViewData
 * turns a file, a list of files or a message string into DetailTableData rows for a TableView or
 * IconTableData rows for an IconView, keeping the FileItem as business data and its URI string as
 * the row id. getFileListByViewData reverses this by reading the business data back out and
 * flattening simple groups, and getIndexByFile finds a file's row by comparing that id. A view of
 * any other type yields null or -1.
 */
package com.dordenia.framework.widget.basic.fileList.model;

import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.listView.DetailTableData;
import com.dordenia.framework.widget.basic.listView.DetailTablelModel;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTablelModel;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.filechooser.FileSystemView;

/**
 * A convert helper
 */
public class FileConverter {

    /**
     * Dispatch is by view type first, then by input type; an input that is not a FileItem, List or
     * String, or a view that is neither TableView nor IconView, gives null. A List input returns a
     * new list with one row per file in the same order, and its elements are cast to FileItem, so
     * any other element type fails with ClassCastException.
     */
    public static Object convertToViewData(Object obj, IListView viewComp) {
        FileSystemView fileSystemView = FileSystemView.getFileSystemView();
        if (viewComp instanceof TableView) {
            DetailTableData data = null;
            List<DetailTableData> dataList = null;
            if (obj instanceof FileItem) {
                FileItem file = (FileItem) obj;
                data = fileToDetailTableData(file, data, fileSystemView);
                return data;
            } else if (obj instanceof List) {
                dataList = new ArrayList<DetailTableData>();
                List<FileItem> files = (List<FileItem>) obj;
                for (FileItem file : files) {
                    data = fileToDetailTableData(file, data, fileSystemView);
                    dataList.add(data);
                }
                return dataList;
            } else if (obj instanceof String) {
                // A message row holds only "showMsg", with no id or business data set.
                data = new DetailTableData();
                data.put("showMsg",obj);
                return data;
            }
        } else if (viewComp instanceof IconView) {
            IconTableData data = null;
            List<IconTableData> dataList = null;
            if (obj instanceof FileItem) {
                FileItem file = (FileItem) obj;
                data = fileToIconTableData(file, data, fileSystemView);
                return data;
            } else if (obj instanceof List) {
                dataList = new ArrayList<IconTableData>();
                List<FileItem> files = (List<FileItem>) obj;
                for (FileItem file : files) {
                    data = fileToIconTableData(file, data, fileSystemView);
                    dataList.add(data);
                }
                return dataList;
            }else if (obj instanceof String) {
                data = new IconTableData();
                data.put("showMsg",obj);
                return data;
            }
        }
        return null;
    }

    /**
     * Walks the rows in order: a DATA row adds its business data if that is a FileItem, a
     * GROUP_SIMPLE row adds every sub-row's business data, and rows of other types are skipped.
     * For rows [DATA(a), GROUP_SIMPLE{b, c}, FUNCTION] the result is [a, b, c]. Sub-row data is
     * cast without a type check, so a null there is added as null, and each row must be of the
     * view's row class or the cast fails.
     */
    public static List<FileItem> getFileListByViewData(List viewDataList, IListView viewComp) {
        List<FileItem> retList = new ArrayList<FileItem>();
        if (viewComp instanceof TableView) {
            for (int i = 0; i < viewDataList.size(); i++) {
                DetailTableData data = (DetailTableData) viewDataList.get(i);
                if (data.getDataType().equals(DetailTableData.DetailTableDataType.DATA)) {
                    if (data.getBusinessData() != null
                            && data.getBusinessData() instanceof FileItem) {
                        retList.add((FileItem) data.getBusinessData());
                    }
                } else if (data.getDataType().equals(DetailTableData.DetailTableDataType.GROUP_SIMPLE)) {
                    List<DetailTableData> subList = data.getSubList();
                    for (int j = 0; j < subList.size(); j++) {
                        retList.add((FileItem) subList.get(j).getBusinessData());
                    }
                }
            }
            return retList;
        } else if (viewComp instanceof IconView) {
            for (int i = 0; i < viewDataList.size(); i++) {
                IconTableData data = (IconTableData) viewDataList.get(i);
                if (data.getDataType().equals(IconTableData.IconTableDataType.DATA)) {
                    if (data.getBusinessData() != null
                            && data.getBusinessData() instanceof FileItem) {
                        retList.add((FileItem) data.getBusinessData());
                    }
                } else if (data.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
                    List<IconTableData> subList = data.getSubList();
                    for (int j = 0; j < subList.size(); j++) {
                        retList.add((FileItem) subList.get(j).getBusinessData());
                    }
                }
            }
            return retList;
        }
        return null;
    }

    /**
     * Linear scan of the view model's rows for the first whose id equals the file's URI string;
     * returns that position in the model's list, or -1 when none matches or the view type is
     * unknown.
     */
    public static int getIndexByFile(FileItem file, IListView viewComp) {
        if (viewComp instanceof TableView) {
            TableView tableView = (TableView) viewComp;
            DetailTablelModel model = tableView.getModel();
            List<DetailTableData> list = model.getTableDatas();
            for (int i = 0; i < list.size(); i++) {
                // If the URI cannot be read, or a row here has no id, the exception is logged and
                // the scan goes on with the next row; the URI is read again for every row.
                try {
                    if (list.get(i).getId().equals(file.getURIString())) {
                        return i;
                    }
                } catch (Exception ex) {
                    Logger.getLogger(FileConverter.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else if (viewComp instanceof IconView) {
            IconView iconView = (IconView) viewComp;
            IconTablelModel model = iconView.getModel();
            List<IconTableData> list = model.getTableDatas();
            for (int i = 0; i < list.size(); i++) {
                // Rows without an id, such as message rows built with no id set, are skipped
                // before comparing.
                if (list.get(i).getId() != null) {
                    try {
                        if (list.get(i).getId().equals(file.getURIString())) {
                            return i;
                        }
                    } catch (Exception ex) {
                        Logger.getLogger(FileConverter.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
        return -1;
    }

    /**
     * A new row is always built, so the row passed in is replaced, not filled.
     */
    private static DetailTableData fileToDetailTableData(FileItem file, DetailTableData data, FileSystemView fileSystemView) {
        data = new DetailTableData();
        // If the URI cannot be read, the error is logged and the row is built without an id set,
        // so getIndexByFile cannot match it later.
        try {
            data.setId(file.getURIString());
        } catch (Exception ex) {
            Logger.getLogger(FileConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Path and name are joined with "<", e.g. path "docs" and name "a.txt" give "docs<a.txt".
        data.put("localtitle", file.getPath() + "<" + file.getName());
        data.put("updatedtime", file.getModifyTime());

        data.put("dformat", file.getDescription());
        // Only regular files report a size and directories get 0; longValue keeps just the low 64
        // bits of the BigInteger.
        if (file.isIsFile()) {
            BigInteger size = file.getSize();
            data.put("dsize", size.longValue());
        } else {
            data.put("dsize", 0L);
        }
        // Index 2 is the entry the icon view uses as its small icon, so getIcons must return at
        // least three entries.
        data.setIcon(file.getIcons()[2]);

        data.setBusinessData(file);
        return data;
    }

    private static IconTableData fileToIconTableData(FileItem file, IconTableData data, FileSystemView fileSystemView) {
        data = new IconTableData();
        try {
            data.setId(file.getURIString());
        } catch (Exception ex) {
            Logger.getLogger(FileConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Unlike the detail row, the title is the bare name, and a directory gets a fixed format
        // label instead of its description.
        data.put("localtitle", file.getName());
        data.put("updatedtime", file.getModifyTime());
        if (file.isIsFile()) {
            data.put("dformat", file.getDescription());
            BigInteger size = file.getSize();
            data.put("dsize", size.longValue());
        } else {
            data.put("dformat", "文件夹");
            data.put("dsize", 0L);
        }
        // Icons are taken as big, middle and small from indices 0, 1 and 2.
        data.setBigIcon(file.getIcons()[0]);
        data.setMiddleIcon(file.getIcons()[1]);
        data.setSmallIcon(file.getIcons()[2]);

        data.setBusinessData(file);
        return data;
    }
}
