package com.pelvivan.kickelhahn.core.elements.pin.indicator;

import com.pelvivan.kickelhahn.core.elements.board.BoardComponent;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * Pin indicator is a component which shows the net state.
 */
public class TogglePinIndicator extends PinIndicator {

    /**
     * Pin indicator constructor.
     * @param parentComponent parend component
     * @param flipped used by BoardComponent paint functions
     * @param type type of the pin indicator
     */
	public TogglePinIndicator(BoardComponent parentComponent, boolean flipped, int type) {
        super(parentComponent, flipped, type);
    }

    /**
     *  Paints a toggle pin indicator.
     *  @param g graphics context
     */
    public void paint(Graphics g) {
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
        
        String stringLabel = label+"";

        // The face turns red while highlighted; otherwise it is light gray.
        g.setColor(highlighted ? Color.red : Color.lightGray);
        g.fillRect(getLocation().x, getLocation().y, getSize().width, getSize().height);

        // Light top and left edges with dark bottom and right edges look raised; '1' swaps them,
        // so the button looks pressed in.
        if(label == '1') {
            g.setColor(highlighted ? Color.black : Color.gray);
        } else {
            g.setColor(Color.white);
        }

        g.drawLine(getLocation().x, getLocation().y, getLocation().x + getSize().width, getLocation().y);
        g.drawLine(getLocation().x, getLocation().y, getLocation().x, getLocation().y + getSize().height);

        if(label == '1') {
            g.setColor(Color.white);
        } else {
            g.setColor(highlighted ? Color.black : Color.gray);
        }

        g.drawLine(getLocation().x + getSize().width, getLocation().y + getSize().height, getLocation().x + getSize().width, getLocation().y);
        g.drawLine(getLocation().x + getSize().width, getLocation().y + getSize().height, getLocation().x, getLocation().y + getSize().height);
        
        g.setFont(new Font("Arial", Font.PLAIN, g.getFont().getSize()));
        int fontWidth = g.getFontMetrics().stringWidth(stringLabel+"");
        int fontHeight = g.getFontMetrics().getHeight();

        g.drawString(stringLabel+"",
                   getLocation().x + getSize().width/2 - fontWidth/2,
                   getLocation().y + getSize().height/2 + fontHeight/4 + 2);        
        
        
  }	
    

    /**
     * Returns this indicator as a board component
     */
	public BoardComponent getComponent() {
        return this;
    }	
    
    /**
     * Notifies pin indicator that it should toggle state
     */ 
    public final void toggle() {
        // Any state other than '0', such as 'X' or 'Z', becomes '0'; only '0' becomes '1'.
        label = (label == '0') ? '1' : '0';
                
        // The net is told about the new label before repainting so it can spread the state to
        // other nodes; with no net only the display changes.
        if(connectedNet != null) connectedNet.update(this);
        
      repaint();
    }
}
