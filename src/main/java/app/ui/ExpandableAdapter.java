/*
 * Backs an ExpandableListView with a two-level list of MenuItem2 entries: top-level entries are
 * groups, and an added item whose parent is found becomes that entry's child. addItem, insertItem,
 * updateItem, removeItem and clearItems change the list and then call refresh. refresh notifies
 * directly on the constructing thread and otherwise posts the adapter itself so run() notifies.
 * getGroupView and getChildView reuse a convertView when its ItemHolder was built for the same
 * kind; otherwise createItemView inflates a layout for that kind, and bindItem fills it. Lookups
 * by item index search each group and then its children, and can report the positions found.
 */
package app.ui;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import app.R;
import shared.onyx.microedition.lcdui.ListItem;

/**
 * An adapter implementation for use with an ExpandableListView
 *
 */
public class ExpandableAdapter extends BaseExpandableListAdapter implements Runnable {

    /**
     * Test that findItem applies to each entry in turn to pick the first match.
     */
    interface ItemPredicate {
        public boolean matches(MenuItem2 item);
    }

    /**
     * View used to post this adapter as a Runnable when refresh runs on another thread.
     */
    View host;

    LayoutInflater inflater;

    ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();

    int textColor = 0xF0053868;

    /**
     * Thread that built the adapter; refresh notifies the list directly only from this thread.
     */
    Thread uiThread;
    Context context2;

