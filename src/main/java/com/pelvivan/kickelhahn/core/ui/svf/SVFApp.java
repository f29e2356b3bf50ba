/*
 * A standalone window for reading, editing and writing SVF files, showing a CommandList in an
 * SvfEditorPanel with a status line below it. The File menu's New, Load, Save As and Exit items
 * all go to actionPerformed. Load runs SvfParser on a chosen file and reports how many commands
 * were read and in how many milliseconds. Save passes the panel's list to SvfWriter. Failures show
 * a message, cut down by describeError, in an error dialog.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import com.pelvivan.kickelhahn.core.formats.svf.CommandList;
import com.pelvivan.kickelhahn.core.formats.svf.SvfParser;
import com.pelvivan.kickelhahn.core.formats.svf.SvfWriter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.border.EtchedBorder;

/**
 * This class defines standalone SVF reader/writer application.
 */
public class SVFApp extends JFrame implements ActionListener {

    /**
     * Standalone test application.
     */
    public static void main(final String[] args) {
        try {
            SVFApp app;
            app = new SVFApp();
            // initWindow builds the menu and panels and shows the frame.
            app.initWindow();
        } catch (final Exception e) {
            System.err.println("Uncatched exception during loading");
            e.printStackTrace();
        }
    }

    /**
     * Handles menu items.
     */
    public void actionPerformed(final ActionEvent event) {
        if (event.getSource() == newItem) {
            newSvf();
        } else if (event.getSource() == loadItem) {
            loadSvf();
        } else if (event.getSource() == saveItem) {
            saveSvf();
        } else if (event.getSource() == exitItem) {
            this.dispose();
        }
    }

    private void initWindow() {
        JFrame.setDefaultLookAndFeelDecorated(true);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("SVF Test Application");
        // Creates the menu items, status label and editor panel that actionPerformed and the file
        // methods use.
        buildMenu();
        this.getRootPane().setPreferredSize(new Dimension(800, 200));
        pack();
        setVisible(true);
    }

    private void newSvf() {
        // Replaces the panel's list with an empty CommandList.
        svfPanel.setSequence(new CommandList());
        statusLabel.setText("New SVF created");
    }

    private void loadSvf() {
        final JFileChooser chooser = new JFileChooser(new File("."));
        final int approve = chooser.showOpenDialog(this);
        if (approve != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The measured time covers parsing the file and handing the result to the panel.
        final long start = System.currentTimeMillis();
        try {
            final SvfParser parser = new SvfParser(chooser.getSelectedFile());
            svfPanel.setSequence(parser.parseCommands());
            parser.close();
        } catch (final Exception e) {
            JOptionPane.showMessageDialog(this, describeError(e), "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        final long end = System.currentTimeMillis();
        statusLabel.setText("SVF parsed successfully: "
                + svfPanel.getSequence().getCount() + " commands read in "
                + (end - start) + "ms ");
    }

    private void saveSvf() {
        final JFileChooser chooser = new JFileChooser(new File("."));
        final int approve = chooser.showSaveDialog(this);
        if (approve != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            final SvfWriter writer = new SvfWriter(chooser.getSelectedFile());
            // Writes whatever list the panel currently holds.
            writer.writeCommands(this.svfPanel.getSequence());
            writer.close();
        } catch (final IOException e) {
            JOptionPane.showMessageDialog(this, describeError(e), "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        statusLabel.setText("SVF writed successfully to file: "
                + chooser.getSelectedFile().getAbsolutePath());
    }

    private void buildMenu() {
        final JMenuBar bar = new JMenuBar();
        this.setJMenuBar(bar);
        final JMenu menu = new JMenu("File");
        bar.add(menu);
        newItem = new JMenuItem("New");
        menu.add(newItem);
        menu.addSeparator();
        loadItem = new JMenuItem("Load...");
        saveItem = new JMenuItem("Save As...");
        menu.add(loadItem);
        menu.add(saveItem);
        menu.addSeparator();
        exitItem = new JMenuItem("Exit");
        menu.add(exitItem);
        newItem.addActionListener(this);
        loadItem.addActionListener(this);
        saveItem.addActionListener(this);
        exitItem.addActionListener(this);
        this.getContentPane().setLayout(new BorderLayout());
        statusLabel = new JLabel("    ");
        statusLabel.setBorder(BorderFactory
                .createEtchedBorder(EtchedBorder.LOWERED));
        this.getContentPane().add(statusLabel, BorderLayout.SOUTH);
        svfPanel = new SvfEditorPanel();
        this.getContentPane().add(svfPanel, BorderLayout.CENTER);
    }

    /**
     * A null message becomes an empty string. A message longer than 103 characters keeps its first
     * 100 plus "...". So a message of exactly 103 characters stays whole, while one of 104 is cut
     * to 103.
     */
    private static String describeError(final Exception ex) {
        String message;
        message = ex.getMessage();
        if (message == null) {
            message = new String();
        } else if (message.length() > 103) {
            message = message.substring(0, 100) + "...";
        }
        return message;
    }

    // menu
    private JMenuItem newItem;

    private JMenuItem loadItem;

    private JMenuItem saveItem;

    private JMenuItem exitItem;

    // status line
    private JLabel statusLabel;

    // svf viever
    private SvfEditorPanel svfPanel;
}
