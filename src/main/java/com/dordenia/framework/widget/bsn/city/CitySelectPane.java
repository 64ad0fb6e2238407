/*
 * Builds a city picker panel with a search box on top, a title toolbar beneath it, and a fold list
 * of regions filling the rest. Search-field events switch the list into search mode and reload it
 * with the box's text, and clearing the box puts it back in normal mode. When the list scrolls or
 * resizes, refreshTitle finds the group whose items cross the top of the view and shows that
 * group's text in the toolbar label. Action events from the list pass through the shared Handler
 * to the listeners registered on this panel.
 */
package com.dordenia.framework.widget.bsn.city;

import com.dordenia.framework.os.im.InputMethodUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.event.SearchFieldEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldListener;
import com.dordenia.framework.widget.basic.fold.FoldListItem;
import com.dordenia.framework.widget.basic.fold.FoldListItemsPane;
import com.dordenia.framework.widget.basic.fold.SceneMode;
import com.dordenia.framework.widget.basic.fold.TextListItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;

import net.miginfocom.swing.MigLayout;

/**
 * @Description 要显示的pane
 **/
public class CitySelectPane extends JPanel {
    
    private UIAdapterUtil uiAdapter;
    private int space;
    private int toolBarHeight;
    private int compHeight;
    
    private OToolBar toolBar;
    /**
     * Scroll bar value seen on the previous refresh, compared with the current one to tell whether
     * the view moved up or down.
     */
    private int scrollValue = 0;
    
    private OSearchField searchField;
    private CityFoldList cityList;
    private JLabel titleLabel;
    private Handler handler;
    /**
     * Plain list, so the same listener can be added twice, and removal drops only its first
     * occurrence.
     */
    private List<ActionListener> listeners;
    /**
     * Format string that String.format fills with the number of search matches.
     */
    private String searchResultTip;
    
    /**
     * Kept in step with the list's own scene mode by doSearch and doCancelSearch.
     */
    private SceneMode sceneMode;
    
    public CitySelectPane() {
        uiAdapter = UIAdapterUtil.getInstance();
        space = uiAdapter.getGlobalBaseSize("SPACING");
        compHeight = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
        toolBarHeight = uiAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
        
        // Three stacked rows: search pane, toolbar, then the list taking the remaining height.
        setLayout(new MigLayout("insets 0", "[grow]", "[top]0[top]0[grow]"));
        
        // Must exist before createComps, which registers it on the search field and the list.
        handler = new Handler();
        listeners = new ArrayList<>();
        sceneMode = SceneMode.NORMAL;
        createComps();
    }
    
