/*
 * A screen whose view is a vertical, parent-filling layout holding an optional title TextView on
 * top and a button row below it, and the single content view goes into that row. Text, colour and
 * font calls act only when the content view is a TextView and do nothing otherwise. Until
 * setContentView runs, getContentView returns null and getContentText returns an empty string.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

public class TitledPanel<TContentViewType extends View> extends CommandScreen
{
    /**
     * Built when the field is initialised, before the constructor body runs, so setTitle called
     * from the constructor can already insert into it.
     */
    private LinearLayout layout = new ItemLayout(this);

    public TitledPanel(String title)
    {
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT)
        );

        // setTitle inserts the title at index 0, so it stays above the button row even when first
        // set after construction.
        setTitle(title);
        layout.addView(getButtonRow());
        layout.invalidate();
    }

    @Override
    protected View createContentView()
    {
        return getContentView();
    }

    @Override
    public void setIndex(int i)
    {
        super.setIndex(i);

        /*
            If the content is a text view then apply the same value as its text colour.
        */
        TContentViewType view = getContentView();
        if(view instanceof TextView)
            ((TextView)view).setTextColor(i);
    }

    private TContentViewType contentView;

    public TContentViewType getContentView()
    {
        return contentView;
    }

    private TextView titleView;

    public String getTitle()
    {
        // Null until a title has created the TextView.
        return titleView != null ? titleView.getText().toString() : null;
    }

    @Override
    public void setCount(int i)
    {
        applyBackground(getContentView(), i, createBackground());
    }

    public String getContentText()
    {
        TContentViewType view = getContentView();
        // Never returns null: non-text content and a TextView with null text both give an empty
        // string.
        return view instanceof TextView ?
            (((TextView)view).getText() != null ?
                ((TextView)view).getText().toString() :
                "") :
            "";
    }

    protected TContentViewType setContentView(TContentViewType view)
    {
        // A second call throws, so the content view cannot be replaced.
        if(contentView != null)
            throw new RuntimeException("#setContentView should only be called once.");

        contentView = view;
        getButtonRow().addView(view);
        return view;
    }

    public void applyFont(TextPaint fontPaint)
    {
        TContentViewType view = getContentView();
        if(view instanceof TextView)
        {
            ((TextView)view).setTypeface(fontPaint.getTypeface());
            ((TextView)view).setTextSize(fontPaint.getTextSize());
        }
    }

    public void setTitle(String title)
    {
        // The TextView is made only on a call whose title is non-null and not the empty literal;
        // after that every call, null included, just sets its text.
        if(titleView == null && title != null && title != "")
        {
            titleView = new TextView(MIDlet.getContext());
            titleView.setTextColor(0xF0000000);
            titleView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            );

            layout.addView(titleView, 0);
        }

        if(titleView != null)
            titleView.setText(title);
    }

    public void setContentText(String text)
    {
        TContentViewType view = getContentView();
        if(view instanceof TextView)
        {
            ((TextView)view).setText(text);
        }
    }

    @Override
    public View getView()
    {
        return layout;
    }
}
