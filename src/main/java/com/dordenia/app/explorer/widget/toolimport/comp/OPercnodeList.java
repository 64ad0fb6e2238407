/*
 * Shows Percnode items in a single-selection list backed by a DefaultListModel and keeps a
 * separate listPercnode that the model mirrors in order. The constructor fills the model from the
 * given list, and setListPercnode replaces both the list and the model contents. setSelectedValue
 * matches the given node by id against listPercnode and selects the stored instance. getScrollPane
 * creates the wrapping scroll pane on first use and returns the same one after that.
 */
package com.dordenia.app.explorer.widget.toolimport.comp;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.basic.plaf.OPercnodeListCellRederer;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTreeScrollPane;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * 快导解析 选择分析 结果节点列表
 */
public class OPercnodeList extends JList {
    /**
     * Source list for the model; it stays null when the list is built without data and is only
     * replaced with a fresh ArrayList by setListPercnode.
     */
    private List<Percnode> listPercnode;
    private DefaultListModel model;

    private OPercnodeListCellRederer cellRenderer;

    private OTreeScrollPane scrollPane;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * 创建一个初始为空的<code>OPercnodeList</code>。
     */
    public OPercnodeList() {
        // Passes null, so listPercnode stays null and the model starts empty.
        this(null);
    }

    /**
     * 传入指定数据的构造函数。
     *
     * @param listPercnode 初始化数据
     */
    public OPercnodeList(List<Percnode> listPercnode) {
        super(new DefaultListModel());
        model = (DefaultListModel) getModel();
        // The caller's list is kept as given, while setListPercnode copies its input into a new
        // ArrayList.
        this.listPercnode = listPercnode;
        cellRenderer = new OPercnodeListCellRederer();
        cellRenderer.setPreferredSize(new Dimension(adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_PERCPATH_LISTITEM_WIDTH"),
                adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_PERCPATH_LISTITEM_HEIGHT")));
        setCellRenderer(cellRenderer);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);  //单选模式
        initListElement();
    }

    /**
     * 获取数据模型
     *
     * @return 数据模型
     */
    public DefaultListModel getDataModel() {
        return model;
    }

    /**
     * 根据初始化数据更新列表数据
     */
    private void initListElement() {
        if (listPercnode == null || listPercnode.isEmpty()) {
            model.clear();
            return;
        }
        for (int i = 0; i < listPercnode.size(); i++) {
            Percnode percnode = listPercnode.get(i);
            model.addElement(percnode);
        }
    }

    /**
     * 获取数据列表
     *
     * @return 源数据列表
     */
    public List<Percnode> getListPercnode() {
        return listPercnode;
    }

    /**
     * 重新设置数据列表
     *
     * @param list 将设置的节点列表
     */
    public void setListPercnode(List<Percnode> list) {
        // A null or empty input empties both the list and the model. Otherwise the model is
        // rebuilt in list order.
        if (list == null || list.isEmpty()) {
            // A null list stays null here, so getListPercnode can still return null after an empty
            // update.
            if (listPercnode != null) {
                listPercnode = new ArrayList<Percnode>();
            }
            model.clear();
            return;
        }
        if (listPercnode == null) {
            listPercnode = new ArrayList<Percnode>();
        } else {
            model.clear();
            listPercnode = new ArrayList<Percnode>();
        }
        listPercnode.addAll(list);
        for (int i = 0; i < listPercnode.size(); i++) {
            Percnode percnode = listPercnode.get(i);
            model.addElement(percnode);
        }
    }

    /**
     * 重写设置为当前选定的项
     */
    @Override
    public void setSelectedValue(Object anObject,
                                 boolean shouldScroll) {
        // The argument has to be a Percnode. The stored node with the same id is selected, so a
        // different instance with an equal id still selects its row; an unknown id leaves the
        // current selection unchanged.
        Percnode percnode = getPercnode(((Percnode) anObject).getId());
        if (percnode == null) {
            return;
        } else {
            super.setSelectedValue(percnode, shouldScroll);
        }
    }

    /**
     * 根据ID获取分析节点。
     *
     * @param id 分析节点ID
     * @return 该节点不存在时返回null。
     */
    private Percnode getPercnode(String id) {
        // The first node whose id equals the given id is returned, so with duplicate ids the
        // earlier entry wins.
        for (int i = 0; i < listPercnode.size(); i++) {
            if (listPercnode.get(i).getId().equals(id)) {
                return listPercnode.get(i);
            }
        }
        return null;
    }

    /**
     * 获取滚动面板。
     *
     * @return 滚动面板
     */
    public JScrollPane getScrollPane() {
        // Built once; later calls return the same pane, and its border is set only on that first
        // call.
        if (scrollPane == null) {
            scrollPane = new OTreeScrollPane();
            scrollPane.getViewport().setView(OPercnodeList.this);
            scrollPane.setBorder(BorderFactory.createLineBorder(UIAdapterUtil.getInstance()
                    .getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"), 1));
        }
        return scrollPane;
    }
}
