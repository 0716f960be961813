/*
 * Supplies RefillItem rows to a list widget. Each row shows the refill's credits through the
 * label_credits format string and its date exactly as sent.
 */
package com.rensaro.datingapps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensaro.datingapps.R;
import com.rensaro.datingapps.model.RefillItem;

import java.util.List;

public class RefillAdapter extends BaseAdapter {

    private Context context;
    private List<RefillItem> items;

    public RefillAdapter(Context context, List<RefillItem> items) {
        this.context = context;
        this.items = items;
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
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the widget passes one in; only a fresh row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_refill, parent, false);
        }
        RefillItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.credits)).setText(context.getString(R.string.label_credits, item.getCredits()));
        ((TextView) convertView.findViewById(R.id.date)).setText(item.getDate());
        return convertView;
    }
}
