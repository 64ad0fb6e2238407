/*
 * One row of a list view: string column values keyed by column name, three image forms for card
 * and list display, an id, a tpid and an arbitrary info object.
 */
package com.dordenia.framework.widget.basic.element;

import java.awt.Image;
import java.util.HashMap;

public class ListViewItem {
	private String id;
	private String tpid;
	private HashMap<String,String> viewItem = new HashMap<String, String>();
	private Image cardBigView;
	private Image cardSmallView;
	private Image listView;
	/**
	 * Non-null placeholder until setAllInfo replaces it.
	 */
	private Object allInfo = new Object();
	
	public Image getCardBigView() {
		return cardBigView;
	}
	public void setCardBigView(Image cardBigView) {
		this.cardBigView = cardBigView;
	}

	public Image getCardSmallView() {
		return cardSmallView;
	}
	public void setCardSmallView(Image cardSmallView) {
		this.cardSmallView = cardSmallView;
	}
	public Image getListView() {
		return listView;
	}
	public void setListView(Image listView) {
		this.listView = listView;
	}
	
	public HashMap<String, String> getViewItem() {
		return viewItem;
	}
	/**
	 * Replaces the map reference itself, so later put and clearViewItem calls change the caller's
	 * map.
	 */
	public void setViewItem(HashMap<String, String> viewItem) {
		this.viewItem = viewItem;
	}
	public void put(String columName,String value){
		this.viewItem.put(columName, value);
	}
	public String get(String columName){
		return viewItem.get(columName);
	}
	public void clearViewItem(){
		viewItem.clear();
	}
	/**
	 * Looks up the column whose key is the index written in decimal, so a value stored with
	 * put("3", v) is read back by get(3).
	 */
	public String get(int index){
		return viewItem.get(String.valueOf(index));
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTpid() {
		return tpid;
	}
	public void setTpid(String tpid) {
		this.tpid = tpid;
	}
	public Object getAllInfo() {
		return allInfo;
	}
	public void setAllInfo(Object allInfo) {
		this.allInfo = allInfo;
	}
	
}
