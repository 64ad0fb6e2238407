/*
 * Keeps a record of open editor components grouped by a type string, so that each new editor of a
 * type can be placed diagonally offset from the one currently marked active. addContainer numbers
 * and appends an entry and deactivates earlier entries of the same type. removeContainer drops an
 * entry and reactivates the highest-numbered one left of that type. getContainerLocation derives
 * the cascade position from the active entry. The list and per-type counters are shared through a
 * lazily created instance.
 */
package com.dordenia.framework.widget.util;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * 容器管理类，处理多个编辑器的物理结构
 *
 */
public class ContainerManager {

    private static ContainerManager instance;
    private List<ContainerData> containerDatas;
    /**
     * Per-type counter of entries ever added; neither removeContainer nor clearData lowers it, so
     * numbering keeps growing.
     */
    private Map<String, Integer> mapContainerIndex;
    private int offset;//编辑器的位置偏移量
    private int space;//边界间隔
    private int maxWidth, maxHeight;

    public ContainerManager() {
        containerDatas = new ArrayList<ContainerData>();
        mapContainerIndex = new HashMap<String, Integer>();
        space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
        // Step applied to both x and y: the title bar height plus two spacings.
        offset = UIAdapterUtil.getInstance().getGlobalBaseSize("TITLEBAR_HEIGHT") + space * 2;
        maxWidth = UIAdapterUtil.getInstance().getFrameWidth();
        maxHeight = UIAdapterUtil.getInstance().getFrameHeight();
    }

    /**
     * The instance is created on the first call, and the UI sizes are read at that moment.
     */
    public static ContainerManager getInstance() {
        if (instance == null) {
            instance = new ContainerManager();
        }
        return instance;
    }

    /**
     * 添加容器
     *
     * @param editortype
     * @param editor
     */
    public void addContainer(String editortype, JComponent editor) {
        // A null type records nothing, so every stored id is non-null and the equals calls below
        // are on real strings.
        if (editortype == null) {
            return;
        }
        Integer index = mapContainerIndex.get(editortype);
        if (index == null) {
            index = 0;
        }
        ContainerData data = new ContainerData();
        // Pre-increment: the first editor of a type gets 1, and the third gets 3; the new count is
        // written back at once.
        data.setIndex(++index);
        mapContainerIndex.put(editortype, index);
        data.setId(editortype);
        data.setActive(true);
        data.setEditor(editor);
        ContainerData dataTemp;
        // Earlier entries of the same type are switched off before the new one is appended, so the
        // new one is the active one of its type.
        for (int i = 0; i < containerDatas.size(); i++) {
            dataTemp = containerDatas.get(i);
            if (dataTemp.getId().equals(editortype)) {
                dataTemp.setActive(false);
            }
        }
        containerDatas.add(data);
    }

    /**
     * 删除编辑器数据
     *
     * @param editortype
     * @param editor
     */
    public void removeContainer(String editortype, JComponent editor) {
        ContainerData dataRemoved = null;
        ContainerData data;
        // The entry is found by editor alone, and only the first match is removed; editortype is
        // used only in the reactivation pass below.
        for (int i = 0; i < containerDatas.size(); i++) {
            data = containerDatas.get(i);
            if (data.getEditor().equals(editor)) {
                dataRemoved = data;
                break;
            }
        }
        if (dataRemoved != null) {
            containerDatas.remove(dataRemoved);
        }

        ContainerData dataActive = null;
        int index = 0;
        // Picks the remaining same-type entry with the largest index, whether or not the removed
        // one was active. For example, with indices 1, 2 and 3, removing 3 activates 2.
        for (int i = 0; i < containerDatas.size(); i++) {
            data = containerDatas.get(i);
            if (data.getId().equals(editortype) && data.getIndex() > index) {
                index = data.getIndex();
                dataActive = data;
            }
        }
        if (dataActive != null) {
            dataActive.setActive(true);
        }
    }

    /**
     * 获取需要显示的编辑器位置
     *
     * @param editortype
     * @return
     */
    public Point getContainerLocation(String editortype) {
        ContainerData data;
        for (int i = 0; i < containerDatas.size(); i++) {
            data = containerDatas.get(i);
            if (data.isActive() && data.getId().equals(editortype)) {
                JComponent editor = data.getEditor();
                // Example: an active editor at (100,100) with offset 40 gives (140,140).
                int newX = editor.getLocation().x + offset;
                int newY = editor.getLocation().y + offset;
                // The cascade position is kept only while at least a quarter of the editor's width
                // and height still fit inside the frame; otherwise it restarts at ten spacings
                // from the corner.
                if (maxWidth - newX < editor.getWidth() / 4 || maxHeight - newY < editor.getHeight() / 4) {
                    newX = 10 * space;
                    newY = 10 * space;
                }
                return new Point(newX, newY);
            }
        }
        // Null means no active entry of this type exists.
        return null;
    }

    /**
     * 设置活动的编辑器
     *
     * @param editortype
     * @param editor
     * @param active
     */
    public void setContainerActive(String editortype, JComponent editor, boolean active) {
        ContainerData data;
        for (int i = 0; i < containerDatas.size(); i++) {
            data = containerDatas.get(i);
            // Within the type, the given editor gets the flag and every other editor gets its
            // opposite, so passing false activates all the others.
            if (data.getId().equals(editortype)) {
                if (data.getEditor().equals(editor)) {
                    data.setActive(active);
                } else {
                    data.setActive(!active);
                }
            }
        }
    }

    /**
     * 获取缓存的编辑器信息
     *
     * @return
     */
    public List<ContainerData> getContainerCatches() {
        // Returns the internal list itself, so caller changes alter the manager's state.
        return containerDatas;
    }

    /**
     * 清空容器队列
     */
    public void clearData() {
        // Only the entries are cleared; the per-type counters keep their values.
        containerDatas.clear();
    }
}
