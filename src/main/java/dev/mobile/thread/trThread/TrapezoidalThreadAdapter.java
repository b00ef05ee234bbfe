/*
 * Supplies TrapezoidalThread rows to an Android list widget using the single row_tr layout, with a
 * ViewHolder that caches its tv_1 text view. The mode fixed at construction picks the label. Every
 * label starts with "Tr " and the formatted diameter; mode 2 appends the pitch, and mode 3 appends
 * the pitch and the tolerance. isEnabled disables header rows, but the shown constructors always
 * leave header false.
 */
package dev.mobile.thread.trThread;

import a.dev.mobile.thread.R;
import app.dev.mobile.thread.database.UnitFormat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public final class TrapezoidalThreadAdapter extends BaseAdapter {

    private final Context context;
    private final List<TrapezoidalThread> items;
    private final int mode;

    public TrapezoidalThreadAdapter(Context context, int mode, List<TrapezoidalThread> items) {
        this.items = items;
        this.mode = mode;
        this.context = context;
    }

    private TrapezoidalThread getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it shifts when rows ahead of it change.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView;

        // The holder is attached only at inflation. Reuse is sound because there is a single view
        // type, so every recycled view carries this tag.
        if (view == null) {
            ViewHolder viewHolder = new ViewHolder();

            rowView = LayoutInflater.from(context).inflate(R.layout.row_tr, viewGroup, false);
            viewHolder.label = rowView.findViewById(R.id.tv_1);

            rowView.setTag(viewHolder);
        } else {
            rowView = view;
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        TrapezoidalThread threadItem = items.get(i);

        // A mode other than 1, 2 or 3 leaves the label with the layout's text or a recycled row's
        // text.
        switch (mode) {
            // Mode 1: nominalDiameter
            case 1:
                holder.label.setText("Tr ".concat(UnitFormat.format(threadItem.nominalDiameter)));
                break;
            // Mode 2: nominalDiameter + pitch
            case 2:
                holder.label.setText("Tr ".concat(UnitFormat.format(threadItem.nominalDiameter) + " x " + UnitFormat.format(threadItem.pitch)));
                break;
            // Mode 3: nominalDiameter + pitch - tolerance
            case 3:
                // A null tolerance is shown as the text "null".
                holder.label.setText("Tr ".concat(UnitFormat.format(threadItem.nominalDiameter) + " x " + UnitFormat.format(threadItem.pitch) + " - " + threadItem.tolerance));
                break;
            default:
                break;
        }

        return rowView;
    }

    /**
     * Returning 1 means any convertView is a row_tr view. Adding a second layout would need this
     * count and a getItemViewType override to change together.
     */
    @Override
    public int getViewTypeCount() {
        // Trapezoidal thread: non header
        return 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disable headers
        return ! getItemAt(position).header;
    }

    final class ViewHolder {
        public TextView label;
    }
}
