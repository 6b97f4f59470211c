/*
 * Feeds MenuItem2 rows to an Android list or spinner. Each mutating method edits items and then
 * calls refresh. refresh runs notifyDataSetChanged directly on the thread that built the adapter
 * and otherwise posts this Runnable to the host view. getView inflates a layout chosen by the
 * item's kind, caches the looked-up child views in an ItemHolder stored as the row's tag, and then
 * binds text colour, icons, padding, subtitle and rating on every call.
 */
package app.ui;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.ListIterator;

import app.R;

public class ListItemAdapter extends ArrayAdapter implements Runnable {
    /**
     * The constructor replaces this default with the list it is given, which is also handed to
     * ArrayAdapter.
     */
    public ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
    Thread uiThread;
    Context context;
    LayoutInflater inflater;
    View host;
    /**
     * The normal text colour for titles and subtitles; selected titles use their own fixed colour.
     */
    int textColor = 0xf0053868;


	public ListItemAdapter(Context context, View host) {
        this(context, host, new ArrayList<MenuItem2>());
    }

    public ListItemAdapter(Context context, View host, ArrayList<MenuItem2> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        this.items = items;
		// The constructing thread is treated as the UI thread by refresh.
		this.uiThread = Thread.currentThread();
        this.host = host;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    private void refresh() {
        // notifyDataSetChanged must run on the UI thread. From any other thread host.post queues
        // it there, so host must not be null in that case.
        if (Thread.currentThread() == uiThread) {
            run();
        } else {
        	host.post(this);
        }
	}

	public int addItem(String text, BitmapImage image) {
        items.add(new MenuItem2(text, image));
        refresh();
        return items.size() - 1;
    }

    public int addWidgetItem(shared.onyx.microedition.lcdui.ListItem item) {
        items.add(new MenuItem2(item));
        // The item's stored index is written only here and in setWidgetItem.
        item.index = items.size() - 1;
        refresh();
        return item.index;
    }

    public void removeItem(int index) {
        items.remove(index);
        refresh();
    }

    public void removeWidgetItem(shared.onyx.microedition.lcdui.ListItem item) {
        // Removes only the first entry whose source is this same object, compared by identity.
        // refresh runs even when nothing matched.
        ListIterator<MenuItem2> itera = items.listIterator();
        while (itera.hasNext()) {
            MenuItem2 cur = itera.next();
            if (cur.source == item) {
                itera.remove();
                break;
            }
        }
        refresh();
    }
    
    public void clearItems() {
        items.clear();
        refresh();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }
    
	private void bindClickListener(final View icon, final View row) {
		if (icon == null) return;
		// Only ImageButtons get a listener. The row position is read from the tag at click time,
		// so a recycled row reports the item it currently shows.
		if (icon instanceof ImageButton){
			ImageButton imageButton = (ImageButton) icon;
			imageButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View dummy) {
					if (row.getTag() instanceof ItemHolder){
						ItemHolder holder = (ItemHolder) row.getTag();
						onItemClick(holder.position, row);
					}
				}
			});
		}
	}
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        ItemHolder holder = null;
        if (convertView != null) {
            holder = (ItemHolder) v.getTag();
        }

        MenuItem2 item = items.get(position);

        // A recycled row is reused only if its holder was built for the same kind. Otherwise kinds
        // 0 to 7 each inflate their own layout and look up the icon, second icon and subtitle that
        // layout has.
        if ((holder == null) || (holder.type != item.kind)) {
        	holder = new ItemHolder(item, position);
            switch (holder.type = item.kind) {
            default:
                break;
                
            case 0:
                v = inflater.inflate(R.layout.list_item_text, null);
                break;
            case 1:
                v = inflater.inflate(R.layout.list_item_icon_text, null);
                holder.icon = (ImageView) v.findViewById(R.id.icon);
                break;
            case 2:
                v = inflater.inflate(R.layout.list_item_icon_text_text, null);
                holder.icon = (ImageView) v.findViewById(R.id.icon);
                holder.subtitle = (TextView) v.findViewById(R.id.text2);
                break;
            case 3:
            	v = inflater.inflate(R.layout.list_item_icon_text_info, null);
            	holder.icon = (ImageView) v.findViewById(R.id.icon);
				holder.subtitle = (TextView) v.findViewById(R.id.text2);
				break;
            case 4:
                v = inflater.inflate(R.layout.list_item_icon_text_icon, null);
                holder.icon = (ImageView) v.findViewById(R.id.icon);
                holder.icon2 = (ImageView) v.findViewById(R.id.icon2);
                bindClickListener(holder.icon2, v);
                break;
            case 5:
            	v = inflater.inflate(R.layout.list_item_icon_text_icon_text, null);
                holder.icon = (ImageView) v.findViewById(R.id.icon);
                holder.icon2 = (ImageView) v.findViewById(R.id.icon2);
                holder.subtitle = (TextView) v.findViewById(R.id.text2);
                bindClickListener(holder.icon2, v);
                break;
            case 6:
                // Kinds 6 and 7 use a layout with a rating bar only when actionIndex is above -1.
                if (item.actionIndex > -1) {
                	v = inflater.inflate(R.layout.list_item_icon_text_text_rat, null);
                	holder.ratingBar = (RatingBar) v.findViewById(R.id.ratingbar);
				} else {
                	v = inflater.inflate(R.layout.list_item_icon_text_text, null);
				}
                holder.icon = (ImageView) v.findViewById(R.id.icon);
                holder.subtitle = (TextView) v.findViewById(R.id.text2);
                break;
            case 7:
            	if (item.actionIndex > -1) {
                	v = inflater.inflate(R.layout.list_item_icon_text_icon_text_rat, null);
                	holder.ratingBar = (RatingBar) v.findViewById(R.id.ratingbar);
				} else {
                	v = inflater.inflate(R.layout.list_item_icon_text_icon_text, null);
				}
                holder.icon = (ImageView) v.findViewById(R.id.icon);
                holder.icon2 = (ImageView) v.findViewById(R.id.icon2);
                holder.subtitle = (TextView) v.findViewById(R.id.text2);
                bindClickListener(holder.icon2, v);
                break;
            }

            holder.title = (TextView) v.findViewById(R.id.text);
            // The title's original padding is saved in its tag, so each bind can restore it before
            // any enlargement for a tall icon.
            holder.title.setTag(new int[] {holder.title.getPaddingLeft(), holder.title.getPaddingTop(),
                    holder.title.getPaddingRight(), holder.title.getPaddingBottom()});
            v.setTag(holder);
        } else {
            holder.position = position;
        }
        
        // Selected items get a light colour and an underline. The else branch clears the
        // underline, because a recycled row may still carry it.
        if (item.selected) {
            holder.title.setTextColor(0xf079a9ff);
            holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            holder.title.setTextColor(textColor);
            holder.title.setPaintFlags(holder.title.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }

        int[] titlePadding = (int[]) holder.title.getTag();
        holder.title.setPadding(titlePadding[0], titlePadding[1], titlePadding[2], titlePadding[3]);
        if ((item.commandTarget != null) && (holder.icon != null)) {
            holder.icon.setImageBitmap(item.commandTarget.mBitmap);
            int cHeight = item.commandTarget.mBitmap.getHeight();
            int tHeight = (int) holder.title.getTextSize();
            // Pushes the title down to line up with a taller icon; for example, a 40-pixel icon
            // with 16-pixel text gives a top padding of (40-16)/3 = 8.
            if (cHeight > tHeight) {
                holder.title.setPadding(2, (cHeight - tHeight) / 3, 2, 2);
            }
        } else if (holder.icon != null) {
            holder.icon.setImageDrawable(null);
        }

        // The second icon shows nextTarget's bitmap, else an info icon when there is exactly one
        // choice, else a "more" icon. Only the nextTarget bitmap can enlarge the padding.
        if ((item.nextTarget != null || item.hasChoices) && (holder.icon2 != null)) {
            int cHeight = 0;
            int tHeight = (int) holder.title.getTextSize();
            if (item.nextTarget != null) {
                holder.icon2.setImageBitmap(item.nextTarget.mBitmap);
                cHeight = item.nextTarget.mBitmap.getHeight();
            } else if ((item.choices != null) && (item.choices.length == 1)) {
                holder.icon2.setImageResource(android.R.drawable.ic_menu_info_details);
            } else {
                holder.icon2.setImageResource(android.R.drawable.ic_menu_more);
            }
            if (cHeight > tHeight) {
                holder.title.setPadding(2, (cHeight - tHeight) / 3, 2, 2);
            }
        }
        
        if (item.label != null && holder.subtitle !=null) {
            holder.subtitle.setText(item.label);
            holder.subtitle.setTextColor(textColor);
            if (holder.ratingBar != null) {
	        		// actionIndex above 0 shows that many of 3 stars. Otherwise the bar is hidden
	        		// but still takes up its space.
	        		if (item.actionIndex > 0) {
	        			holder.ratingBar.setNumStars(3);
	        			holder.ratingBar.setRating(item.actionIndex);
	        			holder.ratingBar.setVisibility(View.VISIBLE);
					} else {
	        			holder.ratingBar.setNumStars(3);
	        			holder.ratingBar.setVisibility(View.INVISIBLE);
					}
        		}
        	}

        holder.title.setText(item.id);
        holder.item = item;

        // Runs on every row bind, invalidating and refocusing the parent each time.
        parent.invalidate();
        parent.requestFocus();
        return v;
    }

    public int insertListItem(int index, String text, BitmapImage image) {
        items.add(index, new MenuItem2(text, image));
        refresh();
        // Returns the new last index rather than index; inserting at 0 into 3 items returns 3.
        return items.size() - 1;
    }

    public int setItem(int index, String text, BitmapImage image) {
        // Edits the existing entry in place, so its other fields stay unchanged.
        MenuItem2 cur = items.get(index);
        cur.id = text;
        cur.commandTarget = image;
        refresh();
        return items.size() - 1;
    }

    public int setWidgetItem(int index, shared.onyx.microedition.lcdui.ListItem item) {
        items.set(index, new MenuItem2(item));
        refresh();
        // The index is written after refresh; a refresh run at once on the UI thread has already
        // happened by then.
        item.index = index;
        return index;
    }

    public void setTextColor(int color) {
        // Takes effect only as rows are next bound; it does not trigger a refresh.
        this.textColor = color;
    }

    @Override
    public void run() {
        notifyDataSetChanged();
    }

    /**
     * Called when a row's ImageButton second icon is clicked; it does nothing unless overridden.
     */
    protected void onItemClick(int position, View view) {
    }
}
