/*
 * Shows a set of annotations in a popup, grouped by annotation type, with one key/value row per
 * type. The key is the type's display name and the value is its annotations' texts joined by a
 * full-width comma. setAnnoList drives everything: it copies the list, sortAnnos orders and groups
 * it, addComps rebuilds the single OMapLabel child and measures the content height, and the popup
 * is then sized to that height or capped at a fixed maximum. The panel is the view of its own
 * scroll pane, which sits inside the popup returned by getPopuMenuMoreAnno.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMapLabel;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.data.KeyValueData;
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

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class OIsConnectAnnoPane extends JPanel {

    /**
     * Separator placed between annotation texts within one row.
     */
    public final static String SUBCHAR = "，";
    private List<Annotation> annoList;
    /**
     * Groups in the order each type first appears in the sorted annoList; this fixes the row order
     * of the label.
     */
    private List<AnnoRelationData> viewDataList;
    private Map<AnnotationType, AnnoRelationData> mapAnnoTypes; //按标注类型分组

    private UIAdapterUtil uIAdapterUtil;

    private int widthComp, heightComp;
    /**
     * Content size plus popup insets; it stays null until addComps has run once.
     */
    private Dimension defaultDimension;
    private Dimension maxDimension;
    private Color colorText;
    private Font fontLabel, fontText;
    private int space;

    /**
     * Pixel width of a fixed sample label in the bold font; it is subtracted from the row width to
     * get the room left for value text.
     */
    private int widthAnnoLabel;
    private int row = 0;
    private Comparator comparator;
    private OPopupMenu popuMenuMoreAnno;

    private JScrollPane scroller;

    public OIsConnectAnnoPane() {
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        setOpaque(false);

        this.popuMenuMoreAnno = new OPopupMenu();
        popuMenuMoreAnno.setLayout(new BorderLayout());

        scroller = createScroller();
        configureScroller();
        popuMenuMoreAnno.add(scroller, BorderLayout.CENTER);

        this.uIAdapterUtil = UIAdapterUtil.getInstance();
        this.space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        this.colorText = uIAdapterUtil.getGlobalColor("WHITE");
        this.fontLabel = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT_BOLD");
        this.fontText = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        this.widthAnnoLabel = uIAdapterUtil.getStringW(fontLabel, "专业术语：");
        this.widthComp = uIAdapterUtil.getLocalBaseSize("ISEDITOR_RELATION_MOREANNO_WIDTH");
        int maxHeight = uIAdapterUtil.getLocalBaseSize("ISEDITOR_RELATION_MOREANNO_MAX_HEIGHT");
        // The popup's insets are added because the scroll pane fills the popup's interior, so the
        // interior keeps the configured width and maximum height.
        this.maxDimension = new Dimension(widthComp + popuMenuMoreAnno.getInsets().left + popuMenuMoreAnno.getInsets().right,
                maxHeight + popuMenuMoreAnno.getInsets().top + popuMenuMoreAnno.getInsets().bottom);

        this.annoList = new ArrayList<>();
        this.viewDataList = new ArrayList<>();
        this.mapAnnoTypes = new HashMap<>();

        // Orders annotations by ascending type weight. A null or NONE type sorts after every
        // weighted type and compares equal to other null or NONE types.
        comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                AnnotationType annotationType = ((Annotation) o1).getName();
                AnnotationType annotationTypeNew = ((Annotation) o2).getName();
                boolean noWeight = annotationType == null || annotationType.equals(AnnotationType.NONE);
                boolean noWeightNew = annotationTypeNew == null || annotationTypeNew.equals(AnnotationType.NONE);
                if (noWeight || noWeightNew) {
                    return Boolean.compare(noWeight, noWeightNew);
                } else {
                    return annotationType.getWeight() - annotationTypeNew.getWeight();
                }
            }
        };
    }

    /**
     * A null list only clears the stored list and returns, leaving the previous rows and popup
     * size in place. Otherwise the steps must run in this order, since addComps reads the groups
     * built by sortAnnos and the size check reads the defaultDimension set by addComps.
     */
    public void setAnnoList(List<Annotation> annoList) {
        this.annoList.clear();
        if (annoList == null) {
            return;
        }
        this.annoList.addAll(annoList);
        sortAnnos();
        addComps();
        if(needShowScrollPane()){
            popuMenuMoreAnno.setPopupSize(maxDimension);
        } else{
            popuMenuMoreAnno.setPopupSize(defaultDimension);
        }
        popuMenuMoreAnno.revalidate();
        popuMenuMoreAnno.repaint();
    }

    public OPopupMenu getPopuMenuMoreAnno() {
        return popuMenuMoreAnno;
    }

    protected JScrollPane createScroller() {
        JScrollPane sp = new JScrollPane(this,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // With no horizontal bar, long values must wrap, which addComps accounts for by measuring
        // wrapped line counts.
        sp.setHorizontalScrollBar(null);
        return sp;
    }

    private void configureScroller() {
        scroller.setFocusable(false);
        scroller.getVerticalScrollBar().setFocusable(false);
        scroller.setVerticalScrollBar(new OScrollBar(SwingConstants.VERTICAL, null));
        scroller.getViewport().setOpaque(false);
        scroller.setBorder(null);
        scroller.setOpaque(false);
    }

    /**
     * Replaces all children with one fresh OMapLabel and computes the content height from wrapped
     * line counts rather than from the label's own layout.
     */
    private void addComps() {
        removeAll();
        OMapLabel mapLabel = new OMapLabel(0, 0,space);
        add(mapLabel, BorderLayout.CENTER);

        int baseW = widthComp - space * 2;
        int showTextW = baseW - widthAnnoLabel;
        int lineH = getFontMetrics(fontText).getHeight();
        int offsety = space;
        String maxLengthKey = "";
        for (int i = 0; i < viewDataList.size(); i++) {
            AnnoRelationData viewData = viewDataList.get(i);
            String showText = getShowAnnoText(viewData.getAnnos());
            // The wrap width takes a further two and a half spacings off the text width, truncated
            // to int; the same width must be used when the label paints, or the height will not
            // match.
            int lineCount = OPaintTool.getWrapTextLineCount(showText, showTextW - (int)(space * 2.5),getFontMetrics(fontText));
            KeyValueData keyValueData = new KeyValueData();

            String keyText = viewData.getAnnotype().getShowName() + uIAdapterUtil.getGlobalString("Global_Char_Colon");
            // The longest key is chosen by character count, not by pixel width, and only that one
            // key is measured below.
            if(keyText.length() > maxLengthKey.length()) {
                maxLengthKey = keyText;
            }
            keyValueData.setKeyText(keyText);
            keyValueData.setValueText(showText);
            keyValueData.setKeyTextFont(fontLabel);
            keyValueData.setValueTextFont(fontText);
            keyValueData.setValueMaxRowCount(0);

            mapLabel.addKeyValueData(keyValueData);
            // Example: with spacing 8, line height 16 and two rows wrapping to 1 and 2 lines, the
            // height is 8 + (16 + 8) + (32 + 8) = 72.
            offsety += lineH * lineCount;
            offsety += space;
        }

        // The key column is measured with the key font, plus one spacing.
        int keyWidth = uIAdapterUtil.getStringW(fontLabel, maxLengthKey)+space;
        mapLabel.setKeyWidth(keyWidth);

        this.heightComp = offsety;
        setPreferredSize(new Dimension(widthComp,heightComp ));
        this.defaultDimension = new Dimension(widthComp + popuMenuMoreAnno.getInsets().left + popuMenuMoreAnno.getInsets().right,
                heightComp+ popuMenuMoreAnno.getInsets().top + popuMenuMoreAnno.getInsets().bottom);

    }

    /**
     * Collections.sort is stable, so annotations with equal weight keep their input order. A group
     * is created the first time its type is seen and later annotations of that type are appended
     * to it, even if other types came between them.
     */
    private void sortAnnos() {
        this.mapAnnoTypes.clear();
        this.viewDataList.clear();

        Collections.sort(annoList, comparator);
        annoList.forEach(anno -> {
            AnnoRelationData viewData = mapAnnoTypes.get(anno.getName());
            if (viewData == null) {
                viewData = new AnnoRelationData(anno.getName());
                // A null type is a valid HashMap key, so all null-typed annotations share one
                // group.
                mapAnnoTypes.put(anno.getName(), viewData);
                viewDataList.add(viewData);
            }
            viewData.getAnnos().add(anno);
        });
    }

    /**
     * Reads defaultDimension, so it may only be called after addComps has run.
     */
    private boolean needShowScrollPane() {
        if(defaultDimension.height > maxDimension.height) {
            return true;
        }
        return false;
    }

    /**
     * Gives the popup height actually used: the content height, capped at the maximum. Like
     * needShowScrollPane, it needs addComps to have run first.
     */
    public int getNeedHeight() {
        if(defaultDimension.height > maxDimension.height) {
            return maxDimension.height;
        } else{
            return defaultDimension.height;
        }
    }

    /**
     * Example: texts "A" and "B" become "A，B，", and the trailing separator is then cut off to
     * leave "A，B".
     */
    private String getShowAnnoText(List<Annotation> annos) {
        StringBuilder ret = new StringBuilder();
        annos.forEach(anno -> {
            ret.append(anno.getText()).append(SUBCHAR);
        });
        // Every group holds at least one annotation, so a separator is always present here; with
        // an empty list lastIndexOf would return -1 and delete would throw.
        ret.delete(ret.lastIndexOf(SUBCHAR), ret.length());

        return ret.toString();
    }

    public Dimension getMaxDimension() {
        return maxDimension;
    }


    /**
     * One row of the popup: a type and the annotations that sortAnnos collected for it.
     */
    class AnnoRelationData {
        private AnnotationType annotype;
        private List<Annotation> annos;
        private String annosText;
        private Rectangle rect;

        public AnnoRelationData(AnnotationType annotype) {
            this.annotype = annotype;
            this.annos = new ArrayList<>();
            this.rect = new Rectangle();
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
