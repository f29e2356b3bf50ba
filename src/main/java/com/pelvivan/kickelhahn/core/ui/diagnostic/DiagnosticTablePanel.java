/*
 * Shows test results as a grid of response bits with a row-header list of test numbers and pass
 * marks, and also exports the grid as CSV or a Printable. addResult appends to the table model and
 * to the row-header list together, and clear empties both, so list index and table row always
 * match. This match is what RowStatusRenderer and the double-click details rely on. Row and column
 * selection changes repaint the body and the header, because the header text and cell highlighting
 * depend on the selected row.
 */
package com.pelvivan.kickelhahn.core.ui.diagnostic;

import com.pelvivan.common.ui.RotatedTextPanel;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.Printable;
import java.io.PrintWriter;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

public final class DiagnosticTablePanel extends JPanel implements
    ListSelectionListener, MouseListener {

    private JTable table;

    private DiagnosticTableModel tableModel;

    private PrintableTable printableTable;

    private JList signalList;

    private JLabel testsLabel;

    private RotatedTextPanel signalsLabel;

    private DiagnosticResultsFrame detailDialog;

    public DiagnosticTablePanel(MainFrame application) {
        tableModel = new DiagnosticTableModel();
        table = new JTable(tableModel);
        // Set while the model still has no columns. Because columns are auto-created, every later
        // structure change adds them through FixedWidthColumnModel, which sizes each column to its
        // text.
        table.setColumnModel(new FixedWidthColumnModel());
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        table.setFont(new Font("Monospaced", Font.PLAIN, 12));
        
        // The model reports no column class, so every column uses the Object renderer, and
        // FontCellRenderer receives each CellValue or null.
        table.setDefaultRenderer(Object.class, new FontCellRenderer(table));
        table.getTableHeader().setResizingAllowed(false);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setDefaultRenderer(
            new TableHeaderRenderer(table));
        table.setCellSelectionEnabled(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Listens to both selection models because the header text follows the selected row and
        // the blue header marks the selected column.
        table.getSelectionModel().addListSelectionListener(this);

        table.getColumnModel().getSelectionModel().addListSelectionListener(
            this);

        signalList = new JList();
        signalList.setOpaque(false);
        signalList.setFixedCellWidth(70);
        // Matches the table's row height so each list entry lines up with its table row when
        // scrolling.
        signalList.setFixedCellHeight(table.getRowHeight());
        signalList.setModel(new DefaultListModel());
        signalList.setCellRenderer(new RowStatusRenderer(table));
        signalList.addMouseListener(this);

        JPanel corner = new JPanel();
        corner.setLayout(null);
        corner.setLayout(new BorderLayout());
        corner.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        signalsLabel = new RotatedTextPanel();
        signalsLabel.setText("Signals");
        corner.add(signalsLabel, BorderLayout.EAST);
        signalsLabel.setFont(signalsLabel.getFont().deriveFont(Font.BOLD));

        testsLabel = new JLabel("Tests");
        testsLabel.setHorizontalAlignment(JLabel.LEFT);
        testsLabel.setVerticalAlignment(SwingConstants.BOTTOM);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(testsLabel, BorderLayout.SOUTH);
        corner.add(panel, BorderLayout.CENTER);

        // The list serves as the scroll pane's row header, so it scrolls vertically with the table
        // but stays fixed horizontally.
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setRowHeaderView(signalList);
        scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, corner);

        setLayout(new GridLayout(1, 1));
        add(scrollPane);

        detailDialog = new DiagnosticResultsFrame(application
            .getOwnerFrame());

        printableTable = new PrintableTable(table);
    }

    /**
     * Each row is labelled with its 1-based number, the row count after insertion (the third
     * result is labelled "3"). The view then scrolls down to the new last row, and the header is
     * repainted because a wider row may have added columns.
     */
    public final void addResult(TestResult result) {
        tableModel.addRow(result);
        int i = table.getRowCount();
        ((DefaultListModel) signalList.getModel()).addElement(String.valueOf(i));
        table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, -1,
            false));
        repaintHeader();
    }

    public final void clear() {
        tableModel.clearRows();
        ((DefaultListModel) signalList.getModel()).removeAllElements();
    }

    /**
     * Adds the outside listener to both selection models, as the panel does for itself, so it
     * hears changes in either the row or the column.
     */
    public final void addSelectionListener(ListSelectionListener listener) {
        table.getSelectionModel().addListSelectionListener(listener);
        table.getColumnModel().getSelectionModel().addListSelectionListener(
            listener);
    }

    @Override
    public final void valueChanged(ListSelectionEvent e) {
        table.repaint(table.getVisibleRect());
        repaintHeader();
    }

    private void repaintHeader() {
        JTableHeader jtableheader = table.getTableHeader();
        jtableheader.repaint();
    }

    // print and csv export

    protected final void writeCsv(PrintWriter writer) {
        writer.print("Test;");
        writer.print("Passed?;");
        for (int col = 0; col < tableModel.getColumnCount(); col++) {
            writer.print(tableModel.getColumnName(col));
            writer.print(';');
        }
        writer.println();

        for (int row = 0; row < tableModel.getRowCount(); row++) {
            writer.print(row + 1);
            writer.print(';');
            writer.print(tableModel.isPassed(row) ? "YES" : "NO");
            writer.print(';');
            for (int col = 0; col < tableModel.getColumnCount(); col++) {
                CellValue cellValue = tableModel.getValueAt(row, col);
                if (cellValue != null) {
                    writer.print(cellValue.character);
                    if (!cellValue.correct)
                        writer.print('*');
                    writer.print(';');
                }
            }
            writer.println();
        }
    }

    protected final Printable createPrintable(MessageFormat header,
        MessageFormat footer) {
        return printableTable.createPrintable(tableModel, header, footer);
    }

    public final int selectedRow() {
        return table.getSelectedRow();
    }

    public final int selectedColumn() {
        return table.getSelectedColumn();
    }

    public final TestResult getResult(int row) {
        return tableModel.getRow(row);
    }

    private void showDetails(int row) {
        detailDialog.showResults(tableModel.getRow(row));
    }

    public final boolean hasValueAt(int row, int column) {
        return tableModel.hasCellAt(row, column);
    }

    /**
     * Only a double-click opens details. locationToIndex returns -1 for an empty list, which is
     * ignored; otherwise it gives the nearest entry, which is also the table row.
     */
    @Override
    public final void mouseClicked(MouseEvent event) {
        if (event.getClickCount() < 2) {
            return;
        }
        int index = signalList.locationToIndex(event.getPoint());
        if (index >= 0) {
            showDetails(index);
        }
    }

    @Override
    public final void mousePressed(MouseEvent event) {
        // do nothing
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        // do nothing
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
        // do nothing
    }

    @Override
    public final void mouseExited(MouseEvent event) {
        // do nothing
    }
}
