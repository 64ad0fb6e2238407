/*
 * Shows a model's lessons as a grid of equal-sized tiles, followed by a plus-sign button, inside a
 * white rounded panel with a coloured border. The panel holds a LessonGroupModel and rebuilds its
 * tiles from the model's lesson list, either on setData or on a change event. Clicking a tile or
 * the plus button opens a LessonFrame on a clone of the lesson. The frame reports back through
 * actionPerformed with save, delete or merge commands whose source is the Lesson. LessonFlowLayout
 * spreads the tiles evenly across the width and stores the resulting row count in the model, where
 * calculateHeight reads it.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.Lesson;
import com.dordenia.app.explorer.widget.basic.model.LessonGroupModel;
import com.dordenia.app.explorer.widget.basic.model.LessonModel;
import com.dordenia.app.explorer.widget.basic.model.SchoolTimeTable;
import com.dordenia.app.explorer.widget.iseditor.frame.LessonFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OLessonGroup extends JPanel implements ChangeListener, ActionListener {

    private UIAdapterUtil uIAdapter = UIAdapterUtil.getInstance();
    private LessonGroupModel model;
    /**
     * Plus-sign tile that starts a new lesson; reflesh re-adds it after the lesson tiles so it
     * always sits last.
     */
    private FunctionButton addtion;
    //边框和圆角大小
    private int border;
    private int corner;
    private int vGap;       //垂直间隙
    private int space;  //水平边距
    //课程宽度和高度
    private int lessonWidth;
    private int lessonHeight;
    /**
     * Edit icon drawn at the right of each lesson tile; when it is null the tile's text area is
     * simply wider.
     */
    private BufferedImage icon;

    /**
     * Sizes derive from the global SPACING value: with a spacing of 5, vGap is 10 and each tile is
     * 100 by 75. The horizontal gap of 5 given to the layout is replaced on every layout pass by
     * LessonFlowLayout.
     */
    public OLessonGroup() {
        setOpaque(true);
        icon = (BufferedImage) uIAdapter.getLocalImage("/isEditor/widget/lessonedit.png");
        model = new LessonGroupModel();
        model.addChangeListener(this);
        setBackground(Color.WHITE);
        border = uIAdapter.getGlobalBaseSize("COMP_BORDER_SIZE");
        corner = uIAdapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
        space = uIAdapter.getGlobalBaseSize("SPACING");
        vGap = space * 2;
        lessonWidth = space * 20;
        lessonHeight = space * 15;
        setLayout(new LessonFlowLayout(LessonFlowLayout.LEFT, 5, vGap));
        addtion = new FunctionButton();
        addtion.setPreferredSize(new Dimension(lessonWidth, lessonHeight));
        addtion.setBackground(Color.WHITE);
        addtion.setBorder(BorderFactory.createLineBorder(new Color(0xe5e5e5)));
        addtion.addActionListener(this);
        addtion.setActionCommand("create");
        add(addtion);
    }

    /**
     * Replaces all of the model's inputs and rebuilds the tiles at once, without waiting for a
     * change event.
     */
    public void setData(List<Lesson> lessons, List<SchoolTimeTable> schoolTimeTables, int maxLessonNum, int schoolWeekNum, String learnPeriod) {
        if (model == null) {
            model = new LessonGroupModel();
        }
        model.setLearnPeriod(learnPeriod);
        model.setLessons(lessons);
        model.setMaxLessonNum(maxLessonNum);
        model.setSchoolTimeTables(schoolTimeTables);
        model.setSchoolWeekNum(schoolWeekNum);
        reflesh();
    }

    public List getData() {
        return model.getLessons();
    }

    public void setSchoolTimeTables(List<SchoolTimeTable> schoolTimeTables) {
        model.setSchoolTimeTables(schoolTimeTables);
    }

    public Integer getOccupyLessonNum(int maxLessonNum) {
        return model.getOccupyLessonNum(maxLessonNum);
    }

    public Integer getOccupySchoolWeekNum() {
        return model.getOccupySchoolWeekNum();
    }

    public void setMaxLessonNum(int maxLessonNum) {
        model.setMaxLessonNum(maxLessonNum);
    }

    public void setSchoolWeekNum(int schoolWeekNum) {
        model.setSchoolWeekNum(schoolWeekNum);
    }

    public void setLearnPeriod(String learnPeriod) {
        model.setLearnPeriod(learnPeriod);
    }

    /**
     * Builds a LessonModel from the lesson plus the group's timetable settings, then opens a frame
     * locked to the enclosing OBaseFrame, borrowing that frame's icon and frame class. The panel
     * must sit inside an OBaseFrame, since parentFrame is used without a null check. A lesson
     * whose local title is null or blank is treated as new: it gets the new-lesson title and its
     * delete button is hidden. Registering this panel as the frame's action listener routes the
     * frame's events to actionPerformed.
     */
    public void openLesson(Lesson lesson) {
        LessonModel lessonModel = new LessonModel(lesson, model.getSchoolTimeTables(), model.getMaxLessonNum(), model.getSchoolWeekNum(), model.getLearnPeriod());
        LessonFrame frame = new LessonFrame(lessonModel);
        if (lesson.getLocalTitle() != null && !lesson.getLocalTitle().trim().isEmpty()) {
            frame.setTitle(uIAdapter.getLocalString("LessonGroup_Edit_Title"));
        } else {
            frame.setTitle(uIAdapter.getLocalString("LessonGroup_New_Title"));
            frame.getDeleteBtn().setVisible(false);
        }
        OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
        frame.setFrameIcon(parentFrame.getFrameIcon());
        frame.setSize(uIAdapter.getLocalBaseSize("LESSON_EDIT_FRAME_WIDTH"), uIAdapter.getLocalBaseSize("ESSON_EDIT_FRAME_HEIGHT"));
        frame.setFrameClass(parentFrame.getFrameClass());
        frame.open();
        frame.lockFrame(parentFrame);
        frame.addActionListener(this);
        frame.setOtherLessonNameList(model.getOtherLessonNameList(lesson.getId()));
    }

    /**
     * The frame gets a clone of the model's default lesson; this method adds nothing to the model,
     * which only changes when a save action arrives in actionPerformed.
     */
    public void createLesson() {
        Lesson lesson = model.createDefaultLesson();
        openLesson(lesson.clone());
    }

    public void addLesson(Lesson lesson) {
        model.addLesson(lesson);
    }

    public void removeLesson(String id) {
        model.removeLesson(id);
    }

    public boolean isDirty() {
        return model.isDirty();
    }

    public void clearDirty() {
        model.clearDirty();
    }

    /**
     * The gap calculation runs first only for its side effect of storing the current row count in
     * the model; the gap it returns is discarded. The height gives every row one vGap above it,
     * plus one more below the last row. For example, 3 rows with lessonHeight 75 and vGap 10 give
     * 225 + 30 + 10 = 265.
     */
    public int calculateHeight() {
        ((LessonFlowLayout) getLayout()).calculateHGap(this);
        int row = model.getRow();
        return row * lessonHeight + row * vGap + vGap; //上下间隔相同
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int width = getWidth();
        int height = getHeight();
        //画背景色和边框
        RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width - 1, height - 1, corner, corner);
        Area bgArea = new Area(r2d);
        OriPainter.fillAreaWithSingleColor(g, bgArea, uIAdapter.getGlobalColor("WHITE"));
        OriPainter.drawAreaBorderWithSingleColor(g, bgArea, uIAdapter.getGlobalColor("DEEP_BLUE"), border);
        r2d = null;
        bgArea = null;
    }

    public int getLessonHeight() {
        return lessonHeight;
    }

    public void setLessonHeight(int lessonHeight) {
        this.lessonHeight = lessonHeight;
    }

    public int getLessonWidth() {
        return lessonWidth;
    }

    public void setLessonWidth(int lessonWidth) {
        this.lessonWidth = lessonWidth;
    }

    public LessonGroupModel getModel() {
        return model;
    }

    /**
     * Moves this panel's change listener from the old model to the new one; passing the same model
     * again leaves the listeners untouched. The tiles are not rebuilt here.
     */
    public void setModel(LessonGroupModel model) {
        if (model != null && model != this.model) {
            if (this.model != null) {
                this.model.removeChangeListener(this);
            }
            model.addChangeListener(this);
        }
        this.model = model;
    }

    /**
     * Discards every child, including the plus button, then adds one tile per lesson at the
     * current lessonWidth and lessonHeight and re-adds the plus button at the end. The revalidate
     * call makes the layout recompute the gaps and rows.
     */
    public void reflesh() {
        removeAll();
        List<Lesson> lessons = model.getLessons();
        for (Lesson ln : lessons) {
            LessonComp comp = new LessonComp(ln);
            comp.setPreferredSize(new Dimension(lessonWidth, lessonHeight));
            add(comp);
        }
        add(addtion);
        revalidate();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The rebuild is queued on the Swing event thread, whichever thread fired the change.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                reflesh();
            }
        });
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        String cmd = e.getActionCommand();
        if ("create".equals(cmd)) {
            createLesson();
        } else if ("save".equals(cmd) && source != null && source instanceof Lesson) {
            Lesson lesson = (Lesson) source;
            model.addLesson(lesson);
        } else if ("delete".equals(cmd) && source != null && source instanceof Lesson) {
            Lesson lesson = (Lesson) source;
            model.removeLesson(lesson.getId());
        } else if ("merge".equals(cmd) && source != null && source instanceof Lesson) {
            Lesson lesson = (Lesson) source;
            model.mergeLesson(lesson);
        }
    }

    /**
     * Button that paints a blue plus sign over the normal button look and shows a hand cursor
     * while hovered.
     */
    class FunctionButton extends JButton implements MouseListener {

        public FunctionButton() {
            addMouseListener(this);
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2d = (Graphics2D) g;
            Color clr = g2d.getColor();
            g2d.setColor(new Color(0x45b4df));
            // Sizes come from the preferred size, not the actual bounds. Each arm is half the
            // shorter side: for 100 by 75, len is 37, the vertical stroke runs at x 50 from y 19
            // to 56, and the horizontal one runs at y 37 from x 31 to 68.
            int w = getPreferredSize().width;
            int h = getPreferredSize().height;
            int len = w < h ? w / 2 : h / 2;
            g2d.drawLine(w / 2, (h - len) / 2, w / 2, (h - len) / 2 + len);
            g2d.drawLine((w - len) / 2, h / 2, (w - len) / 2 + len, h / 2);
            g2d.setColor(clr);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
        }

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        }

        @Override
        public void mouseExited(MouseEvent e) {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * FlowLayout whose horizontal gap is recomputed on every layout so the columns spread evenly;
     * it also records the row count in the model for calculateHeight.
     */
    class LessonFlowLayout extends FlowLayout {

        /**
         * Reads space when the layout is created, which happens in the outer constructor after
         * space has been set.
         */
        private int minGap = space * 2;
        private int col = 1;
        private int row;

        public LessonFlowLayout(int align, int hGap, int vGap) {
            super(align, hGap, vGap);
        }

        @Override
        public void layoutContainer(Container target) {
            int hgap = calculateHGap(target);
            setHgap(hgap);
            super.layoutContainer(target);
        }

        /**
         * Reporting no minimum lets the panel shrink to any size; the tiles then wrap into more
         * rows.
         */
        @Override
        public Dimension minimumLayoutSize(Container target) {
            return new Dimension(0, 0);
        }

        /**
         * The column count is how many tile-plus-gap widths fit after one leading gap, with a
         * floor of 1. The row count is the component count (plus button included) divided by the
         * columns, rounded up. Component 0's preferred width stands for every tile. The gap splits
         * the leftover width into col + 1 equal parts. Example: width 430, minGap 10, tile width
         * 100 and 7 components give col = 420 / 110 = 3, row = 3 and gap = (430 - 300) / 4 = 32.
         * With no components, or a panel no wider than minGap, it returns minGap and leaves col,
         * row and the model unchanged.
         */
        private int calculateHGap(Container target) {
            int ret = minGap;
            int targetW = target.getWidth();
            int count = target.getComponentCount();
            if (count > 0 && OLessonGroup.this.getWidth() > minGap) {
                int compW = (int) target.getComponent(0).getPreferredSize().getWidth();
                col = (targetW - minGap) / (minGap + compW);
                col = col > 0 ? col : 1;
                row = count / col;
                if (count % col != 0) {
                    row += 1;
                }
                if (row != model.getRow()) {
                    model.setRow(row);
                }
                ret = (targetW - col * compW) / (col + 1);
                return ret;
            }
            return ret;
        }
    }

    /**
     * Tile for one lesson: a white panel with its title on up to two lines and the edit icon at
     * the right. The border changes on hover, and a click opens the lesson for editing.
     */
    class LessonComp extends JPanel implements MouseListener {

        private Lesson lesson;
        private Color in;
        private Color out;

        public LessonComp(Lesson lesson) {
            this.lesson = lesson;
            setLayout(null);
            setOpaque(true);
            setBackground(Color.WHITE);
            in = Color.BLACK;
            out = Color.LIGHT_GRAY;
            setBorder(new LineBorder(out));
            addMouseListener(this);
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (lesson != null) {
                Graphics2D g2d = (Graphics2D) g;
                Font font = g2d.getFont();
                g2d.setFont(uIAdapter.getGlobalFont("DESCRIPTION_FONT"));
                int width = getWidth();
                int height = getHeight();
                // For a tile 100 wide with spacing 5 and a 16-pixel-wide icon, the text may use
                // 100 - 15 - 21 = 64 pixels.
                int textWidth = width - 3 * space;
                if (icon != null) {
                    textWidth -= icon.getWidth() + space;
                }
                String content = lesson.getLocalTitle();
                List<String> texts = OPaintTool.cutText(content, textWidth, g2d.getFontMetrics());
                // A single line is centred vertically using its font height, with the baseline at
                // top plus ascent. With two or more lines, the first two are centred as a block
                // and any further lines are not drawn. An empty result draws no text.
                if (texts.size() == 1) {
                    int x = space,
                            y = (height - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();
                    OriPainter.drawString(g2d, texts.get(0), x, y);
                } else if (texts.size() >= 2) {
                    int x = space,
                            y = (height - g2d.getFontMetrics().getHeight() * 2) / 2 + g2d.getFontMetrics().getAscent();
                    OriPainter.drawString(g2d, texts.get(0), x, y);
                    y += g2d.getFontMetrics().getHeight();
                    String text2 = OPaintTool.fetchReadStringInArea(texts.get(1), textWidth, g2d.getFontMetrics());
                    OriPainter.drawString(g2d, text2, x, y);
                }
                if (icon != null) {
                    int x = width - space - icon.getWidth(),
                            y = (height - icon.getHeight()) / 2;
                    OriPainter.drawImage(g2d, icon, x, y);
                }
                // Restores the font saved at the start, so the Graphics is left as it was
                // received.
                g2d.setFont(font);
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Any click count of one or more opens the editor, so a single click is enough; the
            // frame gets a clone of this tile's lesson.
            if (e.getClickCount() > 0 && lesson != null) {
                openLesson(lesson.clone());
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // Black border while hovered, light grey otherwise.
            setBorder(new LineBorder(in));
        }

        @Override
        public void mouseExited(MouseEvent e) {
            setBorder(new LineBorder(out));
        }
    }
}
