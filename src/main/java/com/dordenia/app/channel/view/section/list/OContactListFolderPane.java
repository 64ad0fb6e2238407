/*
 * Stacks several OAnimatingFolder panels top to bottom inside a scrollable pane and relays check
 * events between them and the outside. Each folder added through addFolder sends its check change
 * events up to this pane, which re-fires them to its own listeners. Update events given to
 * checkUpdated are broadcast to every folder, each deciding which of its items match. The layout
 * sizes each folder from its required dimension, so a drawer's ratio decides how much of its
 * content shows.
 */
package com.dordenia.app.channel.view.section.list;

import com.dordenia.app.channel.event.ChannelCheckChangeEvent;
import com.dordenia.app.channel.event.ChannelCheckChangeListener;
import com.dordenia.app.channel.event.ChannelCheckUpdateEvent;
import com.dordenia.app.channel.event.ChannelCheckUpdateListener;
import com.dordenia.app.channel.view.section.OContactFolderList;
import com.dordenia.app.channel.view.section.element.ContactFolderItem;
import com.dordenia.framework.widget.basic.event.ContactFolderUpdateEvent;
import com.dordenia.framework.widget.basic.event.ContactFolderUpdateListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.Scrollable;

/**
 * 联系人列表文件夹面板
 *
 */
public class OContactListFolderPane extends JComponent implements Scrollable, ContactFolderUpdateListener, ChannelCheckChangeListener, ChannelCheckUpdateListener {

    /**
     * Folders in display order; the layout manager iterates this list, not the container's
     * children.
     */
    private ArrayList<OAnimatingFolder> tabs = new ArrayList<OAnimatingFolder>();
    private boolean animated;
    /**
     * Created with a reference to this pane, so it exists before any folder is added.
     */
    private OContactListFolderPaneCtrler listCtrler = new OContactListFolderPaneCtrler( this );

    private List<ChannelCheckChangeListener> checkListeners = new ArrayList<ChannelCheckChangeListener>();
    private List<ChannelCheckUpdateListener> updateListeners = new ArrayList<ChannelCheckUpdateListener>();


    public OContactListFolderPane() {
        setLayout( new FolderPaneLayout() );
        init();
    }

