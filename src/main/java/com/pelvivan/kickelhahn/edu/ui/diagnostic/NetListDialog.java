/*
 * Shows the given nets sorted by name in one list, or in two side-by-side lists over the same
 * sorted array, and returns the entry selected in each.
 */
package com.pelvivan.kickelhahn.edu.ui.diagnostic;

import com.pelvivan.common.ui.OkCancelDialog;
import com.pelvivan.kickelhahn.core.elements.net.edu.ResolvedNet;

import java.awt.GridLayout;
import java.awt.Panel;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

public final class NetListDialog extends OkCancelDialog {
	 private JList leftList, rightList;
	 private JScrollPane leftScroll = new JScrollPane(), rightScroll = new JScrollPane();

	 public NetListDialog(JFrame frame, String s, ResolvedNet nets[], boolean twoLists) {
		 super(frame,s);
		 contentPanel.setLayout(new GridLayout(1,1));
		 // Arrays.sort reorders the caller's array in place, by case-sensitive String.compareTo on
		 // the names, so "B" sorts before "a".
		 Arrays.sort(nets,new Comparator() {
			private static int compareNets(ResolvedNet n1, ResolvedNet n2) {
				return n1.getName().compareTo(n2.getName());
			}

			public final int compare(Object o1, Object o2) {
				ResolvedNet n1 = (ResolvedNet)o1;
				ResolvedNet n2 = (ResolvedNet)o2;
				return compareNets(n1, n2);
			}

		});
		 leftList = new JList(nets);
		 leftScroll.setViewportView(leftList);
		 if (twoLists) {
			 rightList = new JList(nets);
			 rightScroll.setViewportView(rightList);
			 Panel panel = new Panel();
			 panel.setLayout(new GridLayout(1,2));
			 panel.add(leftScroll);
			 panel.add(rightScroll);
			 contentPanel.add(panel);
		 }
		 else {
			 contentPanel.add(leftScroll);
		 }
		 setResizable(false);
		 pack();
	 }
	 public final ResolvedNet getSelectedLeft() {
		return (ResolvedNet)leftList.getSelectedValue();
	 }
	 /**
	  * rightList exists only when the dialog was built with twoLists true; otherwise this call
	  * throws a NullPointerException.
	  */
	 public final ResolvedNet getSelectedRight() {
		return (ResolvedNet)rightList.getSelectedValue();
	 }

}
