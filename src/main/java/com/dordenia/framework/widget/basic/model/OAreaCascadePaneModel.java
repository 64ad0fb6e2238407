/*
 * Backs a province-and-city picker: the constructor reads a bundled resource of lines shaped
 * province=city,city,... into an insertion-ordered map, then selects a fixed default province and
 * city. getProvinces and getCity(prov) supply the choices from that map. setValue and getValue
 * move the current selection in and out as a map keyed by prov, city and detail, with detail read
 * only when hasDetail is set.
 */
package com.dordenia.framework.widget.basic.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAreaCascadePaneModel {

    private String provience;

    private String city;

    private boolean hasDetail;

    private String detail;

    /**
     * Insertion-ordered, so provinces come back in file order; a repeated province replaces its
     * cities but keeps its first position.
     */
    private LinkedHashMap<String, String> mapProvAndCity = new LinkedHashMap();

    private static final String CITY_PATH = "/com/dordenia/framework/widget/resource/city.txt";
    private Map<String, String> value;

    public static final String PROVIENCE = "prov";

    public static final String CITY = "city";

    public static final String DETAIL = "detail";

    public OAreaCascadePaneModel(boolean hasDetail) {
        this.hasDetail = hasDetail;
        loadData();
        provience="北京";
        city="北京";
    }

    private void loadData() {
        // The resource must exist at this path and be encoded as UTF-8.
        InputStreamReader read = new InputStreamReader(this.getClass().getResourceAsStream(CITY_PATH), StandardCharsets.UTF_8);
        String text = "";
        BufferedReader br = new BufferedReader(read);
        try {
            while ((text = br.readLine()) != null) {
                // A line without '=' makes cities[1] throw ArrayIndexOutOfBoundsException, which
                // is not caught here and fails the constructor; text after a second '=' is
                // dropped.
                String[] cities = text.split("=");
                mapProvAndCity.put(cities[0], cities[1]);
            }
        } catch (IOException ex) {
            Logger.getLogger(OAreaCascadePaneModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                br.close();
            } catch (IOException ex) {
                Logger.getLogger(OAreaCascadePaneModel.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Returns null, not an empty list, for a null or unknown province or one with no cities. A
     * value "a,b," splits to [a, b], since split drops trailing empty strings.
     */
    public List<String> getCity(String prov) {
        if (prov == null) {
            return null;
        }
        String cities = mapProvAndCity.get(prov);
        if (cities == null || cities.isEmpty()) {
            return null;
        }

        String[] cs = cities.split(",");
        List<String> options = new ArrayList<>();
        for (String s : cs) {
            options.add(s);
        }
        return options;
    }

    /**
     * Builds a new list on each call, so callers may change it without touching the map.
     */
    public List<String> getProvinces() {
        if (mapProvAndCity == null) {
            return null;
        }
        List<String> provinces = new ArrayList<>();
        Iterator<String> iter = mapProvAndCity.keySet().iterator();
        while (iter.hasNext()) {
            provinces.add(iter.next());
        }
        return provinces;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvience() {
        return provience;
    }

    public void setProvience(String provience) {
        this.provience = provience;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isHasDetail() {
        return hasDetail;
    }

    public void setHasDetail(boolean hasDetail) {
        this.hasDetail = hasDetail;
    }

    /**
     * Reuses one map across calls, overwriting prov and city but leaving any detail entry as it
     * was; after setValue this is the caller's own map, which then gets written into.
     */
    public Map<String, String> getValue() {
        if (value == null) {
            value = new HashMap<>();
        }
        value.put(PROVIENCE, getProvience());
        value.put(CITY, getCity());
        return value;
    }

    /**
     * Null entries keep the current selection: a map holding only city changes the city and leaves
     * the province as it was.
     */
    public void setValue(Map<String, String> value) {
        this.value = value;
        if (value == null) {
            return;
        }
        String prov = value.get(PROVIENCE);
        if (prov != null) {
            setProvience(prov);
        }
        String cityT = value.get(CITY);
        if (cityT != null) {
            setCity(cityT);
        }

        if (hasDetail) {
            String detailT = value.get(DETAIL);
            if (detailT != null) {
                setDetail(detailT);
            }
        }
    }
}
