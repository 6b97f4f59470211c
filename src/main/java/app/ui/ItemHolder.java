package app.ui;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Holds the views of a list row and the item shown in it
 *
 */
class ItemHolder {
    public ItemHolder(MenuItem2 item, int position) {
        super();
        this.item = item;
        this.position = position;
    }

    ImageView icon;
    TextView subtitle;
    TextView title;
    ImageView icon2;
    RatingBar ratingBar;
    int itemId = -1;
    MenuItem2 item;
    int position;
    int type;
}
