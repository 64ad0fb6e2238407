/*
 * Loads a province-to-city table from a global text document and holds the current province, city
 * and optional detail selection, starting at a fixed pair. Each document line is read as a
 * province name, "=", then a comma-separated city list, and lines keep their file order.
 * getProvinces lists the provinces in that order, and getCity(String) splits one province's city
 * list. getValue and setValue exchange the selection as a map keyed by the PROVIENCE, CITY and
 * DETAIL constants.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OAreaCascadePaneModel {
	private static final String CITY_PATH = "city.txt";
	public static final String PROVIENCE = "prov";//省
	public static final String CITY = "city";//城市
	public static final String DETAIL = "detail";
	/**
	 * Insertion order is kept so that getProvinces returns provinces in the order the document
	 * lists them.
	 */
	private LinkedHashMap<String,String> mapProvAndCity = new LinkedHashMap<String,String>();
	private String provience;
	private String city;
	private boolean hasDetail;
	private String detail;
	private Map<String,String> value;
	
	public OAreaCascadePaneModel(boolean hasDetail){
		this.hasDetail = hasDetail;
    	// The table is filled before the default selection is set, and it is loaded once per
    	// instance.
    	loadData();
    	provience = "北京";			
		city = "北京";						
	}
	private void loadData(){
        BufferedReader br = null;
        try {
        	URL url = UIAdapterUtil.getInstance().getGlobalDocument(CITY_PATH);
            URLConnection urlcon = url.openConnection();
            InputStreamReader read = new InputStreamReader(urlcon.getInputStream());
            String text = "";
            br = new BufferedReader(read);
            while ((text=br.readLine()) != null) {
                // The text before "=" is the province and the text after it is its city list, for
                // example "A=x,y" maps "A" to "x,y". A repeated province replaces its earlier
                // entry. A line without "=" throws here, which ends loading through the catch
                // below, and the entries read so far remain.
                String[] cities = text.split("=");
                mapProvAndCity.put(cities[0],cities[1]);
            }
        } catch (Exception e) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                    OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                }
            }
        }
    }

    /**
     * Returns null for a null, unknown or empty-listed province, and otherwise returns a new list
     * of the comma-separated parts, so "x,y" gives [x, y].
     */
    public List<String> getCity(String prov){
    	if (prov == null) {
			return null;
		}
    	String cities =  mapProvAndCity.get(prov);
    	if(cities == null || cities.isEmpty())
    		return null;
    	String[] cs = cities.split(",");
    	List<String> options = new ArrayList<String>();
    	for(String s : cs){
    		options.add(s);
    	}
		return options;
    }
    
    public List<String> getProvinces(){
    	if(mapProvAndCity == null){
    		return null;
    	}
    	List<String> provinces = new ArrayList<String>();
    	Iterator<String> iter = mapProvAndCity.keySet().iterator();
    	while(iter.hasNext()){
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
	 * The same map is created once and reused, so a map handed out earlier, or one passed to
	 * setValue, is overwritten with the current province and city on each call.
	 */
	public Map<String,String> getValue(){
		if(value == null)
			value = new HashMap<String,String>();
		value.put(PROVIENCE, getProvience());
		value.put(CITY, getCity());
		return value;
	}
	/**
	 * Only non-null entries change the selection, and the detail entry is read only when hasDetail
	 * is set. The given map is kept and is reused by later getValue calls.
	 */
	public void setValue(Map<String,String> value){
		this.value = value;
		if(value == null)
			return;
		String prov = value.get(PROVIENCE);
		if(prov != null)
			setProvience(prov);
		String cityT = value.get(CITY);
		if(cityT != null)
			setCity(cityT);
		if(hasDetail){
			String detailT = value.get(DETAIL);
			if(detailT != null)
				setDetail(detailT);
		}
	}

	
}
