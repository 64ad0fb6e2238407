/*
 * Turns one named table template of a layout template into a nested Table of Swing components.
 * Construction picks the Tabletpl whose name equals domain, then loads the controller classes
 * named by the head's imports and hands them compMap and cellMap, which are still empty at that
 * point. parserLayout walks rows and cells recursively: leaf cells become factory-built components
 * with event listeners attached, and nested templates become sub-tables, optionally inside a
 * scroll pane. Every cell then takes size, padding, fill, expand and alignment from its Td.
 * Controllers run initCompProperties only once the maps are filled, and refreshTable later resizes
 * auto-editor cells to their components' heights.
 */
package com.dordenia.app.explorer.widget.mainstruct.layout;

import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.IAutoEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.ILayoutTplListener;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.app.explorer.widget.mainstruct.util.MainContUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.plaf.OTableScrollPaneUI;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.Cell;
import com.dordenia.sysplat.common.tablelayout.Table;
import com.dordenia.sysplat.common.tablelayout.model.CompFactory;
import com.dordenia.sysplat.common.tablelayout.model.Head;
import com.dordenia.sysplat.common.tablelayout.model.Import;
import com.dordenia.sysplat.common.tablelayout.model.LayoutTplConverter;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tablelayout.model.Tr;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import org.apache.commons.lang.StringUtils;

/**
 * 布局中间层解释器（将布局中间层的xml数据解释成comps的展示形式）
 */
public class LayoutTplParser {

    /**
     * Name of the Tabletpl to render. It is matched only once, in parserTable during construction.
     */
    private String domain;
    private CompFactory compFactory;
    private Layouttemplate template;
    private Tabletpl tabletpl;
    /**
     * Components keyed by Td name. The controllers hold this same map instance, so they see the
     * entries parserLayout adds after setView.
     */
    private HashMap<String, JComponent> compMap;
    /**
     * Cells keyed by Td name for components, and by the sub-template name (or a generated default
     * name) for sub-tables.
     */
    private HashMap<String, Cell> cellMap;
    private Table table;
    private PropertyChangeListener propertyChangeListener;
    private UIAdapterUtil adapter;
    private List<ILayoutTplListener> ctrllerList;
    /**
     * Import class name mapped to the names of the methods that class declares itself; inherited
     * methods are not included. handleComp uses it to decide which controllers receive an event.
     */
    private Map<String, List<String>> ctrllerMethods;
    private MainContentModel model;
    private LayoutTplConverter converter;

    /**
     * The table is chosen before the head is parsed, so the controllers get it in setView.
     * setCompFactory must be called before parserLayout, because handleComp uses compFactory
     * directly.
     */
    public LayoutTplParser(Layouttemplate template, LayoutTplConverter converter, MainContentModel model, String domain) {
        this.template = template;
        this.converter = converter;
        this.model = model;
        this.domain = domain;
        adapter = UIAdapterUtil.getInstance();
        compMap = new HashMap<String, JComponent>();
        cellMap = new HashMap<String, Cell>();
        ctrllerList = new ArrayList<ILayoutTplListener>();
        ctrllerMethods = new HashMap<String, List<String>>();
        table = new Table();
        table.top();
        // If no template name matches domain, tabletpl stays null.
        parserTable();
        parserHead();
    }

