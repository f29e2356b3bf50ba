package com.pelvivan.common.settings.ui;

import com.pelvivan.common.ui.DecoratedList;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This dialog allows to create settings pages which are used for setting
 * some values in the application. When user presses the ok button all the changes are applied.
 */
public class SettingsDialog extends JDialog {

    private JPanel cardPanel;
    private DecoratedList pageList;

    /**
     * This panel is visible to inheritors of this dialog
     */
    protected JPanel contentPanel;

    /**
     * The array of some settings pages which is shown up by the dialog
     */
    private SettingsPage[] pages;

    /**
     * This button panel is visible to inheritors of this dialog
     */
    protected JPanel buttonPanel = new JPanel();

    /**
     * This button is visible to inheritors of this dialog
     */
    protected JButton okButton;
    
    /**
     * This is button is visible to inheritors of this dialog
     */
    protected JButton cancelButton;

    /**
     * if user presses ok, this member is set to true
     */
    private boolean confirmed = false;

    /**
     * selected index of page list
     */
    private int selectedIndex = 0;

    /**
     * The dialog is modal, so showing it blocks the caller until OK or Cancel disposes it;
     * isConfirmed can be read afterwards.
     */
    public SettingsDialog(Frame frame) {
        super(frame);
        setModal(true);
        setSize(600, 500);
        setResizable(false);
        setLocationRelativeTo(frame);
        setTitle("Settings");
        
        getContentPane().setLayout(new BorderLayout());
        contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        
        okButton = new JButton("OK");
        okButton.setMnemonic('O');
        okButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                // Every page is applied in array order before confirmed is set, so an exception
                // from one page's apply skips the later pages and leaves confirmed false.
                if (pages != null) {
                    for (int i = 0; i < pages.length; i++) {
                        // Null entries, which setPages tolerates, are skipped here too.
                        if (pages[i] != null) {
                            pages[i].apply();
                        }
                    }
                }
                confirmed = true;
                dispose();
            }
        });
        
        cancelButton = new JButton("Cancel");
        cancelButton.setMnemonic('C');
        cancelButton.addActionListener(new ActionListener() {

            // Cancel, like closing the window, leaves confirmed false and applies no page.
            public final void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        
        // create south panel with button bar and separator
        final JPanel southPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());

        // This must run before buttonPanel is added to the south panel, because overriders fill
        // buttonPanel here and may use okButton and cancelButton, which are already created.
        initButtonBar();

        southPanel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.NORTH);
        southPanel.add(buttonPanel, BorderLayout.CENTER);

        getContentPane().add(new JPanel(), BorderLayout.WEST);
        getContentPane().add(new JPanel(), BorderLayout.EAST);
        getContentPane().add(southPanel, BorderLayout.SOUTH);
        getContentPane().add(new JPanel(), BorderLayout.NORTH);
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Enter triggers OK, which applies all pages.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Method that initialize ok and cancel buttons to the dialog. Descendants are able to override this
     * method to set custom buttons to the dialog. To do this they can use access to the buttonPanel field.
     */
    protected void initButtonBar() {
        final GridLayout buttonGrid = new GridLayout(1, 5);
        buttonGrid.setHgap(5);
        buttonPanel.setLayout(buttonGrid);
        buttonPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
        buttonPanel.add(new JPanel());
        buttonPanel.add(new JPanel());
        buttonPanel.add(new JPanel());
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
    }

    /**
     * Before setPages is called, pages is null and this throws; selectedIndex starts at 0 and
     * follows the list selection.
     */
    public final SettingsPage getSelectedPage() {
        return pages[selectedIndex];
    }

    /**
     * Call this once only: each call adds another list and card panel to contentPanel. The pages
     * array is kept as passed, not copied.
     */
    public final void setPages(final SettingsPage[] pages) {
        this.pages = pages;
        // prepare list of items to be put in the list box
        final String[] strArray = new String[pages.length];
        final ImageIcon[] images = new ImageIcon[pages.length];
        for (int i = 0; i < pages.length; i++) {
            // For null entries the name and icon stay null, and no card is added for them.
            if (pages[i] != null) {
                strArray[i] = pages[i].getName();
                images[i] = pages[i].getIcon();
            }
        }
        pageList = new DecoratedList(strArray, images);
        if (strArray.length > 0) {
            pageList.setSelectedIndex(0);
        }
        pageList.addListSelectionListener(new ListSelectionListener() {

            public final void valueChanged(ListSelectionEvent e) {
                int i;
                // cardPanel is only assigned further down, but this listener runs after
                // construction has finished, so it is set by then.
                final CardLayout cl = (CardLayout) cardPanel.getLayout();
                i = ((JList) e.getSource()).getSelectedIndex();
                selectedIndex = i;
                // Cards are keyed by their array index as text, matching the names used when the
                // cards were added below. Selecting a null page's row therefore shows nothing new.
                cl.show(cardPanel, i + "");
            }
        });
        final JScrollPane sp = new JScrollPane(pageList);
        contentPanel.add(sp, BorderLayout.WEST);
        cardPanel = new JPanel(new CardLayout());
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                cardPanel.add(pages[i].getPanel(), i + "");
            }
        }
        contentPanel.add(cardPanel, BorderLayout.CENTER);
    }

    public final boolean isConfirmed() {
        return confirmed;
    }
}
