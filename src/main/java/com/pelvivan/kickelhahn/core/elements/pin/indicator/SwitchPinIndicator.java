package com.pelvivan.kickelhahn.core.elements.pin.indicator;

import com.pelvivan.kickelhahn.core.elements.board.BoardComponent;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * Pin indicator is a component which shows the net state.
 */
public final class SwitchPinIndicator extends TogglePinIndicator {
    
    private boolean active = false;
    
    /**
     * Pin indicator constructor.
     * @param parentComponent parend component
     * @param flipped used by BoardComponent paint functions
     * @param type type of the pin indicator
     */
	public SwitchPinIndicator(BoardComponent parentComponent, boolean flipped, int type) {
        super(parentComponent, flipped, type);
        // Starts at '0' whatever the parent constructor chose, matching the inactive state.
        this.label = '0';
    }

    /**
     *  Paints a pin indicator.
     *  @param g graphics context
     */
    public final void paint(Graphics g) {
        if (g == null) {
            return;
        }
        
        if(!connectedNet.getBoard().isVisible())
            return;
            if (connectedNet.getBoard().getIgnoreRepaint()) {
                return;
            }
        //in case the BoardComponent is out of paintArea
        if ((g.getClipBounds() != null) &&
                  (!g.getClipBounds().intersects(getBounds())))
            return;
 
        
        // While inactive it paints as a toggle button. isTerminal is overridden here to mean
        // active, so the parent's type-21 rule does not apply.
        if (!isTerminal()) {
            super.paint(g);
            return;
        }
        
        // Clears the square first because the round lamp does not cover its corners, where the old
        // button face would stay visible.
        g.setColor(getBoard().getBackground());
        g.fillRect(getLocation().x, getLocation().y, getSize().width, getSize().height);

        String stringLabel = label+"";

              
        switch(label) {
          case '1': g.setColor(Color.green); break;
          case '0': g.setColor(Color.blue); break;
          case 'Z': g.setColor(Color.white); break;
          default:   g.setColor(Color.red); 
        }
               
        g.fillOval(getLocation().x, getLocation().y, getSize().width, getSize().height);

        if (label == '1')
            g.setColor(Color.blue);
        else
            g.setColor(Color.green);
    
        g.setFont(new Font("Arial", Font.PLAIN, g.getFont().getSize()));
        int fontWidth = g.getFontMetrics().stringWidth(stringLabel);
        int fontHeight = g.getFontMetrics().getHeight();
        
        g.drawString(stringLabel,
                   getLocation().x + getSize().width/2 - fontWidth/2,
                   getLocation().y + getSize().height/2 + fontHeight/4 + 2);
  }

    /**
     * Returns this indicator as a board component
     */
	public final BoardComponent getComponent() {
      return this;
    }	
	
    /**
     * Returns true if the pin indicator is terminal
     * @return if it is terminal 
     */	
	public final boolean isTerminal() {
        // Overrides the type-based test, so this indicator's terminal-ness, and with it the
        // parent's arrow direction and starting label, follow the active flag.
        return active;
	}	        
    
    /**
     * Activates or deactivates the indicator and updates its state.
     * @param activeState the new active state
     */
    public final void setActive(boolean activeState) {
        // Calling with the current state does nothing and causes no repaint.
        if(active == activeState)
            return;
        active = activeState;
        // Deactivating resets to '0'. Activating takes the net's state, or 'X' when no net is set.
        label = (!active)? '0':((getNet() != null)? getNet().getState():'X');
        repaint();
    }
}
