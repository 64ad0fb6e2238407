/*
 * A foldable list of cities and districts that can be rebuilt on demand from a search key. In
 * normal mode it shows a popular-city group first, then cities grouped under their first pinyin
 * letter, each group behind a text header. In search mode it filters by substring and shows no
 * headers. loadData keeps every item it has ever created in a map keyed by item id and reuses them
 * across rebuilds. Clicks on city items are re-fired as this list's own action events. sceneMode
 * can be changed through its setter and takes effect on the next loadData.
 */
package com.dordenia.framework.widget.bsn.city;

import com.dordenia.framework.sys.util.ProvinceCityUtils;
import com.dordenia.framework.widget.basic.fold.FoldList;
import com.dordenia.framework.widget.basic.fold.FoldListItem;
import com.dordenia.framework.widget.basic.fold.FoldListItemsPane;
import com.dordenia.framework.widget.basic.fold.SceneMode;
import com.dordenia.framework.widget.basic.fold.TextListItem;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The list shows cities grouped by pinyin initial, or as a flat filtered result in search mode.
 */
public class CityFoldList extends FoldList {
    private Logger logger = OriLog.getLogger(this.getClass());
    /**
     * Cleared on each load but not filled in this class.
     */
    private Map<String, java.util.List<Integer>> itemYMap;
    /**
     * The item cache: every item built so far, keyed by id such as "CityListItem_" plus the
     * city-district string, and kept across reloads.
     */
    private HashMap<String, FoldListItem> oldItemMap;
    private SceneMode sceneMode;
    private Handler handler;

    public CityFoldList(SceneMode sceneMode) {
        this.sceneMode = sceneMode;

        this.setOpaque(false);
        this.setGap(0, 0);
        this.setRoundStrategy(FoldListItemsPane.RoundStrategy.CUSTOM);
        handler = new Handler();
        itemYMap = new HashMap<>();
        oldItemMap = new HashMap<>();
    }

