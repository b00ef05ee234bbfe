/*
 * Builds unified thread rows from the row_un layout, which has two text views. In mode 1 the first
 * line joins name, a separator and spec, and the second shows the description. In mode 2 the first
 * line is built from static values on UnFragment plus the item's name, and the second view is
 * hidden. The short constructor defaults to quoted true and mode 2.
 */
package a.dev.mobile.thread.unThread;

import a.dev.mobile.thread.R;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

final class UnifiedThreadAdapter extends BaseAdapter {

    private final Context context;
    private final int mode;
    private final List<UnifiedThreadItem> items;
    private final boolean quoted;

    public UnifiedThreadAdapter(Context context, List<UnifiedThreadItem> items) {
        this(context, items, true, 2);
    }

    public UnifiedThreadAdapter(Context context, List<UnifiedThreadItem> items, boolean quoted, int mode) {
        this.items = items;
        this.context = context;
        this.quoted = quoted;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;

        UnifiedThreadItem threadItem = items.get(position);

        if (convertView == null) {
            // The cast requires the context to be an Activity; any other Context throws
            // ClassCastException here.
            rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.row_un, parent, false);
        } else {
            rowView = convertView;
        }

        // 1st field
        TextView textView1 = rowView.findViewById(R.id.tv_1);

        // 2nd field
        TextView textView2 = rowView.findViewById(R.id.tv_2);

        switch (mode) {
            case 1:
                String str;

                // When quoted is false the separator adds the closing quote itself: name 1/4 with
                // spec X gives 1/4" - X.
                if (! quoted) {
                    str = "\" - ";
                } else {
                    str = " - ";
                }

                textView1.setText(threadItem.name + str + threadItem.spec);
                textView2.setText(threadItem.description);
                break;
            case 2:
                textView1.setText(UnFragment.nominalDiameter + " - " + UnFragment.perPitch + " " + UnFragment.seriesDesignation + " - " + threadItem.name);
                // Visibility is never set back to visible. Rows stay consistent only because the
                // mode is fixed for each adapter; case 2 then runs into default, which just
                // breaks.
                textView2.setVisibility(View.GONE);
            default:
                break;
        }

        return rowView;
    }
}
