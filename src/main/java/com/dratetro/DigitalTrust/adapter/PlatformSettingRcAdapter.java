/*
 * Shows a list of platform-setting items in a RecyclerView. Each row is inflated from a layout,
 * and the whole row's background is set to the drawable resource id that its item supplies. A
 * click on a row passes that row's position and item to one listener, registered through
 * setOnItemClickListener; until a listener is set, clicks do nothing. The list is stored as given
 * and not copied, so the caller must notify the adapter after changing it.
 */
package com.dratetro.DigitalTrust.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.bean.PlatformSettingBean;

import java.util.List;

public class PlatformSettingRcAdapter extends RecyclerView.Adapter {
    private List<PlatformSettingBean> beans;
    private Context context;
    /**
     * Null until setOnItemClickListener is called; it is read at click time, so setting it after
     * binding still takes effect.
     */
    private OnItemClickListener listener;

    public PlatformSettingRcAdapter(Context context, List<PlatformSettingBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.platform_setting_rc_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlatformSettingBean bean = beans.get(position);
        // getImg() must return a drawable resource id, and the image is applied to the row view
        // itself rather than to the holder's ImageView.
        holder.itemView.setBackground(context.getResources().getDrawable(bean.getImg()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position and item passed are the ones captured when this row was last
                    // bound.
                    listener.onClick(position, bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int position, PlatformSettingBean bean);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View myView;

        public ViewHolder(View view) {
            super(view);
            myView = view;
            imageView = view.findViewById(R.id.setting_item_img);
        }
    }
}
