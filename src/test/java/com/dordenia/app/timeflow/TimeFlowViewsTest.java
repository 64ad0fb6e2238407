/*
 * Exercises time flow view models and panels directly, with no account or running service:
 * grouping cards into tile blocks, ending a time view's load, turning a slow mouse drag into
 * scroll steps, sizing the search list's create entry and enabling the report pane. Each test
 * builds its component by hand and checks one outcome.
 */
package com.dordenia.app.timeflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.pane.ReportSelectTypePane;
import com.dordenia.app.timeflow.client.comp.search.TimeFlowISSearchRender;
import com.dordenia.app.timeflow.client.comp.search.TimeFlowISViewDataHandler;
import com.dordenia.app.timeflow.client.comp.tileview.TileViewModel;
import com.dordenia.app.timeflow.client.comp.tileview.TileViewUtil;
import com.dordenia.app.timeflow.client.comp.timeview.OTimeAreaContentPanel;
import com.dordenia.app.timeflow.client.comp.timeview.OTimeAreaContentPanelModel;
import com.dordenia.app.timeflow.client.comp.timeview.ScrollModule;
import com.dordenia.app.timeflow.client.util.ReportUtil.ReportCategory;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.widget.basic.OptionLabel;

/**
 * The time flow's views: what the tile view shows of the loaded cards.
 */
class TimeFlowViewsTest {

    @Test
    void aDayThatComesBackKeepsTheCardsOfItsFirstGroup() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        List<OTimeAreaINode> data = new ArrayList<OTimeAreaINode>();
        // Two nodes share the same start, and a node on the next day lies between them in the
        // input.
        for (String start : new String[] { "2026-03-02 10:00", "2026-03-03 09:00", "2026-03-02 10:00" }) {
            TimeFlowISNode node = new TimeFlowISNode();
            node.setStartDate(format.parse(start));
            data.add(node);
        }
        List<OTimeAreaINode> shown = new ArrayList<OTimeAreaINode>();
        // convertBlock groups the nodes by the start-date comparator, and every element of every
        // block is collected in block order.
        for (TileViewModel.Block block : TileViewUtil.convertBlock(data,
                Comparator.comparing(OTimeAreaINode::getStartDate))) {
            shown.addAll(block.getElements());
        }
        // All three nodes survive the grouping, and the first one shown equals the first node
        // given, not its twin with the same start.
        assertEquals(3, shown.size());
        assertEquals(data.get(0), shown.get(0));
    }

    @Test
    void aTimeViewLoadWithoutTheTimeFlowOpenEndsItsLoading() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        OTimeAreaContentPanelModel model = new OTimeAreaContentPanelModel();
        model.setTimeArea(format.parse("2026-03-01 00:00"), format.parse("2026-03-08 00:00"),
                format.parse("2026-03-01 00:00"), format.parse("2026-03-08 00:00"), 10080L, true);
        // The loading flag must clear within 10 seconds even though no time flow is open.
        assertNotNull(LocalStart.waitFor(() -> !model.isLoadingData(), 10000));
    }

    @Test
    void aSlowDragOnAZoomedInTimeViewStillScrolls() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Built with a null argument and sized by hand, so no window is needed.
        OTimeAreaContentPanel panel = new OTimeAreaContentPanel(null);
        panel.setSize(1000, 300);
        // 600 minutes over 1000 pixels: one pixel is 0.6 minutes
        panel.getModel().setDtTimePeriodStart(format.parse("2026-03-01 00:00"));
        panel.getModel().setDtTimeViewStart(format.parse("2026-03-02 00:00"));
        panel.getModel().setDtTimeViewEnd(format.parse("2026-03-02 10:00"));
        panel.getModel().setDtTimeSlideStart(format.parse("2026-03-01 00:00"));
        panel.getModel().setDtTimeSlideEnd(format.parse("2026-03-08 00:00"));
        // 16800 pixels cover the seven-day slide range at 0.6 minutes a pixel: 10080 / 0.6 =
        // 16800.
        panel.setViewWholeSize(16800, 300);
        List<Object> moves = new ArrayList<Object>();
        panel.addChangeListener(e -> moves.add(e));
        ScrollModule scroll = new ScrollModule(panel);
        // Pressed at x 500 and then dragged left one pixel at a time down to 496, four moves of
        // 0.6 minutes each, 2.4 minutes in all.
        scroll.procMousePress(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 500, 280, 1, false));
        for (int x = 499; x >= 496; x--) {
            scroll.procMouseDrag(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, 0, x, 280, 1, false));
        }
        // Each single move is less than a minute, yet two change events are expected for the 2.4
        // minutes, so small moves must add up rather than be dropped.
        assertEquals(2, moves.size());
    }

    @Test
    void theSearchCardsCreateEntryHasAHeight() {
        // The entry made by createFunctionData must measure taller than zero.
        assertTrue(new TimeFlowISSearchRender().calculateCellHeight(new TimeFlowISViewDataHandler().createFunctionData()) > 0);
    }

    @Test
    void aLessonOptionClickedWithNoToDoCategoryMakesTheReportUsable() {
        ReportSelectTypePane pane = new ReportSelectTypePane() {
            @Override
            public List<ReportCategory> filterDisabledOption(List<ReportCategory> list, String parentNodeId) {
                // Under parent 2005 every option is filtered out, standing for an account with no
                // to-do category; other parents keep their list.
                return "2005".equals(parentNodeId) ? new ArrayList<ReportCategory>() : list;
            }
        };
        OptionLabel lesson = null;
        // The loop leaves the last component of the pane's second child, cast to OptionLabel.
        for (Component c : ((Container) pane.getComponent(1)).getComponents()) {
            lesson = (OptionLabel) c;
        }
        lesson.setCheck(true);
        // Checked and then fired as a click would; the pane must then report itself usable despite
        // the empty list under 2005.
        pane.actionPerformed(new ActionEvent(lesson, ActionEvent.ACTION_PERFORMED, ""));
        assertTrue(pane.isUsable());
    }
}
