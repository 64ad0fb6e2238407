/*
 * Builds one collapsible contact folder: an optional caption strip on top and an OAnimatingDrawer
 * below that holds the content component. It keeps the caption's check box and the list items'
 * check states consistent in both directions: ticking items updates the caption, and ticking the
 * caption sets every item. Check change events from the caption or list pass through checkChanged
 * and are then re-fired to this folder's own listeners. Update events arriving from outside go
 * through checkUpdated, which sets matching items and recomputes the caption state.
 */
package com.dordenia.app.channel.view.section.list;

import com.dordenia.app.channel.event.ChannelCheckChangeEvent;
import com.dordenia.app.channel.event.ChannelCheckChangeListener;
import com.dordenia.app.channel.event.ChannelCheckUpdateEvent;
import com.dordenia.app.channel.event.ChannelCheckUpdateListener;
import com.dordenia.app.channel.view.section.OContactFolderCaption;
import com.dordenia.app.channel.view.section.OContactFolderList;
import com.dordenia.app.channel.view.section.element.ContactFolderItem;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * 一个文件夹的主面板
 *
 */
public class OAnimatingFolder extends JComponent implements ChannelCheckChangeListener, ChannelCheckUpdateListener {

    private UIAdapterUtil uIAdapterUtil;

    /**
     * Pixel height reserved for the caption; it stays 0 without a caption, so the layout then
     * starts the drawer at y 0.
     */
    private int captionHeight;
    private int space;

    /**
     * Null when the folder was built with isCaption false; every use below checks for that.
     */
    private OContactFolderCaption caption;
    private OAnimatingDrawer drawer;

    /**
     * Receivers of every check change event this folder handles, fired only after caption and
     * items have been synced.
     */
    private List<ChannelCheckChangeListener> checkListeners = new ArrayList<ChannelCheckChangeListener>();


    OAnimatingFolder( String text, JComponent comp ) {
        this( text, true, comp, true );
    }

    OAnimatingFolder( String text, JComponent comp, boolean isCaption ) {
        this( text, true, comp, isCaption );
    }

    /**
     * loadRes must run first because the caption height is read through the uIAdapterUtil it sets.
     * The drawer starts at ratio 1 when expanded and 0 when collapsed, and the folder registers on
     * both caption and list so their clicks reach checkChanged.
     */
    OAnimatingFolder( String title, boolean expanded, JComponent comp, boolean isCaption ) {
        loadRes();
        this.setLayout( new FolderTabLayout() );

        if ( isCaption ) {
            captionHeight = uIAdapterUtil.getLocalBaseSize( "CHANNEL_CONTACT_FOLDER_CAPTION_HEIGHT" );
            caption = new OContactFolderCaption( title, expanded );
            caption.addChannelCheckChangeListener( this );
            this.add( caption );
        } else {
            captionHeight = 0;
        }
        drawer = new OAnimatingDrawer( expanded ? 1d : 0d, comp );
        if ( comp instanceof OContactFolderList ) {
            OContactFolderList list = (OContactFolderList) comp;
            list.addChannelCheckChangeListener( this );
        }
        this.add( drawer );
    }


    OContactFolderCaption getCaption() {
        return caption;
    }

    OAnimatingDrawer getDrawer() {
        return drawer;
    }

    private void loadRes() {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        space = uIAdapterUtil.getGlobalBaseSize( "SPACING" );
    }

    /**
     * The height counts only the visible share of the content plus the caption. For example,
     * content height 200, ratio 0.5 and caption 24 give 124, and a collapsed drawer (ratio 0)
     * leaves just 24.
     */
    public Dimension getRequiredDimension() {
        int w = drawer.getContentWidth();
        int h = (int) ( drawer.getContentHeight() * drawer.getRatio() ) + captionHeight;
        return new Dimension( w, h );
    }

    public int getSpace() {
        return space;
    }

