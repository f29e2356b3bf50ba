/*
 * Lets a user reorder a board's chip row by drag and drop and keeps the netlist text in step, and
 * it also holds a fault set on one or two nets. addPinIndicator gives each free pin its own net,
 * holding the pin and an indicator drawn beside it, and mouseClicked flips the toggle indicators.
 * A drag is a mousePressed, mouseDragged, mouseReleased sequence that shares dragging, startName,
 * endName and dragToRight. The drop marker is drawn straight onto getGraphics, so any repaint
 * erases it. On release the dragged chip's entry is moved in the netlist text, and the board is
 * reloaded from that text.
 */
package com.pelvivan.kickelhahn.core.elements.board.edu;

import com.pelvivan.kickelhahn.core.elements.board.BoardComponent;
import com.pelvivan.kickelhahn.core.elements.board.BoardPanel;
import com.pelvivan.kickelhahn.core.elements.net.Net;
import com.pelvivan.kickelhahn.core.elements.net.edu.ResolvedNet;
import com.pelvivan.kickelhahn.core.elements.pin.BoundaryPin;
import com.pelvivan.kickelhahn.core.elements.pin.Pin;
import com.pelvivan.kickelhahn.core.elements.pin.indicator.PinIndicator;
import com.pelvivan.kickelhahn.core.elements.pin.indicator.PinLamp;
import com.pelvivan.kickelhahn.core.elements.pin.indicator.SwitchPinIndicator;
import com.pelvivan.kickelhahn.core.elements.pin.indicator.TogglePinIndicator;
import com.pelvivan.kickelhahn.core.ui.board.BoardViewer;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.BoardEditGroup;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An educational viewer/editor which allows to reorganize structure of a chip row by
 * moving the chips to new position using drag-and-drop. The given netlist is reflected
 * into the structure.
 */

public final class WireEditor extends BoardPanel {

  /**
   * Net forced by markNet, or the first of the pair joined by connect; null when no fault is set.
   */
  private ResolvedNet startNet = null;
  private ResolvedNet endNet = null;
  /**
   * Value stored by setFaultGroup; clearFault puts it back to -1.
   */
  private byte startPos = -1;
  /**
   * Value stored by setFaultType and returned by isPaintable; clearFault puts it back to -1.
   */
  private byte endPos = -1;
  /**
   * Name of the chip picked up in mousePressed; it is left as it is after the drop.
   */
  private String startName = "";
  /**
   * Name of the chip the marker sits beside; mouseReleased finds the drop target by it and then
   * empties it.
   */
  private String endName = "";
  private boolean dragging = false;
  /**
   * True when the marker is on the right side of the endName chip; it is set back to true after
   * each drop.
   */
  private boolean dragToRight = false;

  public WireEditor() {
  }

  public WireEditor(final BoardViewer owner) {
    super(owner);
  }

  /**
   * Every net is marked dirty, and each net equal to the argument becomes startNet and is forced
   * to '1' or '0'. If several nets are equal, the last one wins startNet.
   */
  public final void markNet(final ResolvedNet net, final boolean state) {
    for(int i = 0; i < nets.size(); i++) {
      ((Net) nets.get(i)).setDirty(true);
      if(((Net) nets.get(i)).equals(net)) {
        startNet = ((ResolvedNet) nets.get(i));
        startNet.force(state ? '1' : '0');
      }
    }
  }

  /**
   * Both nets are configured only when both are non-null, each with its own pin position and the
   * other net as partner. Otherwise both fields are cleared, though all nets are still marked
   * dirty.
   */
  public final void connect(final ResolvedNet startNet, final ResolvedNet endNet, final byte startPinPos, final byte endPinPos) {
    for(int i = 0; i < nets.size(); i++) {
      ((Net) nets.get(i)).setDirty(true);
    }
    this.startNet = startNet;
    this.endNet = endNet;
    if((this.startNet != null) && (this.endNet != null)) {
      this.startNet.configure(startPinPos, this.endNet);
      this.endNet.configure(endPinPos, this.startNet);
    } else {
      this.startNet = null;
      this.endNet = null;
    }
  }

