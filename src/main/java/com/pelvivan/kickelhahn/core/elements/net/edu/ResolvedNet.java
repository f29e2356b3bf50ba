/*
 * Lets a net be forced to a value or paired with a partner net whose value is combined with its
 * own. configure sets the partner and the resolve mode, and propagate applies both, possibly
 * pushing the result on to the partner.
 */
package com.pelvivan.kickelhahn.core.elements.net.edu;

import com.pelvivan.kickelhahn.core.elements.board.BoardPanel;
import com.pelvivan.kickelhahn.core.elements.net.Net;
import com.pelvivan.kickelhahn.core.elements.net.NetNode;

public final class ResolvedNet extends Net {
	private ResolvedNet partner = null;
	private byte mode = 0;
	private boolean forced;
	private char forcedValue;
	private char lastValue;

	public ResolvedNet(BoardPanel parent, Net prototype) {
		super(parent, prototype);
	}

	public ResolvedNet(String name) {
		super(name);
	}

	@Override
	public final void attach(BoardPanel panel) {
		lastValue = 'X';
		forced = false;
		super.attach(panel);
	}

	public final void force(char value) {
		forced = true;
		forcedValue = value;
		propagate(value, null);
	}

	public final void release() {
		forced = false;
		update((NetNode) null);
	}

	@Override
	public final void propagate(char signal, NetNode anchor) {
		// Only a dirty net that is forced or paired takes this path; lastValue keeps the signal
		// this net itself received, which is the input resolve combines with the partner's.
		if (getDirty() & (forced | hasPartner())) {
			lastValue = signal;

			if (forced) {
				signal = forcedValue;
			}

			if (hasPartner()) {
				signal = resolve(lastValue, partner.lastValue, mode);
			}

			super.propagate(signal, anchor);

			// The null anchor keeps the partner from pushing back, and restoring its lastValue
			// preserves the partner's own input; mode 2 skips this push.
			if ((anchor != null) & hasPartner() & (mode != 2)) {
				char partnerHistory = partner.lastValue;
				partner.propagate(signal, null);
				partner.lastValue = partnerHistory;
			}
		} else {
			super.propagate(signal, anchor);
		}
	}

	public final void configure(byte config, ResolvedNet ghost) {
		mode = config;
		partner = ghost;
	}

	private boolean hasPartner() {
		return (partner != null) ? true : false;
	}

	/**
	 * Equal inputs pass through, modes 3 and 4 pick A or B, and Z yields the other input; mode 1
	 * lets '0' beat '1' or 'X', other modes let '1' win, and anything else gives 'X'.
	 */
	private static char resolve(char inputA, char inputB, byte config) {
		if (inputA == inputB) {
			return inputA;
		}

		if (config == 3) {
			return inputA;
		}

		if (config == 4) {
			return inputB;
		}

		if (inputA == 'Z') {
			return inputB;
		}

		if (inputB == 'Z') {
			return inputA;
		}

		if (config == 1) {
			if ((inputA == '1') & (inputB == '0')) {
				return '0';
			}

			if ((inputA == '0') & (inputB == '1')) {
				return '0';
			}

			if ((inputA == '0') & (inputB == 'X')) {
				return '0';
			}

			if ((inputA == 'X') & (inputB == '0')) {
				return '0';
			}
		} else {
			if ((inputA == '1') & (inputB == '0')) {
				return '1';
			}

			if ((inputA == '0') & (inputB == '1')) {
				return '1';
			}

			if ((inputA == '1') & (inputB == 'X')) {
				return '1';
			}

			if ((inputA == 'X') & (inputB == '1')) {
				return '1';
			}
		}

		return 'X';
	}
}
