package com.pelvivan.kickelhahn.core.elements.pin.indicator;

import com.pelvivan.kickelhahn.core.elements.board.BoardComponent;
import com.pelvivan.kickelhahn.core.elements.net.Net;
import com.pelvivan.kickelhahn.core.elements.net.NetLabel;
import com.pelvivan.kickelhahn.core.elements.net.NetNode;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Pin indicator is a component which shows the net state.
 */
public class PinIndicator extends BoardComponent implements NetNode {

    protected boolean highlighted;
       
    private boolean flipped;
    private int type = -1;

    protected Net connectedNet;
    protected char label;

    /**
     * Pin indicator constructor.
     * @param parentComponent parend component
     * @param flipped used by BoardComponent paint functions
     * @param type type of the pin indicator
     */
	public PinIndicator(BoardComponent parentComponent, boolean flipped, int type) {
        // The indicator stays with the parent's board, which repaint uses.
        setBoard(parentComponent.getBoard());
        this.flipped = flipped;
        this.type = type;
        // Terminal indicators start as unknown 'X', all others start as '0'.
        this.label = (!isTerminal())? '0':'X';
    }
	
    /**
     * Sets a net
     * @param net a net 
     */    
    public final void setNet(Net net) {
      connectedNet = net;
    }	

    /**
     * Returns this indicator as a board component
     */
	public BoardComponent getComponent() {
      return this;
    }

    /**
     * Returns this indicator if its name matches.
     @param name name to look for
     @return PinIndicator as NetNode, or null if the name does not match
     */
    public final NetNode findNet(String name) throws NetLabel {
        // Throws NullPointerException on a null name; a name that does not match gives null, never
        // a NetLabel.
        if (name.equals(getName())) {
            return this;
        } else
            return null;
    }
 
    /**
     * Gets point in 2d coordinates system.
     * @return a point
     */  	
	public final Point getPoint() {
		// Wires attach at the vertical middle of the right edge when flipped, otherwise at the
		// middle of the left edge. Example: at (10,20) with size 30x10, flipped gives (40,25).
		return new Point(flipped ?
			getLocation().x + getSize().width : getLocation().x,
			getLocation().y + (getSize().height / 2));
	}

    /**
     * Gets a connected net
     * @return net
     */    
    public final Net getNet() {
      return connectedNet;
    }
    
    /**
     * Returns the current state shown by the pin indicator
     * @return the current state
     */   
    public final char getState() {
      return label;
    }
	
    /**
     * Returns true if the pin indicator is terminal
     * @return if it is terminal 
     */	
	public boolean isTerminal() {
        // type 21 marks a terminal indicator
        return (type == 21);
	}

    /**
     * Returns true if the pin indicator is flipped
     * @return if it is flipped
     */	
	public final boolean isLeftHalf() {
        return flipped;
	}
	
    /**
     *  Paints a pin indicator.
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

              
        // Dark navy fill, red while highlighted for user feedback.
        g.setColor(highlighted ? Color.red : new Color( 0, 0, 64 ));  

        int fontWidth = g.getFontMetrics().stringWidth(stringLabel);
        // Height comes from the string bounds, not getHeight as in the subclasses, so the vertical
        // placement differs slightly from them.
        int fontHeight = (int)g.getFontMetrics().getStringBounds(stringLabel, g).getHeight();
        
        // The arrow points right for a plain non-flipped indicator and for a flipped terminal; the
        // other two combinations point left.
        if ((!flipped & !isTerminal()) | (flipped & isTerminal())) {

          // Five points forming a box with a 5-pixel tip on the right, at half height.
          g.fillPolygon(
            new int[] {
              getLocation().x,
              getLocation().x + getSize().width - 5,
              getLocation().x + getSize().width,
              getLocation().x + getSize().width - 5,
              getLocation().x },
            new int[] {
              getLocation().y,
              getLocation().y,
              getLocation().y + getSize().height / 2,
              getLocation().y + getSize().height,
              getLocation().y + getSize().height },5);

          g.setColor(Color.lightGray);
          
        // The text is moved 2 pixels left, away from the tip. The y works out to y + fontHeight
        // (rounding aside), so the baseline sits one string height below the top.
        g.drawString(stringLabel,
                   getLocation().x + getSize().width/2 - fontWidth/2 -2,
                   getLocation().y + getSize().height - Math.round((float)getSize().height - fontHeight));
          
          
        } else {

          // Mirror image: the 5-pixel tip is on the left, and the text below is moved 2 pixels
          // right.
          g.fillPolygon(
            new int[] {
              getLocation().x,
              getLocation().x + 5,
              getLocation().x + getSize().width,
              getLocation().x + getSize().width,
              getLocation().x + 5 },
            new int[] {
              getLocation().y + getSize().height / 2,
              getLocation().y,
              getLocation().y,
              getLocation().y + getSize().height,
              getLocation().y + getSize().height },5);

          g.setColor(Color.lightGray);

        g.drawString(stringLabel,
                   getLocation().x + getSize().width/2 - fontWidth/2 + 2,
                   getLocation().y + getSize().height - Math.round((float)getSize().height - fontHeight));
        
        }

  }

    /**
     * Set pin indicator to redraw itself as soon as possible
     */
    public void repaint() {
        // Repaints only this indicator's bounds on the board, not the whole board.
        getBoard().repaint(getBounds());
    }

    /**
     * Set pin indicator in highlighted state - for user feedback
     * @param state
     */
    public final void setHighlighted(boolean state) {
        // Does not repaint; the caller must trigger a repaint to show the change.
        highlighted = state;
    }

    /**
     * Notifies pin indicator that net was updated
     * @param netState the current net state
     */
    public final void setState(char netState) {
        // Any character is accepted; PinLamp paints any value outside '1', '0' and 'Z' as red.
        label = netState;
        repaint();
    }
}
