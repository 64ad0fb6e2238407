/*
 * Shows a list of annotations in a popup, grouped by annotation type. setAnnoList copies the
 * input, sorts it by type weight, and groups it in that order. It then rebuilds absolutely
 * positioned labels: a two-part bold type name, right-aligned so the colon lines up, next to the
 * joined and wrapped annotation texts. Finally it sizes the popup either to the content or to a
 * fixed maximum, with the scroll pane taking over beyond that. The panel is the view of its own
 * scroll pane, which sits inside the popup menu. needShowScrollPane and getNeedHeight rely on the
 * size computed by a previous setAnnoList call with a non-null list.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class OIsConnectAnnoPane extends JPanel{

	/**
	 * Full-width comma used to join annotation texts of the same type.
	 */
	public static final String SUBCHAR = "，";	

	/**
	 * 注释列表
	 */
	private List<Annotation> annoList;
	/**
	 * 分类后的注释展示数据
	 */
	private List<AnnoRelationData> viewDataList;
	/**
	 * 类型－类型下注释 数据
	 */
	private Map<AnnotationType,AnnoRelationData> mapAnnoTypes;
	
	private UIAdapterUtil uIAdapterUtil;
	
	private int widthComp;
	private int heightComp;
	
	private Dimension defaultDimension;
	private Dimension maxDimension;
	
	private Color colorText;
	private Font fontLabel;
	private Font fontText;
	
	private int space;
	
	private int widthAnnoLabel;
	
	private int row = 0;
	
	/**
	 * 自定义注释排序规则
	 */
	private Comparator comparator;
	
	/**
	 * 更多弹出面板
	 */
	private OPopupMenu popuMenuMoreAnno;
	
	private JScrollPane scroller;
	
	public OIsConnectAnnoPane() {
		super();
		init();
	}
	
	private void init(){
		// A null layout means addComps positions every label with explicit bounds.
		setLayout(null);
		setOpaque(false);
		popuMenuMoreAnno = new OPopupMenu();
		
		popuMenuMoreAnno.setLayout(new BorderLayout());
		// The scroll pane takes this panel as its view, so the panel is shown inside the popup
		// rather than added to a container directly.
		scroller = createScroller();
		configureScroller();
        //组装
        popuMenuMoreAnno.add(scroller,BorderLayout.CENTER);
		
		uIAdapterUtil = UIAdapterUtil.getInstance();
		
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		colorText = uIAdapterUtil.getGlobalColor("WHITE");
		fontLabel = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT_BOLD");
		fontText = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		//计算类下注释label 宽度：专业术语：5个字符宽度
		widthAnnoLabel = uIAdapterUtil.getStringW(fontLabel, "专业术语："); 
		widthComp = uIAdapterUtil.getLocalBaseSize("ISEDITOR_RELATION_MOREANNO_WIDTH");
		int maxHeight = uIAdapterUtil.getLocalBaseSize("ISEDITOR_RELATION_MOREANNO_MAX_HEIGHT");
		// Adds the popup insets so the popup's outer size leaves the full content width and
		// maximum height inside.
		maxDimension = new Dimension(
				widthComp+popuMenuMoreAnno.getInsets().left+popuMenuMoreAnno.getInsets().right, 
				maxHeight+popuMenuMoreAnno.getInsets().top+popuMenuMoreAnno.getInsets().bottom);
		
		annoList = new ArrayList<Annotation>();
		viewDataList = new ArrayList<OIsConnectAnnoPane.AnnoRelationData>();
		
		mapAnnoTypes = new HashMap<>();
		
		// Lower weight sorts first. Null or NONE types sort after all weighted types, and since
		// Collections.sort is stable those annotations keep their input order among themselves.
		comparator = new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				AnnotationType annotationType = ((Annotation) o1).getName();
				AnnotationType annotationTypeNew = ((Annotation) o2).getName();
				boolean weighted = annotationType != null && !annotationType.equals(AnnotationType.NONE);
				boolean weightedNew = annotationTypeNew != null && !annotationTypeNew.equals(AnnotationType.NONE);
				if (weighted && weightedNew){
					return Integer.compare(annotationType.getWeight(), annotationTypeNew.getWeight());
				}
				if (weighted != weightedNew){
					return weighted ? -1 : 1;
				}
				return 0;
			}
		};
	}
	
	/**
	 * Copies the caller's list, so sorting never reorders it. Passing null only clears the stored
	 * list; the rows and sizes built earlier stay.
	 */
	public void setAnnoList(List<Annotation> annoList){
		this.annoList.clear();
		if(annoList == null)
			return;
		this.annoList.addAll(annoList);
		sortAnnos();
		addComps();
		// Content taller than the maximum makes the popup fixed at maximum size with a scroll bar;
		// otherwise the popup fits the content exactly.
		if(needShowScrollPane()){
			//显示更多注释
			popuMenuMoreAnno.setPopupSize(maxDimension);
		}else{
			popuMenuMoreAnno.setPopupSize(defaultDimension);
		}
		popuMenuMoreAnno.revalidate();
		popuMenuMoreAnno.repaint();
	}

	public OPopupMenu getPopuMenuMoreAnno() {
		return popuMenuMoreAnno;
	}

    /**
     * Creates the <code>JScrollPane</code> that wraps this panel.
     *
     * @return a <code>JScrollPane</code> object
     */
    protected JScrollPane createScroller() {
        JScrollPane sp = new JScrollPane(this, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
       sp.setHorizontalScrollBar(null);
        return sp;
    }

    private void configureScroller() {
        scroller.setFocusable(false);
        scroller.getVerticalScrollBar().setFocusable(false);
        scroller.setVerticalScrollBar(new OScrollBar(
				OScrollBar.VERTICAL, null));
        scroller.getViewport().setOpaque(false);
        scroller.setBorder(null);
        scroller.setOpaque(false);
        
    }
	
	private void addComps(){
		// Rebuilds every label from viewDataList, which sortAnnos must have refreshed first.
		removeAll();
		//示例
		//专业术语： 文本
		//注释宽度减去左右space* 2
		int baseW = widthComp-space*2;
		//文本展示区域宽度
		int showTextW = baseW-widthAnnoLabel;
		//行高度
		int lineH = getFontMetrics(fontText).getHeight(); 
		//默认x开始轴
		int defaultx = space;
		//偏移x轴
		int offsetx = defaultx;
		int offsety = space;
		for (int i = 0; i < viewDataList.size(); i++) {
			AnnoRelationData viewData = viewDataList.get(i);
			//类型名拆分成两段分别用Label展示
			//专业术语
			String showType1 = getShowAnnoType1(viewData.getAnnotype().getShowName());
			//：
			String showType2 = getShowAnnoType2(viewData.getAnnotype().getShowName());
			//注释文本
			String showText = getShowAnnoText(viewData.getAnnos());
			//限制行宽度，并返回wrap后的注释文本
			String wrapString = OPaintTool.getWrapString(showText, showTextW-(int)(space*2.5), getFontMetrics(fontText));
			// This local counts the wrapped lines and shadows the field of the same name.
			int row = 1;
			if(wrapString.contains("\n")){
				String[] wrapArray = wrapString.split("\n");
				row = wrapArray.length;
			}
			
			//设置jlabel 专业术语
			JLabel labelType1 = createLabelKey(showType1);
			int strW = uIAdapterUtil.getStringW(fontLabel, showType1);
			labelType1.setBounds(offsetx, offsety, strW, lineH);
			add(labelType1);
			
			//：
			JLabel labelType2 = createLabelKey(showType2);
			offsetx += labelType1.getBounds().width;
			strW = uIAdapterUtil.getStringW(fontLabel, showType2);
			//填充到bounds宽度
			offsetx += widthAnnoLabel-labelType1.getBounds().width-strW;
			labelType2.setBounds(offsetx, offsety, strW, lineH);
			add(labelType2);
			
			//类下注释文本内容 jlabel
			//替换\n 为<br/> 否则显示不出换行
			showText = wrapString.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replaceAll("\n", "<br/>");
			JLabel labelText = createLabelValue("<html>"+showText+"</html>");
			offsetx += labelType2.getBounds().width;
			// The text block is as tall as its wrapped line count; for example, 3 lines at a line
			// height of 16 gives 48.
			labelText.setBounds(offsetx, offsety, showTextW, lineH*row);
			add(labelText);
			
			offsety += labelText.getBounds().height;
			offsety += space;
			//下一行焦点重置
			offsetx = defaultx;
		}
		// Total height includes a spacing above every block. Example: space 10, line height 16,
		// blocks of 1 and 3 lines give 10+16+10+48+10=94.
		heightComp = offsety;
		setPreferredSize(new Dimension(widthComp, heightComp));
		defaultDimension = new Dimension(widthComp+popuMenuMoreAnno.getInsets().left+popuMenuMoreAnno.getInsets().right, heightComp+popuMenuMoreAnno.getInsets().top+popuMenuMoreAnno.getInsets().bottom);
	}
	
	private JLabel createLabelKey(String text){
		JLabel label = new JLabel(text);
		label.setFont(fontLabel);
		return label;
	}
	
	private JLabel createLabelValue(String text){
		JLabel label = new JLabel(text);
		label.setFont(fontText);
		return label;
	}
	
	/**
	 * After sorting, types are grouped in the order they first appear, so viewDataList follows
	 * type weight. Each group holds at least one annotation.
	 */
	private void sortAnnos(){
		//清空数据
		mapAnnoTypes.clear();
		viewDataList.clear();
		//排序 展示顺序
		Collections.sort(annoList,comparator);
		annoList.forEach((anno)->{
			AnnoRelationData viewData = mapAnnoTypes.get(anno.getName());
			if (viewData == null) {
				viewData = new AnnoRelationData(anno.getName());
				mapAnnoTypes.put(anno.getName(), viewData);
				viewDataList.add(viewData);
			}
			viewData.getAnnos().add(anno);
		});
	}
	
	/**
	 * Requires defaultDimension, which is only set once addComps has run.
	 */
	public boolean needShowScrollPane(){
		if (defaultDimension.height>maxDimension.height) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * The popup height is the content height, capped at the maximum.
	 */
	public int getNeedHeight(){
		if (defaultDimension.height>maxDimension.height) {
			return maxDimension.height;
		}else {
			return defaultDimension.height;
		}
	}
	
	/**
	 * Names of 4 or more characters keep their first 3, shorter ones their first 1; "专业术语" gives
	 * "专业术". An empty name throws StringIndexOutOfBoundsException.
	 */
	public String getShowAnnoType1(String annoType){
		int maxLength = 4;
		if (annoType.length()>=maxLength) {
			return annoType.substring(0, 3);
		}
		return annoType.substring(0, 1);	
	}
	
	/**
	 * Returns the rest of the name plus a full-width colon, so the two parts rebuild the full
	 * name; "专业术语" gives "语：", "术语" gives "语：".
	 */
	public String getShowAnnoType2(String annoType){
		int maxLength = 4;
		String colon = "：";
		if (annoType.length()>=maxLength) {
			return annoType.substring(3)+colon;
		}
		return annoType.substring(1)+colon;	
	}
	
	public String getShowAnnoText(List<Annotation> annos){
		StringBuilder ret = new StringBuilder();
		annos.forEach((anno)->{
			ret.append(anno.getText()).append(SUBCHAR);
		});
		// Removes the trailing separator: texts "a" and "b" build "a，b，" and end as "a，b". An
		// empty list would make lastIndexOf return -1 and throw.
		ret.delete(ret.lastIndexOf(SUBCHAR), ret.length());
		return ret.toString();
	}
	
	public Dimension getMaxDimension() {
		return maxDimension;
	}

	/**
	 * Holds one annotation type and the annotations grouped under it, in sorted order.
	 */
	class AnnoRelationData{
		private AnnotationType annotype;
		
		private List<Annotation> annos;
		
		private String annoTypeText;
		private String annosText;
		
		private Rectangle rect;
		
		public AnnoRelationData(AnnotationType annotype) {
			super();
			this.annotype = annotype;
			annos = new ArrayList<Annotation>();
			rect = new Rectangle();
		}

		public AnnotationType getAnnotype() {
			return annotype;
		}

		public void setAnnotype(AnnotationType annotype) {
			this.annotype = annotype;
		}

		public List<Annotation> getAnnos() {
			return annos;
		}

		public void setAnnos(List<Annotation> annos) {
			this.annos = annos;
		}

		public Rectangle getRect() {
			return rect;
		}

		public void setRect(Rectangle rect) {
			this.rect = rect;
		}

		public String getAnnosText() {
			return annosText;
		}

		public void setAnnosText(String annosText) {
			this.annosText = annosText;
		}
		
	}
}