    /**
     * Rebuilds all items for the current sceneMode and returns the number of city-district entries
     * listed. Popular cities are not counted. If an exception occurs, it is logged and the count
     * reached so far is returned.
     */
    public int loadData(String searchKey) {
        int count = 0;
        try {
            //建立缓存
            Component[] componentArray = this.getItemsPane().getComponents();
            // The current items are cached before clear, so they can be reused when the same ids
            // come back.
            for (Component component : componentArray) {
                FoldListItem listItem = (FoldListItem) component;
                // Old listeners are removed because every reused item is registered with handler
                // again below. Without this, one click would fire several times.
                listItem.clearActionListener();
                if (!oldItemMap.containsKey(listItem.getId())) {
                    oldItemMap.put(listItem.getId(), listItem);
                }
            }

            // Removes the current items from the list; the cache still holds them.
            this.clear();
            itemYMap.clear();

            //根据条件重新生成分组数据
            List<String> allCityDistrictList = ProvinceCityUtils.getAllCityDistrictList();

            List<String> cityDistrictList = new ArrayList<>();
            // Filtering applies only in search mode. An empty or null key in search mode lists
            // everything.
            if (sceneMode == SceneMode.SEARCH) {
                // This is a plain substring match on the city-district string, and it is
                // case-sensitive.
                if (!StringUtils.isEmpty(searchKey)) {
                    for (String cityDistrict : allCityDistrictList) {
                        if (cityDistrict.contains(searchKey)) {
                            cityDistrictList.add(cityDistrict);
                        }
                    }
                }else {
                    cityDistrictList = allCityDistrictList;
                }
            } else {
                cityDistrictList = allCityDistrictList;
            }

            //先显示热门城市
            if (sceneMode != SceneMode.SEARCH) {
                // The popular-city group appears only outside search mode, and only when that list
                // is not empty.
                List<String> popularCityList = ProvinceCityUtils.getPopularCityList();
                if (!popularCityList.isEmpty()) {
                    String text = adapterUtil.getGlobalString("CitySelector_Label_PopularCity");
                    // The header id is derived from the localized label text, so the same header
                    // is reused on every reload.
                    String itemId = "TextListItem_" + text;
                    TextListItem textListItem = (TextListItem) getOrCreateFoldListItem(itemId, TextListItem.class);
                    textListItem.setText(text);
                    // The popular header is given a preferred and minimum height of 0, unlike the
                    // letter headers, which use their preferred height.
                    textListItem.setPreferredSize(new Dimension(10, 0));
                    textListItem.setMinimumSize(textListItem.getPreferredSize());
                    this.addItem(textListItem);

                    //添加城市
                    for (int i = 0; i < popularCityList.size(); i++) {
                        // Popular items use a separate id prefix, so a city can appear both here
                        // and in its letter group as two distinct items.
                        String city = popularCityList.get(i);
                        String cityItemId = "CityListItem_Popular_" + city;
                        CityListItem cityListItem = (CityListItem) getOrCreateFoldListItem(cityItemId, CityListItem.class);
                        cityListItem.setCity(city);
                        cityListItem.setDistrict("");
                        // District is blank, so the displayed text depends on the city alone.
                        cityListItem.addActionListener(handler);

                        // Owner links the item to its group header.
                        cityListItem.setOwner(textListItem);
                        cityListItem.setRoundUp(false);
                        cityListItem.setRoundDown(false);
                        // The first item rounds its top and the last item rounds its bottom, so
                        // the group draws as one rounded block. A single-item group gets both.
                        if (i == 0) {
                            cityListItem.setRoundUp(true);
                        }
                        if (i == popularCityList.size() - 1) {
                            cityListItem.setRoundDown(true);
                        }
                        this.addItem(cityListItem);
                    }
                }
            }

            //接着显示城市
            if (cityDistrictList != null) {
                // The count is the filtered list size, set before grouping. Popular cities are
                // excluded.
                count = cityDistrictList.size();
                TextListItem textListItem = null;

                // Groups keep the order of first appearance of each letter.
                LinkedHashMap<String, java.util.List<String>> groupMap = groupCities(cityDistrictList);

                // index counts groups, so search mode can find the very first and very last item
                // across all groups.
                int index = 0;
                for (Map.Entry<String, java.util.List<String>> entry : groupMap.entrySet()) {
                    String key = entry.getKey();
                    java.util.List<String> value = entry.getValue();

                    if (sceneMode != SceneMode.SEARCH) {
                        String itemId = "TextListItem_" + key;
                        textListItem = (TextListItem) getOrCreateFoldListItem(itemId, TextListItem.class);
                        // Each letter header gets its own preferred height, unlike the zero-height
                        // popular header.
                        textListItem.setPreferredSize(new Dimension(10, textListItem.getPreferredHeight()));
                        textListItem.setText(key);
                        this.addItem(textListItem);
                    }

                    // The item id comes from the full city-district string, so the same entry
                    // reuses the same item on every reload.
                    for (int i = 0; i < value.size(); i++) {
                        String cityDistrict = value.get(i);
                        String cityItemId = "CityListItem_" + cityDistrict;
                        CityListItem cityListItem = (CityListItem) getOrCreateFoldListItem(cityItemId, CityListItem.class);
                        // The city and district are split out of the combined string using its
                        // detail object.
                        JSONObject cityDistrictDetail = ProvinceCityUtils.getCityDistrictDetail(cityDistrict);
                        cityListItem.setCity(cityDistrictDetail.optString("city"));
                        cityListItem.setDistrict(cityDistrictDetail.optString("district"));
                        cityListItem.addActionListener(handler);
                        cityListItem.setRoundUp(false);
                        cityListItem.setRoundDown(false);

                        // With headers, rounding is per group. In search mode there are no
                        // headers, so the whole result is rounded as a single block.
                        if (sceneMode != SceneMode.SEARCH) {
                            cityListItem.setOwner(textListItem);
                            if (i == 0) {
                                cityListItem.setRoundUp(true);
                            }
                            if (i == value.size() - 1) {
                                cityListItem.setRoundDown(true);
                            }
                        } else {
                            //如果是搜索模式，标签不显示，但是做一下处理
                            if (index == 0 && i == 0) {
                                // Only the first item of the first group rounds its top.
                                cityListItem.setRoundUp(true);
                            }
                            // Only the last item of the last group rounds its bottom. For example,
                            // with groups B[2] and C[3], only B's first item and C's third item
                            // are rounded.
                            if (index == groupMap.size() - 1 && i == value.size() - 1) {
                                cityListItem.setRoundDown(true);
                            }
                        }

                        this.addItem(cityListItem);
                    }

                    index++;
                }

            }

            //添加到缓存中
            componentArray = this.getItemsPane().getComponents();
            // Items that were newly created during this load are added to the cache for reuse.
            for (Component component : componentArray) {
                FoldListItem listItem = (FoldListItem) component;
                if (!oldItemMap.containsKey(listItem.getId())) {
                    oldItemMap.put(listItem.getId(), listItem);
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return count;
    }

    public Map<String, java.util.List<Integer>> getItemYMap() {
        return itemYMap;
    }

    /**
     * Returns the text of the first header, or "" if there is none, which is always the case in
     * search mode.
     */
    public String getFirstListItemText() {
        String text = "";
        java.util.List<FoldListItem> itemList = getItems();
        for (FoldListItem item : itemList) {
            if (item instanceof TextListItem) {
                text = ((TextListItem) item).getText();
                break;
            }
        }
        return text;
    }

    /**
     * Returns the cached item for itemId if there is one, or else a new instance of the requested
     * class. Either way, the id is (re)assigned.
     */
    private FoldListItem getOrCreateFoldListItem(String itemId, Class itemClass){
        FoldListItem foldListItem = oldItemMap.get(itemId);
        if(foldListItem == null){
            if(itemClass == TextListItem.class){
                foldListItem = new TextListItem();
            }else if(itemClass == CityListItem.class){
                foldListItem = new CityListItem();
            }
        }
        foldListItem.setId(itemId);
        return foldListItem;
    }

    /**
     * Starts a new group key only when the pinyin does not start with the current key. A letter
     * seen again after a different one goes back into its existing list. For example, if the
     * pinyin values are "beijing", "chengdu" and "baoding", the result is B:[beijing, baoding],
     * C:[chengdu].
     */
    private LinkedHashMap<String, java.util.List<String>> groupCities(List<String> cityDistrictList) {
        LinkedHashMap<String, List<String>> result = new LinkedHashMap<>();

        String key = null;
        //分组
        for (String cityDistrict : cityDistrictList) {
            // The grouping letter is taken from the entry's pinyin, not from the display string.
            String pinyin = ProvinceCityUtils.getCityDistrictPinyin(cityDistrict);
            // key is always an uppercase single letter, so the pinyin is uppercased before the
            // prefix test.
            if (key == null || !pinyin.toUpperCase().startsWith(key)) {
                // Assumes the pinyin is non-empty; an empty string would make substring throw.
                key = pinyin.substring(0, 1).toUpperCase();
            }
            List<String> list = result.get(key);
            if (list == null) {
                list = new ArrayList<>();
                result.put(key, list);
            }
            list.add(cityDistrict);
        }

        return result;
    }

    /**
     * Relays item clicks as events of this list, so outer listeners need to listen to the list,
     * not to the individual items.
     */
    class Handler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            e.getActionCommand();

            // Only CityListItem sources are passed on; events from any other source are ignored.
            if (source instanceof CityListItem) {
                fireActionEvent(e);
            }
        }
    }

    /**
     * Takes effect only on the next loadData call.
     */
    public void setSceneMode(SceneMode sceneMode) {
        this.sceneMode = sceneMode;
    }
}
