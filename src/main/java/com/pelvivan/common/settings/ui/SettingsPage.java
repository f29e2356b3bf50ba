package com.pelvivan.common.settings.ui;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * This interface defines the requirements to be implemented in order to place
 * a page in the SettingsDialog.
 */
public interface SettingsPage {

    /**
     * This method performs apply settings.
     * When user presses ok button of the dialog this method is invoked on every settings page 
     * and all the changes are applied.
     */
    public void apply();

    /**
     * This method retuns the panel holded with the settings page object.
     * The panel is used in the settings dialog as the content panel. 
     */
    public JPanel getPanel();
    
    /**
     * This method returns the name of the settings page.
     * The name is used in the settings dialog as the list item's text
     */
    public String getName();

    /**
     * Returned value is used in the settings dialog as the item's icon.
     */
    public ImageIcon getIcon();
}
