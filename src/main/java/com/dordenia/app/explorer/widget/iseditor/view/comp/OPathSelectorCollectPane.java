/*
 * Panel that shows history records as fixed-height rows and tracks which row the mouse is over.
 * loadHistoryNodes reads records from ExplorerCache, picks the cache and rules from the app marker
 * and tree level, optionally screens them through filters, and stores row objects and their paths
 * in the model. Callers then map a mouse position to a row with getObj, mark the hovered row with
 * updateObjects and clear all marks with resetObjects. Row i covers y from i times the item
 * height.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilter;
import com.dordenia.app.explorer.widget.iseditor.model.OPathSelectorCollectPaneModel;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OPathSelectorCollectPaneUI;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * ModelTree 对象收藏页面组件
 *
 */

public class OPathSelectorCollectPane extends JPanel {
    /**
     * Key that UIManager uses to look up the delegate. The JPanel constructor installs the UI
     * through updateUI with this key, so the key must be registered in UIDefaults.
     */
    private static final String uiClassID = "OPathSelectorCollectPaneUI";
    private OPathSelectorCollectPaneModel model;

    public OPathSelectorCollectPane() {
        init();
    }

    private void init() {
        model = new OPathSelectorCollectPaneModel();
        setOpaque(false);
    }

    /**
     * Creates a model on demand, which covers calls made before init runs, such as during UI
     * installation in the JPanel constructor. init then assigns its own new model.
     */
    public OPathSelectorCollectPaneModel getModel() {
        if (model == null) {
            model = new OPathSelectorCollectPaneModel();
        }
        return model;
    }

    public void setModel(OPathSelectorCollectPaneModel model) {
        this.model = model;
    }

    public void setUI(final OPathSelectorCollectPaneUI ui) {
        super.setUI(ui);
    }