    public ExpandableAdapter(Context context, View host) {
        this.uiThread = Thread.currentThread();
        this.host = host;
        this.context2 = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Calls from the constructing thread notify at once. From any other thread the adapter posts
     * itself, and run() notifies on the host view's thread.
     */
    private void refresh() {
        if (Thread.currentThread() == uiThread) {
            notifyDataSetChanged();
        } else {
            host.post(this);
        }
    }

    /**
     * Inflates the row layout for item.kind and stores the found views in a new ItemHolder set as
     * the view's tag. Only kinds 0 to 6 have layouts, and every layout is expected to contain
     * R.id.text. Kind 6 gets the rating layout whenever actionIndex is 0 or more, although
     * bindItem shows the bar only for values above 0.
     */
    private View createItemView(int groupPosition, MenuItem2 item) {
        View v = null;
        ItemHolder holder = new ItemHolder(item, groupPosition);
        holder.type = item.kind;
        switch (item.kind) {
        case 0:
            v = inflater.inflate(R.layout.list_item_text, null);
            break;
        case 1:
            v = inflater.inflate(R.layout.list_item_icon_text, null);
            holder.icon = (ImageView) v.findViewById(R.id.icon);
            break;

        case 2:
        case 3: {
            v = inflater.inflate(R.layout.list_item_icon_text_info, null);
            holder.icon = (ImageView) v.findViewById(R.id.icon);
            holder.subtitle = (TextView) v.findViewById(R.id.text2);
            break;
        }

        case 4: {
            v = inflater.inflate(R.layout.list_item_icon_text_icon, null);
            holder.icon = (ImageView) v.findViewById(R.id.icon);
            holder.icon2 = (ImageView) v.findViewById(R.id.icon2);
            break;

        }
        case 5: {
            v = inflater.inflate(R.layout.list_item_icon_text_icon_text, null);
            holder.icon = (ImageView) v.findViewById(R.id.icon);
            holder.icon2 = (ImageView) v.findViewById(R.id.icon2);
            holder.subtitle = (TextView) v.findViewById(R.id.text2);
            // Only kind 5 rows make the second icon clickable.
            attachClick(holder.icon2, v);
            break;
        }
        case 6:
            if (item.actionIndex > -1) {
                v = inflater.inflate(R.layout.list_item_icon_text_text_rat, null);
                holder.ratingBar = (RatingBar) v.findViewById(R.id.ratingbar);
            } else {
                v = inflater.inflate(R.layout.list_item_icon_text_text, null);
            }
            holder.icon = (ImageView) v.findViewById(R.id.icon);
            holder.subtitle = (TextView) v.findViewById(R.id.text2);
            break;
        }

        holder.title = (TextView) v.findViewById(R.id.text);
        // The title's inflated padding is saved in its tag so bindItem can restore it before
        // enlarging the top padding for tall icons. This keeps recycled rows from piling up
        // padding.
        holder.title.setTag(new int[] {holder.title.getPaddingLeft(), holder.title.getPaddingTop(),
                holder.title.getPaddingRight(), holder.title.getPaddingBottom()});

        v.setTag(holder);
        return v;
    }

    /**
     * Scans groups in order, testing each group before its children, and returns the first match
     * or null; only two levels are searched. An ia shorter than 2 is ignored. A group match writes
     * only ia[0], while a child match writes the parent and child positions.
     */
    private MenuItem2 findItem(ItemPredicate piid, int[] ia) {
        if (ia != null && ia.length < 2) {
            ia = null;
        }
        int range = items.size();
        for (int idx = 0; idx < range; idx++) {
            MenuItem2 mit = items.get(idx);
            if (piid.matches(mit)) {
                if (ia != null) {
                    ia[0] = idx;
                }
                return mit;
            }
            if (mit.children != null) {
                int range2 = mit.children.size();
                for (int idx2 = 0; idx2 < range2; idx2++) {
                    MenuItem2 mi = mit.children.get(idx2);
                    if (piid.matches(mi)) {
                        // For a child match the first slot gets the parent index and the second
                        // the child index.
                        if (ia != null) {
                            ia[0] = idx;
                            ia[1] = idx2;
                        }
                        return mi;
                    }
                }
            }
        }
        return null;
    }

    private MenuItem2 findItemById(final int itemId, int[] ia) {
        MenuItem2 found = findItem(new ItemPredicate() {
            @Override
            public boolean matches(MenuItem2 item) {
                // Null entries never match.
                return item != null && item.index == itemId;
            }
        }, ia);
        return found;
    }

    /**
     * Attaches a click handler only when the view is an ImageButton.
     */
    private void attachClick(final View ib, final View g) {
        if (ib != null) {
            if (ib instanceof ImageButton) {
                ((ImageButton) ib).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The holder is read from the row at click time, so a recycled row reports
                        // the item it currently shows.
                        if (g.getTag() != null && g.getTag() instanceof ItemHolder) {
                            ItemHolder oi = (ItemHolder) g.getTag();
                            int itemId = oi.position;
                            MenuItem2 item = oi.item;
                            if (item != null) {
                                // The item's own index wins when it is 0 or more; otherwise the
                                // row position is used, e.g. index -1 at position 4 reports 4.
                                int ii = item.index;
                                if (ii >= 0) {
                                    itemId = ii;
                                }
                            }
                            onItemButtonClick(itemId, g);
                        }
                    }
                });
            }
        }
    }

    protected void onItemButtonClick(int integer, View view) {
        throw null;
    }

    /**
     * Fills a holder's views from the item. Color, underline, padding and icon images are reset on
     * every bind, because recycled rows still carry the previous item's values.
     */
    private void bindItem(MenuItem2 item, ItemHolder holder, View v) {
        if (item.selected) {
            holder.title.setTextColor(0xF079A9FF);
            holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            holder.title.setTextColor(textColor);
            holder.title.setPaintFlags(holder.title.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }

        int[] titlePadding = (int[]) holder.title.getTag();
        holder.title.setPadding(titlePadding[0], titlePadding[1], titlePadding[2], titlePadding[3]);
        if (item.commandTarget != null && holder.icon != null) {
            holder.icon.setImageBitmap(item.commandTarget.mBitmap);
            int ih = item.commandTarget.mBitmap.getHeight();
            int ah = (int)holder.title.getTextSize();
            if (ih > ah) {
                // An icon taller than the title text pushes the text down by a third of the
                // difference, e.g. a 48 px icon with 24 px text gives top padding 8.
                holder.title.setPadding(2, (ih - ah) / 3, 2, 2);
            }
        } else if (holder.icon != null) {
            // Clears a stale image from a recycled row.
            holder.icon.setImageDrawable(null);
        }
        if ((item.nextTarget != null || item.hasChoices) && (holder.icon2 != null)) {
            int ah = (int)holder.title.getTextSize();
            int ih = 0;
            if (item.nextTarget != null) {
                holder.icon2.setImageBitmap(item.nextTarget.mBitmap);
                ih = item.nextTarget.mBitmap.getHeight();
            }
            else {

            // With only hasChoices, a generic more icon is shown and ih stays 0, so the padding is
            // unchanged.
            holder.icon2.setImageResource(android.R.drawable.ic_menu_more);
            }
            if (ih > ah) {
                holder.title.setPadding(2, (ih - ah) / 3, 2, 2);
            }
        }

        if (item.label != null) {
            if (holder.subtitle != null) {

                holder.subtitle.setText(item.label);
                holder.subtitle.setTextColor(textColor);

                if (holder.ratingBar != null) {
                    // Ratings above 0 show up to 3 stars; 0 or less hides the bar but keeps its
                    // space in the layout.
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
        }

        // item.id is the displayed title text.
        holder.title.setText(item.id);
        holder.itemId = item.index;
        holder.item = item;
    }

    /**
     * Wraps the item and adds it as a child of the entry whose index equals the parent's order.
     * When there is no parent, or none is found, it becomes a new group. Returns its position in
     * the list it joined, e.g. 2 for a third child.
     */
    public int addItem(ListItem item) {

        MenuItem2 it = new MenuItem2(item);

        int v;
        ListItem parent = item.parent;
        MenuItem2 existingParent = null;
        if (parent != null) {
            existingParent = findItemById(parent.order, null);
        }
        if (existingParent != null) {
            if (existingParent.children == null) {
                existingParent.children = new ArrayList<MenuItem2>();
            }
            existingParent.children.add(it);
            v = existingParent.children.size();
        } else {
            items.add(it);
            v = items.size();
        }
        v--;

        refresh();
        return v;
    }

    /**
     * id is a position in the group list, not an item index; children cannot be removed this way.
     */
    public synchronized void removeItem(int id) {
        items.remove(id);
        refresh();
    }

    public synchronized void clearItems() {
        items.clear();
        refresh();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        MenuItem2 item = items.get(groupPosition);
        // A group without children yields null.
        return (item.children != null) ? item.children.get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        if (items.size() > groupPosition) {
            MenuItem2 item = items.get(groupPosition);
            if (item.children != null && item.children.size() > childPosition) {
                MenuItem2 it = item.children.get(childPosition);
                return it.index;
            }
        }

        // A position outside the data falls back to the child position as the id.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ItemHolder holder;
        holder = convertView == null ? null : (ItemHolder) convertView.getTag();
        // A group without children is drawn as its own child row.
        MenuItem2 it = items.get(groupPosition);
        if (it.children != null) {
            it = it.children.get(childPosition);
        }

        // A convertView is reused only when its holder was made for the same kind; otherwise a new
        // row is inflated.
        if (holder == null || holder.type != it.kind) {
            convertView = createItemView(groupPosition, it);
            holder = (ItemHolder) convertView.getTag();
            // New child rows are indented by half of commandTarget.getWidth(), or 16 px without
            // one, e.g. a width of 40 gives 20.
            int size = it.commandTarget == null ? 16 : it.commandTarget.getWidth() / 2;
            convertView.setPadding(size, 0, 0, 0);
        }

        bindItem(it, holder, convertView);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int ac = 0;
        if (items.size() > groupPosition) {
            ArrayList<MenuItem2> children = items.get(groupPosition).children;
            if (children != null) {
                ac = children.size();
            }
        }
        return ac;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        int gc = items.size();
        return gc;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Uses the item's index as the id, which hasStableIds relies on; an out-of-range position
        // returns the position itself.
        long g = groupPosition;
        if (items.size() > groupPosition) {
            g = items.get(groupPosition).index;
        }
        return g;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ItemHolder holder;
        holder = convertView == null ? null : (ItemHolder) convertView.getTag();
        MenuItem2 item = items.get(groupPosition);

        if (holder != null && holder.type == item.kind) {
            // A reused group row gets its position updated, so click handling reports the current
            // row.
            holder.position = groupPosition;
        } else {
            convertView = createItemView(groupPosition, item);
            holder = (ItemHolder) convertView.getTag();
        }

        bindItem(item, holder, convertView);
        return convertView;
    }

    public int[] findIndices(int key) {
        // Both slots start at -1, so a group match leaves the second at -1, e.g. {3, -1}. A child
        // match gives, e.g., {0, 2}, and no match gives {-1, -1}.
        int[] arr = new int[] { -1, -1 };
        findItemById(key, arr);
        return arr;
    }

    public ListItem getItemData(int key) {
        MenuItem2 mi = findItemById(key, null);
        return mi == null ? null : mi.source;
    }

    public String getItemTitle(int key) {
        MenuItem2 g = null;
        String title = ((g = findItemById(key, null)) != null ? g.id : null);
        return title;
    }

    public synchronized int insertItem(int index, String text, BitmapImage commandTarget) {

        // Inserts a group at index. The returned value is items.size() - 1, which equals index
        // only when inserting at the end.
        items.add(index, new MenuItem2(text, commandTarget));
        refresh();
        return items.size() - 1;
    }

    /**
     * Updates the title and image of the first group or child with that index. Returns the group
     * position that holds it (the parent's position for a child), or 0 when none matches.
     */
    public synchronized int updateItem(int itemId, String text, BitmapImage image) {
        int range = items.size();
        for (int i = 0; i < range; i++) {
            MenuItem2 item = items.get(i);
            if (item.index == itemId) {
                item.id = text;
                item.commandTarget = image;
                refresh();
                return i;
            } else if (item.children != null) {
                int childRange = item.children.size();
                for (int j = 0; j < childRange; j++) {
                    MenuItem2 child = item.children.get(j);
                    if (child.index == itemId) {
                        child.id = text;
                        child.commandTarget = image;
                        refresh();
                        return i;
                    }
                }
            }
        }

        return 0;
    }

    @Override
    public void run() {
        // Runs on the host's thread after refresh posts this adapter.
        notifyDataSetChanged();

    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
