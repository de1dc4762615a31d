/*
 * Shows a flat RecyclerView list in which each FolderItem row can open to show its FileInfo rows
 * right below it. Expanding and collapsing edit the shared data list in place and send range
 * notifications, so every later row shifts by the folder's file count. Each row's kind comes from
 * the item's getItemType, with one extra placeholder kind for an empty list. File rows pass taps
 * and long presses to the listener, while folder taps are handled here.
 */
package com.dratetro.DigitalTrust.doc.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.doc.bean.FileInfo;
import com.dratetro.DigitalTrust.doc.bean.FolderItem;

import java.io.File;
import java.util.List;

/**
 * List of folder rows that expand in place to their file rows. The data list is used as given:
 * expanding inserts the files into it and collapsing takes them out. While it is empty the empty
 * view is shown instead.
 */
public class ExpandableItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the single placeholder row; it is negative so it cannot clash with FolderItem's
     * 0 or FileInfo's 1.
     */
    private static final int TYPE_EMPTY = -1;

    private final Context context;
    private List<MultiItemEntity> data;
    private final List<FileInfo> selectedFiles;
    private int itemUiType;
    /**
     * Placeholder for an empty data list; while it is null, an empty list shows no rows at all.
     */
    private View emptyView;
    private OnExpandableItemAdapterListener listener;

    public ExpandableItemAdapter(Context context, List<MultiItemEntity> data, List<FileInfo> selectedFiles, int itemUiType) {
        this.context = context;
        this.data = data;
        this.selectedFiles = selectedFiles;
        this.itemUiType = itemUiType;
    }

    public void setOnExpandableItemAdapterListener(OnExpandableItemAdapterListener listener) {
        this.listener = listener;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // Rebinds so that an empty list switches between zero rows and the one placeholder row.
        notifyDataSetChanged();
    }

    public void setNewData(List<MultiItemEntity> data) {
        // The list is kept, not copied, so later expand and collapse calls change the caller's
        // list.
        this.data = data;
        notifyDataSetChanged();
    }

    public void setItemUiType(int itemUiType) {
        this.itemUiType = itemUiType;
    }

    public List<MultiItemEntity> getData() {
        return data;
    }

    public int expand(int position) {
        return expand(position, true);
    }

    /**
     * Expands the folder at position and returns how many file rows were inserted; 0 when there is
     * no collapsed folder there.
     */
    public int expand(int position, boolean animate) {
        // Out-of-range positions and file rows are ignored rather than thrown on.
        if (position < 0 || position >= data.size() || !(data.get(position) instanceof FolderItem)) {
            return 0;
        }
        FolderItem folder = (FolderItem) data.get(position);
        if (folder.isExpanded()) {
            return 0;
        }
        folder.setExpanded(true);
        List<FileInfo> files = folder.getSubItems();
        // Example: a collapsed folder at position 2 with 3 files puts them at 3, 4 and 5 and
        // returns 3, and every row after the folder moves down by 3.
        data.addAll(position + 1, files);
        if (animate) {
            // The folder row is rebound too, so its own look can follow the expanded flag.
            notifyItemChanged(position);
            notifyItemRangeInserted(position + 1, files.size());
        } else {
            notifyDataSetChanged();
        }
        return files.size();
    }

    /**
     * Only reached for an expanded folder. It removes as many rows after the folder as the folder
     * has files now, so its file list must not change between expand and collapse or the wrong
     * rows go.
     */
    private void collapse(int position) {
        FolderItem folder = (FolderItem) data.get(position);
        int count = folder.getSubItems().size();
        folder.setExpanded(false);
        // subList(...).clear() removes the whole range from data itself in one step.
        data.subList(position + 1, position + 1 + count).clear();
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, count);
    }

    @Override
    public int getItemCount() {
        // One extra row hosts the placeholder; without an empty view, an empty list has no rows.
        if (data.isEmpty() && emptyView != null) {
            return 1;
        }
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (data.isEmpty()) {
            return TYPE_EMPTY;
        }
        return data.get(position).getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(container) {
            };
        }
        // Any type other than the folder's 0 gets the file layout, which covers FileInfo's 1.
        int layout = viewType == FolderItem.ITEM_TYPE ? R.layout.item_doc_folder : R.layout.item_doc_file;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_EMPTY) {
            FrameLayout container = (FrameLayout) holder.itemView;
            container.removeAllViews();
            // A view can have only one parent, so the placeholder is detached from a previous
            // holder before it is added here; otherwise addView throws.
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            container.addView(emptyView);
            return;
        }
        MultiItemEntity item = data.get(position);
        if (item instanceof FolderItem) {
            FolderItem folder = (FolderItem) item;
            ((TextView) holder.itemView.findViewById(R.id.tv_folder_title)).setText(folder.title);
            ((TextView) holder.itemView.findViewById(R.id.tv_folder_count)).setText(String.valueOf(folder.getSubItems().size()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position given to onBind goes stale once rows are inserted or removed
                    // above this one, so the current position is read at click time; NO_POSITION
                    // means the row is being removed.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (((FolderItem) data.get(pos)).isExpanded()) {
                        collapse(pos);
                    } else {
                        expand(pos);
                    }
                }
            });
        } else {
            final FileInfo file = (FileInfo) item;
            ((TextView) holder.itemView.findViewById(R.id.tv_file_name)).setText(file.fileName);
            // The second line reads as the size, two spaces, then the parent directory of the
            // file's path.
            String folder = new File(file.getFileLocalPath()).getParent();
            ((TextView) holder.itemView.findViewById(R.id.tv_file_info)).setText(
                    Formatter.formatFileSize(context, file.fileSize) + "  " + folder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFileItemClickedToOpen(file);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onFileLongPressToDelete(file);
                    }
                    // Returning true consumes the long press, so it is not also taken as a click.
                    return true;
                }
            });
        }
    }

    public interface OnExpandableItemAdapterListener {
        void onFileItemClickedToOpen(FileInfo item);

        void onPhotoItemClickedToPreview(FileInfo item);

        void onFileLongPressToDelete(FileInfo item);
    }
}
