/*
 * Binds a list of ReferralItem objects to RecyclerView rows that show the full name and @username,
 * and passes row taps to a listener set by the screen. The list is held by reference, so when a
 * caller appends items and notifies the adapter, the new rows appear on the next layout.
 */
package com.rensaro.datingapps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensaro.datingapps.R;
import com.rensaro.datingapps.model.ReferralItem;

import java.util.List;

public class ReferralAdapter extends RecyclerView.Adapter<ReferralAdapter.ViewHolder> {

    private Context mContext;
    private List<ReferralItem> items;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ReferralItem obj, int position);
    }

    public ReferralAdapter(Context context, List<ReferralItem> items) {
        this.mContext = context;
        this.items = items;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView fullname, username;

        public ViewHolder(View view) {
            super(view);
            fullname = (TextView) view.findViewById(R.id.fullname);
            username = (TextView) view.findViewById(R.id.username);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_referral, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is captured at bind time, so a tap reports the object shown in that row, even
        // though the position is read later.
        final ReferralItem item = items.get(position);
        holder.fullname.setText(item.getFullname());
        holder.username.setText("@" + item.getUsername());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come before setOnItemClickListener, or after it was given null, are
                // ignored.
                if (mOnItemClickListener != null) {
                    // The position is read at tap time and can differ from the bound one after
                    // moves; while the row is being removed it is RecyclerView.NO_POSITION.
                    mOnItemClickListener.onItemClick(v, item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
