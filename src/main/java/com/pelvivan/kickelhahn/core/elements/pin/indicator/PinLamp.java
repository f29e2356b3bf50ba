package com.pelvivan.kickelhahn.core.elements.pin.indicator;

import com.pelvivan.kickelhahn.core.elements.board.BoardComponent;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * Pin indicator is a component which shows the net state.
 */
public final class PinLamp extends PinIndicator {

    /**
     * Pin indicator constructor.
     * @param parentComponent parend component
     * @param flipped used by BoardComponent paint functions
     * @param type type of the pin indicator
     */
    public PinLamp(BoardComponent parentComponent, boolean flipped, int type) {
        super(parentComponent, flipped, type);
    }

    /**
     *  Paints a pin indicator.
     *  @param g graphics context
     */
    public final void paint(Graphics g) {
        if (g == null) {
            return;
        }
        
        // Skipped while the board is hidden or ignoring repaints; every later call needs
        // connectedNet, so it must be set before painting.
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

              
        // Fill colour follows the state character: '1' green, '0' blue, 'Z' white, anything else
        // (such as 'X') red.
        switch(label) {
          case '1': g.setColor(Color.green); break;
          case '0': g.setColor(Color.blue); break;
          case 'Z': g.setColor(Color.white); break;
          default:   g.setColor(Color.red); 
        }
               
        g.fillOval(getLocation().x, getLocation().y, getSize().width, getSize().height);

        // The text colour is chosen to contrast with the fill: blue on a green '1', green on every
        // other fill.
        if (label == '1')
            g.setColor(Color.blue);
        else
            g.setColor(Color.green);
    
        g.setFont(new Font("Arial", Font.PLAIN, g.getFont().getSize()));
        int fontWidth = g.getFontMetrics().stringWidth(stringLabel);
        int fontHeight = g.getFontMetrics().getHeight();
        
        // Centres the character horizontally; a quarter of the font height plus 2 pixels lowers
        // the baseline to near the vertical middle.
        g.drawString(stringLabel,
                   getLocation().x + getSize().width/2 - fontWidth/2,
                   getLocation().y + getSize().height/2 + fontHeight/4 + 2);
  }

}
