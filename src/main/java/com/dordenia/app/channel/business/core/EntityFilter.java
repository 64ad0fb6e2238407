/*
 * Holds query criteria as a field-to-value map plus an info map whose "sort" entry carries the
 * ordering. The constructors either build both maps from one field/value pair, keep the caller's
 * maps as given, or copy a criteria map.
 */
package com.dordenia.app.channel.business.core;

import java.util.HashMap;

public class EntityFilter implements Filter{
    private String field;
    private Object value;
    private String orderField;

    HashMap filter;
    HashMap info;

    /**
     * Default sort, newest received first, used by the two-argument constructor.
     */
    public static final String OrderbyDateField = "receivedDate desc";

    public EntityFilter(String field, String value){
        this(field, value,OrderbyDateField);
    }

    /**
     * Both maps are kept as given, not copied; field, value and orderField stay null.
     */
    public EntityFilter(HashMap filter, HashMap info){
        this.filter = filter;
        this.info = info;
    }

    public EntityFilter(String field, Object value,String orderField){
        this.field = field;
        this.value = value;
        this.orderField = orderField;

        filter = new HashMap();
        filter.put(field,value);

        info = new HashMap();
        info.put("sort",orderField);
    }

    /**
     * Only this map is copied; orderField is still unset here, so the sort entry holds null.
     */
    public EntityFilter(HashMap<String,Object> filter){
        this.filter = new HashMap();
        this.filter.putAll(filter);

        info = new HashMap();
        info.put("sort",orderField);
    }


    @Override
    public String getField() {
        return field;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String getOrderField() {
        return orderField;
    }

    @Override
    public HashMap<String, Object> getFilter() {
        return filter;
    }

    @Override
    public HashMap<String, Object> getInfo() {
        return info;
    }
}