    private void init() {
        setOpaque( false );
        setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ) );
    }


    public void addFolder( String title, JComponent comp ) {
        addFolder( title, true, comp, true );
    }


    public void addFolder( String title, JComponent comp, boolean isCaption ) {
        addFolder( title, true, comp, isCaption );
    }


    /**
     * Wires both directions: the folder reports changes to this pane, and this pane sends update
     * events to the folder. It is also handed to listCtrler.
     */
    public void addFolder( String title, boolean expanded, JComponent comp, boolean isCaption ) {
        OAnimatingFolder tab = new OAnimatingFolder( title, expanded, comp, isCaption );
        tab.addChannelCheckChangeListener( this );
        this.addChannelCheckUpdateListener( tab );
        tabs.add( tab );
        add( tab );
        listCtrler.addTab( tab );
    }


    /**
     * The tabs list and update listeners are emptied along with the children, so later update
     * events reach no old folder; the pane's own check listeners are kept.
     */
    public void clearFolders() {
        tabs.clear();
        updateListeners.clear();
        removeAll();
        validate();
        repaint();
        getLayout().layoutContainer( this );
    }


    @Override
    public void folderUpdate( ContactFolderUpdateEvent e ) {
        // The event source is cast directly, so it must be a ContactFolderItem.
        ContactFolderItem source = (ContactFolderItem) e.getSource();
        if ( tabs == null || tabs.isEmpty() ) return;
        for ( OAnimatingFolder tab : tabs ) {
            if ( tab.getDrawer().getContent() instanceof OContactFolderList ) {
                OContactFolderList listPane = (OContactFolderList) tab.getDrawer().getContent();
                // Items compare by an equal list of contact IDs, and only the first matching
                // folder's drawer image is refreshed before returning.
                for ( ContactFolderItem inItem : listPane.getItems() ) {
                    if ( inItem.getContactIDs().equals( source.getContactIDs() ) ) {
                        tab.getDrawer().updateOffImage();
                        return;
                    }
                }
            }
        }
    }


    /**
     * Refreshes the drawer image of each folder regardless of content.
     */
    public void forceUpdateImage() {
        if ( tabs == null || tabs.isEmpty() ) return;
        for ( OAnimatingFolder tab : tabs ) {
            tab.getDrawer().updateOffImage();
        }
    }


    public boolean isAnimated() {
        return animated;
    }


    public void setAnimated( boolean animated ) {
        this.animated = animated;
    }


    ArrayList<OAnimatingFolder> getTabs() {
        return tabs;
    }


    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }


    /**
     * Scrolling moves 10 pixels per unit and 100 per block, whatever the orientation or direction.
     */
    @Override
    public int getScrollableUnitIncrement( Rectangle visibleRect, int orientation, int direction ) {
        return 10;
    }


    @Override
    public int getScrollableBlockIncrement( Rectangle visibleRect, int orientation, int direction ) {
        return 100;
    }


    /**
     * Not tracking the viewport width or height keeps the preferred size, so the enclosing scroll
     * pane scrolls both ways.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }


    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }


    class FolderPaneLayout implements LayoutManager {
        private static final int INTER_TAB_PADDING = 0;


        public FolderPaneLayout() {
        }


        public void addLayoutComponent( String name, Component comp ) {
        }


        public void removeLayoutComponent( Component comp ) {
        }


        /**
         * Width is the widest folder and height the sum of all folders, plus insets. Example:
         * folders 150x124 and 180x24 with zero insets give 180x148.
         */
        public Dimension preferredLayoutSize( Container parent ) {
            Insets insets = parent.getInsets();

            int w = 0;
            int h = 0;

            for ( OAnimatingFolder tab : tabs ) {
                Dimension dim = tab.getRequiredDimension();
                if ( dim.width > w ) w = dim.width;
                h += dim.height + INTER_TAB_PADDING;
            }

            w += insets.left + insets.right;
            h += insets.top + insets.bottom;

            return new Dimension( w, h );
        }


        public Dimension minimumLayoutSize( Container parent ) {
            return new Dimension( 0, 0 );
        }


        public void layoutContainer( Container parent ) {
            Insets insets = parent.getInsets();

            int x = insets.left;
            int y = insets.top;

            // Each folder sits at the left inset with its own required size, directly under the
            // previous one; doLayout places its caption and drawer at once for the new bounds.
            for ( OAnimatingFolder tab : tabs ) {
                Dimension dim = tab.getRequiredDimension();
                tab.setBounds( x, y, dim.width, dim.height );
                tab.doLayout();
                y += dim.height + INTER_TAB_PADDING;
            }
        }
    }


    public void addChannelCheckChangeListener( final ChannelCheckChangeListener listener ) {
        checkListeners.add( listener );
    }


    public void removeChannelCheckChangeListener( final ChannelCheckChangeListener listener ) {
        if ( checkListeners.contains( listener ) ) {
            checkListeners.remove( listener );
        }
    }


    private void fireChannelCheckChangeEvent( final ChannelCheckChangeEvent event ) {
        for ( final ChannelCheckChangeListener l : checkListeners ) {
            l.checkChanged( event );
        }
    }


    public void addChannelCheckUpdateListener( final ChannelCheckUpdateListener listener ) {
        updateListeners.add( listener );
    }


    public void removeChannelCheckUpdateListener( final ChannelCheckUpdateListener listener ) {
        if ( updateListeners.contains( listener ) ) {
            updateListeners.remove( listener );
        }
    }


    private void fireChannelCheckUpdateEvent( final ChannelCheckUpdateEvent event ) {
        for ( final ChannelCheckUpdateListener l : updateListeners ) {
            l.checkUpdated( event );
        }
    }


    @Override
    public void checkChanged( ChannelCheckChangeEvent event ) {
        fireChannelCheckChangeEvent( event );
    }


    @Override
    public void checkUpdated( ChannelCheckUpdateEvent event ) {
        fireChannelCheckUpdateEvent( event );
    }
}
