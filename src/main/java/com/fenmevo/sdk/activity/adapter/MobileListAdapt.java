/*
 * Shows CartBean entries in a RecyclerView, one icon and name per row. A tap on a row's mItem view
 * goes to the listener passed to the constructor, together with that row's bean and position as
 * captured when the row was bound.
 */
package com.fenmevo.sdk.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.sdk.R;
import com.fenmevo.sdk.data.CartBean;

import java.util.ArrayList;

public class MobileListAdapt extends RecyclerView.Adapter<MobileListAdapt.ViewHolder> {

    /**
     * Public and held by reference, so callers can change it directly but must call a notify
     * method themselves before the RecyclerView sees the change.
     */
    public ArrayList<CartBean> dataList;
    private Context mcon;
    private OnItemSelectedListener mOnItemSelectedListener;

    /**
     * The listener must not be null, because row taps call it without a check.
     */
    public MobileListAdapt(Context con, ArrayList<CartBean> dataList, OnItemSelectedListener listener) {
        this.mcon = con;
        this.mOnItemSelectedListener = listener;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_s, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final CartBean bean = dataList.get(position);
        // getResId must return a valid drawable resource id, or setImageResource cannot load the
        // icon.
        holder.item_icon.setImageResource(bean.getResId());
        holder.item_name.setText(bean.getName());
        holder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean and position come from the last bind, so after list changes without a
                // rebind they can point at a different entry.
                mOnItemSelectedListener.onItem(bean, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView item_name;
        private View mItem;

        private ImageView item_icon;

        public ViewHolder(View itemView) {
            super(itemView);
            item_icon = itemView.findViewById(R.id.item_icon);
            item_name = itemView.findViewById(R.id.item_name);
            mItem = itemView.findViewById(R.id.mItem);
        }
    }

    public interface OnItemSelectedListener {
        void onItem(CartBean bean, int position);
    }

}
