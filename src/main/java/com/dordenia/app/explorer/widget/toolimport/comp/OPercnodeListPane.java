/*
 * Shows a three-column cascading browser over a Percnode tree and reports the chosen node to
 * registered PercnodeSelectListeners. Picking a node in one column loads its children into the
 * next column, and each pick becomes a PercnodeSelectEvent that every listener receives. A
 * bracketed id path, such as the default one, pre-selects a node in all three columns.
 * refreshAllList swaps in a deep copy of new data and tries to keep the current selection. The
 * init and refresh flags make valueChanged ignore selection changes that the pane makes itself
 * while building or reloading, and an inner layout manager splits the width evenly among the
 * columns.
 */
package com.dordenia.app.explorer.widget.toolimport.comp;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.toolimport.model.PercnodeSelectEvent;
import com.dordenia.app.explorer.widget.toolimport.model.PercnodeSelectListener;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OPercnodeListPane extends JPanel implements ListSelectionListener {
    /**
     * The three columns, left to right; each registers this pane as its selection listener in
     * init, and the inner layout manager places their scroll panes.
     */
    private OPercnodeList listPercnodeFirst;
    private OPercnodeList listPercnodeSecond;
    private OPercnodeList listPercnodeThird;
    //第一列百科列表
    private List<Percnode> listPercnode;
    //选中的百科。
    private Percnode percnodeSelected;
    //百科列表的列数
    private int level;
    public enum PercnodeType {
        INHERTITLE,
        INFOCAT
    };
    private PercnodeType percnodeType;
    /**
     * Bracketed id path used for the initial selection and as the fallback whenever refreshAllList
     * cannot restore the previous selection; the three-argument constructor overwrites this
     * initializer.
     */
    private String defaultPath = "[1][1007][1139][1417]";
    //listener list
    private List<PercnodeSelectListener> listeners;
    /**
     * Stays false until init has built and added all three columns, so selections made during
     * construction neither cascade in valueChanged nor fire events from setDefaultPath.
     */
    private boolean init;

    //避免刷新列表例相应事件
    private volatile boolean refresh;

    //构造
    public OPercnodeListPane(List<Percnode> percnodeFirst) {
        // Delegates with INHERTITLE and the same path literal as the defaultPath initializer.
        this(PercnodeType.INHERTITLE,percnodeFirst, "[1][1007][1139][1417]");
    }
    public OPercnodeListPane(final PercnodeType percnodeType,List<Percnode> percnodeFirst,String defaultPath){
        this.percnodeType=percnodeType;
        this.listPercnode = percnodeFirst;
        this.defaultPath=defaultPath;
        this.init = false;
        this.refresh = false;
        this.setOpaque(false);
        this.setLayout(new OPercnodeListPaneLayout());
        this.listeners = new ArrayList<PercnodeSelectListener>();
        // Number of columns; layoutContainer divides the panel width by it, so it must stay
        // non-zero.
        this.level = 3;
        // The listener list already exists here, but the default selection made inside init fires
        // nothing because init is still false.
        init();
    }
    //初始化
    private void init() {
        // Only the first column gets data up front; the second and third are filled from the
        // children of whatever is selected to their left.
        this.listPercnodeFirst = new OPercnodeList(listPercnode);
        this.listPercnodeFirst.addListSelectionListener(this);
        this.listPercnodeSecond = new OPercnodeList();
        this.listPercnodeSecond.addListSelectionListener(this);
        this.listPercnodeThird = new OPercnodeList();
        this.listPercnodeThird.addListSelectionListener(this);
        //初始化默认选中的百科
        this.setDefaultPath(this.defaultPath);
        //将列加入面板
        this.add(listPercnodeFirst.getScrollPane());
        this.add(listPercnodeSecond.getScrollPane());
        this.add(listPercnodeThird.getScrollPane());
        this.init = true;
    }
    //添加百科选中监听器
    public void addPercnodeSelectListener(PercnodeSelectListener l) {
        this.listeners.add(l);
    }
    //移除百科选中监听器
    public void removePercnodeSelectListener(PercnodeSelectListener l) {
        this.listeners.remove(l);
    }
    //触发百科选中事件
    public void firePercnodeSelected(PercnodeSelectEvent event) {
        // Walks the list backwards, so the most recently added listener is called first, and a
        // listener that removes itself during the callback does not make the loop skip another.
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            this.listeners.get(i).percnodeSelected(event);
        }
    }
    //获取选中的百科
    public Percnode getPercnodeSelected() {
        return percnodeSelected;
    }

    //默认的百科ID路径
    public void setDefaultPath(String path){
        if(path==null){
            return;
        }
        String[] split = path.split("\\[");
        // Any path with more or fewer than four bracketed ids leaves the columns untouched.
        if(split.length!=5){
            return;
        }
        Percnode percnodeFirst=getPercnodeById(listPercnode,split[2].substring(0,split[2].length()-1));
        // Stops at the first id not found, keeping whatever columns above it were already filled
        // and selected; percnodeSelected changes only when all three ids match.
        if(percnodeFirst==null){
            return;
        }
        listPercnodeFirst.setSelectedValue(percnodeFirst,true);
        listPercnodeSecond.setListPercnode(percnodeFirst.getChildren());
        Percnode percnodeSecond = getPercnodeById(percnodeFirst.getChildren(), split[3].substring(0, split[3].length() - 1));
        if(percnodeSecond==null){
            return;
        }
        listPercnodeSecond.setSelectedValue(percnodeSecond,true);
        listPercnodeThird.setListPercnode(percnodeSecond.getChildren());
        Percnode percnodeThird = getPercnodeById(percnodeSecond.getChildren(), split[4].substring(0, split[4].length() - 1));
        if(percnodeThird==null){
            return;
        }
        listPercnodeThird.setSelectedValue(percnodeThird,true);
        percnodeSelected=percnodeThird;
        // During construction no event is fired; later calls, including the fallbacks in
        // refreshAllList, notify the listeners.
        if(init){
            firePercnodeSelected(new PercnodeSelectEvent(this,percnodeSelected));
        }
    }

    private void setSelectedPercnode(Percnode percnode){
        if(percnode==null){
            return;
        }
        percnodeSelected=null;
        int height = percnode.getHeight();
        if(height==2){
            //情况同列表选中！
            this.listPercnodeSecond.setListPercnode(percnode.getChildren());
            this.listPercnodeThird.setListPercnode(null);
            this.firePercnodeSelected(new PercnodeSelectEvent(this,percnode));
        }else if(height==3){
            //情况同列表选中！
            listPercnodeThird.setListPercnode(percnode.getChildren());
            if(percnode.getChildren().size()==1){
                listPercnodeThird.setSelectedValue(percnode.getChildren().get(0),true);
                //触发选中事件
                this.firePercnodeSelected(new PercnodeSelectEvent(this,percnode.getChildren().get(0)));
            }else{
                //触发选中事件
                firePercnodeSelected(new PercnodeSelectEvent(this,percnode));
            }
        }else if(height==4){
            //情况同列表选中！
            percnodeSelected=percnode;
            firePercnodeSelected(new PercnodeSelectEvent(this,percnodeSelected));
        }
    }

    /**
     * Deep-clones each node so the pane holds its own copy of the tree; if a clone throws, the
     * error is logged and the nodes cloned so far are returned.
     */
    private List<Percnode> getCloneList(List<Percnode> list){
        List<Percnode> ret = new ArrayList<Percnode>();
        if(list == null){
            return ret;
        }
        try {
            for(int i = 0;i < list.size();i++){
                ret.add(list.get(i).deepClone());
            }
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        return ret;
    }

    //刷新百科目录
    public synchronized void refreshAllList(List<Percnode> listFirst){
        refresh=true;
        try {
        // A null or empty list keeps the current data and selection.
        if(listFirst==null||listFirst.isEmpty()){
            refresh=false;
            return;
        }
        listPercnode=getCloneList(listFirst);
        if(listPercnode!=null&&!listPercnode.isEmpty()){
            listPercnodeFirst.setListPercnode(listPercnode);
        }
        //设置选中的百科
        if(percnodeSelected==null){
            setDefaultPath(this.defaultPath);
        }else{
            // Otherwise the old node's path is rebuilt and each level is looked up by id in the
            // cloned tree, rather than reusing the old node object.
            String path = PercNodeHelper.getLifePath(percnodeSelected.getFullPathList());
            String[] split = path.split("\\[");
            // From here on, any mismatch falls back to the default path.
            if(split.length!=5){
                setDefaultPath(this.defaultPath);
                refresh=false;
                return;
            }
            Percnode percnodeFirst=getPercnodeById(listPercnode,split[2].substring(0,split[2].length()-1));
            if(percnodeFirst==null){
                setDefaultPath(this.defaultPath);
                refresh=false;
                return;
            }
            listPercnodeFirst.setSelectedValue(percnodeFirst,true);
            listPercnodeSecond.setListPercnode(percnodeFirst.getChildren());
            Percnode percnodeSecond = getPercnodeById(percnodeFirst.getChildren(), split[3].substring(0, split[3].length() - 1));
            if(percnodeSecond==null){
                setDefaultPath(this.defaultPath);
                refresh=false;
                return;
            }
            listPercnodeSecond.setSelectedValue(percnodeSecond,true);
            listPercnodeThird.setListPercnode(percnodeSecond.getChildren());
            Percnode percnodeThird = getPercnodeById(percnodeSecond.getChildren(), split[4].substring(0, split[4].length() - 1));
            if(percnodeThird==null){
                setDefaultPath(this.defaultPath);
                refresh=false;
                return;
            }
            listPercnodeThird.setSelectedValue(percnodeThird,true);
            percnodeSelected=percnodeThird;
            firePercnodeSelected(new PercnodeSelectEvent(this,percnodeSelected));
        }
        } finally {
        refresh=false;
        }
    }

    /**
     * Linear search that returns the first node whose id equals id, or null for a null or empty
     * list or when nothing matches.
     */
    private Percnode getPercnodeById(List<Percnode> list,String id){
        if(list==null||list.isEmpty()){
            return null;
        }
        Percnode get=null;
        for(int i=0;i<list.size();i++){
            get=list.get(i);
            if(list.get(i).getId().equals(id)){
                return get;
            }
        }
        return null;
    }

    /**
     * True only while refreshAllList runs, which lets callers tell programmatic selection changes
     * from user ones.
     */
    public boolean isRefresh(){
        return refresh;
    }

    //列表选中改变事件响应。
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Ignores events raised while the columns are being built or reloaded, and events where a
        // column's selection is empty.
        if(!this.init){
            return;
        }
        if(refresh){
            return;
        }
        OPercnodeList list = (OPercnodeList)e.getSource();
        if(list.getSelectedValue()==null){
            return;
        }
        Percnode percnode = (Percnode)list.getSelectedValue();
        // The column that raised the event decides the cascade; the cast assumes the source is one
        // of the three columns.
        if(list.equals(listPercnodeFirst)){
            //选中了第一个列表，更新接下来的列表
            this.percnodeSelected=null;
            this.listPercnodeSecond.setListPercnode(percnode.getChildren());
            this.listPercnodeThird.setListPercnode(null);
            this.firePercnodeSelected(new PercnodeSelectEvent(this,percnode));
        }else if(list.equals(listPercnodeSecond)){
            //选中了第二个列表
            listPercnodeThird.setListPercnode(percnode.getChildren());
            // A single child is selected automatically. If that selection already ran the
            // third-column branch of this method, percnodeSelected equals the child and the check
            // below avoids firing the same node twice. With several children, the second-level
            // node itself is reported and percnodeSelected is cleared.
            if(percnode.getChildren().size()==1){
                //自动选中唯一一个子节点。
                listPercnodeThird.setSelectedValue(percnode.getChildren().get(0),true);
                //触发选中事件
                if(percnodeSelected!=percnode.getChildren().get(0)){
                    this.firePercnodeSelected(new PercnodeSelectEvent(this,percnode.getChildren().get(0)));
                }
            }else{
                this.percnodeSelected=null;
                //触发选中事件
                firePercnodeSelected(new PercnodeSelectEvent(this,percnode));
            }
        }else if(list.equals(listPercnodeThird)){
            //选中了第三个列表
            this.percnodeSelected=percnode;
            firePercnodeSelected(new PercnodeSelectEvent(this,percnodeSelected));
        }
    }
    /*
     * 面板布局管理器类。
     */
    class OPercnodeListPaneLayout implements LayoutManager{
        @Override
        public void addLayoutComponent(String name, Component comp) {
        }
        @Override
        public void removeLayoutComponent(Component comp) {
        }
        //返回首选尺寸 preferredLayoutSize 的最小面板尺寸。
        @Override
        public Dimension minimumLayoutSize(Container parent) {
            // Minimum and preferred sizes are both fixed at 450 by 450, whatever the children
            // need.
            return new Dimension(450, 450);
        }
        //返回首选面板尺寸。
        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(450, 450);
        }
        //布局方法，对容器parent所包含的各个组件进行宽高位置的重新布局。
        @Override
        public void layoutContainer(Container parent) {

            // The null checks below let a layout pass run before init has created the lists.
            int width = parent.getWidth();
            int height = parent.getHeight();
            // Integer division: a panel 452 pixels wide gives columns 150 wide at x 0, 150 and
            // 300, leaving the last 2 pixels empty; each column takes the full height.
            int columnW = width / level;
            //布局第一个百科列表面板
            if(listPercnodeFirst != null){
                listPercnodeFirst.getScrollPane().setBounds(0, 0, columnW, height);
            }
            //布局第二个百科列表面板
            if(listPercnodeSecond != null){
                listPercnodeSecond.getScrollPane().setBounds(columnW, 0, columnW, height);
            }
            //布局第三个百科列表面板
            if(listPercnodeThird != null) {
                listPercnodeThird.getScrollPane().setBounds(columnW * 2, 0, columnW, height);
            }
        }
    }
}
