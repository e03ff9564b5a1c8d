/*
 * Modal dialog that lets the user pick opponents for a match from the players the skin returns.
 * The first returned player becomes the primary player and is never listed. The others start in
 * the left list, and Add and Remove move entries between the two lists. Because the dialog is
 * modal, show() at the end of the constructor blocks until OK hides it, so the static getPlayers
 * can read the choice as soon as construction returns. Cancel or closing the window exits the
 * program instead.
 */
package com.ibm.jgfw.internal.ui;

import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.ISkin;
import com.ibm.jgfw.internal.util.GameSecurityManager;
import com.ibm.jgfw.ui.util.UIUtil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

public class PlayerSelectionFrame extends Dialog {
	protected IPlayer primaryPlayer;
	protected List availablePlayerList;
	protected List chosenPlayerList;
	/**
	 * The AWT lists and these java.util lists hold the same players at the same indices, and every
	 * move updates both, so a selected index can be used on either.
	 */
	protected java.util.List availablePlayers = new ArrayList();
	protected java.util.List chosenPlayers = new ArrayList();

	/**
	 * Lays out one component, the last one added, so it fills the parent inside its insets with an
	 * 8-pixel margin on each side; a 200x100 child prefers 216x116.
	 */
	class InsetLayout implements LayoutManager {
		protected Component comp;
		protected int inset = 8;

		public void addLayoutComponent(String name, Component comp) {
			this.comp = comp;
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			if (comp == null) return new Dimension(inset * 2, inset * 2);
			Dimension d = comp.getPreferredSize();
			return new Dimension(d.width + inset * 2, d.height + inset * 2);
		}

		public Dimension minimumLayoutSize(Container parent) {
			if (comp == null) return new Dimension(inset * 2, inset * 2);
			Dimension d = comp.getMinimumSize();
			return new Dimension(d.width + inset * 2, d.height + inset * 2);
		}

		public void layoutContainer(Container parent) {
			if (comp == null) return;
			Dimension d = parent.getSize();
			Insets insets = parent.getInsets();
			comp.setBounds(insets.left + inset, insets.top + inset, d.width - inset * 2 - insets.left - insets.right, d.height - inset * 2 - insets.top - insets.bottom);
		}
	}

	/**
	 * Places three named components in a row: the center one at its preferred size in the middle,
	 * and the left and right ones sharing the remaining width equally at full height.
	 */
	class MyLayout implements LayoutManager {
		public static final String LEFT = "left";
		public static final String CENTER = "center";
		public static final String RIGHT = "right";
		protected Component left;
		protected Component center;
		protected Component right;
		protected int inset = 8;

		public void addLayoutComponent(String name, Component comp) {
			if (LEFT.equals(name)) left = comp;
			else if (CENTER.equals(name)) center = comp;
			else if (RIGHT.equals(name)) right = comp;
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			// Width starts at 16 for the two 8-pixel gaps, and height is that of the tallest
			// child.
			Dimension d = new Dimension(inset * 2, 0);
			if (left != null) {
				Dimension dd = left.getPreferredSize();
				d.width += dd.width;
				d.height = Math.max(d.height, dd.height);
			}
			if (center != null) {
				Dimension dd = center.getPreferredSize();
				d.width += dd.width;
				d.height = Math.max(d.height, dd.height);
			}
			if (right != null) {
				Dimension dd = right.getPreferredSize();
				d.width += dd.width;
				d.height = Math.max(d.height, dd.height);
			}
			return d;
		}

		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		public void layoutContainer(Container parent) {
			// Nothing is placed until all three slots are filled.
			if (left == null || center == null || right == null) return;
			Dimension d = parent.getSize();
			Insets insets = parent.getInsets();
			Rectangle r = new Rectangle(insets.left, insets.top, d.width - insets.left - insets.right, d.height - insets.top - insets.bottom);
			// For a 600-pixel-wide area and a 100-pixel-wide center, c is 300, the center starts
			// at 250, left gets width 242, and right starts at 358 with width 242.
			int c = r.width / 2;
			Dimension cd = center.getPreferredSize();
			center.setBounds(r.x + c - cd.width / 2, r.y + r.height / 2 - cd.height / 2, cd.width, cd.height);
			left.setBounds(r.x, r.y, c - cd.width / 2 - inset, r.height);
			right.setBounds(r.x + c + cd.width / 2 + inset, r.y, c - cd.width / 2 - inset, r.height);
		}
	}

