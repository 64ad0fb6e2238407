/*
 * Supplies the colours, font, sizes and title text that a relation pane needs for drawing, all
 * read once through UIAdapterUtil in the constructor, together with the Relation and RelationVal
 * lists the pane shows. The setters for the two lists append to them instead of replacing them, so
 * repeated calls accumulate entries.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.RelationVal;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

/**
 * 关联情报，此处负责界面所需数据,包含所画模型的显示特征
 */
public class OISConnectPaneGroupModel extends OBaseModel {

	Color topicBackGroundColor; // 标题区域的颜色
	Color backGroundColor; // 背景的颜色
	Color sepDeepColor; // 分隔条1，深色
	Color sepSoftColor; // 分隔条2，浅色
	Color borderColor; // 边框的颜色
	int cornersize; // 圆角大小
	int topicHeight; // 标题区域的高度
	int space; // 间距
	Color topicColor; // 标题的颜色
	Font topicFont; // 标题的字体
	Boolean hasTopic;

	private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
	FontMetrics fontMetrics;

	String topic;

	private List<Relation> relations;
	private List<RelationVal> relationvals;

	/**
	 * hasTopic must be non-null, because getTopicHeight unboxes it.
	 */
	public OISConnectPaneGroupModel(Boolean hasTopic) {

		this.topic = uIAdapterUtil.getLocalString("ISEditor_Connect_Title");
		this.topicFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		this.topicHeight = uIAdapterUtil.getLocalBlockParams("PIPS_ANNO_PANEL.ANNO_TOPIC").height;

		// A corner size of zero draws square corners.
		this.cornersize = 0;
		this.topicColor = uIAdapterUtil.getGlobalColor("WHITE");

		this.borderColor = uIAdapterUtil.getLocalColor("BORDER_CYAN");
		this.space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		this.topicBackGroundColor = uIAdapterUtil.getLocalColor("TITLE_CYAN");
		this.backGroundColor = uIAdapterUtil.getLocalColor("BACKGROUND_CYAN");

		this.sepDeepColor = uIAdapterUtil.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");
		this.sepSoftColor = uIAdapterUtil.getGlobalColor("BRIGHT_BLUE");

		this.hasTopic = hasTopic;
		
		relations = new ArrayList<>();
		relationvals = new ArrayList<>();
	}

	public Color getTopicBackGroundColor() {
		return topicBackGroundColor;
	}

	public Color getBackGroundColor() {
		return backGroundColor;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public Color getSepDeepColor() {
		return sepDeepColor;
	}

	public Color getSepSoftColor() {
		return sepSoftColor;
	}

	public int getCornerSize() {
		return cornersize;
	}

	/**
	 * Without a topic the title band shrinks to a fixed height of 2 instead of the configured
	 * block height.
	 */
	public int getTopicHeight() {
		if (hasTopic)
			return topicHeight;
		else
			return 2;
	}

	public int getSpace() {
		return space;
	}

	public String getTopic() {
		return topic;
	}

	public Color getTopicColor() {
		return topicColor;
	}

	public Font getTopicFont() {
		return topicFont;
	}

	public Boolean hasTopic() {
		return hasTopic;
	}

	public List<Relation> getRelations() {
		return relations;
	}

	/**
	 * Adds to the existing list and ignores null. Nothing here clears earlier entries, so calling
	 * it twice with the same list duplicates them.
	 */
	public void setRelations(List<Relation> relations) {
		if (relations != null) {
			this.relations.addAll(relations);
		}
	}

	public void setRelationVals(List<RelationVal> relationvals) {
		if (relationvals != null) {
			this.relationvals.addAll(relationvals);
		}
	}

	/**
	 * Returns the live list, so changes made by callers show up in this model.
	 */
	public List<RelationVal> getRelationVals() {
		return relationvals;
	}
}