    @Override
    public OPathSelectorCollectPaneUI getUI() {
        // The cast fails with ClassCastException if a delegate of another type was installed.
        return (OPathSelectorCollectPaneUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * 使所有对象不处于选中状态.
     */
    public void resetObjects() {
        // A null list is skipped, and an empty one does nothing.
        List<OInnerObject> lists = model.getCollections();
        if (lists != null) {
            for (OInnerObject obj : lists)
                obj.setRollover(false);
        }
    }

    public OInnerObject getObj(MouseEvent e) {
        Point p = SwingUtilities.convertPoint(null, e.getPoint(), null);
        // The row is y divided by the item height, which must be non-zero. For example, y 45 with
        // height 20 gives row 2. Past the last item the result stays null.
        int height = model.getItemHeight();
        int i = p.y / height;
        OInnerObject obj = null;
        int size = model.getCollections().size();
        if (i < size)
            obj = model.getCollections().get(i);
        return obj;
    }

    /**
     * 更新对象,只让当前鼠标正在处于的对象置于选中状态.
     */
    public void updateObjects(OInnerObject obj) {
        List<OInnerObject> lists = model.getCollections();
        for (int i = lists.size() - 1; i >= 0; i--) {
            OInnerObject ob = lists.get(i);
            // A null obj clears every row. Otherwise rows equal to obj by equals are marked, so
            // several equal rows are all marked.
            if (obj == null)
                ob.setRollover(false);
            else if (obj.equals(ob))
                ob.setRollover(true);
            else
                ob.setRollover(false);
        }
    }

    /**
     * 获得历史记录或收藏记录,并加载为叶子节点.
     *
     * @param app     　当前应用的标记
     * @param path    　当前路径
     * @param level   　模型树层级
     * @param filters 　过滤器
     */
    public void loadHistoryNodes(String app, String path, int level, List<OPathSelectorFilter> filters) {

        List<PathUsageRecord> historyNodes = new ArrayList<PathUsageRecord>();
        List<String> historyPaths = new ArrayList<String>();

        ArrayList<PathUsageRecord> cache = null;

        PathUsageRecord pathUsageRecord = null;
        String pathString = null;
        // Marker "[1]" reads one cache and only at level 1, while "[2]" reads another at levels 1
        // and 2. Any other marker or level leaves the list empty. At most 10 records are kept,
        // because the size check runs before each add.
        if (app != null && app.equals("[1]")) {
            cache = ExplorerCache.getLifecontentRecord();
            if (level == 1) {
                Iterator<PathUsageRecord> it = cache.iterator();
                while (it.hasNext()) {

                    pathUsageRecord = it.next();
                    pathString = pathUsageRecord.getPath();
                    /**
                     * 　历史记录最多显示10条信息.
                     */
                    if (historyNodes.size() >= 10)
                        break;

                    // With filters present, a record is kept only if both its parent path and its
                    // own path pass every filter.
                    if (filters == null || (filters != null && filters.isEmpty()))
                        /**
                         * 　无需过滤的节点.
                         */
                        historyNodes.add(pathUsageRecord);
                    else {
                        /**
                         * 　过滤出可用的节点集合.
                         */
                        String parentPath = PercNodeHelper.getParentPath(pathString);
                        if (isFilter(parentPath, filters) && isFilter(pathString, filters))
                            historyNodes.add(pathUsageRecord);
                    }
                }// end while;
            }// end if;
        } else if (app != null && app.equals("[2]")) {
            cache = ExplorerCache.getInfoclassRecord();
            if (level == 1) {
                Iterator<PathUsageRecord> it = cache.iterator();
                while (it.hasNext()) {
                    pathUsageRecord = it.next();
                    pathString = pathUsageRecord.getPath();
                    /**
                     * 　历史记录最多显示10条信息.
                     */
                    if (historyNodes.size() >= 10)
                        break;

                    if (filters == null || (filters != null && filters.isEmpty()))
                        /**
                         * 　无需过滤的节点.
                         */
                        historyNodes.add(pathUsageRecord);
                    else {
                        /**
                         * 　过滤出可用的节点集合.
                         */
                        String parentPath = PercNodeHelper.getParentPath(pathString);
                        if (isFilter(parentPath, filters) && isFilter(pathString, filters))
                            historyNodes.add(pathUsageRecord);
                    }
                }// end while;
            }// end if;

            // At level 2 without filters, a record is kept when its path starts with the path two
            // levels above the current path.
            if (level == 2) {
                Iterator<PathUsageRecord> it = cache.iterator();
                while (it.hasNext()) {
                    pathUsageRecord = it.next();
                    pathString = pathUsageRecord.getPath();
                    /**
                     * 　历史记录最多显示10条信息.
                     */
                    if (historyNodes.size() >= 10)
                        break;

                    if (filters == null || (filters != null && filters.isEmpty())) {
                        /**
                         * 　无需过滤时,只保留与当前路径同一上级分类下的节点.
                         */
                        String subPath = PercNodeHelper.getParentPath(PercNodeHelper.getParentPath(path));
                        if (pathString.startsWith(subPath))
                            historyNodes.add(pathUsageRecord);
                    } else {
                        /**
                         * 　过滤出可用的节点集合.
                         */
                        String parentPath = PercNodeHelper.getParentPath(pathString);
                        if (isFilter(parentPath, filters) && isFilter(pathString, filters))
                            historyNodes.add(pathUsageRecord);
                    }
                }// end while;
            }// end if;
        }

        /**
         * 　仅仅是层级没有找到对应的记录.
         */
        if (historyNodes != null && historyNodes.isEmpty()) {
            // 设置当前路径
            historyPaths.add(path);
            // With no records, only the current path is stored, and the collections are cleared.
            this.model.setCollections(new ArrayList<OInnerObject>());
            this.model.setHistoryPathes(historyPaths);
        }

        // Returning here keeps the empty state just stored from being overwritten below.
        if (historyNodes == null || (historyNodes != null && historyNodes.isEmpty()))
            return;

        List<OInnerObject> historyObjects = new ArrayList<OInnerObject>();
        String historypath = null;

        String fullname = null;
        String showName = null;
        OInnerObject obj = null;

        // Only records at path level 4 become rows, so 10 collected records may give fewer rows.
        // If none is at level 4, the model gets no rows and an empty path list, not the current
        // path.
        for (int i = 0; i < historyNodes.size(); i++) {
            if (PercNodeHelper.getPathLevel(historyNodes.get(i).getPath()) == 4) {
                historypath = historyNodes.get(i).getPath();
                fullname = historyNodes.get(i).getFullname();
                // Each hyphen becomes a spaced backslash, so "A-B" shows as "A \ B".
                showName = fullname.replace("-", " \\ ");
                obj = new OInnerObject(showName, 4); // 载重数据.
                obj.setPath(historypath);
                historyPaths.add(historypath);
                historyObjects.add(obj);
            }

        }
        // Rows and paths are added in the same order, so path i belongs to row i.
        this.model.setCollections(historyObjects);
        this.model.setHistoryPathes(historyPaths);
    }

    /**
     * Returns true for an empty list. Otherwise it stops at the first filter whose filterData
     * returns false. loadHistoryNodes only calls this with a non-empty list.
     */
    public boolean isFilter(String path, List<OPathSelectorFilter> filters) {
        boolean flag = true;
        if (!filters.isEmpty()) {
            for (OPathSelectorFilter filter : filters) {
                flag = filter.filterData(path);
                if (!flag)
                    return flag;
            }// end for;
        }
        return flag;
    }
}
