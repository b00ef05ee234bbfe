/*
 * Supplies a list of MetricThread rows to an Android list widget, labelling each row through one
 * text view, tv_1. Header and normal rows report different view types, so each kind is recycled
 * only into a view of its own layout. Header rows are also disabled so they cannot be selected.
 * The mode fixed at construction picks the label: diameter only, diameter with pitch, or diameter,
 * pitch and tolerance.
 */
package a.dev.mobile.thread.mThread;

import a.dev.mobile.thread.R;
import app.dev.mobile.thread.database.UnitFormat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public final class MetricThreadAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Expected to be 1, 2 or 3; any other value matches no case, so the label keeps the layout's
     * text or a recycled row's old text.
     */
    private final int mode;
    /**
     * Positions index straight into this list, so every count, type and view lookup reads its
     * current contents.
     */
    private final List<MetricThread> items;

    public MetricThreadAdapter(Context context, int mode, List<MetricThread> items) {
        this.items = items;
        this.mode = mode;
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        // MetricThread: non header, header
        return 2;
    }

    /**
     * Must stay in 0..getViewTypeCount()-1. Headers give 0 and normal rows give 1, which matches
     * the layout choice made in getView.
     */
    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).header ?
                0 : //row_header_iso
                1; //row_iso
    }

    @Override
    public boolean isEnabled(int position) {
        // Disable headers
        return ! getItemAt(position).header;
    }

    private MetricThread getItemAt(int position) {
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
        // The id is the position itself, so ids shift whenever rows are inserted or removed ahead
        // of it.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView;

        MetricThread threadItem = items.get(i);

        // A recycled view always comes from the same view type as this position, so its layout and
        // cached ViewHolder fit threadItem.header.
        if (view == null) {
            ViewHolder viewHolder = new ViewHolder();

            int layout;

            layout = threadItem.header ?
                    R.layout.row_header_iso : //row_header_iso
                    R.layout.row_iso; //row_iso

            rowView = LayoutInflater.from(context).inflate(layout, viewGroup, false);
            // Both row layouts must contain tv_1, or the label is null and setText below throws.
            viewHolder.label = rowView.findViewById(R.id.tv_1);

            rowView.setTag(viewHolder);
        } else {
            rowView = view;
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        switch (mode) {
            // Mode 1: nominalDiameter
            case 1:
                holder.label.setText("M ".concat(UnitFormat.format(threadItem.nominalDiameter)));
                break;
            // Mode 2: nominalDiameter + pitch (or a coarse/fine/super fine pitch label)
            case 2:
                // These three exact pitch values are shown as string resources instead of numbers.
                // The test is exact double equality, so the list must hold exactly 9999, 8888 or
                // 7777.
                if (threadItem.pitch == 9999D) {
                    holder.label.setText(context.getResources().getString(R.string.coarse_pitch));
                } else if (threadItem.pitch == 8888D) {
                    holder.label.setText(context.getResources().getString(R.string.fine_pitch));
                } else if (threadItem.pitch == 7777D) {
                    holder.label.setText(context.getResources().getString(R.string.super_fine_pitch));
                } else {
                    holder.label.setText("M ".concat(UnitFormat.format(threadItem.nominalDiameter) + " x " + UnitFormat.format(threadItem.pitch)));
                }
                break;
            // Mode 3: nominalDiameter + pitch - tolerance
            case 3:
                // The last case needs no break because the switch ends here. A null tolerance is
                // shown as the text "null".
                holder.label.setText("M ".concat(UnitFormat.format(threadItem.nominalDiameter) + " x " + UnitFormat.format(threadItem.pitch) + " - " + threadItem.tolerance));
        }

        return rowView;
    }

    final class ViewHolder {
        public TextView label;
    }
}
