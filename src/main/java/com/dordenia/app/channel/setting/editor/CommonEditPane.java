/*
 * A Swing pane that edits one account's common mail settings: polling, new-mail alerts,
 * auto-reply, the reply/forward subject style, font, signature and the two save-to paths. The
 * constructor builds the widgets, then registers this object as their listener, then loads stored
 * values from the model. Because listeners are attached before loading, loading also updates the
 * visibility of the interval row and the auto-reply area; `refresh` then disables Save last. Any
 * later edit enables Save. Save copies widget values into the model on the Swing thread and
 * persists them on a pool thread. Both buttons return to the setting pane.
 */
package com.dordenia.app.channel.setting.editor;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.setting.SettingController;
import com.dordenia.app.channel.util.ChannelShowUtil;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorListener;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterWholeNewImpl;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelector;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * One instance listens to every editable widget: check boxes and combos, both text documents, and
 * both path selectors.
 */
public class CommonEditPane
		extends JComponent
		implements ItemListener, OPathSelectorListener, DocumentListener {

	/**
	 * Holds settings as string values keyed by name; `refresh` reads from it and `getEditValues`
	 * writes to it, using identical key strings.
	 */
	private CommomEditModel	model;
	private UIAdapterUtil	adapterUtil;
	/**
	 * Base spacing unit; every gap, inset and fixed width below is a multiple of it.
	 */
	private int				space;

	private JPanel			editPane;
	/**
	 * Interval row, placed beside the auto-poll check box; it is visible only while that box is
	 * selected and starts hidden.
	 */
	private Box				autoReceiveBox;
	private OCheckBox		autoReceive;
	/**
	 * Not added to any panel when created; `itemStateChanged` adds it to the receive section when
	 * auto-reply is selected and removes it when auto-reply is cleared.
	 */
	private OTextArea		autoReceiptContent;
	private OCheckBox		autoReceipt;
	private OComboBox		autoReceiveTime;
	private OCheckBox		reveiveTip;
	private OComboBox		cboReFwType;
	private OCheckBox		reWithAttach;
	private OTextArea		signatureContent;
	private OPathSelector   contentPath;
	private OPathSelector   attachPath;
	private OComboBox		mailFont;
	private OButtonEx		save;
	/**
	 * Set on the Swing thread when a save starts and cleared in the `invokeLater` callback; clicks
	 * while it is set are ignored.
	 */
	private boolean			saving;

	/**
	 * Combo items are Integers, so `refresh` selects one with an Integer parsed from the stored
	 * string, and `getEditValues` writes it back with `toString`.
	 */
	private static final Integer[] AUTO_RECEIVE_INTERVALS = { 5, 15, 30, 60 };
	/**
	 * Localized labels; the model stores only the selected index, 0 to 2.
	 */
	private final String[] mailFonts = new String[3];

	public CommonEditPane( UserAccount account ) {

		this.model = new CommomEditModel( account );
		this.adapterUtil = UIAdapterUtil.getInstance();
		this.space = adapterUtil.getGlobalBaseSize( "SPACING" );

		this.mailFonts[0] = adapterUtil.getLocalString( "Channel_CommonSetting_Font_1" );
		this.mailFonts[1] = adapterUtil.getLocalString( "Channel_CommonSetting_Font_2" );
		this.mailFonts[2] = adapterUtil.getLocalString( "Channel_CommonSetting_Font_3" );

		// The order matters: listeners need the widgets to exist, and `refresh` relies on those
		// listeners being in place.
		createComps();
		requireFunctions();
		refresh();
	}

	private void createComps() {

		/*****************************************************
		 * set layout of edit pane
		 *****************************************************/
		this.setLayout( new MigLayout( "insets 0 ", "100%!", "[90%][10%]" ) );

		int compHeight = adapterUtil.getGlobalBaseSize( "COMP_HEIGHT" );

		this.editPane = new JPanel();

		editPane.setOpaque( false );
		JScrollPane jScrollPane = new JScrollPane( editPane );
		jScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
		jScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		jScrollPane.setVerticalScrollBar( new OScrollBar( 1, adapterUtil.getGlobalColor( "TEXT_LIGHT_GRAY" ) ) );
		jScrollPane.setBorder( null );
		jScrollPane.setOpaque( false );
		jScrollPane.getViewport().setOpaque( false );
		jScrollPane.setEnabled( true );
		this.add( jScrollPane, "span, w 100%!" );
		// Top and bottom insets of twice the spacing with no side insets; a single filling column;
		// the four sections stack because each is added with "wrap".
		editPane.setLayout( new MigLayout( "insets " + space * 2 + " 0 " + space * 2 + " 0",
				"[100%, fill]",
				"[]" + space * 3 + "[]" ) );
		/*****************************************************
		 * end of layout setting
		 *****************************************************/

		/****************************************************
		 * add reveive pane
		 ****************************************************/
		JPanel reveive = new TitledPanel( adapterUtil.getLocalString( "Channel_CommonSetting_Poll" ),
				new MigLayout( "insets " + space, "[100%]", "[]" + space * 2 + "[]" ) );
		editPane.add( reveive, "wrap" );
		autoReceive = new OCheckBox( adapterUtil.getLocalString( "Channel_CommonSetting_AutoPoll" ) );
		autoReceive.setFont( adapterUtil.getGlobalFont( "DESCRIPTION_FONT" ) );
		// The check box and the interval row share cell 0 0, so the interval controls appear on
		// the same line as the check box.
		reveive.add( autoReceive, "cell 0 0" );
		autoReceiveBox = Box.createHorizontalBox();
		autoReceiveBox.add( Box.createHorizontalStrut( space * 6 ) );
		autoReceiveBox.add( createLable( adapterUtil.getLocalString( "Channel_CommonSetting_AutoPoll_Sep" ) ) );
		autoReceiveTime = new OComboBox( AUTO_RECEIVE_INTERVALS );
		autoReceiveTime.setPreferredSize( new Dimension( space * 15, compHeight ) );
		autoReceiveBox.add( Box.createHorizontalStrut( space ) );
		autoReceiveBox.add( autoReceiveTime );
		autoReceiveBox.add( Box.createHorizontalStrut( space ) );
		autoReceiveBox.add( createLable( adapterUtil.getLocalString( "Channel_CommonSetting_AutoMin" ) ) );
		reveive.add( autoReceiveBox, "cell 0 0, wrap" );
		autoReceiveBox.setVisible( false );

		reveiveTip = new OCheckBox( adapterUtil.getLocalString( "Channel_CommonSetting_PollAlarm" ) );
		reveiveTip.setFont( adapterUtil.getGlobalFont( "DESCRIPTION_FONT" ) );
		reveive.add( reveiveTip, "wrap" );

		autoReceipt = new OCheckBox( adapterUtil.getLocalString( "Channel_CommonSetting_AutoReplay" ) );
		autoReceipt.setFont( adapterUtil.getGlobalFont( "DESCRIPTION_FONT" ) );
		reveive.add( autoReceipt, "wrap" );
		autoReceiptContent = new OTextArea();
		autoReceiptContent.setFont( adapterUtil.getGlobalFont( "DESCRIPTION_FONT" ) );

		/***************************************************
		 * reply and forward pane
		 ***************************************************/
		JPanel replyAndForward = new TitledPanel( adapterUtil.getLocalString( "Channel_CommonSetting_ForRep" ),
				new MigLayout( "insets " + space, "[100%]", "[]" + space * 2 + "[]" ) );
		editPane.add( replyAndForward, "wrap" );

		replyAndForward.add( createLable( adapterUtil.getLocalString( "Channel_CommonSetting_ForRep_Sub" ) ), "cell 0 0" );
		// Items are `ReplyTitle` constants shown through their description; the model stores the
		// selected index, so `ENGLISH` is stored as "0" and `CHINESE` as "1".
		cboReFwType = new OComboBox( ReplyTitle.values() );
		replyAndForward.add( cboReFwType, "cell 0 0, wrap, h " + compHeight + "!, w " + ( space * 38 ) + "!" );

		reWithAttach = new OCheckBox( adapterUtil.getLocalString( "Channel_CommonSetting_ForAttach" ) );
		reWithAttach.setFont( adapterUtil.getGlobalFont( "DESCRIPTION_FONT" ) );
		replyAndForward.add( reWithAttach );

		// mail send
		JPanel forWrite = new TitledPanel( adapterUtil.getLocalString( "Channel_CommonSetting_Send" ),
				new MigLayout( "insets " + space, "[10%][90%]", "[]" + space * 2 + "[]" ) );
		editPane.add( forWrite, "wrap" );

		forWrite.add( createLable( adapterUtil.getLocalString( "Channel_CommonSetting_UseFont" ) ), "cell 0 0" );
		mailFont = new OComboBox( mailFonts );
		forWrite.add( mailFont, "cell 1 0, w " + ( space * 20 ) + "!, h " + compHeight + "!" );

		forWrite.add( createLable( adapterUtil.getLocalString( "Channel_CommonSetting_UseSign" ) ), "cell 0 1, top" );
		signatureContent = new OTextArea();
		signatureContent.setFont( adapterUtil.getGlobalFont( "DESCRIPTION_FONT" ) );
		forWrite.add( signatureContent, "cell 1 1, growx, h " + ( space * 17 ) + "!, gapright " + ( space * 5 ) );

		// save to information
		JPanel saveToInfo = new TitledPanel( adapterUtil.getLocalString( "Channel_CommonSetting_Save" ),
				new MigLayout( "insets " + space, "[10%][90%]", "[]" + space * 2 + "[]" ) );
		editPane.add( saveToInfo, "wrap" );

		saveToInfo.add( createLable( adapterUtil.getLocalString( "Channel_CommonSetting_Save_Msg_Path" ) ), "cell 0 0" );
		// Both path selectors start from the same default path string before `refresh` applies the
		// stored paths.
		String defaultPath = "[1][1007][1139][1417]";
		contentPath = new OPathSelector( defaultPath, 1, true );
		// Each selector gets its own filter instance configured with its own extension list passed
		// to `setOldertypes`.
		OPathSelectorFilterWholeNewImpl filter = new OPathSelectorFilterWholeNewImpl();
		List<String> types = new ArrayList<String> ();
		types.add( "html" );
		filter.setOldertypes( types );
		contentPath.addFilter( filter );

		saveToInfo.add( contentPath, "cell 1 0, growx" );

		saveToInfo.add( createLable( adapterUtil.getLocalString( "Channel_CommonSetting_Save_Attach_Path" ) ), "cell 0 1" );
		attachPath = new OPathSelector( defaultPath, 1, true );
		filter = new OPathSelectorFilterWholeNewImpl();
		types = new ArrayList<String> ();
		types.add( "pdf" );
		types.add( "mp3" );
		types.add( "wma" );
		types.add( "wav" );
		types.add( "asf" );
		types.add( "wmv" );
		types.add( "mpg" );
		types.add( "mpeg" );
		types.add( "mov" );
		types.add( "mp4" );
		types.add( "3gp" );
		types.add( "avi" );
		types.add( "jpg" );
		types.add( "jpeg" );
		types.add( "gif" );
		types.add( "bmp" );
		types.add( "docx" );
		types.add( "doc" );
		types.add( "xlsx" );
		types.add( "xls" );
		types.add( "pptx" );
		types.add( "ppt" );
		types.add( "htmlx" );
		types.add( "html" );
		filter.setOldertypes( types );
		attachPath.addFilter( filter );

		saveToInfo.add( attachPath, "cell 1 1, growx" );

		/****************************************************
		 * function pane
		 ****************************************************/
		JPanel functionPanel = new JPanel( new MigLayout( "insets 0", "[100%, right]", "[100%, center]" ) );
		functionPanel.setOpaque( false );
		functionPanel.setBorder( BorderFactory.createMatteBorder( 1, 0, 0, 0, adapterUtil.getGlobalColor( "TEXTBORDER_DISABLED_DEEP_GRAY" ) ) );
		// The bar has a fixed height: one component height plus six spacing units.
		this.add( functionPanel, "w 100%!, h " + ( compHeight + space * 6 ) + "!" );

		save = new OButtonEx();
		save.setText( adapterUtil.getGlobalString( "Global_Button_Ok" ) );
		save.setActionCommand( "Save" );
		save.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed( ActionEvent e ) {

				// Prevents a second background save while the first is still running.
				if ( saving ) {
					return;
				}
				// A blank or whitespace-only auto-reply text stops the save with a warning, and
				// nothing is written to the model.
				if ( autoReceipt.isSelected() ) {
					String autoReContent = autoReceiptContent.getText();
					if ( autoReContent == null || autoReContent.trim().isEmpty() ) {
						// alert no content for auto receipt
						OAlertFrame oAlertFrame = new OAlertFrame( adapterUtil.getLocalString( "Channel_Alert_Title" ), null, adapterUtil.getLocalString( "Channel_CommonSetting_AutoReplay_Error" ), OConfirmFrame.ConfirmType.WARN );
						ChannelShowUtil.showFrameInFrame( oAlertFrame, FrameUtil.getParentFrame( CommonEditPane.this ) );
						return;
					}
				}
				// Widget values are read on the Swing thread before the task is queued; only
				// `model.save` runs on the pool thread.
				setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
				getEditValues();
				saving = true;

				FixedThreadPool.getInstance().execute( new Runnable() {

					@Override
					public void run() {

						model.save();

						// Cursor, flag and button changes must go back to the Swing thread.
						SwingUtilities.invokeLater( new Runnable() {

							@Override
							public void run() {

								setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
								saving = false;
								// Disabled after saving so that Save is enabled again only when
								// something is edited.
								save.setEnabled( false );
								ChannelCache.getClassSingle( SettingController.class ).showSettingPane();
							}
						} );
					}
				} );

			}
		} );
		// Starts disabled; `refresh` disables it again after loading.
		save.setEnabled( false );
		functionPanel.add( save, "cell 1 0, w " + save.getDefaultSize().width + "!, h " + compHeight + "!, gapright " + ( space * 2 ) );
		OButtonEx cancel = new OButtonEx();
		cancel.setText( adapterUtil.getGlobalString( "Global_Button_Cancel" ) );
		cancel.setActionCommand( "Cancel" );
		cancel.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed( ActionEvent e ) {

				// Leaves the model as it is, so unsaved edits are dropped when the pane is rebuilt
				// from the model.
				ChannelCache.getClassSingle( SettingController.class ).showSettingPane();
			}
		} );
		functionPanel.add( cancel, "cell 1 0, w " + cancel.getDefaultSize().width + "!, h " + compHeight + "!, gapright " + ( space * 4 ) );
	}

	private void requireFunctions() {

		autoReceive.addItemListener( this );
		autoReceiveTime.addItemListener( this );

		reveiveTip.addItemListener( this );
		autoReceipt.addItemListener( this );

		// Text areas are tracked through their underlying documents, so each typed or deleted
		// character enables Save.
		autoReceiptContent.getTextArea().getDocument().addDocumentListener( this );

		cboReFwType.addItemListener( this );
		reWithAttach.addItemListener( this );

		mailFont.addItemListener( this );
		signatureContent.getTextArea().getDocument().addDocumentListener( this );
		contentPath.addListeners( this );
		attachPath.addListeners( this );
	}

	/**
	 * Flags are true only for the exact string "1". Numeric keys go through `new Integer`, so a
	 * non-numeric stored value throws `NumberFormatException`. Example: "Re-Fw-Type" = "1" selects
	 * `CHINESE`. Selecting auto-reply here fires `itemStateChanged`, which shows the text area and
	 * fills in a default text if the area is empty at that moment; the next step then replaces
	 * that text with the stored content.
	 */
	private void refresh() {

		autoReceive.setSelected( model.getValue( "Receive-Auto" ).equals( "1" ) ? true : false );

		autoReceiveTime.setSelectedItem( new Integer( model.getValue( "Receive-Auto-Interval" ) ) );
		reveiveTip.setSelected( model.getValue( "Receive-Alert" ).equals( "1" ) ? true : false );

		autoReceipt.setSelected( model.getValue( "Receive-Auto-Receipt" ).equals( "1" ) ? true : false );

		autoReceiptContent.setText( model.getValue( "Receive-Auto-Receipt-Content" ) );

		cboReFwType.setSelectedIndex( new Integer( model.getValue( "Re-Fw-Type" ) ) );

		reWithAttach.setSelected( model.getValue( "Re-Fw-Attach" ).equals( "1" ) ? true : false );

		mailFont.setSelectedIndex( new Integer( model.getValue( "New-Mail-Font" ) ) );

		signatureContent.setText( model.getValue( "New-Mail-Signature" ) );

		contentPath.changeSelector( model.getValue( "Save-Mail-Content-Path" ) );

		attachPath.changeSelector( model.getValue( "Save-Mail-Attach--Path" ) );

		// Runs last because the selections and text set above already fired listeners that enabled
		// Save.
		save.setEnabled( false );
	}

	/**
	 * The interval and the auto-reply text are written only while their check boxes are selected.
	 * Otherwise the model keeps its earlier values, so clearing auto-poll keeps the last chosen
	 * interval.
	 */
	private void getEditValues() {

		model.setValue( "Receive-Auto", autoReceive.isSelected() ? "1" : "0" );

		if ( autoReceive.isSelected() ) {
			model.setValue( "Receive-Auto-Interval", autoReceiveTime.getSelectedItem().toString() );
		}

		model.setValue( "Receive-Alert", reveiveTip.isSelected() ? "1" : "0" );

		model.setValue( "Receive-Auto-Receipt", autoReceipt.isSelected() ? "1" : "0" );

		if ( autoReceipt.isSelected() ) {
			model.setValue( "Receive-Auto-Receipt-Content", autoReceiptContent.getText() );
		}

		// The index is stored as a string, so selecting the second subject style stores "1".
		model.setValue( "Re-Fw-Type", cboReFwType.getSelectedIndex() + "" );

		model.setValue( "Re-Fw-Attach", reWithAttach.isSelected() ? "1" : "0" );

		model.setValue( "New-Mail-Font", mailFont.getSelectedIndex() + "" );

		model.setValue( "New-Mail-Signature", signatureContent.getText() );

		model.setValue( "Save-Mail-Content-Path", contentPath.getModel().getPath() );

		model.setValue( "Save-Mail-Attach--Path", attachPath.getModel().getPath() );
	}

	private JLabel createLable( String text ) {

		JLabel label = new JLabel( text );
		label.setFont( adapterUtil.getGlobalFont( "DESCRIPTION_FONT" ) );
		return label;
	}

	/**
	 * Insertions and removals count as edits; `changedUpdate` reports only attribute changes and
	 * does nothing.
	 */
	@Override
	public void insertUpdate( DocumentEvent e ) {

		save.setEnabled( true );
	}

	@Override
	public void removeUpdate( DocumentEvent e ) {

		save.setEnabled( true );
	}

	@Override
	public void changedUpdate( DocumentEvent e ) {}

	/**
	 * Descriptions are looked up once, when the enum class initializes, and `toString` returns
	 * them for the combo display.
	 */
	private enum ReplyTitle {
		ENGLISH( "0", UIAdapterUtil.getInstance().getLocalString( "Channel_CommonSetting_ReFW_En" ) ),
		CHINESE( "1", UIAdapterUtil.getInstance().getLocalString( "Channel_CommonSetting_ReFW_Ch" ) );

		final String	type;
		final String	description;

		ReplyTitle( String type, String description ) {

			this.type = type;
			this.description = description;
		}

		@Override
		public String toString() {

			return description;
		}
	}

	/**
	 * Runs for both selection and deselection events from any registered widget, and every path
	 * ends by enabling Save.
	 */
	@Override
	public void itemStateChanged( ItemEvent e ) {

		if ( e.getSource().equals( autoReceive ) ) {
			autoReceiveBox.setVisible( autoReceive.isSelected() );
		} else if ( e.getSource().equals( autoReceipt ) ) {
			if ( autoReceipt.isSelected() ) {
				// The area is appended to the check box's parent, the receive section; it takes
				// the next row below the auto-reply check box, with fixed height and side gaps.
				autoReceipt.getParent().add( autoReceiptContent, "growx, h " + ( space * 17 ) + "!," + "gapleft " + ( space * 5 ) + ", gapright " + ( space * 5 ) );
				if ( autoReceiptContent.getText().isEmpty() ) {
					autoReceiptContent.setText( adapterUtil.getLocalString( "Channel_CommonSetting_AutoReplay_Content" ) );
				}
			} else {
				autoReceipt.getParent().remove( autoReceiptContent );
			}
			// Needed so the layout reflects the added or removed component.
			revalidate();
		} else if ( e.getSource().equals( reveiveTip ) || e.getSource().equals( reWithAttach ) ) {

		}

		save.setEnabled( true );
	}

	/**
	 * Fires when either path selector reports a new selection.
	 */
	@Override
	public void pathSelected( OPathSelectorEvent opse ) {

		save.setEnabled( true );
	}

	/**
	 * A non-static inner class because it reads the outer `adapterUtil` for its colors and fonts.
	 */
	private class TitledPanel extends JPanel {

		private static final long	serialVersionUID	= -4495490845616685012L;

		public TitledPanel( String title, LayoutManager layoutManager ) {

			super( layoutManager );
			setOpaque( false );
			// A line border drawn as a rounded ring with arc 8. The even-odd path fills the outer
			// rounded rectangle minus the inner one. With thickness 1, width 100 and height 50,
			// the outer shape is 0,0,100,50 and the inner is 1,1,98,48, giving a 1-pixel ring. The
			// color and antialias hint are restored afterwards.
			LineBorder lineBorder = new LineBorder( adapterUtil.getGlobalColor( "BLACK_PER" ), 1 ) {

				private static final long	serialVersionUID	= -2834370162623377596L;

				@Override
				public void paintBorder( Component c, Graphics g, int x, int y, int width, int height ) {

					if ( ( this.thickness > 0 ) && ( g instanceof Graphics2D ) ) {
						Graphics2D g2d = ( Graphics2D ) g;
						Object antialiasingHint = g2d.getRenderingHint( RenderingHints.KEY_ANTIALIASING );
						g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
						Color oldColor = g2d.getColor();

						g2d.setColor( this.lineColor );

						int offs = this.thickness;
						int size = offs + offs;
						Shape outer;
						Shape inner;

						// rounded ring between the outer and inner rectangles
						outer = new RoundRectangle2D.Float( x, y, width, height, 8.0F, 8.0F );
						inner = new RoundRectangle2D.Float( x + offs, y + offs, width - size, height - size, 8.0F, 8.0F );

						Path2D path = new Path2D.Float( Path2D.WIND_EVEN_ODD );
						path.append( outer, false );
						path.append( inner, false );
						g2d.fill( path );
						g2d.setColor( oldColor );
						g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, antialiasingHint );
					}
				}
			};
			// Replaces the standard title painting: it draws the rounded line border with a gap
			// cut out around the title, then paints the title text as a label.
			setBorder( new TitledBorder( lineBorder, title, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, adapterUtil.getGlobalFont( "BODY_FONT" ), adapterUtil.getGlobalColor( "DEEP_BLUE" ) ) {

				private static final long	serialVersionUID	= -5792104397463659141L;

				@Override
				public void paintBorder( Component c, Graphics g, int x, int y, int width, int height ) {

					Border border_ori = getBorder();
					JLabel label = new JLabel( getTitle() );
					label.setFont( getTitleFont() );
					label.setForeground( getTitleColor() );
					int edge = 2;
					Dimension size = label.getPreferredSize();
					// A fixed 36-pixel title indent from the left edge; `top` is 0, so the title
					// is centered on the border's top line.
					Insets insets = new Insets( 0, 36, 0, 0 );
					int borderX = x + edge;
					int borderY = y + edge;
					int borderW = width - edge - edge;
					int borderH = height - edge - edge;
					int labelY = y;
					int labelH = size.height;
					// Example with `labelH` 16 and `edge` 2: `top` = 2 + 0 - 8 = -6, which is
					// below `edge`. `borderY` therefore moves down to y+8 and `borderH` shrinks by
					// 6, so the top line passes through the vertical middle of the title.
					insets.top = edge + insets.top / 2 - labelH / 2;
					if ( insets.top < edge ) {
						borderY -= insets.top;
						borderH += insets.top;
					} else {
						labelY += insets.top;
					}
					// `labelX` becomes x + 36 + 2 + 5 = x + 43. `labelW` is the preferred text
					// width, capped by the space left between the side insets.
					insets.left += edge + 5;
					insets.right += edge + 5;
					int labelX = x;
					int labelW = width - insets.left - insets.right;
					if ( labelW > size.width ) {
						labelW = size.width;
					}
					labelX += insets.left;
					int textSpacing = 20;
					// clip out the title area so the line border is not drawn behind the label
					Graphics2D g2d = ( Graphics2D ) g.create();
					Path2D path = new Path2D.Float();
					// Four clip rectangles: the band above the title, the parts left and right of
					// the title minus the spacing, and everything below it. The right rectangle
					// ends at the border's right edge, `borderX + borderW`.
					path.append( new Rectangle( borderX, borderY, borderW, labelY - borderY ), false );
					path.append( new Rectangle( borderX, labelY, labelX - borderX - textSpacing, labelH ), false );
					path.append( new Rectangle( labelX + labelW + textSpacing, labelY, borderX - labelX + borderW - labelW - textSpacing, labelH ), false );
					path.append( new Rectangle( borderX, labelY + labelH, borderW, borderY - labelY + borderH - labelH ), false );
					g2d.clip( path );
					border_ori.paintBorder( c, g2d, borderX, borderY, borderW, borderH );
					g2d.dispose();
					// Translating lets the label paint at its own origin; translating back
					// restores the caller's coordinates.
					g.translate( labelX, labelY );
					label.setSize( labelW, labelH );
					label.paint( g );
					g.translate( -labelX, -labelY );

				}
			} );
		}
	}
}
