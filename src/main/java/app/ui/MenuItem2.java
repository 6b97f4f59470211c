/*
 * Turns a ListItem, or a key plus an image, into a menu entry with a display label and a numeric
 * kind code. Equality, hashing and the string form all use id alone, so two entries with the same
 * id count as one in hash-based collections.
 */
package app.ui;

import java.util.ArrayList;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ListItem;

public class MenuItem2 {
	boolean selected;
	ArrayList<MenuItem2> children;
	int index = -1;
	String id;
	String label;
	int actionIndex;
	BitmapImage commandTarget;
	BitmapImage nextTarget;
	int kind;
	ActionLabel[] choices;
	ListItem source;
	boolean hasChoices;
	
	public MenuItem2(ListItem cmd) {
		// The prefix is built only for a non-negative level; for example, level 2 yields the
		// difficulty text followed by ":2 ".
		String prefix = cmd.level >= 0? (StringTable.difficulty + ":" + cmd.level+" ") : "";
		id = cmd.text;
		// The label stays null only when there is neither a subtext nor a prefix; otherwise it is
		// the prefix plus the subtext, or the prefix alone.
		label = (cmd.subtext == null && prefix.length() == 0)? null : prefix + (cmd.subtext == null? "" : cmd.subtext);
		actionIndex = cmd.flags;
		commandTarget = cmd.icon;
		nextTarget = cmd.secondaryIcon;
		choices = cmd.actions;
		kind = (commandTarget != null? 1 : 0);
		index = cmd.order;
		source = cmd;
		boolean hasActions = choices != null && choices.length > 0;
		hasChoices = cmd.bold || hasActions;
		// Kind codes: a labelled entry with a next target or choices gets 7 when actionIndex is 0
		// or more, else 5. Other labelled entries get 3 if selectable, else 6 or 2 by the same
		// actionIndex test. An unlabelled entry with a target or choices gets 4. All others keep 1
		// or 0, depending on the icon.
		if (label != null && label.length() > 0) {
			if (nextTarget != null || hasChoices) {
				kind = actionIndex > -1? 7 : 5;
			} else {
				if (cmd.selectable) {
					kind = 3;
				} else {
					kind = actionIndex > -1? 6 : 2;
				}
			}
		} else if (nextTarget != null || hasChoices) {
			kind = 4;
		}
	}


	public String getId() {
		return id;
	}

	/**
	 * This path leaves choices, source and hasChoices at their defaults and index at -1.
	 */
	public MenuItem2(String labelKey, BitmapImage symbol) {
		this.id = labelKey;
		this.label = null;
		this.actionIndex = -1;
		this.commandTarget = symbol;
		this.nextTarget = null;
		this.kind = (commandTarget != null? 1 : 0);
	}
	
	@Override
	public boolean equals(Object otherObj) {
		boolean equal = false;
		if (otherObj instanceof MenuItem2) {
			MenuItem2 other = ((MenuItem2)otherObj);
			String id2 = other.id;
			// A null id on this side throws; a null id on the other side gives false.
			equal = id.equals(id2);
		}
		return equal;
		
	}
	
    @Override
    public int hashCode()
    {
        return id.hashCode();
    }
    
    @Override
    public String toString() {
    	return id;
    	
    }
}
