/*
 * Combo box UI for the annotation selector, bound to an OComboBoxNoBorder. paint takes its
 * geometry and colors from the combo's OCustomComboBoxModel. It fills a rounded background, paints
 * the selected value through the list renderer when the combo is not editable, and then outlines
 * it when the model reports hover or asks for a border. When a NONE item is selected,
 * paintCurrentValue expects the renderer to be an ONodeAnnoComboCellRender and paints its prompt
 * label instead. The popup is an OComboPopup. The arrow is an OInnerButton, kept in a field so
 * callers can reach it through getInnerButton.
 */
package com.dordenia.app.explorer.widget.basic.nodeanno;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.OComboPopup;
import com.dordenia.framework.widget.basic.model.OCustomComboBoxModel;
import com.dordenia.framework.widget.basic.plaf.OComboBoxReleUI;
import com.dordenia.framework.widget.util.LocalResCache;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.ComboPopup;

public class ONodeAnnoComboUI extends OComboBoxReleUI {
    private OComboBoxNoBorder              comp;
    private OCustomComboBoxModel           model;
    private UIAdapterUtil                  adapter;
    private JButton                        innerButton;

    /**
     * Static factory in the form Swing uses to create UI delegates.
     */
    public static ONodeAnnoComboUI createUI(JComponent c) {
        return new ONodeAnnoComboUI(c);
    }

    public ONodeAnnoComboUI(JComponent c) {
        super(c);
        // Any component other than an OComboBoxNoBorder fails here with a ClassCastException.
        comp = (OComboBoxNoBorder) c;
        this.adapter = UIAdapterUtil.getInstance();
    }

    @Override
    public void paint(Graphics g, JComponent c) {

        // The model is read again on every paint, so changes to the combo's model show on the next
        // repaint.
        model = comp.getVizModel();
        int width = comp.getWidth();
        int height = comp.getHeight();
        // Starts at the model's offset and is one pixel smaller than the component in both
        // directions, with the model's corner size as the arc.
        RoundRectangle2D r2d = new RoundRectangle2D.Double( model.getOffset(),
                                                           model.getOffset(),
                                                           width - 1,
                                                           height - 1,
                                                           model.getRoundCornerSize(),
                                                           model.getRoundCornerSize() );
        Area fillArea = new Area( r2d );
        OriPainter.fillAreaWithSingleColor( g,
                                            fillArea,
                                            model.getBackGroundColor() );

        // Updates the focus field inherited from the base UI before the current value is painted.
        hasFocus = comp.hasFocus();
        // Editable combos show their editor in this area, so the value is painted only for
        // non-editable ones.
        if ( !comp.isEditable() ) {
            Rectangle r = rectangleForCurrentValue();
            paintCurrentValue( g, r, hasFocus, comp );
        }
        
        // The hover state and the border flag each stroke the same outline with the model's border
        // color and size.
        if(model.isHover()){
            OriPainter.drawAreaBorderWithSingleColor( g,
                                                      fillArea,
                                                      model.getBorderColor(),
                                                      model.getBorderSize() );
        }

        // Boader
        if ( model.isHasBorder() ) {
            OriPainter.drawAreaBorderWithSingleColor( g,
                                                      fillArea,
                                                      model.getBorderColor(),
                                                      model.getBorderSize() );
        }

    }

    public void paintCurrentValue( Graphics g, Rectangle bounds,
                                   boolean hasFocus, OComboBoxNoBorder comp ) {
        // Index -1 tells the renderer it is painting the combo's display area rather than a list
        // row. The selection and focus flags are passed as false, so the renderer uses its
        // unselected background.
        ListCellRenderer renderer = comp.getRenderer();
        Component c = null;
        if ( hasFocus && !isPopupVisible( comp ) ) {
            c = renderer.getListCellRendererComponent( listBox,
                                                       comp.getSelectedItem(),
                                                       -1,
                                                       false,
                                                       false );
        }
        else {
            c = renderer.getListCellRendererComponent( listBox,
                                                       comp.getSelectedItem(),
                                                       -1,
                                                       false,
                                                       false );
        }
        
        c.setForeground( model.getTxtColor() );

        Object selectedItem = comp.getSelectedItem();
        // With a NONE item selected, the prompt label from the combo renderer is painted in place
        // of the empty row. This cast requires the combo's renderer to be an
        // ONodeAnnoComboCellRender.
        if ( selectedItem instanceof NodeAnnoData
             && ( (NodeAnnoData) selectedItem ).getAnnotationType()
                                               .equals( AnnotationType.NONE ) ) {
            c = ( (ONodeAnnoComboCellRender) renderer ).getDefaultListCellRenderer();
        }

        // The combo's font and a fully transparent background go onto whichever component is
        // painted, letting the rounded fill show through.
        c.setFont( comp.getFont() );
        c.setBackground( new Color( 0, 0, 0, 0 ) );
        boolean shouldValidate = false;
        // Panel-based renderers are validated by the cell renderer pane before painting, which
        // lays out their children. The prompt label needs no validation.
        if ( c instanceof JPanel ) {
            shouldValidate = true;
        }

        // Paints into the value rectangle moved down by 1 pixel, 2 pixels narrower and 1 pixel
        // shorter.
        currentValuePane.paintComponent( g,
                                         c,
                                         comp,
                                         bounds.x,
                                         bounds.y + 1,
                                         bounds.width - 2,
                                         bounds.height - 1,
                                         shouldValidate );
    }

    protected ComboPopup createPopup() {
        return new OComboPopup( comboBox );
    }

    protected JButton createArrowButton() {
        innerButton = new OInnerButton();
        return innerButton;
    }
    
    public JButton getInnerButton() {
        return innerButton;
    }
    
    /**
     * Arrow button that paints only a DEEP_BLUE down arrow, with no border, no margin and no
     * opaque background.
     */
    class OInnerButton extends JButton{
        public OInnerButton() {
            this.setOpaque( false );
            this.setMargin( new Insets( 0, 0, 0, 0 ) );
            this.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ) );
        }
        
        public void paintComponent(Graphics g){
            OriPainter.drawDownArrow( g,
                                      this.getBounds(),
                                      adapter.getGlobalColor( "DEEP_BLUE" ),
                                      adapter.getGlobalBaseSize( "INNER_COMP_BORDER_SIZE" ) );
        }
        
        /**
         * Tooltips come from the shared LocalResCache instance.
         */
        public JToolTip createToolTip() {
            return LocalResCache.getInstance().getTip();
        }
        
        /**
         * Places the tooltip 22 pixels below the mouse position.
         */
        public Point getToolTipLocation(MouseEvent e) {
            Point mpt = e.getPoint();
            return new Point(mpt.x, mpt.y+22 );
        }
    }
}
