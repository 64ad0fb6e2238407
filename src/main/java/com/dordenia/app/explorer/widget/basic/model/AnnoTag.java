/*
 * Holds one annotation tag: a category, a value and a create type, plus hover, auto-scan and
 * marked flags, an icon and three screen rectangles for the tag, its delete button and its
 * category area. Category text is converted through AnnotationType between its name and show-name
 * forms, both when a tag is built with en true and when getImgId builds an image path.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.app.explorer.data.constant.AnnotationType;

import java.awt.Image;
import java.awt.Rectangle;

public class AnnoTag {
		String category;
		String val;
		String createtype;
		/**
		 * All three rectangles are created once in the constructor, and the setters change their
		 * bounds in place, so a Rectangle taken from a getter keeps showing later setArea,
		 * setDelbtnarea or setCatarea calls.
		 */
		Rectangle area; 
		Rectangle delbtnarea;
		Rectangle catarea;
		Boolean hover;
		boolean isAutoScan ;
		boolean isMarked;
		Image icon;
		public AnnoTag(String category, String val ,String createtype){
			this(category, val,false,createtype);
		}
		/**
		 * When en is true, the given category is looked up as an AnnotationType name and its show
		 * name is stored in its place; the three-argument constructor passes false, so its
		 * category is stored as given.
		 */
		public AnnoTag(String category, String val, Boolean en , String createtype){
			if (en){
				this.category = enTocn(category);
			}
			else{
				this.category = category;
			}
			
			
			this.val = val;
			this.createtype = createtype;
			area = new Rectangle(0,0,0,0);
			delbtnarea = new Rectangle(0,0,0,0);
			catarea = new Rectangle(0,0,0,0);
			hover = false;
			isAutoScan = false; 
			isMarked = false;
		}
		public void setCategory(String cat){
			this.category = cat;
		}
		public String getCreatetype() {
			return createtype;
		}
		public void setCreatetype(String createtype) {
			this.createtype = createtype;
		}
		public void setVal(String val){
			this.val = val;
		}
		public Rectangle getArea(){
			return area;
		}
		public void setArea(int x, int y, int w, int h){
			area.setBounds(x, y, w, h);
		}
		public String getCategory(){
			return category;
		}
		public Rectangle getDelbtnarea() {
			return delbtnarea;
		}
		public void setDelbtnarea(int x, int y, int w, int h) {
			delbtnarea.setBounds(x, y, w, h);
		}
		public Rectangle getCatarea(){
			return catarea;
		}
		public void setCatarea(int x, int y, int w, int h){
			catarea.setBounds(x, y, w, h);
		}
		public String getVal(){
			return val;
		}
		/**
		 * Joins value then category with an underscore, e.g. val "12" and category "Bridge" give
		 * "12_Bridge".
		 */
		public String getUniqVal(){
			return String.format("%s_%s", val,category);
		}
		public Boolean getHover() {
			return hover;
		}
		public void setHover(Boolean hover) {
			this.hover = hover;
		}
		public void setIcon(Image icon) {
			this.icon = icon;
		}
		public Image getIcon() {
			return icon;
		}
		public boolean isAutoScan() {
			return isAutoScan;
		}
		public void setAutoScan(boolean isAutoScan) {
			this.isAutoScan = isAutoScan;
		}
		
		public boolean isMarked() {
			return isMarked;
		}
		public void setMarked(boolean isMarked) {
			this.isMarked = isMarked;
		}
		public static String chToen(String category){
			return AnnotationType.getTypeByShowName(category).getName();
		}
		public static String enTocn(String category){
			return AnnotationType.getTypeByName(category).getShowName();
		}
		/**
		 * Expects category in show-name form, because it maps it back to the type name; a type
		 * name "x" yields "/isEditor/anno/x.png".
		 */
		public String getImgId(){
			String ret = AnnotationType.getTypeByShowName(category).getName();
			ret = String.format("/isEditor/anno/%s.png",ret);
			return ret ;
		}
	}