	public PlayerSelectionFrame(Frame f, ISkin skin, byte tournamentType, String directory) {
		super(f, true);
		setTitle("Opponent Selection");
		IPlayer[] players = skin.getPlayers(tournamentType, directory);

		// A null or empty result leaves primaryPlayer null and the available list empty.
		if (players != null && players.length > 0) primaryPlayer = players[0];
		// The primary player takes one slot per match, so this is the largest number of opponents
		// that can be chosen.
		int maxPlayers = skin.getPlayersPerMatch() - 1;
		Panel interior = new Panel();
		interior.setLayout(new BorderLayout(10, 10));
		setLayout(new InsetLayout());
		add("", interior);
		Label label = new Label("Choose your opponenents by filling the list on the right");
		interior.add("North", label);
		availablePlayerList = new List(15);
		// Starts at 1 to skip the primary player.
		for (int i = 1, size = players == null ? 0 : players.length; i < size; i++) {
			availablePlayers.add(players[i]);
			availablePlayerList.add(getPlayerName(players[i]));
		}
		availablePlayerList.select(0);
		chosenPlayerList = new List(15);
		Panel panel = new Panel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new GridLayout(3, 1, 5, 5));
		final Button add = new Button("Add >>");
		buttonPanel.add(add);
		// With fewer than two players there is nobody to add.
		if (players == null || players.length < 2) add.setEnabled(false);
		buttonPanel.add(new Label(""));
		final Button remove = new Button("<< Remove");
		buttonPanel.add(remove);
		remove.setEnabled(false);
		panel.add(buttonPanel);
		Panel center = new Panel();
		interior.add("Center", center);
		center.setLayout(new MyLayout());
		center.add(MyLayout.LEFT, availablePlayerList);
		center.add(MyLayout.CENTER, panel);
		center.add(MyLayout.RIGHT, chosenPlayerList);
		panel = new Panel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttonPanel = new Panel();
		buttonPanel.setLayout(new GridLayout(1, 2, 10, 5));
		final Button ok = new Button("OK");
		buttonPanel.add(ok);
		ok.setEnabled(false);
		Button cancel = new Button("Cancel");
		buttonPanel.add(cancel);
		panel.add(buttonPanel);
		interior.add("South", panel);

		// Moves the selected available player to the end of the chosen list and selects the row
		// above the removed one, or the top row. Add is turned off once no player is left or the
		// chosen count reaches maxPlayers.
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				int index = availablePlayerList.getSelectedIndex();
				IPlayer player = (IPlayer)availablePlayers.get(index);
				availablePlayerList.remove(index);
				availablePlayers.remove(index);
				chosenPlayers.add(player);
				chosenPlayerList.add(getPlayerName(player));
				availablePlayerList.select(Math.max(0, index - 1));
				chosenPlayerList.select(chosenPlayers.size() - 1);
				if (availablePlayers.size() == 0 || chosenPlayers.size() == maxPlayers) add.setEnabled(false);
				remove.setEnabled(true);
				ok.setEnabled(true);
			}
		});
		// Moves the selected chosen player back to the end of the available list, so the original
		// order is not restored. Once the chosen list is empty, Remove and OK are disabled, so OK
		// always needs at least one opponent.
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				int index = chosenPlayerList.getSelectedIndex();
				IPlayer player = (IPlayer)chosenPlayers.get(index);
				chosenPlayerList.remove(index);
				chosenPlayers.remove(index);
				availablePlayers.add(player);
				availablePlayerList.add(getPlayerName(player));
				availablePlayerList.select(availablePlayers.size() - 1);
				chosenPlayerList.select(Math.max(0, index - 1));
				if (chosenPlayers.size() == 0) {
					remove.setEnabled(false);
					ok.setEnabled(false);
				}
				add.setEnabled(true);
			}
		});
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Hiding ends the modal show() call in the constructor, which lets the static
				// getPlayers continue.
				hide();
				dispose();
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				System.exit(GameSecurityManager.SECURE_EXIT);
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				System.exit(GameSecurityManager.SECURE_EXIT);
			}
		});
		// Packs to the preferred size, adds 200 by 75 pixels of room, and centres the dialog on a
		// fixed 1024x768 area before the blocking show().
		pack();
		Dimension d = getSize();
		d.width += 200;
		d.height += 75;
		setSize(d);
		Dimension sd = new Dimension(1024, 768);
		setLocation((sd.width - d.width) / 2, (sd.height - d.height) / 2);
		show();
	}

	protected String getPlayerName(IPlayer player) {
		return player.getName() + " - " + player.getTeamName();
	}

	/**
	 * Returns the primary player at index 0, then the chosen opponents in list order; two chosen
	 * players give a three-element array.
	 */
	protected IPlayer[] getPlayers() {
		int size = chosenPlayers.size() + 1;
		IPlayer[] players = new IPlayer[size];
		players[0] = primaryPlayer;
		for (int i = 1; i < size; i++) players[i] = (IPlayer)chosenPlayers.get(i - 1);
		return players;
	}

	public static IPlayer[] getPlayers(ISkin skin, byte tournamentType, String directory) {
		PlayerSelectionFrame dialog = new PlayerSelectionFrame(UIUtil.getFrame(skin), skin, tournamentType, directory);
		return dialog.getPlayers();
	}
}
