/*
 * Converts FileItem objects into row data for the two list view kinds, and back again.
 * convertToViewData builds DetailTableData rows for a TableView and IconTableData rows for an
 * IconView, one row per item through a private helper. getFileListByViewData reverses this: it
 * pulls FileItems out of plain rows and out of the children of simple group rows. getIndexByFile
 * finds a file's row in the view's current model by matching the row id against the file's URI
 * string, which is the id the helpers assign.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.filechooser.FileSystemView;

public class FileConverter {

    /**
     * Returns one row for a FileItem, a List of rows for a List of FileItems, and a message row
     * for a String; any other source, or a view that is neither TableView nor IconView, yields
     * null.
     */
    public static Object convertToViewData(Object source, IListView viewComp) {
        FileSystemView view = FileSystemView.getFileSystemView();
        if (viewComp instanceof TableView) {
            DetailTableData d = null;
            List<DetailTableData> dl = null;
            if (source instanceof FileItem) {
                FileItem sf = (FileItem) source;
                d = fileToDetailTableData(sf, d, view);
                return d;
            } else if (source instanceof List) {
                // Each element is cast to FileItem, so a list holding other types throws
                // ClassCastException; rows keep input order, and an empty list gives an empty
                // result.
                dl = new ArrayList();
                List<FileItem> objList = (List<FileItem>) source;
                for (Iterator<FileItem> it = objList.iterator();
                        it.hasNext();) {
                    FileItem sf = it.next();
                    // The helper always creates a new row, so passing d in does not make the added
                    // rows share one object.
                    d = fileToDetailTableData(sf, d, view);
                    dl.add(d);
                }
                return dl;
            } else if (source instanceof String) {
                d = new DetailTableData();
                // A message row carries only the text under "showMsg", with no id or business
                // data, so getFileListByViewData and getIndexByFile never match it.
                d.put("showMsg", source);
                return d;
            }
        } else if (viewComp instanceof IconView) {
            IconTableData d = null;
            List<IconTableData> dl = null;
            if (source instanceof FileItem) {
                FileItem sf = (FileItem) source;
                d = fileToIconTableData(sf, d, view);
                return d;
            } else if (source instanceof List) {
                dl = new ArrayList();
                List<FileItem> objList = (List<FileItem>) source;
                for (Iterator<FileItem> it = objList.iterator();
                        it.hasNext();) {
                    FileItem sf = it.next();
                    d = fileToIconTableData(sf, d, view);
                    dl.add(d);
                }
                return dl;
            } else if (source instanceof String) {
                d = new IconTableData();
                d.put("showMsg", source);
                return d;
            }

        }
        return null;
    }

    /**
     * Every element of source must be the row type of the given view or the cast throws; other
     * view kinds return null rather than an empty list.
     */
    public static List<FileItem> getFileListByViewData(List source, IListView viewComp) {
        List<FileItem> retList = new ArrayList();
        if (viewComp instanceof TableView) {
            for (int i = 0; i < source.size(); i++) {
                DetailTableData d = (DetailTableData) source.get(i);
                if (d.getDataType().equals(DetailTableData.DetailTableDataType.DATA)) {
                    // Plain rows whose business data is missing or not a FileItem are skipped.
                    if ((d.getBusinessData() != null) && (d.getBusinessData() instanceof FileItem)) {
                        retList.add((FileItem) d.getBusinessData());
                    }
                } else if (d.getDataType().equals(DetailTableData.DetailTableDataType.GROUP_SIMPLE)) {
                    List<DetailTableData> subList = d.getSubList();
                    for (int j = 0; j < subList.size(); j++) {
                        // Group children are cast without the checks used for plain rows, so a
                        // child with null business data adds null and a non-FileItem throws
                        // ClassCastException.
                        retList.add((FileItem) subList.get(j).getBusinessData());
                    }
                }
            }
            return retList;
        } else if (viewComp instanceof IconView) {
            for (int i = 0; i < source.size(); i++) {
                IconTableData d = (IconTableData) source.get(i);
                if (d.getDataType().equals(IconTableData.IconTableDataType.DATA)) {
                    if ((d.getBusinessData() != null) && (d.getBusinessData() instanceof FileItem)) {
                        retList.add((FileItem) d.getBusinessData());
                    }
                } else if (d.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
                    List<IconTableData> subList = d.getSubList();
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
     * Returns the first index whose row id equals the file's URI string, or -1 when nothing
     * matches or the view kind is unknown.
     */
    public static int getIndexByFile(FileItem f, IListView viewComp) {
        if (viewComp instanceof TableView) {
            TableView table = (TableView) viewComp;
            DetailTablelModel model = table.getModel();
            List<DetailTableData> list = model.getTableDatas();
            for (int i = 0; i < list.size(); i++) {
                try {
                    // A row with a null id throws here; the exception is logged and the scan goes
                    // on to the next row.
                    if (list.get(i).getId().equals(f.getURIString())) {
                        return i;
                    }
                } catch (Exception ex) {
                    Logger.getLogger(FileConverter.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else if (viewComp instanceof IconView) {
            IconView icon = (IconView) viewComp;
            IconTablelModel model = icon.getModel();
            List<IconTableData> list = model.getTableDatas();
            for (int i = 0; i < list.size(); i++) {
                // Icon rows with no id are skipped before comparing, so they never reach the catch
                // block.
                if (list.get(i).getId() != null) {
                    try {
                        if (list.get(i).getId().equals(f.getURIString())) {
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

    private static DetailTableData fileToDetailTableData(FileItem sf, DetailTableData d, FileSystemView view) {
        d = new DetailTableData();
        try {
            // If the URI cannot be built, the error is logged and the id stays unset, so
            // getIndexByFile cannot find this row later.
            d.setId(sf.getURIString());
        } catch (Exception ex) {
            Logger.getLogger(FileConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Path and name are joined by "<", for example path "/home/docs" and name "a.txt" give
        // "/home/docs<a.txt".
        d.put("localtitle", (sf.getPath() + "<" + sf.getName()));
        d.put("updatedtime", sf.getModifyTime());
        d.put("dformat", sf.getDescription());
        // Folders get a size of 0, so the size entry is a Long for every row.
        if (sf.isIsFile()) {
            Long size = sf.getSize();
            d.put("dsize", size);
        } else {
            d.put("dsize", 0l);
        }
        // The detail row uses the icon at index 2, the same one the icon view uses as its small
        // icon, so getIcons must return at least three entries.
        d.setIcon(sf.getIcons()[2]);
        d.setBusinessData(sf);
        return d;
    }

    private static IconTableData fileToIconTableData(FileItem sf, IconTableData d, FileSystemView view) {
        d = new IconTableData();
        try {
            d.setId(sf.getURIString());
        } catch (Exception ex) {
            Logger.getLogger(FileConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        d.put("localtitle", sf.getName());//显示名称
        d.put("updatedtime", sf.getModifyTime());//修改时间
        //文件类型
        if (sf.isIsFile()) {
            d.put("dformat", sf.getDescription());
            Long size = sf.getSize();
            d.put("dsize", size);
        } else {
            // Folders get a fixed format label, whereas detail rows always use the item's
            // description.
            d.put("dformat", "文件夹");
            d.put("dsize", 0l);
        }
        // Icon indices 0, 1 and 2 map to the big, middle and small icons.
        d.setBigIcon(sf.getIcons()[0]);
        d.setMiddleIcon(sf.getIcons()[1]);
        d.setSmallIcon(sf.getIcons()[2]);
        d.setBusinessData(sf);
        return d;
    }
}
