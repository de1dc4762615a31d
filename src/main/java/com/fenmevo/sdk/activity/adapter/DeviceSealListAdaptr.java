/*
 * Shows a list of EncryptCertBean entries in a RecyclerView. Each row shows the user name, a type
 * label chosen from the certificate type, and the user name followed by "证书". Row clicks go to one
 * onFunctionListener as an integer tag: 1 for the select text and 3 for the whole row. The row tap
 * also records the tapped position and redraws the list. scanSignType and isDetail are only stored
 * here and read back by callers. The data can be replaced at any time through updateListView.
 */
package com.fenmevo.sdk.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.sdk.R;
import com.fenmevo.sdk.bean.EncryptCertBean;

import java.util.List;

public class
DeviceSealListAdaptr extends RecyclerView.Adapter<DeviceSealListAdaptr.ViewHolder> {

    /**
     * Held by reference, not copied, so getData returns the caller's own list and changes made to
     * it show up on the next bind.
     */
    private List<EncryptCertBean> seals;
    private Context mcon;
    private int scanSignType = 0;
    public boolean isDetail ;
    private Drawable bgres;
    /**
     * Starts at -1 and only changes when notifyItem records a tapped row; nothing in this adapter
     * reads it back.
     */
    private int pisotionSelect = -1;
    private onFunctionListener functionListener;
    public DeviceSealListAdaptr(Context con, List<EncryptCertBean> seals) {
        this.mcon = con;
        this.seals = seals;
        // Loaded once from resources when the adapter is built and reused for the adapter's
        // lifetime.
        bgres = con.getResources().getDrawable(R.drawable.xu);
    }


    public List<EncryptCertBean> getData() {
        return this.seals;
    }


    public int getScanSignType() {
        return scanSignType;
    }

    public void setScanSignType(int type) {
        this.scanSignType = type;
    }

    public boolean isStatus() {
        return isDetail;
    }

    public void setStatus(boolean status) {
        isDetail = status;
    }

    /**
     * Swaps in the new list reference and redraws every row with no diffing, so item animations
     * are lost.
     */
    public void updateListView(List<EncryptCertBean> signBeans) {
        this.seals = signBeans;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.yxdnew_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final EncryptCertBean signBean = seals.get(position);
        holder.tvUserName.setText(signBean.getUserName());
        // A certType of exactly "0" gives the institution label, and any other value gives the
        // personal label. getCertType() must not return null, because equals is called on it.
        holder.tvType.setText(signBean.getCertType().equals("0")?"机构":"个人");
        holder.tvName.setText(signBean.getUserName()+"证书");
        // The listener field is read when the click happens, not when the row is bound, so a
        // listener set after binding still receives taps.
        holder.tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 1 means the select text was tapped; nothing happens if no listener is set.
                if (functionListener!=null)functionListener.onclick(v,signBean,1);
            }
        });

        holder.layoutClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, a row tap neither records the position nor refreshes. With
                // one, the position is stored and the list redrawn before the callback gets tag 3.
                // The position is the one captured at bind time.
                if (functionListener!=null){
                    notifyItem(position);
                    functionListener.onclick(v,signBean,3);
                }
            }
        });
    }

    /**
     * Refreshes the whole list rather than one item, so every visible row is rebound.
     */
    public void notifyItem(int position){
        this.pisotionSelect = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return seals.size();
    }

    public void setItemFunctionListener(onFunctionListener functionListener){
        this.functionListener = functionListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvSelect;
        private View layoutClick;

        public TextView tvType;

        public TextView tvUserName;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutClick = itemView.findViewById(R.id.layoutClick);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvName = itemView.findViewById(R.id.tvName);
            tvType= itemView.findViewById(R.id.tvType);
            tvSelect = itemView.findViewById(R.id.tvSelect);
        }
    }

    /**
     * Single callback for all row actions. The tag tells the caller which view was tapped; this
     * adapter sends only 1 and 3.
     */
    public interface onFunctionListener{
        void onclick(View view,EncryptCertBean bean,int tag);
    }
}
