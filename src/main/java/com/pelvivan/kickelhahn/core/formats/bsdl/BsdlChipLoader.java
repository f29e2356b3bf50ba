/*
 * Builds one BoundaryScanChip from a BsdlModel and the AgmFile entries added to it. Callers first
 * add entries with addEntry, then call createChip. createChip checks pin counts, builds the chip
 * and stores it for getChip. Only the first entry and its source file are used in the build.
 */
package com.pelvivan.kickelhahn.core.formats.bsdl;

import com.pelvivan.kickelhahn.core.formats.ssbdd.AgmFile;
import com.pelvivan.kickelhahn.core.elements.bschip.BoundaryScanChip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class BsdlChipLoader {

	private BsdlModel model;
	private List entries = new ArrayList();
	private List<File> files = new ArrayList<File>();
	private BoundaryScanChip chip;

	public BsdlChipLoader(BsdlModel model) {
		this.model = model;
	}

	/**
	 * Returns null past the end of the list. With no entries added, buildChip therefore passes
	 * null as the entry to the validator and to the chip constructor.
	 */
	private AgmFile getEntry(int i) {
		if (i >= entries.size()) {
			return null;
		}
		return (AgmFile) entries.get(i);
	}

	private File getFile(int i) {
		if (i >= files.size()) {
			return null;
		}
		return files.get(i);
	}

	private AgmFile getFirstEntry() {
		return getEntry(0);
	}

	private File getFirstFile() {
		return getFile(0);
	}

	/**
	 * The entry and its source file go into two parallel lists at the same index, so getFirstEntry
	 * and getFirstFile always refer to the same addition.
	 */
	public final void addEntry(AgmFile file, File source) {
		entries.add(file);
		files.add(source);
	}

	/**
	 * Two loaders are equal when their models are equal; the added entries and the built chip play
	 * no part.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof BsdlChipLoader)) {
			return false;
		} else {
			return model.equals(((BsdlChipLoader) obj).model);
		}
	}

	/**
	 * Null until createChip has completed without throwing.
	 */
	public final BoundaryScanChip getChip() {
		return chip;
	}

	private void buildChip() throws BsdlChipException {
		// Validation runs before construction, so a failed check throws before the stored chip is
		// replaced.
		BsdlValidator.validatePinCounts(model, getFirstEntry());
		chip = new BoundaryScanChip(model, getFirstEntry());
		chip.setStatusText(model.getRevision());
		chip.setSourceFile(getFirstFile());
	}

	/**
	 * Each call builds a new chip and replaces the one held for getChip.
	 */
	public final BoundaryScanChip createChip() throws BsdlChipException {
		buildChip();
		return chip;
	}

}
