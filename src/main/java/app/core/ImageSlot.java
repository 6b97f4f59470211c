/*
 * Mutable holder for one bitmap; LayerSet keeps one per flag combination.
 */
package app.core;

import app.ui.BitmapImage;

public class ImageSlot {
	BitmapImage image;
}
