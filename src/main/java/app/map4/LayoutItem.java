/*
 * Describes one image tile by its size, grid cell and placement offsets, and arranges up to four
 * such items in a two-by-two block. arrange sorts the items into corner slots by kind. It then
 * writes xOffset and yOffset for anchor location 0, 3, 5 or 6. Depending on collapse, it shifts
 * the block by amount. For any other location it leaves the offsets as they were.
 */
package app.map4;

import app.ui.BitmapImage;

public class LayoutItem {
	public int x;
	public int y;
	public int width;
	public int height;
	/**
	 * Corner slot read by arrange: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right; any
	 * other value keeps the item out of the arrangement.
	 */
	public int kind;
	public BitmapImage image;
	public int column;
	public int row;
	/**
	 * Position inside the anchor area, written by arrange.
	 */
	public int xOffset;
	public int yOffset;

	@Override
	public String toString() {
		return "Image:" + image + " X:" + x + " Y:" + y + " Width:" + width
				+ " Height:" + height + " XPosition:" + xOffset + " YPosition:"
				+ yOffset + " Col:" + column + " Row:" + row;
	}

	// Sets the offsets of the items (slots by kind 0..3) for the given anchor location
	public static void arrange(LayoutItem[] toMove, int width, int height,
			int amount, int location, boolean collapse) {
		// Only a strictly wider area counts as landscape, so a square area takes the portrait
		// branches, which shift horizontally rather than vertically.
		boolean isLandscape = width > height;

		LayoutItem topRight = null;
		LayoutItem bottomRight = null;
		LayoutItem topLeft = null;
		LayoutItem bottomLeft = null;

		// Null entries are skipped; when two items share a kind, the later one in the array takes
		// the slot.
		for (int i = 0; i < toMove.length; i++) {
			LayoutItem currentItem = toMove[i];

			if (currentItem != null) {
				switch (currentItem.kind) {
				case 0:
					topLeft = currentItem;
					break;
				case 1:
					topRight = currentItem;
					break;
				case 2:
					bottomLeft = currentItem;
					break;
				case 3:
					bottomRight = currentItem;
					break;
				}
			}
		}

		// Each handled location reads topLeft without a null check, so callers must supply an item
		// of kind 0.
		if (location == 0) {
			// Here collapse turns the shift on. Example, landscape, topLeft 100x80, amount 20,
			// collapse: topLeft (0,-20), topRight (100,-20), bottomLeft (0,60), bottomRight
			// (100,60).
			int op = 0;

			if (collapse) {
				op = amount;
			}
			if (isLandscape) {
				topLeft.xOffset = 0;
				topLeft.yOffset = -op;
			} else {
				topLeft.xOffset = -op;
				topLeft.yOffset = 0;
			}

			if (topRight != null) {
				if (isLandscape) {
					topRight.xOffset = topLeft.width;
					topRight.yOffset = -op;
				} else {
					topRight.xOffset = topLeft.width - op;
					topRight.yOffset = 0;
				}
			}

			if (bottomLeft != null) {
				if (isLandscape) {
					bottomLeft.xOffset = 0;
					bottomLeft.yOffset = topLeft.height - op;
				} else {
					bottomLeft.xOffset = -op;
					bottomLeft.yOffset = topLeft.height;
				}
			}

			if (bottomRight != null) {
				if (isLandscape) {
					bottomRight.xOffset = topLeft.width;
					bottomRight.yOffset = topLeft.height - op;
				} else {
					bottomRight.xOffset = topLeft.width - op;
					bottomRight.yOffset = topLeft.height;
				}
			}
		} else if (location == 3) {
			// topLeft is pushed against the far edges of width and height, and the other slots are
			// placed back toward zero. Example, landscape 300x200, topLeft 100x80, amount 20,
			// collapse: topLeft (200,140), topRight (0,140), bottomLeft (200,-20), bottomRight
			// (0,-20).
			if (!collapse) {
				amount = 0;
			}

			if (isLandscape) {
				topLeft.xOffset = width - topLeft.width;
				topLeft.yOffset = height - (topLeft.height - amount);
			} else {
				topLeft.xOffset = width - (topLeft.width - amount);
				topLeft.yOffset = height - topLeft.height;
			}

			if (topRight != null) {
				if (isLandscape) {
					topRight.xOffset = 0;
					topRight.yOffset = height - (topLeft.height - amount);
				} else {
					topRight.xOffset = -amount;
					topRight.yOffset = height - topLeft.height;
				}
			}

			if (bottomLeft != null) {
				if (isLandscape) {
					bottomLeft.xOffset = width - topLeft.width;
					bottomLeft.yOffset = -amount;
				} else {
					bottomLeft.xOffset = width - (topLeft.width - amount);
					bottomLeft.yOffset = 0;
				}
			}

			if (bottomRight != null) {
				if (isLandscape) {
					bottomRight.xOffset = 0;
					bottomRight.yOffset = -amount;
				} else {
					bottomRight.xOffset = -amount;
					bottomRight.yOffset = 0;
				}
			}
		} else if (location == 5) {
			// Unlike location 0, op carries amount only when collapse is false, while amount
			// itself is applied either way.
			int op = 0;

			if (!collapse) {
				op = amount;
			}

			// With a bottomLeft item, its height is the horizontal step and its width the vertical
			// step, so the block follows that item's rotated size.
			if (bottomLeft != null) {
				if (isLandscape) {
					topLeft.xOffset = bottomLeft.height + op;
					topLeft.yOffset = -amount;
					bottomLeft.xOffset = op;
					bottomLeft.yOffset = -amount;
				} else {
					topLeft.xOffset = bottomLeft.height - amount;
					topLeft.yOffset = op;
					bottomLeft.xOffset = -amount;
					bottomLeft.yOffset = op;
				}

				if (topRight != null) {
					if (isLandscape) {
						topRight.xOffset = topLeft.xOffset;
						topRight.yOffset = bottomLeft.width - amount;
					} else {
						topRight.xOffset = topLeft.xOffset;
						topRight.yOffset = bottomLeft.width + op;
					}
				}

				if (bottomRight != null) {
					if (isLandscape) {
						bottomRight.xOffset = op;
						bottomRight.yOffset = bottomLeft.width - amount;
					} else {
						bottomRight.xOffset = -amount;
						bottomRight.yOffset = bottomLeft.width + op;
					}
				}
			} else {
				// Without bottomLeft, only topLeft and topRight are placed, stepping by topLeft's
				// width; bottomRight keeps its previous offsets.
				if (isLandscape) {
					topLeft.xOffset = op;
					topLeft.yOffset = -amount;
				} else {
					topLeft.xOffset = -amount;
					topLeft.yOffset = op;
				}

				if (topRight != null) {
					if (isLandscape) {
						topRight.xOffset = op;
						topRight.yOffset = topLeft.width - amount;
					} else {
						topRight.xOffset = -amount;
						topRight.yOffset = topLeft.width + op;
					}
				}
			}
		} else if (location == 6) {
			// As in location 5, op holds amount only when collapse is false.
			int op = 0;

			if (!collapse) {
				op = amount;
			}

			// This mirrors location 5, keyed on topRight: topRight's width is the vertical step
			// for topLeft and bottomLeft, and its height the horizontal step for bottomRight.
			if (topRight != null) {
				if (isLandscape) {
					topLeft.xOffset = op;
					topLeft.yOffset = topRight.width - amount;
					topRight.xOffset = op;
					topRight.yOffset = -amount;
				} else {
					topLeft.xOffset = -amount;
					topLeft.yOffset = topRight.width + op;
					topRight.xOffset = -amount;
					topRight.yOffset = op;
				}

				if (bottomRight != null) {
					if (isLandscape) {
						bottomRight.xOffset = topRight.height + op;
						bottomRight.yOffset = -amount;
					} else {
						bottomRight.xOffset = topRight.height - amount;
						bottomRight.yOffset = op;
					}
				}

				if (bottomLeft != null) {
					if (isLandscape) {
						bottomLeft.xOffset = topLeft.height + op;
						bottomLeft.yOffset = topRight.width - amount;
					} else {
						bottomLeft.xOffset = topLeft.height - amount;
						bottomLeft.yOffset = topRight.width + op;
					}
				}
			} else {
				// Without topRight, only topLeft and bottomLeft are placed, with bottomLeft
				// stepping by topLeft's height; bottomRight is left unchanged.
				if (isLandscape) {
					topLeft.xOffset = op;
					topLeft.yOffset = -amount;
				} else {
					topLeft.xOffset = -amount;
					topLeft.yOffset = op;
				}

				if (bottomLeft != null) {
					if (isLandscape) {
						bottomLeft.xOffset = topLeft.height + op;
						bottomLeft.yOffset = -amount;
					} else {
						bottomLeft.xOffset = topLeft.height - amount;
						bottomLeft.yOffset = op;
					}
				}
			}
		}
	}
}
