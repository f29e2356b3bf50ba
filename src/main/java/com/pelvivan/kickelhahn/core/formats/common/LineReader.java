/*
 * Reads text line by line, counting every readLine call and splitting off comments.
 * readContentLine cuts each line at the earliest comment marker and gathers the cut-off text. It
 * skips lines left blank and returns the first trimmed line with content, or null at end of input.
 * getLine, getComment and isEof report on the most recent readContentLine call.
 */
package com.pelvivan.kickelhahn.core.formats.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

public class LineReader extends BufferedReader {

	private String line = null;
	private String comment = new String();
	/**
	 * Counts calls to readLine, including the last one that returns null at end of input.
	 */
	private int lineCount = 0;
	private String[] commentMarkers = new String[0];

	public LineReader(File file) throws IOException {
		this(new FileReader(file));
	}

	public LineReader(Reader reader) {
		super(reader);
	}

	@Override
	public String readLine() throws IOException {
		lineCount++;
		return super.readLine();
	}

	public final String readContentLine() throws IOException {
		int position;
		// Reset on each call, so getComment covers only the lines consumed by the latest call.
		comment = new String();
		while (true) {
			line = readLine();
			if (line == null) {
				break;
			}
			// Integer.MAX_VALUE means no marker found yet. Among all markers, the one starting
			// earliest in the line wins.
			position = Integer.MAX_VALUE;
			int commentMarkerLength = 0;
			for (int i = 0; i < commentMarkers.length; i++) {
				int markerPosition = line.indexOf(commentMarkers[i]);
				if ((markerPosition < position) && (markerPosition >= 0)) {
					position = markerPosition;
					// Holds the index just past the marker rather than its length; it is used as
					// the start of the comment text.
					commentMarkerLength = markerPosition
							+ commentMarkers[i].length();
				}
			}
			// Skipped when no marker occurs, because position is still Integer.MAX_VALUE. Example
			// with markers {"--","//"}: "a -- b // c" yields the line "a" and the comment "b //
			// c".
			if ((position < line.length()) && (position >= 0)) {
				if (comment.length() > 0) {
					comment += "\n";
				}
				comment += line.substring(commentMarkerLength).trim();
				line = line.substring(0, position);
			}
			line = line.trim();
			// A line that was empty or held only a comment loops on, adding any comment to the
			// collected text.
			if (line.length() != 0) {
				break;
			}
		}
		return line;
	}

	public final void setCommentMarkers(String[] markers) {
		// Copies the markers, so later changes to the caller's array do not affect reading.
		commentMarkers = new String[markers.length];
		System.arraycopy(markers, 0, commentMarkers, 0, markers.length);
	}

	public final String getLine() {
		return line;
	}

	public String getComment() {
		return comment;
	}

	public final int getLineCount() {
		return lineCount;
	}

	public final boolean isEof() {
		// Before any read, line is also null, so the count rules out a false end. The result is
		// true only after a read has returned null.
		if ((line == null) && (lineCount > 0)) {
			return true;
		} else {
			return false;
		}
	}

}
