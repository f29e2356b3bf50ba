/*
 * Builds a training window on top of MainFrame for a wiring-fault exercise. A Training menu lets
 * the user inject a fault into the board, guess which signals are faulty, and remove the fault.
 * The board is a WireEditor installed in initViewers, and every handler casts the board to it to
 * read or set fault state. The three menu items act as a small state machine: injecting disables
 * Inject and enables Check and Remove, while a correct answer or Remove runs finishFaultCheck,
 * which clears the fault and restores the starting state. The viewer-event listener also
 * recomputes whether Inject is allowed.
 */
package com.pelvivan.kickelhahn.edu;

import com.pelvivan.common.ui.RadioChoiceDialog;
import com.pelvivan.kickelhahn.core.elements.board.edu.WireEditor;
import com.pelvivan.kickelhahn.core.elements.net.Net;
import com.pelvivan.kickelhahn.core.elements.net.edu.ResolvedNet;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.event.UiEvent;
import com.pelvivan.kickelhahn.core.ui.event.UiEventListener;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.ViewerGroup;
import com.pelvivan.kickelhahn.edu.formats.nl.EduFormat;
import com.pelvivan.kickelhahn.edu.ui.diagnostic.InjectFaultDialog;
import com.pelvivan.kickelhahn.edu.ui.diagnostic.NetListDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * The KickelhahnEdu class provides presentation and control means for 
 * injecting and finding wire defects in the KickelhahnEdu program.
 *  
 */

public class KickelhahnEdu extends MainFrame {

   /**
    * Holds the inject, check and remove items; loadConfiguration fills it and getApplicationPath
    * puts it on the menu bar between the mode and device menus.
    */
   private JMenu trainingMenu = new JMenu("Training");
   private JMenuItem injectFaultItem = new JMenuItem("Inject Fault...", loadIcon("edu" + File.separator + "injectFault16x16.png"));
   private JMenuItem checkFaultItem = new JMenuItem("Check Fault...", loadIcon("edu" + File.separator + "checkFault16x16.png"));
   private JMenuItem removeFaultsItem = new JMenuItem("Remove Injected Faults", loadIcon("edu" + File.separator + "removeInjectedFaults16x16.png"));

   /**
    * Shows red "Fault Injected" text while a fault is pending; finishFaultCheck empties it again.
    */
   private JLabel statusLabel2 = new JLabel();
      