    /**
     * 解析 Head
     */
    private void parserHead() {
        Head head = template.getHead();
        if (head == null) {
            return;
        }
        List<Import> list = head.getImport();
        // Without imports no controllers exist, so the event strings in Tds bind nothing.
        if (list == null || list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            String src = list.get(i).getSrc();
            Class<?> clazz = null;
            try {
                clazz = Class.forName(src);
                ArrayList<String> methodStrList = new ArrayList<String>();
                // The entry is stored before instantiation, so a class that loads but cannot be
                // instantiated still has method names here while being absent from ctrllerList.
                ctrllerMethods.put(src, methodStrList);
                Method[] methods = clazz.getDeclaredMethods();
                for (int j = 0; j < methods.length; j++) {
                    // Only names are kept, so overloaded methods appear as duplicates and the
                    // later lookup ignores parameter types.
                    methodStrList.add(methods[j].getName());
                }
            } catch (ClassNotFoundException ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
            if (clazz == null) {
                continue;
            }
            try {
                // newInstance needs an accessible no-argument constructor, and the cast requires
                // the class to implement ILayoutTplListener.
                ILayoutTplListener controller = (ILayoutTplListener) clazz.newInstance();
                // The maps passed here are the live, still-empty instances that parserLayout fills
                // afterwards.
                controller.setView(tabletpl, table, converter.getTdMap(), cellMap, compMap);
                controller.setModel(model);
                ctrllerList.add(controller);
            } catch (InstantiationException ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            } catch (IllegalAccessException ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * 解析 布局中间层
     */
    private void parserTable() {
        List<Tabletpl> tplList = template.getTabletpl();
        for (int i = 0; i < tplList.size(); i++) {
            // Linear scan; if names repeat, the first matching template wins.
            if (tplList.get(i).getName().equals(domain)) {
                tabletpl = tplList.get(i);
                break;
            }
        }
    }

    /**
     * 将布局中间层解析成UI展示表格
     */
    public Table parserLayout() {
        // Components are built before the controllers' initCompProperties runs, so they see fully
        // populated maps.
        changeLayoutToComp(table, tabletpl);
        initCompProperties();
        return table;
    }
    
    public void refreshLayout() {
        table.layout();
        table.invalidate();
    }

    /**
     * 布局面板属性初始化
     */
    private void initCompProperties() {
        // Table 初始化
        if (tabletpl.getBgcolor() != null) {
            table.setBackground(MainContUtil.getAdapterColor(tabletpl.getBgcolor()));
        }

        // 布局API初始化
        for (int i = 0; i < ctrllerList.size(); i++) {
            // Controllers are initialised in the order their imports were listed.
            ctrllerList.get(i).initCompProperties();
        }
    }

    /**
     * 递归解析布局中间层，转布局table组件集合
     * 
     * @param table
     * @param tabletpl
     */
    private void changeLayoutToComp(Table table, Tabletpl tabletpl) {
        for (int i = 0; i < tabletpl.getTr().size(); i++) {
            // A new row is started before each Tr's cells, including the first.
            table.row();
            Tr tr = tabletpl.getTr().get(i);
            List<Td> tdlist = tr.getTd();
            for (int j = 0; j < tdlist.size(); j++) {
                Td td = tdlist.get(j);
                if (td.getTabletpl() == null) { // comp
                    // A Td without a nested template is a component cell; one with a nested
                    // template becomes a sub-table.
                    handleComp(table, td);
                } else { // table
                    Table subtable = new Table();
                    subtable.top();
                    handleTable(table, subtable, td);
                    // The sub-table is placed in the parent's cell first and filled afterwards,
                    // depth-first. For example, a Tr holding Td A (component) and Td B (template
                    // with one Td C) gives parent cells A and B, and B's sub-table gets cell C.
                    changeLayoutToComp(subtable, td.getTabletpl());
                }
            }
        }
    }

    /**
     * 调用控件工厂创建comp布局控件
     * 
     * @param table
     * @param tdtpl
     */
    private void handleComp(Table table, Td tdtpl) {
        JComponent comp = null;
        tdtpl.getIgnore();
        comp = compFactory.createComponent(tdtpl);
        // A null component means no cell, no compMap entry and no listeners for this Td.
        if (comp == null) {
            return;
        }
        // Duplicate Td names overwrite earlier entries in both compMap and cellMap.
        compMap.put(tdtpl.getName(), comp);

        // 事件注册
        String event = tdtpl.getEvent();
        if (event != null && !event.isEmpty()) {
            String eType;
            String eName;
            // Format is type:method pairs separated by semicolons, e.g. "t1:m1;t2:m2" gives (t1,
            // m1) and (t2, m2). Splitting is at the first colon, so "a:b:c" gives type "a" and
            // method "b:c"; empty parts and parts without a colon are skipped.
            String[] eventArray = event.split(";");
            for (int i = 0; i < eventArray.length; i++) {
                String subEvent = eventArray[i];
                if (!subEvent.isEmpty() && subEvent.contains(":")) {
                    eType = subEvent.substring(0, subEvent.indexOf(":"));
                    eName = subEvent.substring(subEvent.indexOf(":") + 1, subEvent.length());
                    for (int j = 0; j < ctrllerList.size(); j++) {
                        ILayoutTplListener listener = ctrllerList.get(j);
                        List methods = ctrllerMethods.get(listener.getClass().getName());
                        // Every controller declaring a method with that name is registered for the
                        // event type, so one event can reach several controllers. Registration
                        // requires the component to be a CommonEditor.
                        if (methods.contains(eName)) {
                            ((CommonEditor) comp).addLayoutTplListener(listener, eType);
                        }
                    }
                }
            }
        }

        // 模型层暂存的额外监听
        List<Map<String, Object>> outListenerList = model.getListeners(tdtpl.getName());
        // Extra listeners stored in the model under this Td name are maps with "listener" and
        // "eventType" keys. They are added after the template's own events.
        if (outListenerList != null) {
            Map map;
            for (int i = 0; i < outListenerList.size(); i++) {
                map = outListenerList.get(i);
                ((CommonEditor) comp).addLayoutTplListener(map.get("listener"), (String)map.get("eventType"));
            }
        }

        Cell cell = table.addCell(comp);
        // Stored under the same key as compMap, which lets refreshTable pair each component with
        // its cell.
        cellMap.put(tdtpl.getName(), cell);
        doLayout(cell, tdtpl);
    }

    /**
     * @param table 展示父Panel
     * @param subtable 子Panel
     * @param tdtpl
     */
    private void handleTable(Table table, Table subtable, Td tdtpl) {
        Cell cell = null;
        // With none of scroll, scrollx or scrolly set, the sub-table goes into the cell directly;
        // otherwise it is wrapped in a scroll pane.
        if (tdtpl.getTabletpl().getScroll() == null && tdtpl.getTabletpl().getScrollx() == null
                && tdtpl.getTabletpl().getScrolly() == null) {
            cell = table.addCell(subtable);
        } else {
            final OTableScrollPane scrollPane = new OTableScrollPane();
            // Only presence is tested, not the value, so scroll="false" still enables both scroll
            // bars. scrolly alone repeats the pane's default vertical policy, while scrollx turns
            // on the horizontal bar that the pane otherwise hides.
            if (tdtpl.getTabletpl().getScroll() != null) {
                scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            } else {
                if (tdtpl.getTabletpl().getScrollx() != null) {
                    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                }
                if (tdtpl.getTabletpl().getScrolly() != null) {
                    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                }
            }
            scrollPane.getViewport().setView(subtable);
            // The cell holds the scroll pane, so the sizes doLayout sets apply to the pane rather
            // than the sub-table.
            cell = table.addCell(scrollPane);
        }
        // 子panel属性配置
        Tabletpl tableTpl = tdtpl.getTabletpl();
        if (tableTpl.getBgcolor() != null) {
            Color bgcolor = MainContUtil.getAdapterColor(tableTpl.getBgcolor());
            subtable.setBackground(bgcolor);
        }
        // Any non-empty border value produces the same 1-pixel line in the global DEEP_BLUE
        // colour; the value itself is not used.
        if (!StringUtils.isEmpty(tableTpl.getBorder())) {
            
            Border border = BorderFactory.createLineBorder(adapter.getGlobalColor("DEEP_BLUE"), 1, false);
            subtable.setBorder(border);
        }
        // SubTpl处理
        String name = "";
        if (tableTpl.getName() != null && !tableTpl.getName().isEmpty()) {
            name = tableTpl.getName();
            cellMap.put(name, cell);
        } else {
            // Generated names start the search at index 1.
            name = getDefaultSubTableName(1);
            cellMap.put(name, cell);
        }
        // The component name matches the cellMap key used for this sub-table.
        subtable.setName(name);
        doLayout(cell, tdtpl);
    }

    /**
     * 生成cellMap中尚未使用的默认子表名
     * 
     * @param index
     */
    private String getDefaultSubTableName(int index) {
        // Recurses one step per taken name: if "suntable-1" and "suntable-2" are keys, it returns
        // "suntable-3". Component Td names in cellMap count as taken too.
        String name = "suntable-" + index;
        if (cellMap.containsKey(name)) {
            index++;
            return getDefaultSubTableName(index);
        } else {
            return name;
        }
    }

    /**
     * 布局表格布局
     * 
     * @param cell
     * @param tdtpl
     */
    private void doLayout(Cell cell, Td tdtpl) {
        // Each attribute is applied only when present, with sizes converted through
        // getAdapterSize.
        if (tdtpl.getWidth() != null) {
            cell.width(MainContUtil.getAdapterSize(tdtpl.getWidth()));
        }
        if (tdtpl.getMinHeight() != null) {
            cell.minHeight(MainContUtil.getAdapterSize(tdtpl.getMinHeight()));
        }
        if (tdtpl.getHeight() != null) {
            cell.height(MainContUtil.getAdapterSize(tdtpl.getHeight()));
        }
        if (tdtpl.getMaxHeight() != null) {
            cell.maxHeight(MainContUtil.getAdapterSize(tdtpl.getMaxHeight()));
        }
        if (tdtpl.getMinWidth() != null) {
            cell.minWidth(MainContUtil.getAdapterSize(tdtpl.getMinWidth()));
        }
        if (tdtpl.getPad() != null) {
            cell.pad(MainContUtil.getAdapterSize(tdtpl.getPad()));
        } else {
            // Per-side padding is read only when pad is absent, so pad overrides all four sides.
            if (tdtpl.getPadleft() != null) {
                cell.padLeft(MainContUtil.getAdapterSize(tdtpl.getPadleft()));
            }
            if (tdtpl.getPadright() != null) {
                cell.padRight(MainContUtil.getAdapterSize(tdtpl.getPadright()));
            }
            if (tdtpl.getPadtop() != null) {
                cell.padTop(MainContUtil.getAdapterSize(tdtpl.getPadtop()));
            }
            if (tdtpl.getPadbottom() != null) {
                cell.padBottom(MainContUtil.getAdapterSize(tdtpl.getPadbottom()));
            }
        }
        if (tdtpl.getFill() != null) {
            // Boolean.valueOf turns any value other than a case-insensitive "true" into
            // fill(false). fillx and filly, by contrast, need exactly "true".
            cell.fill(Boolean.valueOf(tdtpl.getFill()));
        } else {
            if (tdtpl.getFillx() != null && tdtpl.getFillx().equals("true")) {
                cell.fillX();
            }
            if (tdtpl.getFilly() != null && tdtpl.getFilly().equals("true")) {
                cell.fillY();
            }
        }
        if (tdtpl.getExpand() != null) {
            // Once expand is present, expandx and expandy are ignored even if expand is not
            // "true": expand="false" with expandx="true" gives no expansion.
            if (tdtpl.getExpand().equals("true")) {
                cell.expand();
            }
        } else {
            if (tdtpl.getExpandx() != null && tdtpl.getExpandx().equals("true")) {
                cell.expandX();
            }
            if (tdtpl.getExpandy() != null && tdtpl.getExpandy().equals("true")) {
                cell.expandY();
            }
        }
        if (tdtpl.getColspan() != null) {
            // colspan must parse as an integer, or Integer.valueOf throws NumberFormatException.
            cell.colspan(Integer.valueOf(tdtpl.getColspan()));
        }
        if (tdtpl.getIgnore() != null) {
            cell.ignore(Boolean.valueOf(tdtpl.getIgnore()));
        }
        if (tdtpl.getAlign() != null) {
            // Lower-casing lets "Center" match. An unrecognised value leaves the alignment
            // untouched.
            String align = tdtpl.getAlign().toLowerCase();
            // 对齐位标志: 1 居中, 2 上, 4 下, 8 左, 16 右
            if (align.equals("center")) {
                cell.align(1);
            } else if (align.equals("left")) {
                cell.align(8);
            } else if (align.equals("right")) {
                cell.align(16);
            } else if (align.equals("top")) {
                cell.align(2);
            } else if (align.equals("bottom")) {
                cell.align(4);
            }
        }
        // These flags are separate calls made after align, so one Td can combine them with an
        // align value.
        if (tdtpl.getCenter() != null && tdtpl.getCenter().equals("true")) {
            cell.center();
        }
        if (tdtpl.getLeft() != null && tdtpl.getLeft().equals("true")) {
            cell.left();
        }
        if (tdtpl.getRight() != null && tdtpl.getRight().equals("true")) {
            cell.right();
        }
        if (tdtpl.getTop() != null && tdtpl.getTop().equals("true")) {
            cell.top();
        }
        if (tdtpl.getBottom() != null && tdtpl.getBottom().equals("true")) {
            cell.bottom();
        }
    }

    /**
     * 根据组件按扭状态和大小，重置表格布局
     * 
     * @param isExpand
     */
    public void refreshTable(boolean isExpand) {
        Set<Map.Entry<String, JComponent>> comps = compMap.entrySet();
        JComponent comp;
        Cell cell;
        int minHeight;
        for (Map.Entry<String, JComponent> compEntry : comps) {
            comp = compEntry.getValue();
            // Only IAutoEditor components have their cells resized.
            if (!(comp instanceof IAutoEditor)) {
                continue;
            }
            cell = cellMap.get(compEntry.getKey());
            if (comp.getHeight() < 0) {
                return;
            }
            // The cell height follows the component's current height. minHeight is raised only
            // when the component's minimum exceeds it: height 40 with minimum 60 gives height(40)
            // and minHeight(60).
            cell.height(comp.getHeight());
            minHeight = comp.getMinimumSize().height;
            if (minHeight > 0 && minHeight > comp.getHeight()) {
                cell.minHeight(minHeight);
            }
        }
        // The layout is recomputed once, after all cells have been updated.
        table.layout();
        table.invalidate();
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Changing the domain does not reselect tabletpl, which is chosen only in the constructor.
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    public CompFactory getCompFactory() {
        return compFactory;
    }

    public void setCompFactory(CompFactory compFactory) {
        this.compFactory = compFactory;
    }

    public Layouttemplate getTemplate() {
        return template;
    }

    /**
     * A new template is not parsed; parsing happens only in the constructor.
     */
    public void setTemplate(Layouttemplate template) {
        this.template = template;
    }

    public HashMap<String, JComponent> getCompMap() {
        return compMap;
    }

    /**
     * Controllers keep references to the maps given to them in setView, not to a replacement set
     * here.
     */
    public void setCompMap(HashMap<String, JComponent> compMap) {
        this.compMap = compMap;
    }

    public PropertyChangeListener getPropertyChangeListener() {
        return propertyChangeListener;
    }

    public void setPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        this.propertyChangeListener = propertyChangeListener;
    }

    public HashMap<String, Cell> getCellMap() {
        return cellMap;
    }

    public void setCellMap(HashMap<String, Cell> cellMap) {
        this.cellMap = cellMap;
    }

    public MainContentModel getModel() {
        return model;
    }

    public void setModel(MainContentModel model) {
        this.model = model;
    }

    /**
     * 无边框、透明背景的子表格滚动面板
     */
    class OTableScrollPane extends JScrollPane {

        /**
         * Gray scroll bars installed in place of the default ones.
         */
        private OScrollBar vBar = new OScrollBar(OScrollBar.VERTICAL, Color.GRAY);
        private OScrollBar hBar = new OScrollBar(OScrollBar.HORIZONTAL, Color.GRAY);

        public OTableScrollPane() {
            vBar = new OScrollBar(OScrollBar.VERTICAL, Color.GRAY);
            hBar = new OScrollBar(OScrollBar.HORIZONTAL, Color.GRAY);
            // Defaults are no horizontal bar and a vertical bar only when needed; handleTable
            // adjusts these per template.
            setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            setVerticalScrollBar(vBar);
            setHorizontalScrollBar(hBar);
            // No border and a transparent viewport let the sub-table's own background show
            // through.
            setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            setOpaque(false);
            getViewport().setOpaque(false);
            OTableScrollPaneUI oTableScrollPaneUI = new OTableScrollPaneUI() {
                @Override
                public void installUI(JComponent x) {
                    super.installUI(x);
                    // After the UI is installed, the keyboard actions it added to the pane are
                    // removed, so key presses no longer scroll this pane.
                    uninstallKeyboardActions(scrollpane);
                }
            };
            setUI(oTableScrollPaneUI);
        }
    }
}
