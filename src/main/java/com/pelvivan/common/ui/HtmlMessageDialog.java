/*
 * Shows an HTML message in a white, read-only text pane inside the base dialog. A stylesheet sets
 * Arial 12pt body text and makes .link elements blue. Activated hyperlinks are handed to the
 * Windows rundll32 URL handler.
 */
package com.pelvivan.common.ui;

import java.awt.Color;
import java.awt.Frame;
import java.io.IOException;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Html message dialog
 */
public final class HtmlMessageDialog extends BaseDialog {

    private JTextPane htmlPane = new JTextPane();
   
    public HtmlMessageDialog(String title, String message, Frame owner) {
        super(title, owner);
        StyleSheet sheet = new StyleSheet();
        sheet.addRule("body {font-family: Arial; font-size: 12pt; font-style: normal; font-weight: normal;}");
        sheet.addRule(".link {color: blue;}");
        htmlPane.setBackground(Color.white);
        htmlPane.setEditable(false);
        htmlPane.setEditorKit(new HTMLEditorKit());
        // The document is built from the custom stylesheet and installed after the editor kit, so
        // setText parses the message into it under those rules.
        htmlPane.setDocument(new HTMLDocument(sheet));
        htmlPane.setText(message);
        htmlPane.addHyperlinkListener(new HyperlinkListener() {
            public final void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    try {                        
                        // A link without a resolvable URL yields a null getURL and is ignored; a
                        // failure to start the process is only printed.
                        if (e.getURL() != null) {
                            Runtime.getRuntime().exec(new String[] {
                                "rundll32", "url.dll,FileProtocolHandler", e.getURL().toString()});
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
           
        });
        
        contentPanel.setBackground(Color.white);
        contentPanel.add(htmlPane);
        // Packed again because the base constructor packed before the HTML pane was added.
        pack();
        okButton.requestFocus();
    }
   
}