   public KickelhahnEdu(String[] args) {
      super(args);             
   
      // The inherited builders fill the standard menus, and loadConfiguration builds the Training
      // menu among them, before any menu is attached to the bar.
      buildFileMenu();
      addEditItems();
      addViewItems();             
      addModeItems();      
      loadConfiguration();
      addDeviceItems();
      addWindowItems();
      addHelpItems();
      
      // building menu
      getApplicationPath();
      addViewerItems();
      getApplicationPath();
      
      /*
       * Create status label.
       */ 
      JPanel panel;
      (panel = new JPanel()).setBorder(new EtchedBorder(EtchedBorder.LOWERED));
      panel.setLayout(new GridLayout(1, 1));      
      statusLabel2.setForeground(Color.red);
      
      
      JPanel panel1;
      (panel1 = new JPanel()).setBorder(new EmptyBorder(2, 2, 2, 2));      
      panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));            
      panel1.add(statusLabel2);   
      
      panel.add(panel1);
      // Minimum, maximum and preferred sizes are all 85 by 30, so layouts that honour these sizes
      // keep the status box at a fixed size.
      panel.setMinimumSize(new Dimension(85, 30));
      panel.setMaximumSize(new Dimension(85, 30));
      panel.setPreferredSize(new Dimension(85, 30));
   
      addToBottomPanel(panel);

      
      // The startup project opens before the frame is shown; the override below installs EduFormat
      // before delegating.
      openStartupProject(args);    
      setVisible(true);
      
      checkForNewVersion(); 
   }
   
   /**
    * Adds the application menus to the menu bar.
    */  
   protected final void getApplicationPath() {      
      // Swing's Container.add first removes a component that already has a parent, so calling this
      // again re-appends the menus in the same order rather than duplicating them.
      menuBar.add(fileMenu);
      menuBar.add(editMenu);
      menuBar.add(viewMenu);
      menuBar.add(modeMenu);
      menuBar.add(trainingMenu);
      menuBar.add(deviceMenu);
      menuBar.add(windowMenu);
      menuBar.add(helpMenu);
   }  
   
   private void loadConfiguration() {
      
      injectFaultItem.setMnemonic('I');
      // Inject starts disabled; the viewer listener in initViewers enables it once the board has
      // chips and no fault is pending.
      injectFaultItem.setEnabled(false);            
      injectFaultItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {               
               // A board without nets has nothing to break, so the user gets an error and no
               // dialog.
               if (boardViewer.getBoard().getNets().size() <= 0) {
                  showError(new Exception("Board has no signals to inject fault!"));
                  return;
               }
               
               InjectFaultDialog dlg = new InjectFaultDialog(
                     boardViewer.getBoard().getNets().toArray(), 
                     boardViewer.getBoard().getChips().toArray(),  
                     getOwnerFrame());
               dlg.setLocationRelativeTo(getOwnerFrame());
               dlg.setVisible(true);
               
               // A fault type of -1 from the dialog means it was cancelled; the board and menu
               // state stay untouched.
               if (dlg.getFaultType() == -1) { //cancel
                  return;
               } 
                              
               // The fault group is stored only when the dialog returns a mode above -1; the check
               // handler later uses it to narrow the list of fault types offered.
               if (dlg.getFaultMode() > -1) {
                  ((WireEditor) boardViewer.getBoard()).setFaultGroup(dlg.getFaultMode());
               }
               ((WireEditor) boardViewer.getBoard()).setFaultType(dlg.getFaultType());
               
               // The board stays dirty while the fault is in place; finishFaultCheck sets it back
               // to false.
               boardViewer.getBoard().setDirty(true);               
               // The codes match the labels in the check dialog: 0 Stuck-at 1, 1 Stuck-at 0, 2
               // Wired AND, 3 Wired OR, 4 Wired Dominant. Codes 0 and 1 mark only the first net,
               // while 2 to 4 connect both nets with each type's byte pair. Any other code marks
               // no net but still switches the menus.
               if (dlg.getFaultType() == 0){
                  ((WireEditor) boardViewer.getBoard()).markNet(dlg.getFirstNet(), true);
               } else if (dlg.getFaultType() == 1){
                  ((WireEditor) boardViewer.getBoard()).markNet(dlg.getFirstNet(), false);
               } else if (dlg.getFaultType() == 2){
                  ((WireEditor) boardViewer.getBoard()).connect(dlg.getFirstNet(), dlg.getSecondNet(), (byte) 1, (byte) 1);
               } else if (dlg.getFaultType() == 3){
                  ((WireEditor) boardViewer.getBoard()).connect(dlg.getFirstNet(), dlg.getSecondNet(), (byte) 2, (byte) 2);
               } else if (dlg.getFaultType() == 4){
                  ((WireEditor) boardViewer.getBoard()).connect(dlg.getFirstNet(), dlg.getSecondNet(), (byte) 3, (byte) 4);
               }
               
               boardViewer.getBoard().repaint();
               
               // The training cycle is now in its pending state: only Check and Remove are usable
               // until finishFaultCheck runs.
               injectFaultItem.setEnabled(false);
               checkFaultItem.setEnabled(true);
               removeFaultsItem.setEnabled(true);
               
               statusLabel2.setText("Fault Injected");
            }
         });
      
      checkFaultItem.setEnabled(false);
      checkFaultItem.setMnemonic('C');
      checkFaultItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
               // A value of -1 means the user was never asked for a type, so only the net
               // selection is judged.
               byte type = -1;               
               
               // The typed toArray relies on every net being a ResolvedNet, as set up in
               // openStartupProject; for standard collections any other element type throws
               // ArrayStoreException.
               ResolvedNet[] buffer = (ResolvedNet[]) boardViewer.getBoard().getNets().toArray(new ResolvedNet[0]);
               
               // The user picks a type first only when a group was recorded at injection. Group 10
               // offers the stuck-at types, group 11 the wired types, and any other group value
               // offers all five.
               if (((WireEditor) boardViewer.getBoard()).getFaultGroup() > -1) {                  
                  String[] figures;
                  int[] type_values;
                  
                  switch (((WireEditor) boardViewer.getBoard()).getFaultGroup()) {
                     case 10:                        
                        figures = new String[] { 
                              "Stuck-at 1",
                              "Stuck-at 0"
                        };
                        
                        // The labels and values arrays are parallel, so entries must stay in the
                        // same order and count.
                        type_values = new int[] { 
                              0,
                              1
                        };
                        break;
                     case 11:
                        figures = new String[] { 
                              "Wired AND",
                              "Wired OR",
                              "Wired Dominant"
                           };
                           type_values = new int[] { 
                               2,
                               3,
                               4
                            };
                        break;
                     default:// show all
                        figures = new String[] { 
                              "Stuck-at 1",
                              "Stuck-at 0",
                              "Wired AND",
                              "Wired OR",
                              "Wired Dominant"
                           };
                        
                        type_values = new int[] { 
                              0,
                              1,
                              2,
                              3,
                              4
                           };
                        break;                     
                  }
                  
                  RadioChoiceDialog dlg = new RadioChoiceDialog(                        
                        getOwnerFrame(),
                        "Select fault type", 
                        "Select a fault type, please:",  
                        figures, 
                        type_values);
                  dlg.setLocationRelativeTo(getOwnerFrame());
                  dlg.setVisible(true);
                  // Cancelling the type choice ends the check without a verdict, and the fault
                  // stays pending.
                  if (!dlg.isConfirmed()) {
                     return;                     
                  }
                  
                  // The offered values range from 0 to 4, so the byte cast loses nothing.
                  type = (byte) dlg.getSelectedValue();
               } 
               
               boolean addSecondColumn = false;
               // The wired types involve two nets, so the net dialog gets a second selection
               // column.
               if (type > -1) {
                  if (type == 2 ||
                        type == 3 ||
                        type == 4) {
                     addSecondColumn = true;                        
                  }
               } 
               
               // Without a chosen type, the injected type reported by isPaintable decides the
               // column, so a wired fault still asks for two nets.
               if (type == -1) {   
                  if (((WireEditor) boardViewer.getBoard()).isPaintable() == 2 ||
                      ((WireEditor) boardViewer.getBoard()).isPaintable() == 3 ||
                      ((WireEditor) boardViewer.getBoard()).isPaintable() == 4) {
                     addSecondColumn = true;
                  }                       
               }
               
               NetListDialog dlg = new NetListDialog(
                     getOwnerFrame(),
                     "Select faulty signals",
                     buffer,
                     addSecondColumn);
               dlg.setLocationRelativeTo(getOwnerFrame());
               dlg.setVisible(true);               
               if (!dlg.isConfirmed()) {
                  return;  
               }
               
               // The answer counts only if the chosen type is -1 or matches the injected type, and
               // the left selection equals either faulty net. The null checks use &&, so equals is
               // never called on a null net. Example: the injected type is 3 and the user picks
               // Wired OR (3), then chooses the faulty net on the left. The type is not 0 or 1, so
               // the right selection must also equal one of the faulty nets. Picking Wired AND (2)
               // fails the first test and shows the error.
               if ((type == -1 | 
                     type == ((WireEditor) boardViewer.getBoard()).isPaintable()) & 
                     (((((WireEditor) boardViewer.getBoard()).getFaultyNet() != null) && 
                           ((WireEditor) boardViewer.getBoard()).getFaultyNet().equals(dlg.getSelectedLeft())) |
                           ((((WireEditor) boardViewer.getBoard()).getSecondFaultyNet() != null) && 
                                 ((WireEditor) boardViewer.getBoard()).getSecondFaultyNet().equals(dlg.getSelectedLeft())))) {
                  // Stuck-at faults involve a single net, so a matching left selection is enough.
                  if (((((WireEditor) boardViewer.getBoard()).isPaintable() == 0) | 
                           (((WireEditor) boardViewer.getBoard()).isPaintable() == 1))) {
                     //no conditions for STUCKAT 
                     acceptAnswer();
                  } else if (((((WireEditor) boardViewer.getBoard()).getFaultyNet() != null) && 
                        ((WireEditor) boardViewer.getBoard()).getFaultyNet().equals(dlg.getSelectedRight())) |
                        ((((WireEditor) boardViewer.getBoard()).getSecondFaultyNet() != null) &&
                              ((WireEditor) boardViewer.getBoard()).getSecondFaultyNet().equals(dlg.getSelectedRight()))) {
                     acceptAnswer();
                  } else {                                        
                     // A wrong answer leaves the fault and menu state unchanged, so the user can
                     // check again.
                     showSettings();
                  }                    
               } else {                  
                  showSettings();                  
               }
            }
         });
      
      
      removeFaultsItem.setEnabled(false);
      removeFaultsItem.setMnemonic('R');
      removeFaultsItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {               
               // Passing false clears the fault and restores the menus without the congratulation
               // dialog.
               finishFaultCheck(false);
               checkFaultItem.setEnabled(false);               
            }
         });
      
      trainingMenu.setMnemonic('T');
      
      trainingMenu.add(injectFaultItem);      
      trainingMenu.add(checkFaultItem);
      trainingMenu.addSeparator();
      trainingMenu.add(removeFaultsItem);
   }
   
   
   
   /**
    * Shows the error message only; no board or menu state changes here.
    */
   private void showSettings() {
      JOptionPane.showMessageDialog(getOwnerFrame(), "You are wrong!", "Try one more time!", JOptionPane.ERROR_MESSAGE);      
   }
   
   //accept the right choice and finish current training
   private void acceptAnswer() {
      finishFaultCheck(true);      
   }

   private void finishFaultCheck(boolean congrat) {
      // Both nets are read before clearFault, and these local references are what get highlighted
      // below.
      Net net = ((WireEditor) boardViewer.getBoard()).getFaultyNet();
      Net net2 = ((WireEditor) boardViewer.getBoard()).getSecondFaultyNet();
      
      ((WireEditor) boardViewer.getBoard()).clearFault();  
      
      // showMessageDialog blocks until it is closed, so the faulty nets stay highlighted exactly
      // while the message is visible and are deselected afterwards.
      if (congrat) {              
         net.setSelected(true);                           
         if (net2 != null) {
            net2.setSelected(true);                                
         }

         JOptionPane.showMessageDialog(getOwnerFrame(), "You are right!", "Congratulation!", JOptionPane.INFORMATION_MESSAGE);
         
         net.setSelected(false);                                
         if (net2 != null) {
            net2.setSelected(false);                                
         }
      }
      
      // Clearing the dirty flag undoes the mark set at injection.
      boardViewer.getBoard().setDirty(false);      
      boardViewer.getBoard().repaint();
      
      // Restores the starting state: a new fault can be injected, and there is nothing to check or
      // remove.
      injectFaultItem.setEnabled(true);
      checkFaultItem.setEnabled(false);
      removeFaultsItem.setEnabled(false);
      
      statusLabel2.setText("");
   }
   
   /**
    * Executes the application as command stand-alone application.
    * 
    * @param args
    *           String[] An array of application startup arguments.
    */
   public static void main(String[] args) {    
      // Builds the frame directly; KickelhahnEduMain runs the same constructor through AppLauncher
      // instead.
      new KickelhahnEdu(args);
   }
   
   
      
   @Override
   protected final void initViewers() {
      super.initViewers();       
      // Every WireEditor cast in this class depends on this board type being installed here.
      boardViewer.setBoard(new WireEditor(boardViewer));
      boardViewer.addEventListener(new UiEventListener() {

         public final void onViewerEvent(UiEvent e) {
            // Inject is allowed only when the board has at least one chip and no fault is pending.
            // An enabled Remove item marks a pending fault, so viewer events during an exercise do
            // not re-enable Inject.
            injectFaultItem.setEnabled(boardViewer.getBoard() != null && boardViewer.getBoard().getChips() != null &&
                  boardViewer.getBoard().getChips().size() > 0 && !removeFaultsItem.isEnabled());
         }
         
      });
      // The netlist, diagnostic and signal viewers receive the same board events as the listener
      // above.
      boardViewer.addEventListener(netlistViewer);        
      boardViewer.addEventListener(diagnosticManager);
      boardViewer.addEventListener(signalViewer);
   }
  
   
   @Override
   protected final void initComponents() {
      // Activates the edu viewer group and derives a 13-point font from the left tabs for all
      // three tab areas.
      viewerManager.setActiveGroup(ViewerGroup.createEduGroup());      
      Font f = leftTabs.getFont().deriveFont(13f);
      leftTabs.setFont(f);
      rightTabs.setFont(f);
      lowerTabs.setFont(f);
   }           
      
   @Override
   protected final void registerViewers() {
      super.registerViewers();
      // Registers the netlist viewer under id 30 after the inherited registrations.
      viewersById.put(new Integer(30), netlistViewer);
   } 
   
   
  
   @Override
   protected final void setProjectActionsEnabled(boolean enabled) {
      // Only delegates; being final, it also blocks further overriding.
      super.setProjectActionsEnabled(enabled);
   }
   
   @Override
   protected final void openStartupProject(String[] args) {
      // The netlist parser is set before the startup project opens, so every board's nets are
      // ResolvedNet.
      getProjectManager().setNetlist(new EduFormat(this));
      
      // The inherited code opens the project named in the arguments with the netlist parser
      // installed above.
      super.openStartupProject(args);
   }  
}
