/*
 * Hosts the signal timing diagram in a scroll pane and acts as the SignalContext that its rows
 * panel, row header and column header read their metrics from. TAP events from the TapManager feed
 * samples into four bit rows and one TAP-state row, two samples per clock cycle, so a cycle takes
 * two columns. Mouse presses select a row header or a sample column, and they open a popup menu.
 * Its actions clear the rows, remove a row, switch the bit rows between wave and value display, or
 * change the buffer size. Font metrics are computed lazily once a graphics context exists.
 */
package com.pelvivan.kickelhahn.core.ui.signal;

import com.pelvivan.kickelhahn.core.elements.tap.TapState;
import com.pelvivan.kickelhahn.core.manager.tap.TapEvent;
import com.pelvivan.kickelhahn.core.manager.tap.TapManager;
import com.pelvivan.kickelhahn.core.manager.tap.TapResult;
import com.pelvivan.kickelhahn.core.manager.tap.TapSampleListener;
import com.pelvivan.kickelhahn.core.manager.tap.TapStateListener;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

@SuppressWarnings("serial")
final class SignalView extends JScrollPane implements SignalContext, 
		TapSampleListener, TapStateListener, ActionListener, 
		ItemListener, MouseListener
{
	private SignalRowsPanel rowsPanel;

	private RowHeaderPanel rowHeader;

	private ColumnHeader columnHeader;

	/**
	 * Counted in samples, not clock cycles; each cycle adds two samples, so 100 holds 50 cycles.
	 */
	private int bufferSize = 100;

	/**
	 * Zero means the metric is not yet computed; getCellWidth and getCharWidth call updateMetrics
	 * again for as long as it stays zero.
	 */
	private int cellWidth = 0;

	private int rowHeight = 20;

	/**
	 * Sample column chosen by a mouse press, or -1; rows highlight the column whose newest-first
	 * position equals it.
	 */
	private int selectedIndex = -1;

	private int charWidth = 0;

	private int lineHeight = 0;

	private JPopupMenu popupMenu;
	
	private JMenuItem clearItem;
	private JMenuItem removeItem;
	private JMenuItem bufferSizeItem;
	private JRadioButtonMenuItem showDiagramItem;
	private JRadioButtonMenuItem showValuesItem;

	private MainFrame window;
	
	private BitRow tckRow;
	private BitRow tmsRow;
	private BitRow tdiRow;
	private BitRow tdoRow;
	private TapStateRow tapStateRow;

	
	public SignalView(MainFrame window)
	{
		this.window = window;
		
		setFont(Font.decode("Monospaced-plain-12"));

		rowsPanel = new SignalRowsPanel(this);
		rowHeader = new RowHeaderPanel(this);
		columnHeader = new ColumnHeader(this);

		setRowHeaderView(rowHeader);
		setColumnHeaderView(columnHeader);
		setViewportView(rowsPanel);

		// The popup menu must exist before rebuildRows, because rebuildRows calls updateRowModes,
		// which reads the radio items.
		createPopupMenu();
		
		tckRow = new BitRow("TCK", this);
		tmsRow = new BitRow("TMS", this);
		tdiRow = new BitRow("TDI", this);
		tdoRow = new BitRow("TDO", this);
		tapStateRow = new TapStateRow("TAP State", this);
		rebuildRows();
		
		// Usually there is no graphics context yet at this point, and the metric getters then
		// compute the values lazily later.
		updateMetrics();
		updateRowModes();
		
		this.addMouseListener(this);
		
		TapManager.getInstance().addEventListener((TapStateListener)this);
		TapManager.getInstance().addResultListener((TapSampleListener)this);
	}

	public final int getBufferSize()
	{
		return bufferSize;
	}

	/**
	 * Sets the size of the circular buffer in each row.
	 * 
	 * @param bufferSize the new buffer size
	 */
	private void setBufferSize(int bufferSize)
	{
		if (bufferSize < 1 && bufferSize > 1000)
			throw new IllegalArgumentException("Size must be in a range 1..1000: " + bufferSize);

		this.bufferSize = bufferSize;

		for (int i = 0; i < getRowCount(); i++)
			getRow(i).resize();

		// A selection past the new end of the buffer is dropped, so it cannot point at a column
		// that no longer exists.
		if (selectedIndex >= this.bufferSize)
			selectedIndex = -1;

		// The headers and the rows panel take their sizes from the buffer size, so they are
		// invalidated and the tree is revalidated before the repaint.
		rowHeader.invalidate();
		columnHeader.invalidate();
		rowsPanel.invalidate();
		validateTree();
		repaint();
	}

	public final int getRowCount()
	{
		return rowsPanel.getComponentCount();
	}

	public final int getCharWidth()
	{
		if (charWidth == 0)
			updateMetrics();
		return charWidth;
	}

	public final int getCellWidth()
	{
		if (cellWidth == 0)
			updateMetrics();
		return cellWidth;
	}

	public final int getRowHeight()
	{
		return rowHeight;
	}

	public final int getSelectedIndex()
	{
		return selectedIndex;
	}

	public final String getRowName(int row)
	{
		// The row name is the component name that each SignalRow sets in its constructor.
		return rowsPanel.getComponent(row).getName();
	}

	@Override
	public final void onEvent(TapEvent event)
	{
		// The state is read from the manager when the event arrives; a clocked event records it
		// twice per clock, matching the two samples per cycle in the bit rows.
		TapState tapState = TapManager.getInstance().getState();

		if (event.isClocked())
		{
			for (int i = 0; i < event.getClockCount(); i++)
			{
				tapStateRow.addSample(tapState.index);
				tapStateRow.addSample(tapState.index);
			}
		}
		else
		{
			tapStateRow.addSample(tapState.index);			
		}
	}

	@Override
	public final void onEventResult(TapEvent event, TapResult result)
	{
		// Each clock becomes a high and then a low TCK sample, and TMS, TDI and TDO repeat the
		// same bit in both, so all rows stay aligned by column. Example: a clock count of 3 adds 6
		// samples to each bit row.
		if (event.isClocked())
		{
			for (int i = 0; i < event.getClockCount(); i++)
			{
				tckRow.addSample(1);
				tmsRow.addSample(event.tmsAt(i) ? 1 :0);
				tdiRow.addSample(event.tdiAt(i) ? 1 :0);
				tdoRow.addSample(result.valueAt(i) ? 1 :0);

				tckRow.addSample(0);
				tmsRow.addSample(event.tmsAt(i) ? 1 :0);
				tdiRow.addSample(event.tdiAt(i) ? 1 :0);
				tdoRow.addSample(result.valueAt(i) ? 1 :0);
			}
		}
		else
		{
			// An unclocked event records a single sample, with TCK taken from the edge direction
			// and the other signals from the first bit.
			tckRow.addSample(event.isRising() ? 1 :0);
			tmsRow.addSample(event.firstTms() ? 1 :0);
			tdiRow.addSample(event.firstTdi() ? 1 :0);
			tdoRow.addSample(result.valueAt(0) ? 1 :0);			
		}

		// Only this listener repaints; samples added in onEvent appear at the next repaint.
		this.repaint();
	}

	/**
	 * Clears existing and adds new signal rows.
	 */
	public final void rebuildRows()
	{
		// The same five row objects are added back, so a removed row returns with its samples
		// intact.
		rowsPanel.removeAll();
		rowsPanel.add(tckRow );
		rowsPanel.add(tmsRow );
		rowsPanel.add(tdiRow );
		rowsPanel.add(tdoRow );
		rowsPanel.add(tapStateRow );
		// The rows are laid out again, and a restored row takes the mode the popup shows; that
		// also repaints.
		rowsPanel.revalidate();
		updateRowModes();
	}

	/**
	 * Clears the samples in every row.
	 */
	public final void clearRows()
	{
		for (int i = 0; i < getRowCount(); i++)
			getRow(i).clear();
		repaint();
	}

	/**
	 * Removes row
	 * 
	 * @param row the row to remove
	 */
	private void removeRow(int row)
	{
		if (row < 0 || row >= getRowCount())
			return;
		// The header selection is cleared first because removing a row shifts the indices of the
		// rows below it.
		rowHeader.setSelectedRow(-1);
		rowsPanel.remove(row);
		rowsPanel.revalidate();
		repaint();
	}

	/**
	 * Sets the index of the selected sample column and repaints.
	 * 
	 * @param selectedIndex the selected index to set, or -1 to deselect all
	 *            samples
	 */
	private void setSelectedIndex(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
		repaint();
	}

	/**
	 * Updates the metrics controlled by this instance that depend on the
	 * graphics context and the set font.
	 */
	private void updateMetrics()
	{
		// getGraphics returns null while the component is not displayable, and the metrics then
		// stay unchanged.
		Graphics g = getGraphics();
		
		if (g == null)
			return;
		
		Font font = getFont();
		
		if (font == null)
			return;
		
		FontMetrics fm = g.getFontMetrics(font);
		charWidth = fm.charWidth('0');
		lineHeight = fm.getHeight();
		// A cell is at least three digits wide and at least one line tall, and the row height only
		// grows. Example: charWidth 7 and lineHeight 15 give cellWidth 21 and rowHeight max(20,
		// 19) = 20.
		cellWidth = Math.max(charWidth * 3, lineHeight);
		rowHeight = Math.max(rowHeight, lineHeight + 4);
	}
	
	/* ------------------------------------------------------------------------
	 * Implementation of ActionListener. 
	 * ------------------------------------------------------------------------ */
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		
		if (source == clearItem)
		{
			clearRows();
		}
		else if (source == removeItem)
		{
			// Removes the row whose header is selected; removeRow ignores -1.
			int row = rowHeader.getSelectedRow();
			removeRow(row);
		}
		else if (source == bufferSizeItem)
		{
			showBufferSizeDialog();
		}
	}

	/* ------------------------------------------------------------------------
	 * Implementation of ItemListener. 
	 * ------------------------------------------------------------------------ */
	
	@Override
	public final void itemStateChanged(ItemEvent e)
	{
		// This fires for both the deselected and the selected radio item, so the modes are applied
		// twice per switch.
		updateRowModes();
	}

	/* ------------------------------------------------------------------------
	 * Implementation of MouseListener. 
	 * ------------------------------------------------------------------------ */
	
	@Override
	public final void mouseClicked(MouseEvent e)
	{
		// not used
	}

	@Override
	public final void mouseEntered(MouseEvent e)
	{
		// not used
	}

	@Override
	public final void mouseExited(MouseEvent e)
	{
		// not used
	}

	@Override
	public final void mousePressed(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();

		if (getRowHeader().getBounds().contains(x, y))
		{
			// Converts to row header coordinates and adds the vertical scroll offset, because the
			// header scrolls along with the view.
			int yy = y - getRowHeader().getY();
			yy += getVerticalScrollBar().getValue();
			rowHeader.setSelectedRow(rowHeader.rowAt(yy));
		}
		else if (rowHeader.getSelectedRow() >= 0)
		{
			rowHeader.setSelectedRow(-1);
		}

		// The popup trigger is checked on both press and release because platforms differ on which
		// of the two is the trigger. The row selection above is updated first, so the Remove item
		// reflects the header just clicked.
		if (e.isPopupTrigger())
		{
			showPopupMenu(x, y);
			return;
		}
		
		Rectangle r = getViewportBorderBounds();
		if (!r.contains(x, y))
		{
			setSelectedIndex(-1);
			return;
		}
		// Converts from scroll-pane coordinates to rowsPanel coordinates by subtracting the
		// viewport origin and adding the scroll offsets.
		x -= r.x;
		y -= r.y;

		x += getHorizontalScrollBar().getValue();
		y += getVerticalScrollBar().getValue();

		// For a point inside the panel but below the last row, getComponentAt returns the panel
		// itself, which fails the SignalRow test and clears the selection.
		Component c = rowsPanel.getComponentAt(x, y);
		if (c == null || !(c instanceof SignalRow))
		{
			setSelectedIndex(-1);
			return;
		}

		SignalRow row = (SignalRow) c;
		// doLayout places every row at x = 0, so the panel x also serves as the row x; a -1 from
		// columnAt stays -1 after the isValidIndex test.
		int col = row.columnAt(x);
		col = row.isValidIndex(col) ? col : -1;
		setSelectedIndex(col);
	}

	@Override
	public final void mouseReleased(MouseEvent e)
	{
		if (e.isPopupTrigger())
			showPopupMenu(e.getX(), e.getY());
	}
	
	/* ------------------------------------------------------------------------
	 * popup menu functionality goes below
	 * ------------------------------------------------------------------------ */

	private void createPopupMenu()
	{
		popupMenu = new JPopupMenu();
		add(popupMenu);
		
		clearItem = new JMenuItem("Clear");
		clearItem.addActionListener(this);
		popupMenu.add(clearItem);

		removeItem = new JMenuItem("Remove diagram");
		removeItem.addActionListener(this);
		popupMenu.add(removeItem);

		popupMenu.addSeparator();

		// The group makes the two modes exclusive, so the bit rows show either the wave or the
		// values, never both.
		ButtonGroup g = new ButtonGroup();

		showDiagramItem = new JRadioButtonMenuItem("Show diagram", true);
		showValuesItem  = new JRadioButtonMenuItem("Show values", false);
		g.add(showDiagramItem);
		g.add(showValuesItem );
		popupMenu.add(showDiagramItem );
		popupMenu.add(showValuesItem);
		showDiagramItem.addItemListener(this);
		showValuesItem.addItemListener(this);

		popupMenu.addSeparator();

		bufferSizeItem = new JMenuItem("Set Buffer Size...");
		bufferSizeItem.addActionListener(this);
		popupMenu.add(bufferSizeItem);
	}

	/**
	 * Shows the popup menu.
	 * 
	 * @param x the x coordinate
	 * @param y the y coordinate
	 */
	private void showPopupMenu(int x, int y)
	{
		boolean selected = rowHeader.getSelectedRow() >= 0;
		// Remove is enabled only while a row header is selected.
		removeItem.setEnabled(selected);
		popupMenu.show(this, x, y);
	}

	private void updateRowModes()
	{
		for (int i = 0; i < getRowCount(); i++)
		{
			SignalRow r = getRow(i);
			// Only bit rows have display modes, so the TAP-state row is skipped.
			if (!(r instanceof BitRow))
				continue;
			BitRow bitRow = (BitRow) r;
			bitRow.setWaveVisible(showDiagramItem.isSelected());
			bitRow.setValuesVisible(showValuesItem.isSelected());
		}
		repaint();
	}
	
	/**
	 * Pops up a dialog that lets users change the buffer size
	 */
	private void showBufferSizeDialog()
	{
		int min = 1;
		int max = 999;
		// The dialog works in clock cycles, so the sample count is halved here and doubled at the
		// end. Example: a buffer of 100 shows 50, and entering 200 sets 400 samples.
		int size = bufferSize / 2;
		
		SpinnerNumberModel model = new SpinnerNumberModel(size, min, max, 1);
		JSpinner spinner = new JSpinner(model);
		JLabel label = new JLabel("Enter number of clock cycles to be remembered");
		
		Object[] array = 
		{		 
			label, 
			spinner,
		};
		
		int result = JOptionPane.showConfirmDialog(
			window.getOwnerFrame(), array, "Set buffer size", 
			JOptionPane.OK_CANCEL_OPTION);
		
		if (result != JOptionPane.OK_OPTION)
			return;

		int value = (Integer)spinner.getValue();
		setBufferSize(value * 2);
	}

	/* ------------------------------------------------------------------------
	 * Convenience methods go below.
	 * ------------------------------------------------------------------------ */

	private SignalRow getRow(int row)
	{
		// The cast expects every child of the rows panel to be a SignalRow.
		return rowsPanel.getRow(row);
	}
}