    private void createComps() {
        
        Font baseFont = uiAdapter.getGlobalFont("FOLDLIST_FONT_NORMAL");
        
        JPanel searchFuncPane = new JPanel();
        searchFuncPane.setOpaque(false);
        searchFuncPane.setLayout(new MigLayout("insets 0", "[grow]", "[grow]"));
        
        // 搜索框
        searchField = new OSearchField();
        searchField.setSearchIcon((BufferedImage) uiAdapter.getGlobalImage("/basic/toolbar/search.png"));
        searchField.setLeftStyle(true);
        // 当输入框中有字符时的清除图标颜色
        Color[] clearClr = new Color[3];
        clearClr[0] = uiAdapter.getLocalColor("FOLDLIST_MAIN_DEEP");
        clearClr[1] = uiAdapter.getGlobalColor("TEXT_DEEP_GRAY");
        clearClr[2] = uiAdapter.getGlobalColor("BLACK");
        searchField.setClearColor(clearClr);
        // 设置文本
        searchField.setCaption(uiAdapter.getGlobalString("CitySelector_SearchField_Tip"));
        searchField.setCaptionColor(uiAdapter.getGlobalColor("BLACK"));
        // 设置边框颜色
        searchField.setBorderColor(uiAdapter.getGlobalColor("FOLDLIST_MAIN_DEEP"));
        searchField.setContentColor(uiAdapter.getGlobalColor("BLACK"));
        // 内容背景色
        searchField.setBgColor(uiAdapter.getGlobalColor("FOLDLIST_MAIN_LIGHT"));
        searchField.addSearchFieldListener(handler);
        searchFuncPane.add(searchField, "cell 0 0, grow");
        // 可变标题栏
        toolBar = new OToolBar(70, 30);
        toolBar.setOpaque(false);
        searchResultTip = uiAdapter.getGlobalString("CitySelector_Label_SearchResult");
        titleLabel = new JLabel();
        titleLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        titleLabel.setFont(baseFont);
        titleLabel.setForeground(Color.BLACK);
        toolBar.addItem(titleLabel, 2, 3 * space);
        
        // 省市区列表
        cityList = new CityFoldList(sceneMode);
        cityList.addActionListener(handler);
        cityList.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                refreshTitle();
            }
        });
        // Item positions change on resize, so the cached group ranges are dropped and rebuilt by
        // the next refreshTitle.
        cityList.getItemsPane().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                super.componentResized(e);
                cityList.getItemYMap().clear();
                refreshTitle();
            }
        });
        setOpaque(false);
        // With hidemode 3 a hidden search pane or toolbar takes no space in the layout.
        add(searchFuncPane, "cell 0 0, growx,h " + compHeight + "!,hidemode 3,gapleft " + space * 2 + ",gapright " + space * 2);
        add(toolBar, "cell 0 1, growx,h " + toolBarHeight + "!,hidemode 3,gaptop " + space * 2);
        add(cityList, "cell 0 2, grow,gapleft " + 2 * space + ",gapright " + 2 * space + ",gapbottom " + space);
    }
    
    /**
     * Sets the title label to the group currently at the top of the visible list, building a
     * per-group Y range cache on first use.
     */
    private void refreshTitle() {
        List<FoldListItem> itemList = cityList.getItems();
        // Nothing is laid out yet, so there are no positions to compare.
        if (itemList.isEmpty() || cityList.getItemsPane().getHeight() == 0) {
            return;
        }
        FoldListItemsPane itemPane = cityList.getItemsPane();
        int itemPaneY = itemPane.getY();
        
        Map<String, List<Integer>> itemYMap = cityList.getItemYMap();
        
        if (itemYMap.isEmpty()) {
            for (FoldListItem item : itemList) {
                if (item instanceof CityListItem) {
                    int itemY = item.getY();
                    int itemHeight = item.getHeight();
                    // A zero-height item is not laid out yet; the scan stops so only measured
                    // items enter the cache.
                    if (itemHeight == 0) {
                        break;
                    }
                    // Items are grouped under the text of their owning header item.
                    TextListItem textListItem = (TextListItem) item.getOwner();
                    String key = textListItem.getText();
                    List<Integer> yList = itemYMap.get(key);
                    if (yList == null) {
                        yList = new ArrayList<>();
                        itemYMap.put(key, yList);
                        
                        yList.add(itemY);
                        yList.add(itemY + itemHeight);
                    } else {
                        // Extends the group's end: with range [100, 140] and a next item 40 high,
                        // 140 is removed and 180 added, giving [100, 180].
                        int endY = yList.remove(1);
                        yList.add(endY + itemHeight);
                    }
                }
            }
        }
        int textListItemHeight = 0;
        int textBottomY = 0;
        // Header height and text bottom are taken from the first header in the list only.
        for (FoldListItem item : itemList) {
            if (item instanceof TextListItem) {
                TextListItem textListItem = (TextListItem) item;
                textListItemHeight = textListItem.getPreferredHeight();
                textBottomY = textListItem.getTextBottomY();
                break;
            }
        }
        int curScrollBarValue = cityList.getVerticalScrollBar().getValue();
        // When the view has scrolled and moved up or stayed put since the last refresh, the line
        // is shifted by the header height plus spacing minus textBottomY; otherwise it is
        // textBottomY.
        int offset = curScrollBarValue > 0 && scrollValue - curScrollBarValue >= 0
                ? -(textListItemHeight + space - textBottomY) : textBottomY;
        
        scrollValue = curScrollBarValue;
        // Example: range [100, 180], itemPaneY -150, offset 20 gives -70 below zero and 10 above,
        // so this group's text becomes the title.
        itemYMap.forEach((k, v) -> {
            if (v.get(0) + itemPaneY - offset < 0 && v.get(1) + itemPaneY - offset > 0) {
                titleLabel.setText(k);
                return;
            }
        });
        
    }
    
    /**
     * Reloads the list with the current search text and returns how many entries the list reports
     * for it.
     */
    public int loadData() {
        String keyWord = searchField.getText();
        int count = cityList.loadData(keyWord);
        // At the top of the list no scroll event will set the title, so the first item's text is
        // used.
        if (cityList.getVerticalScrollBar().getValue() == 0) {
            titleLabel.setText(cityList.getFirstListItemText());
        }
        revalidate();
        repaint();
        return count;
    }
    
    public void addActionListener(ActionListener actionListener) {
        listeners.add(actionListener);
    }
    
    public void removeActionListener(ActionListener actionListener) {
        listeners.remove(actionListener);
    }
    
    /**
     * Listeners run in order on the caller's thread; adding or removing one during dispatch breaks
     * the iteration.
     */
    protected void fireActionEvent(ActionEvent e) {
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
    }
    
    /**
     * Forwards list actions to this panel's listeners and turns search-field events into searches.
     */
    class Handler implements ActionListener, SearchFieldListener {
        
        @Override
        public void actionPerformed(ActionEvent e) {
            fireActionEvent(e);
        }
        
        @Override
        public void searchFieldEventPerformed(SearchFieldEvent event) {
            switch (event.getEventType()) {
                case 3:
                    doSearch();
                    break;
                case 4:
                    // For this event type the data is expected to be a KeyEvent; only Enter starts
                    // a search.
                    KeyEvent keyEvent = (KeyEvent) event.getData();
                    if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                        doSearch();
                    }
                    break;
                case 7:
                    DocumentEvent documentEvent = (DocumentEvent) event.getData();
                    textUpdate(documentEvent);
                    break;
                default:
                    break;
            }
        }
        
        private void textUpdate(DocumentEvent documentEvent) {
            // Updates for which both input-method checks hold are ignored; otherwise an empty box
            // cancels the search and any text runs it.
            if (InputMethodUtils.isFromInputMethod() && InputMethodUtils.isCommitting(searchField, documentEvent)) {
                return;
            }
            if (searchField.getText().isEmpty()) {
                doCancelSearch();
            } else {
                doSearch();
            }
        }
        
        private void doSearch() {
            sceneMode = SceneMode.SEARCH;
            cityList.setSceneMode(sceneMode);
            int searchCount = loadData();
            // Replaces the title that loadData may have set with the match count message.
            titleLabel.setText(String.format(searchResultTip, searchCount));
        }
        
        //取消搜索
        private void doCancelSearch() {
            // Going back to normal mode reloads the list with the now empty text.
            sceneMode = SceneMode.NORMAL;
            cityList.setSceneMode(sceneMode);
            loadData();
        }
        
    }
    
    public OSearchField getSearchField() {
        return searchField;
    }
    
}
