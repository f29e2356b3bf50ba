package com.pelvivan.kickelhahn.core.ui.signal;

import com.pelvivan.kickelhahn.core.manager.ManagedEditor;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.board.BoardViewer;
import com.pelvivan.kickelhahn.core.ui.common.IconButton;
import com.pelvivan.kickelhahn.core.ui.event.UiEvent;
import com.pelvivan.kickelhahn.core.ui.event.UiEventListener;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;

/**
 * Editor that shows the TAP signals as a timing diagram.
 */
@SuppressWarnings("serial")
public final class SignalWatcherEditor extends ViewerEditor 
	implements ActionListener, UiEventListener
{
	/** Signal View **/
	private SignalView view;
	
	/** Clear All Button **/
	private JButton clearButton;
	
	/** Restore Button **/
	private JButton restoreButton;

	/**
	 * Creates a new instance.
	 * 
	 * @param app is the main application UI controller
	 */
	public SignalWatcherEditor(MainFrame app)
	{
		super(app);
		setShowFileName(false);
		initComponents();
	}
	
	/* ------------------------------------------------------------------------
	 * shared public methods go below
	 * ------------------------------------------------------------------------ */
	
	/**
	 * Restores the default signal rows.
	 */
	@Override
	public final void close()
	{
		// Closing restores the default rows but leaves the recorded samples in place.
		view.rebuildRows();
	}
	
	/**
	 * Returns null; this editor has no target.
	 */
	@Override
	public final ManagedEditor getTarget()
	{
		return null;
	}
	
	/**
	 * Returns true, if this editor has correspondent file.
	 */
	@Override
	protected final boolean isRecentFileEnabled()
	{
		return false;
	}
	
	/**
	 * Gets tab title.
	 */
	@Override
	protected final String getTabTitle()
	{
		return "Signal Watcher";
	}

	/**
	 * Clears the signals and restores the default rows.
	 */
	@Override
	public final void newFile()
	{
		// Clearing comes before the rebuild, but rows are the same objects, so the order only
		// affects which repaint shows first.
		view.clearRows();
		view.rebuildRows();
	}
	
   /**
    * Clears the signal rows.
    */
   private void addButtonPanel()
   {
	   // The name notwithstanding, this only clears the recorded samples.
	   view.clearRows();
   }
   
   	/**
   	 * Does nothing.
   	 */
	@Override
	protected final void readContent(File file) throws Exception { }
	
   	/**
   	 * Does nothing.
   	 */
	@Override
	protected final void writeContent(File file) throws IOException  { }
   
   /**
    * Returns editors name.
    */
   @Override
   public final String getName()
   {
       return "Signal Watcher";
   }
   
   /**
    * Mode changed.
    * @param editable
    */
   @Override
   protected final void applyEditable(boolean editable)
   {
	   // Any change of edit mode wipes the samples and restores the default rows.
	   view.clearRows();
	   view.rebuildRows();
   }
   
   /**
    * Does nothing.
    */
   @Override
   protected final void updateButtons(File file)
   {
       // nothing to do here.
   }
   
   /**
    * Gets node's icon-path.
    */
   @Override
   public final String getIconPath()
   {
       // The icon path is built with the platform file separator.
       return "editors" + File.separator + "signalVE16x16.png";
   }

	/* ------------------------------------------------------------------------
	 * Implementation of the ActionListener
	 * ------------------------------------------------------------------------ */
	
	/**
	 * ActionListener implementation for the toolbar buttons.
	 */
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		
		if (source == clearButton)
			view.clearRows();
		else if (source == restoreButton)
			view.rebuildRows();
	}

	/* ------------------------------------------------------------------------
	 * Component setup goes below.
	 * ------------------------------------------------------------------------ */
	
	/**
	 * Inits components of the panel.
	 */
	private void initComponents()
	{
		setupButtonBar(1, 1);

		clearButton = new IconButton(getApp().loadIcon("clear.png"));
		clearButton.setToolTipText("Clear all signals");
		clearButton.addActionListener(this);
		addToolbarComponent(clearButton);

		restoreButton = new IconButton(getApp().loadIcon("redo.png"));
		restoreButton.setToolTipText("Restore defaults");
		restoreButton.addActionListener(this);
		addToolbarComponent(restoreButton);
		
		// The view is created last so that the toolbar already exists when the content area is
		// filled.
		view = new SignalView(getApp());
		add(view, BorderLayout.CENTER);
	}
	
	/* ------------------------------------------------------------------------
	 * UI Event Implementation
	 * ------------------------------------------------------------------------ */
	
    /**
     * Clears the signals on board viewer events. 
     */
    @Override
    public final void onViewerEvent(UiEvent event)
    {  
    	// is called on Viewer event
    	if (event.getEditor() instanceof BoardViewer)
    		addButtonPanel();
    }
}
