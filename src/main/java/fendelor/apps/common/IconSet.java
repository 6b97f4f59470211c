/*
 * Supplies the menu icon models for the selected, disabled, alarm, normal and pin states.
 */
package fendelor.apps.common;

import app.menu2.MenuModel;

public interface IconSet {
	
	abstract public MenuModel getSelectedIcon();

	abstract public MenuModel getDisabledIcon();

	abstract public MenuModel getAlarmIcon();

	abstract public MenuModel getNormalIcon();

	abstract public MenuModel getPinIcon();

}
