package com.pelvivan.common.settings.ui;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * This class holds some ui panel and is displayed in the settings dialog's list. 
 */
public final class DefaultSettingsPage implements SettingsPage {
    private JPanel panel;
    private ImageIcon icon;
    private String name;

    /**
     * All three values are stored as given, with no null checks; the dialog shows a null icon as
     * text only.
     */
    public DefaultSettingsPage(final JPanel panel, final String name, final ImageIcon icon) {
        this.panel = panel;
        this.icon = icon;
        this.name = name;
    }

    /**
     * This method performs apply settings.
     * When user presses ok button of the dialog this method is invoked on every settings page 
     * and all the changes are applied.
     */
    public final void apply() {}

    /**
     * This method retuns the panel holded with the settings page object.
     * The panel is used in the settings dialog as the content panel.
     */
    public final JPanel getPanel() {
        return panel;
    }
    
    /**
     * This method returns the name of the settings page.
     * The name is used in the settings dialog as the list item's text
     */
    public final String getName() {
        return name;
    }

    /**
     * Returned value is used in the settings dialog as the item's icon.
     */
    public final ImageIcon getIcon() {
        return icon;
    }
}