    @Override
    public void checkChanged( ChannelCheckChangeEvent event ) {
        Object obj = event.getSource();
        //联系人列表
        if ( obj instanceof OContactFolderList ) {

            OContactFolderList list = (OContactFolderList) obj;
            // Without a caption there is nothing to sync, but the event is still forwarded below.
            if ( caption != null ) {
                boolean flag = true;
                // flag ends true only if no item is unchecked, so an empty list also counts as all
                // checked and ticks the caption.
                for ( ContactFolderItem item : list.getModel().getOItems() ) {
                    if ( !item.isChecked() ) {
                        flag = false;
                        break;
                    }
                }
                if ( flag ) {
                    // The model is changed and repainted only when its state actually differs,
                    // which avoids needless repaints.
                    if ( !caption.getModel().isChecked() ) {
                        caption.getModel().setChecked( true );
                        caption.repaint();
                    }
                } else {
                    if ( caption.getModel().isChecked() ) {
                        caption.getModel().setChecked( false );
                        caption.repaint();
                    }
                }
            }
        }
        //如果是caption 那么需要去做全选or全不选的工作
        else if ( obj instanceof OContactFolderCaption ) {
            // A caption click copies the caption's new state to each item that differs.
            OContactFolderCaption cap = (OContactFolderCaption) obj;
            JComponent cmp = drawer.getContent();
            List<String> contactId = new ArrayList<String>();
            if ( cmp instanceof OContactFolderList ) {
                OContactFolderList list = (OContactFolderList) cmp;
                for ( ContactFolderItem item : list.getModel().getOItems() ) {
                    if ( item.isChecked() != cap.getModel().isChecked() ) {
                        item.setChecked( cap.getModel().isChecked() );
                        // Only the IDs of items whose state really changed are collected, so the
                        // event reports exactly the contacts affected.
                        contactId.addAll( item.getContactIDs() );
                    }
                }
                if ( contactId.size() > 0 ) {
                    list.repaint();
                }
                event.setContactIds( contactId );
            }
        }
        // Events from any source, including ones neither branch handles, are passed on to this
        // folder's listeners.
        fireChannelCheckChangeEvent( event );
    }


    public synchronized void addChannelCheckChangeListener( final ChannelCheckChangeListener listener ) {
        if ( null == checkListeners ) {
            checkListeners = new ArrayList<ChannelCheckChangeListener>();
        }
        checkListeners.add( listener );
    }


    public synchronized void removeChannelCheckChangeListener( final ChannelCheckChangeListener listener ) {
        checkListeners.remove( listener );
    }


    private void fireChannelCheckChangeEvent( final ChannelCheckChangeEvent event ) {
        for ( final ChannelCheckChangeListener l : checkListeners ) {
            l.checkChanged( event );
        }
    }

    @Override
    public void checkUpdated( ChannelCheckUpdateEvent event ) {
        // checked is the state to apply to every matching item.
        boolean checked = event.isCheckedAll();
        OContactFolderList list = null;
        if ( drawer.getContent() instanceof OContactFolderList ) {
            list = (OContactFolderList) drawer.getContent();
        }
        // Folders whose drawer holds something other than an OContactFolderList cannot take
        // updates, so this logs and stops.
        if ( list == null ) {
            Logger.getLogger( OAnimatingFolder.class ).error( "data error" );
            return;
        }
        List<ContactFolderItem> items = list.getItems();
        // temp stays true only while every item is checked
        boolean temp = true;
        for ( ContactFolderItem item : items ) {
            // An item matches when its contact IDs include all IDs in the event, so one event can
            // set several items.
            if ( item.getContactIDs().containsAll( event.getContactIds() ) ) {
                if ( item.isChecked() != checked ) {
                    item.setChecked( checked );
                }
            }
            // temp is read after any change, so it reflects the final states; once an unchecked
            // item is seen it stays false. Example: items A checked and B unchecked, event checks
            // B, temp ends true.
            if ( temp ) {
                temp = item.isChecked();
            }
        }
        if ( caption == null ) {
            repaint();
            return;
        }
        if ( caption.getModel().isChecked() != temp ) {
            caption.getModel().setChecked( temp );
        }
        repaint();
    }


    class FolderTabLayout implements LayoutManager {


        public void addLayoutComponent( String name, Component comp ) {
        }


        public void removeLayoutComponent( Component comp ) {
        }


        public Dimension preferredLayoutSize( Container parent ) {
            return parent.getPreferredSize();
        }


        public Dimension minimumLayoutSize( Container parent ) {
            return parent.getMinimumSize();
        }


        /**
         * The caption takes the top captionHeight pixels at full width, and the drawer fills all
         * the height below it.
         */
        public void layoutContainer( Container parent ) {
            int w = parent.getWidth();
            int h = parent.getHeight();
            if ( caption != null ) {
                if ( captionHeight != 0 ) {
                    caption.setBounds( 0, 0, w, captionHeight );
                }
            }
            drawer.setBounds( 0, captionHeight, w, h - captionHeight );
        }

    }
}
