/*
 * Shows a list of seals, each row with its name and an image decoded from the seal's Base64
 * moulage data, and highlights at most one selected row. The selected row is kept in
 * pisotionSelect: a click calls notifyItem, which rebinds every row so the highlight moves. Each
 * row's click is wired by the seal's state to the listener with an action type: 1 for an empty
 * state, state "1", or state "2" without a cached certificate; 3 for state "2" with a certificate,
 * or state "3" when scan mode is on or a private key is stored.
 */
package com.fenmevo.sdk.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import azt.com.tools.InfoCheckUtils;
import azt.com.tools.SharedPreferencesTools;

import com.fenmevo.sdk.R;
import com.fenmevo.sdk.bean.YXDSealData;
import com.fenmevo.sdk.common.DataCache;
import com.fenmevo.sdk.tools.MyLog;
import com.fenmevo.sdk.tools.StringUtil;
import com.fenmevo.sdk.tools.Xmlread;

import java.util.List;

/***
 * 印章列表 Adapter
 */
public class YxdMobileDeviceSealListAdapt extends RecyclerView.Adapter<YxdMobileDeviceSealListAdapt.ViewHolder> {

    /**
     * Backing list, read by getItemCount and onBindViewHolder, so it must not be null;
     * updateListView swaps it for another list.
     */
    private List<YXDSealData> seals;
    private Context mcon;
    /**
     * 扫描二维码的标记
     */
    private int scanSignType = 0;
    public boolean isDetail;

    public List<YXDSealData> getData() {
        return seals;
    }

    /**
     * A value above zero lets state "3" rows offer signing without checking for a stored private
     * key.
     */
    public int getScanSignType() {
        return scanSignType;
    }

    public void setScanSignType(int scanSignType) {
        this.scanSignType = scanSignType;
    }

    public boolean isStatus() {
        return isDetail;
    }

    public void setStatus(boolean isDetail) {
        this.isDetail = isDetail;
    }

    /**
     * 外部调用此方法 更改多选所对应的数据 data
     */
    public void updateListView(List<YXDSealData> seals) {
        // Keeps the caller's list reference itself, so later edits to that list appear on the next
        // rebind.
        this.seals = seals;
        // A full refresh, because the new list may differ in size and order from the old one.
        notifyDataSetChanged();
    }

    /**
     * 单项点击事件
     */
    private onFunctionListener functionListener;

    public YxdMobileDeviceSealListAdapt(Context context, List<YXDSealData> seals) {
        mcon = context;
        this.seals = seals;
        // Loaded once and shared as the background of whichever row is selected.
        bgres = context.getResources().getDrawable(R.drawable.xu);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_mobile_seal_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * Index of the highlighted row; -1 matches no position, so nothing is highlighted until the
     * first click.
     */
    private int pisotionSelect = -1;

    private Drawable bgres;

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        YXDSealData sign = seals.get(position);
        //内容展示
        if (position == pisotionSelect) {
            holder.ivSelect.setVisibility(View.VISIBLE);
            holder.layoutBg.setBackground(bgres);
        } else {
            holder.ivSelect.setVisibility(View.GONE);
            holder.layoutBg.setBackground(null);
        }
        MyLog.d("==========onBindViewHolder=============:" + sign.getState());
        holder.sealName.setText(sign.getSealName());
        // The decoded bytes are also stored on the seal, so the listener receives the image bytes
        // along with the seal.
        byte[] bt = Xmlread.getFromBASE64Byte(sign.getMoulageData());
        Bitmap mBitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
        sign.setSealUserImg(bt);
        holder.sealImg.setImageBitmap(mBitmap);

        //点击事件 按状态区分
        if (StringUtil.isEmpty(sign.getState())) {
            holder.layoutClick.setOnClickListener(null);
            holder.layoutClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (functionListener != null) {
                        functionListener.onclick(v, sign, 1);
                    }
                }
            });
            return;
        }
        switch (sign.getState()) {
            case "1": {
                holder.layoutClick.setOnClickListener(null);
                holder.layoutClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (functionListener != null) {
                            // Selecting first moves the highlight to this row before the listener
                            // acts on it.
                            notifyItem(position);
                            functionListener.onclick(v, sign, 1);
                        }
                    }
                });
                return;
            }
            case "2": {
                // The cached certificate decides the action: none gives type 1 (link a
                // certificate), one present gives type 3 (sign).
                String cert = DataCache.getCert(mcon, sign);
                if (StringUtil.isEmpty(cert)) {
                    holder.layoutClick.setOnClickListener(null);
                    holder.layoutClick.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (functionListener != null) {
                                notifyItem(position);
                                functionListener.onclick(v, sign, 1);
                            }
                        }
                    });
                } else {
                    holder.layoutClick.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (functionListener != null) {
                                notifyItem(position);
                                functionListener.onclick(v, sign, 3);
                            }
                        }
                    });
                }
                break;

            }
            case "3": {
                // A state "3" seal with an empty name clears the listener and returns here, before
                // any listener is set.
                if (InfoCheckUtils.checkEmpty(sign.getSealName())) {
                    holder.layoutClick.setOnClickListener(null);
                    return;
                }
                boolean show = false;
                // In scan mode the stored-key check is skipped and the row is always signable.
                if (getScanSignType() > 0) {
                    show = true;
                } else {
                    String pkey = DataCache.getKey(sign);
                    // An empty string from this lookup means no private key is stored for the
                    // seal, so the row gets no click handler.
                    String key = SharedPreferencesTools.getFirstPrivateKey(mcon, pkey);
                    if (key.equals("")) {
                        holder.layoutClick.setOnClickListener(null);
                    } else {
                        show = true;
                    }
                }
                if (show) {//直接签名
                    holder.layoutClick.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (functionListener != null) {
                                notifyItem(position);
                                functionListener.onclick(v, sign, 3);
                            }
                        }
                    });
                }

                break;
            }
        }
    }

    /**
     * Example: with row 0 highlighted, clicking row 2 stores 2 and rebinds all rows, so row 0
     * loses its background and row 2 gains it.
     */
    public void notifyItem(int pisotionSelect) {
        this.pisotionSelect = pisotionSelect;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return seals.size();
    }

    public void setItemFunctionListener(onFunctionListener functionListener) {
        this.functionListener = functionListener;
    }


    /**
     * Looks up the row's views once per inflated layout so binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView sealName;
        private ImageView sealImg;
        private RelativeLayout layoutClick, layoutBg;
        private ImageView ivSelect;
        public TextView tcAvailable;

        public ViewHolder(View itemView) {
            super(itemView);
            sealName = itemView.findViewById(R.id.seal_item_name_tv);
            sealImg = itemView.findViewById(R.id.seal_item_sealimg_img);
            layoutClick = itemView.findViewById(R.id.layoutClick);
            layoutBg = itemView.findViewById(R.id.layout1);
            ivSelect = itemView.findViewById(R.id.ivSelect);
            tcAvailable = itemView.findViewById(R.id.tcAvailable);
        }
    }

    /**
     * Receives row clicks; type tells the caller which action the row's state allows.
     */
    public interface onFunctionListener {
        /**
         * @param view
         * @param sign
         * @param type 1，点击关联证书   2，点击关联印章 3 点击签署
         */
        void onclick(View view, YXDSealData sign, int type);
    }
}