  public final ResolvedNet getFaultyNet() {
    return startNet;
  }

  public final ResolvedNet getSecondFaultyNet() {
    return endNet;
  }

  /**
   * startNet is used without a null check, so this must only be called while a fault is set;
   * endNet may be null.
   */
  public final void clearFault() {
    for(Net net : (List<Net>) nets) {
      net.setDirty(false);
    }
    startNet.configure((byte) -1, null);
    startNet.release();
    if(endNet != null) {
      endNet.configure((byte) -1, null);
      endNet.release();
    }
    startNet = null;
    endNet = null;
    // Both stored positions go back to -1, the same value the fields start with.
    setFaultGroup((byte) -1);
    setFaultType((byte) -1);
    repaint();
  }

  public final void setFaultGroup(final byte pos) {
    startPos = pos;
  }

  public final byte getFaultGroup() {
    return startPos;
  }

  public final void setFaultType(final byte pos) {
    endPos = pos;
  }

  public final byte isPaintable() {
    return endPos;
  }

  @Override
  protected final void addPinIndicator(final Pin pin) {
    // Locked boundary pins get no indicator and no net of their own.
    if((pin instanceof BoundaryPin) && ((BoundaryPin) pin).isLocked()) {
      return;
    }
    // Kind 0 gives a toggle, 1 a lamp and 2 a switch; any other kind, or a pin that already has a
    // net, is skipped.
    switch(pin.getKind()) {
      case 0:
        if(pin.getNet() == null) {
          final TogglePinIndicator indicator = new TogglePinIndicator(pin.getComponent(), pin.isLeftHalf(), 22);
          indicator.setName("");
          if(pin instanceof BoundaryPin) {
            indicator.setHighlighted(((BoundaryPin) pin).isEnabled());
          }
          // The indicator sits 25 px left of the chip for a left-half pin, or 5 px past its right
          // edge otherwise, and 2 px below the pin's y2.
          indicator.setLocation(pin.isLeftHalf() ? pin.getComponent().getLocation().x - 25 : pin.getComponent().getLocation().x + pin.getComponent().getSize().width + 5, pin.getY2() + pin.getComponent().getLocation().y + 2);
          indicator.setSize(17, 17);
          indicator.setName("");
          // A two-node net named after the pin's label links the indicator to the pin, so the
          // pin's value can show on the indicator or come from it.
          final Net net = new Net(pin.getLabel());
          net.addNode(indicator);
          net.addNode(pin);
          final ResolvedNet resolvedNet = new ResolvedNet(this, net);
          nets.add(resolvedNet);
          pinIndicators.add(indicator);
        }
        break;
      case 1:
        if(pin.getNet() == null) {
          final PinLamp indicator = new PinLamp(pin.getComponent(), pin.isLeftHalf(), 21);
          indicator.setLocation(pin.isLeftHalf() ? pin.getComponent().getLocation().x - 25 : pin.getComponent().getLocation().x + pin.getComponent().getSize().width + 5, pin.getY2() + pin.getComponent().getLocation().y + 2);
          indicator.setSize(17, 17);
          indicator.setName("");
          final Net net = new Net(pin.getLabel());
          net.addNode(indicator);
          net.addNode(pin);
          nets.add(new ResolvedNet(this, net));
          pinIndicators.add(indicator);
        }
        break;
      case 2:
        if(pin.getNet() == null) {
          final SwitchPinIndicator indicator = new SwitchPinIndicator(pin.getComponent(), pin.isLeftHalf(), 23);
          indicator.setLocation(pin.isLeftHalf() ? pin.getComponent().getLocation().x - 25 : pin.getComponent().getLocation().x + pin.getComponent().getSize().width + 5, pin.getY2() + pin.getComponent().getLocation().y + 2);
          indicator.setSize(17, 17);
          indicator.setName("");
          final Net net = new Net(pin.getLabel());
          net.addNode(indicator);
          net.addNode(pin);
          nets.add(new ResolvedNet(this, net));
          pinIndicators.add(indicator);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public final void mouseClicked(final MouseEvent e) {
    super.mouseClicked(e);
    for(int i = 0; i < pinIndicators.size(); i++) {
      if(pinIndicators.get(i) instanceof TogglePinIndicator) {
        // Indicator bounds are kept unzoomed and scaled here to screen pixels; for example,
        // location (100, 40) and size 17 at zoom 2 give the rectangle (200, 80, 34, 34).
        final Rectangle rectangle = new Rectangle((int) (((PinIndicator) pinIndicators.get(i)).getLocation().x * getZoom()), (int) (((PinIndicator) pinIndicators.get(i)).getLocation().y * getZoom()), (int) (((PinIndicator) pinIndicators.get(i)).getSize().width * getZoom()), (int) (((PinIndicator) pinIndicators.get(i)).getSize().height * getZoom()));
        if(rectangle.contains(e.getPoint())) {
          // Terminal toggles ignore clicks. The loop stops at the first toggle flipped, so
          // overlapping indicators change at most once.
          if(!((PinIndicator) pinIndicators.get(i)).isTerminal()) {
            ((TogglePinIndicator) pinIndicators.get(i)).toggle();
            repaint();
            break;
          }
        }
      }
    }
  }

  private void drawMarker(final BoardComponent component, final boolean pinRight, final Graphics g) {
    // The distance is 30 board units scaled by zoom and cut to an int.
    final int markerOffset = new Double(30 * zoom).intValue();
    final int posX;
    // The parent element is treated as the chip to the right, so the marker sits in the middle of
    // the gap; for example, a chip at x 100 with width 80 and a parent at 200 gives posX 190. With
    // no parent, it sits markerOffset past the right edge.
    if(pinRight) {
      posX = component.getPixelX() + component.getPixelWidth() + ((component.getParentElement() != null) ? (component.getParentElement().getPixelX() - (component.getPixelX() + component.getPixelWidth())) / 2 : markerOffset);
    } else {
      // On the left side, the first chip gets markerOffset and any other chip gets the middle of
      // the gap to its child element's right edge.
      posX = component == getFirstChip() ? component.getPixelX() - markerOffset : component.getPixelX() - (component.getPixelX() - (component.getChildElement().getPixelX() + component.getChildElement().getPixelWidth())) / 2;
    }
    // Three passes draw a 3 px wide vertical bar reaching 7 px above and below the chip, with 12
    // px ticks at both ends.
    for(int i = 0; i < 3; i++) {
      g.drawLine(posX + i, component.getPixelY() - 7, posX + i, component.getPixelY() + component.getPixelHeight() + 7);
      g.drawLine(posX - 5, component.getPixelY() - 7 - i, posX + 7, component.getPixelY() - 7 - i);
      g.drawLine(posX - 5, component.getPixelY() + component.getPixelHeight() + 7 - i, posX + 7, component.getPixelY() + component.getPixelHeight() + 7 - i);
    }
  }

  @Override
  public final void mousePressed(final MouseEvent e) {
    if(isGroupEditorActive()) {
      final List<BoardComponent> chipList = new ArrayList<>();
      collectElements(chipList);
      // A drag needs at least two chips to reorder.
      if(chipList.size() > 1) {
        for(int i = 0; i < chipList.size(); i++) {
          BoardComponent current = chipList.get(i);
          // The hit area leaves out 10 zoomed px at each side; a chip at x 100 with width 80 at
          // zoom 1 is hit from x 110 across 60 px, and a press past x 140 marks its right side.
          final Rectangle chip = new Rectangle(current.getPixelX() + new Double(10 * getZoom()).intValue(), current.getPixelY(), current.getPixelWidth() - new Double(20 * getZoom()).intValue(), current.getPixelHeight());
          if(chip.contains(e.getPoint())) {
            dragToRight = false;
            if(chip.x + chip.width / 2 < (e.getX())) {
              dragToRight = true;
            }
            drawMarker(current, dragToRight, this.getGraphics());
            startName = current.getName();
            endName = current.getName();
            dragging = true;
            break;
          }
        }
      }
    }
  }

  @Override
  public final void mouseDragged(final MouseEvent e) {
    // The non-short-circuit & evaluates both operands; the drag is handled only while the group
    // editor is active and a press started it.
    if(isGroupEditorActive() & dragging) {
      final List<BoardComponent> chipList = new ArrayList<>();
      collectElements(chipList);
      BoardComponent current;
      for(int i = 0; i < chipList.size(); i++) {
        current = chipList.get(i);
        // The right zone runs from this chip's centre across the distance to the parent's left
        // edge, the whole panel height.
        final Rectangle rightChip = new Rectangle(current.getPixelX() + current.getPixelWidth() / 2, 0, current.getParentElement() == null ? current.getPixelWidth() : current.getParentElement().getPixelX() - current.getPixelX(), getHeight());
        if(rightChip.contains(e.getPoint())) {
          // Repaint only when the marker moves to another chip or side, to wipe the marker drawn
          // earlier through getGraphics.
          if(!(endName).equals(current.getName()) | !dragToRight) {
            repaint();
          }
          drawMarker(current, true, this.getGraphics());
          endName = current.getName();
          dragToRight = true;
          // Scrolls so the chip, plus 30 zoomed px to its left, stays in view while dragging.
          final Rectangle invisibleRect = new Rectangle(current.getPixelX() - (new Double(30 * getZoom()).intValue()) + getLocation().x, getY(), getWidth(), getHeight());
          scrollRectToVisible(invisibleRect);
          break;
        }

        // The left strip is as wide as the first chip, and it is tested for each chip the loop
        // reaches. The left marker goes to the earliest chip whose right zone missed the point.
        final Rectangle leftChip = new Rectangle(0, 0, getFirstChip().getPixelWidth(), getHeight());
        if(leftChip.contains(e.getPoint())) {
          if(!(endName).equals(current.getName()) | dragToRight) {
            repaint();
          }
          drawMarker(current, false, this.getGraphics());
          endName = current.getName();
          dragToRight = false;
          setLocation(0, 0);
          scrollRectToVisible(new Rectangle(0, getY(), getWidth(), getHeight()));
          break;
        }
      }
    }
  }

  @Override
  public final void mouseReleased(final MouseEvent e) {
    super.mouseReleased(e);
    if(isGroupEditorActive() & dragging) {
      final List<BoardComponent> chipList = new ArrayList<>();
      collectElements(chipList);
      // If no chip has endName, the loop leaves current on the last chip.
      BoardComponent current = chipList.get(0);
      for(int i = 0; i < chipList.size(); i++) {
        current = chipList.get(i);
        if(current.getName().equals(endName)) {
          break;
        }
      }

      BoardComponent begin;
      // Nothing moves when the drop is on the dragged chip itself, or right of the chip whose
      // parent is the dragged chip, since the order would stay the same.
      if((startName != endName) & ((begin = current.getParentElement()) == null ? true : (!dragToRight) || !begin.getName().equals(startName))) {
        // Move the dragged chip's entry within the netlist text; the last chip ends with ';', the others with '>'
        String netlistText = ((BoardEditGroup) getOwner().getGroup()).getEditor().getTextArea().getText();
        final boolean startWasLast = startName.equals(getLastChip().getName());
        final int beginChipName = findEntry(netlistText, startName);
        // An entry ends at ';' when its chip is last and at '>' otherwise; the same rule finds the
        // target's end.
        final int beginChipEnd = netlistText.indexOf(startWasLast ? ";" : ">", beginChipName);
        final boolean endWasLast = endName.equals(getLastChip().getName());
        final int endChipName = findEntry(netlistText, endName);
        final int endChipEnd = netlistText.indexOf(endWasLast ? ';' : '>', endChipName);
        // Dropping on the last chip swaps the terminators, so the target gets '>' and the dragged
        // entry gets ';'.
        if(endWasLast) {
          netlistText = netlistText.substring(0, endChipEnd) + '>' + netlistText.substring(endChipEnd + 1);
          netlistText = netlistText.substring(0, beginChipEnd) + ';' + netlistText.substring(beginChipEnd + 1);
        }
        if(startWasLast) {
          // When the dragged chip was last, the '>' before it becomes ';' and its own ';' becomes
          // '>'. For example, "a:x>\nb:y>\nc:z;" becomes "a:x>\nb:y;\nc:z>".
          int pos = netlistText.lastIndexOf('>', beginChipName);
          netlistText = netlistText.substring(0, pos) + ';' + netlistText.substring(pos + 1, beginChipEnd) + '>' + netlistText.substring(beginChipEnd + 1);
        }
        // For a left drop, the entry and a '\n' go in front of the target. Continuing the example
        // with c dropped left of a, the result is "c:z>\na:x>\nb:y;\n".
        if(!dragToRight) {
          // When the entry sits alone on a line with more text after it, the newline before it is
          // also removed, so no blank line is left.
          if((netlistText.charAt(beginChipName - 1) == '\n') & (netlistText.length() != beginChipEnd + 1) & (netlistText.charAt(netlistText.length() == beginChipEnd + 1 ? beginChipEnd : beginChipEnd + 1) == '\n')) {
            netlistText = netlistText.substring(0, endChipName) + netlistText.substring(beginChipName, beginChipEnd + 1) + '\n' + netlistText.substring(endChipName, beginChipName - 1) + netlistText.substring(beginChipEnd + 1);
          } else {
            netlistText = netlistText.substring(0, endChipName) + netlistText.substring(beginChipName, beginChipEnd + 1) + '\n' + netlistText.substring(endChipName, beginChipName) + netlistText.substring(beginChipEnd + 1);
          }
        } else {
          // For a right drop, the entry is inserted after the target's terminator. Which branch
          // runs depends on whether the entry comes after or before the target in the text.
          if(beginChipName > endChipName) {
            if((netlistText.charAt(beginChipName - 1) == '\n') & (netlistText.length() > beginChipEnd + 1) & (netlistText.charAt(netlistText.length() == beginChipEnd + 1 ? beginChipEnd : beginChipEnd + 1) == '\n')) {
              netlistText = netlistText.substring(0, endChipEnd + 1) + '\n' + netlistText.substring(beginChipName, beginChipEnd + 1) + netlistText.substring(endChipEnd + 1, beginChipName - 1) + netlistText.substring(beginChipEnd + 1);
            } else {
              netlistText = netlistText.substring(0, endChipEnd + 1) + '\n' + netlistText.substring(beginChipName, beginChipEnd + 1) + netlistText.substring(endChipEnd + 1, beginChipName) + netlistText.substring(beginChipEnd + 1);
            }
          } else {
            if((netlistText.charAt(beginChipName - 1) == '\n') & (netlistText.charAt(beginChipEnd + 1) == '\n')) {
              netlistText = netlistText.substring(0, beginChipName - 1) + netlistText.substring(beginChipEnd + 1, endChipEnd + 1) + '\n' + netlistText.substring(beginChipName, beginChipEnd + 1) + netlistText.substring(endChipEnd + 1);
            } else {
              netlistText = netlistText.substring(0, beginChipName) + netlistText.substring(beginChipEnd + 1, endChipEnd + 1) + '\n' + netlistText.substring(beginChipName, beginChipEnd + 1) + netlistText.substring(endChipEnd + 1);
            }
          }
        }
        ((BoardEditGroup) getOwner().getGroup()).getEditor().setNetlistText(netlistText);
        // Rebuilding the board from the edited text puts the chips in their new order; the editor
        // text is updated first so the two match.
        loadNetlistText(netlistText);
      } else {
        // A drop with no effect still needs a repaint to remove the marker.
        repaint();
      }

      // startName is not reset here; the next press overwrites it.
      dragging = false;
      endName = "";
      dragToRight = true;
    }
  }

  /**
   * Start of a chip's or net's entry "name:" in the netlist text, which may have blanks before the
   * ':'; -1 when there is none.
   */
  public static int findEntry(final String text, final String name) {
    // The name is quoted, so regex characters in it match literally. For example, findEntry("u1 :
    // x", "u1") returns 0.
    final Matcher matcher = Pattern.compile("\\b" + Pattern.quote(name) + "\\s*:").matcher(text);
    return matcher.find() ? matcher.start() : -1;
  }

}
