package com.pelvivan.kickelhahn.core.formats.nl;

import com.pelvivan.kickelhahn.core.elements.board.BoardComponent;
import com.pelvivan.kickelhahn.core.elements.cluster.Cluster;
import com.pelvivan.kickelhahn.core.elements.net.Net;
import com.pelvivan.kickelhahn.core.elements.simple.Buffer;
import com.pelvivan.kickelhahn.core.elements.simple.Capacitor;
import com.pelvivan.kickelhahn.core.elements.simple.Diode;
import com.pelvivan.kickelhahn.core.elements.simple.Inductor;
import com.pelvivan.kickelhahn.core.elements.simple.Resistor;
import com.pelvivan.kickelhahn.core.elements.simple.Switch;
import com.pelvivan.kickelhahn.core.elements.simple.ThreePinComponent;
import com.pelvivan.kickelhahn.core.formats.bsdl.BsdlChip;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed netlist: the netlist text and one list per kind of component, plus the nets. The
 * lists are never null; a kind absent from the netlist gives an empty list.
 */
public final class Design {

	/**
	 * Null until setText is called, and getName returns null until then.
	 */
	private String text;

	/**
	 * The getters return these lists themselves, so changes made by callers show in the design.
	 */
	private List<BsdlChip> chips = new ArrayList<BsdlChip>();
	private List<Resistor> resistors = new ArrayList<Resistor>();
	private List<Capacitor> capacitors = new ArrayList<Capacitor>();
	private List<Diode> diodes = new ArrayList<Diode>();
	private List<Inductor> inductors = new ArrayList<Inductor>();
	private List<Switch> switches = new ArrayList<Switch>();
	private List<Buffer> buffers = new ArrayList<Buffer>();
	private List<ThreePinComponent> threePinComponents = new ArrayList<ThreePinComponent>();
	private List<Cluster> cells = new ArrayList<Cluster>();
	private List<Net> nets = new ArrayList<Net>();

	public final void setText(String text) {
		this.text = text;
	}

	/**
	 * The netlist text this design was parsed from; the board keeps it as its netlist name.
	 */
	public final String getName() {
		return text;
	}

	/**
	 * The add methods accept null and duplicates without checking; a null element makes
	 * findComponent fail.
	 */
	public final void addBsChip(BsdlChip chip) {
		chips.add(chip);
	}

	public final void addResistor(Resistor resistor) {
		resistors.add(resistor);
	}

	public final void addCapacitor(Capacitor capacitor) {
		capacitors.add(capacitor);
	}

	public final void addDiode(Diode diode) {
		diodes.add(diode);
	}

	public final void addInductor(Inductor inductor) {
		inductors.add(inductor);
	}

	public final void addSwitch(Switch sw) {
		switches.add(sw);
	}

	public final void addBuffer(Buffer buffer) {
		buffers.add(buffer);
	}

	public final void addThreePinComponent(ThreePinComponent component) {
		threePinComponents.add(component);
	}

	public final void addCluster(Cluster cluster) {
		cells.add(cluster);
	}

	/**
	 * Duplicate nets are not refused; containsNet lets a caller test first.
	 */
	public final void addNet(Net net) {
		nets.add(net);
	}

	public final List<BsdlChip> getChips() {
		return chips;
	}

	/**
	 * An out-of-range index throws IndexOutOfBoundsException, as List.get does.
	 */
	public final BsdlChip getChipAt(int index) {
		return chips.get(index);
	}

	public final List<Resistor> getResistors() {
		return resistors;
	}

	public final Resistor getResistorAt(int index) {
		return resistors.get(index);
	}

	public final List<Capacitor> getCapacitors() {
		return capacitors;
	}

	public final Capacitor getCapacitorAt(int index) {
		return capacitors.get(index);
	}

	public final List<Diode> getDiodes() {
		return diodes;
	}

	public final Diode getDiodeAt(int index) {
		return diodes.get(index);
	}

	public final List<Inductor> getInductors() {
		return inductors;
	}

	public final Inductor getInductorAt(int index) {
		return inductors.get(index);
	}

	public final List<Switch> getSwitches() {
		return switches;
	}

	public final Switch getSwitchAt(int index) {
		return switches.get(index);
	}

	public final List<Buffer> getBuffers() {
		return buffers;
	}

	public final Buffer getBufferAt(int index) {
		return buffers.get(index);
	}

	/**
	 * The TRANSISTOR parts.
	 */
	public final List<ThreePinComponent> getThreePinComponents() {
		return threePinComponents;
	}

	public final ThreePinComponent getThreePinComponentAt(int index) {
		return threePinComponents.get(index);
	}

	/**
	 * The clusters.
	 */
	public final List<Cluster> getCells() {
		return cells;
	}

	public final Cluster getCellAt(int index) {
		return cells.get(index);
	}

	public final List<Net> getNets() {
		return nets;
	}

	public final Net getNetAt(int index) {
		return nets.get(index);
	}

	/**
	 * Nets are equal when their names are.
	 */
	public final boolean containsNet(Net net) {
		return nets.contains(net);
	}

	/**
	 * All two- and three-pin parts, that is every component that is neither a chip nor a cluster.
	 */
	public final int getNonBoundaryScanCount() {
		// Neither chips nor clusters are counted here.
		return resistors.size() + capacitors.size() + diodes.size() + inductors.size()
				+ switches.size() + buffers.size() + threePinComponents.size();
	}

	/**
	 * Chips, other parts and clusters together.
	 */
	public final int getComponentCount() {
		return chips.size() + getNonBoundaryScanCount() + cells.size();
	}

	/**
	 * Looks a component of any kind up by name. Names compare case-insensitively, as BsdlChip
	 * names do; null when there is none.
	 */
	public final BoardComponent findComponent(String name) {
		// Searched in this order; if components of two kinds share a name, the earlier list wins.
		List<?>[] lists = {chips, resistors, capacitors, diodes, inductors, switches, buffers,
				threePinComponents, cells};
		for (List<?> list : lists) {
			for (Object component : list) {
				// Every element must be a BoardComponent with a non-null name. A null name
				// argument never matches, so the method returns null.
				if (((BoardComponent) component).getName().equalsIgnoreCase(name)) {
					return (BoardComponent) component;
				}
			}
		}
		return null;
	}

	public final boolean containsComponent(String name) {
		return findComponent(name) != null;
	}
}
