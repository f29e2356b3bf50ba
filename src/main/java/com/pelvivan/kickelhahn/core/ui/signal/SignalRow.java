package com.pelvivan.kickelhahn.core.ui.signal;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Base class for the signal rows. Each row keeps its samples in a circular
 * buffer whose size is taken from the context. The head field is the next
 * write position and wraps around to zero when it reaches samples.length;
 * unfilledCount is the number of positions not yet written.
 * 
 * Subclasses paint the samples newest first, from left to right.
 */
@SuppressWarnings("serial")
class SignalRow extends JPanel
{
	/** Highlight color. */
	protected static final Color HIGHLIGHT_COLOR = 	Color.yellow;

	/** Line color. */
	protected static final Color LINE_COLOR = 		Color.blue;

	/** Text color. */
	protected static final Color TEXT_COLOR = 		Color.blue;

	/** Signal context. */
	protected SignalContext context;

	/** Samples. */
	protected int[] samples;

	/**
	 * Head pointer. Needed to implement the circular buffer.
	 */
	protected int head;

	/**
	 * Counts unfilled positions in samples.
	 */
	protected int unfilledCount;

	/**
	 * Creates a signal row with an empty sample buffer.
	 * 
	 * @param name is the name (e.g., a label or text)
	 * @param context references a (buffer) context
	 */
	public SignalRow(String name, SignalContext context)
	{
		this.context = context;
		setName(name);
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Color.lightGray));

		// create samples array and circular buffer
		samples = new int[context.getBufferSize()];
		// Every slot starts unfilled, so no sample is reported until addSample has been called.
		head = 0;
		unfilledCount = samples.length;
	}

	/**
	 * Adds the sample to the buffer. When the buffer is full, the oldest
	 * sample is overwritten.
	 * 
	 * @param sample
	 */
	public final void addSample(int sample)
	{
		samples[head++] = sample;

		if (head >= samples.length)
			head = 0;

		// Once the buffer is full, unfilledCount stays 0 and each write overwrites the oldest
		// sample.
		if (unfilledCount > 0)
			unfilledCount--;
	}

	/**
	 * Deletes all data items recorded so far.
	 */
	public final void clear()
	{
		// The array contents are kept; resetting head and unfilledCount is enough to hide them.
		head = 0;
		unfilledCount = samples.length;
	}

	/**
	 * Converts the circular buffer into an "array style" sequential buffer.
	 * 
	 * @return an array of the recorded samples, newest first
	 */
	public final int[] getSamples()
	{
		int[] values = new int[samples.length - unfilledCount];

		// Reading goes backwards from the slot before head, wrapping to the end: with length 4,
		// head 1 and 3 filled, the order is slots 0, 3, 2.
		for (int i = head - 1, index = 0; index < values.length; index++)
		{
			if (i < 0)
				i = samples.length - 1;
			values[index] = samples[i--];
		}
		return values;
	}

	/**
	 * Determines whether for the given index a valid value is available.
	 * 
	 * @param relativeIndex the relative index
	 * @return whether the given index is valid
	 */
	public final boolean isValidIndex(int relativeIndex)
	{
		// When the buffer is full, every index is accepted, including ones out of range.
		if (unfilledCount > 0 && relativeIndex >= samples.length - unfilledCount)
			return false;
		return true;
	}

	/**
	 * Reallocates the buffer with the context's buffer size, keeping as many
	 * of the newest samples as fit.
	 */
	public final void resize()
	{
		int size = context.getBufferSize();

		// The samples are taken newest first before the array is replaced.
		int[] values = getSamples();
		this.samples = new int[size];

		int n = Math.min(values.length, samples.length);
		this.unfilledCount = size - n;
		this.head = 0;
		// They are stored oldest first so that head ends up just after the newest sample: values
		// {9,8,7} become samples {7,8,9} with head 3.
		for (int i = n - 1; i >= 0; i--)
			this.samples[i] = values[this.head++];

		// If the new buffer is exactly full, head wraps to 0, which is where the next overwrite
		// belongs.
		if (this.head >= this.samples.length)
			this.head = 0;
	}

	/**
	 * Retrieves the column index at the given x coordinate. If the coordinate
	 * is outside the data area, an invalid index is returned.
	 * 
	 * @param x the x coordinate
	 * @return the column index
	 */
	public final int columnAt(int x)
	{
		x -= getInsets().left;
		int relativeIndex = x / context.getCellWidth();

		if (relativeIndex < 0 || relativeIndex >= samples.length - unfilledCount)
			return -1;

		return relativeIndex;
	}
}
