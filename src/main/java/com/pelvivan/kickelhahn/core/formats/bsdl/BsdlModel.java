/*
 * Holds the parsed content of one boundary-scan description: name, revision, register lengths,
 * instruction groups and boundary cells. Instruction lookups walk the groups in insertion order
 * and compare each group's opcode patterns with a mode string, where 'X' in a pattern matches any
 * character. The static helpers sort instruction names into register labels and test categories. A
 * group's alias is decided when the group is added, so the revision year must be set before
 * addGroup is called.
 */
package com.pelvivan.kickelhahn.core.formats.bsdl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class BsdlModel {

	private String name, revision;
	private short revisionYear;
	private int boundaryLength, irLength;
	private String comment;
	private List groups;
	private Vector records, strings;
	/**
	 * Indexed by cell slot; each slot holds a pair filled in order by setCell, so setCells must
	 * supply rows of at least two elements.
	 */
	private BoundaryCell[][] cells;
	private File file;

	/**
	 * The revision year defaults to 1990, which addGroup compares against 2001.
	 */
	public BsdlModel(File file) {

		this.revision = "";
		this.comment = "";
		this.revisionYear = 1990;
		this.strings = new Vector();
		this.groups = new ArrayList();
		this.records = new Vector(20, 1);
		this.file = file;

	}

	// An 'X' in the pattern matches any character of the data.
	private static boolean matchesPattern(String pattern, String data) {

		// Only the pattern's length is walked. Data longer than the pattern is ignored past that
		// point, and shorter data makes charAt throw. Example: "1X0" matches "110" and "100";
		// against "111" it fails at index 2 and the loop stops.
		int i = 0;
		boolean flag = false;
		while (i < pattern.length() && flag == false) {
			if (pattern.charAt(i) != 'X' & pattern.charAt(i) != data.charAt(i)) {
				flag = true;
			}
			i++;
		}
		if (flag) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * The first group in list order with any matching pattern gives its effective name. If nothing
	 * matches, the result is "BYPASS".
	 */
	public final String findCategory(String mode) {

		String label;
		for (int i = 0; i < getGroups().size(); i++) {
			label = ((Instruction) getGroups().get(i)).getEffectiveName();
			for (int j = 0; j < ((Instruction) getGroups().get(i)).getValues()
					.size(); j++) {
				if (BsdlModel
						.matchesPattern(
								(String) ((Instruction) getGroups().get(i))
										.getValues().elementAt(j), mode)) {
					return label;
				}
			}
		}
		return "BYPASS";
	}

	/**
	 * Same search as findCategory, but it returns the group's plain name.
	 */
	public final String findName(String mode) {

		String label;
		for (int i = 0; i < getGroups().size(); i++) {
			label = ((Instruction) getGroups().get(i)).getName();
			for (int j = 0; j < ((Instruction) getGroups().get(i)).getValues()
					.size(); j++) {
				if (BsdlModel
						.matchesPattern(
								(String) ((Instruction) getGroups().get(i))
										.getValues().elementAt(j), mode)) {
					return label;
				}
			}
		}
		return "BYPASS";
	}

	/**
	 * A group is chosen when either its name or its effective name equals the argument, and its
	 * first pattern is returned. If no group matches, the result is the empty string.
	 */
	public final String findFirstPattern(String group_name) {

		for (int i = 0; i < getGroups().size(); i++) {
			if (((Instruction) getGroups().get(i)).getName().equals(group_name)
					| ((Instruction) getGroups().get(i)).getEffectiveName()
							.equals(group_name)) {
				return (String) ((Instruction) getGroups().get(i)).getValues()
						.elementAt(0);
			}
		}
		return "";
	}

	public final String getName() {
		return name;
	}

	public final String getRevision() {
		return revision;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setRevision(String revision) {
		this.revision = revision;
	}

	public final void setCells(BoundaryCell[][] cells) {
		this.cells = cells;
	}

	public final BoundaryCell[][] getCells() {
		return cells;
	}

	public final void setIrLength(int len) {
		irLength = len;
	}

	public final int getIrLength() {
		return irLength;
	}

	public final void setBoundaryLength(int len) {
		boundaryLength = len;
	}

	public final int getBoundaryLength() {
		return boundaryLength;
	}

	public final Vector getStrings() {
		return strings;
	}

	public final List getGroups() {
		return groups;
	}

	public final Vector getRecords() {
		return records;
	}

	public final File getFile() {
		return file;
	}

	public final void setRevisionYear(short i) {
		revisionYear = i;
	}

	public final short getRevisionYear() {
		return revisionYear;
	}

	public final void addGroup(Instruction group) {

		// The check runs at add time. With the default year 1990, a SAMPLE group gets the alias
		// unless the year was set to 2001 or later beforehand. Setting the year afterwards does
		// not change groups already added.
		if (group.getName().equals("SAMPLE") && revisionYear < 2001) {
			group.setAlias("SAMPLE/PRELOAD");
		}
		groups.add(group);

	}

	// Fills the first slot of the cell pair, or the second if the first is taken.
	public final void setCell(int slot, BoundaryCell cell) {
		// A third call for the same slot overwrites the second element again.
		if (cells[slot][0] == null) {
			cells[slot][0] = cell;
		} else
			cells[slot][1] = cell;
	}

	public static boolean isHighZ(String group_name) {

		return group_name.equals("HIGHZ");

	}

	/**
	 * HIGHZ, BYPASS and CLAMP give "Bypass", and IDCODE and USERCODE give their own labels. Every
	 * other name, such as EXTEST or SAMPLE, gives "Boundary".
	 */
	public static String toInstructionLabel(String group_name) {

		if (group_name.equals("HIGHZ")) {
			return "Bypass";
		} else if (group_name.equals("BYPASS")) {
			return "Bypass";
		} else if (group_name.equals("IDCODE")) {
			return "Idcode";
		} else if (group_name.equals("USERCODE")) {
			return "Usercode";
		} else if (group_name.equals("CLAMP")) {
			return "Bypass";
		}
		return "Boundary";

	}

	/**
	 * Only these five exact, case-sensitive names count.
	 */
	public static boolean isTestInstruction(String group_name) {

		if (group_name.equals("EXTEST") || group_name.equals("INTEST")
				|| group_name.equals("RUNBIST") || group_name.equals("HIGHZ")
				|| group_name.equals("CLAMP")) {
			return true;
		} else {
			return false;
		}

	}

	public final void setComment(String comment) {
		this.comment = comment;
	}

	public final String getComment() {
		return comment;
	}

}
