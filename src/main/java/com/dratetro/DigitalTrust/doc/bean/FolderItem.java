/*
 * Folder row of the file list: it keeps its files and an expanded flag that the adapter reads and
 * flips.
 */
package com.dratetro.DigitalTrust.doc.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of files that the list expands to show them.
 */
public class FolderItem implements MultiItemEntity {

    public static final int ITEM_TYPE = 0;

    public String title;
    /**
     * Returned live. The adapter inserts these rows on expand and removes as many on collapse, so
     * the list should not change while the folder is expanded.
     */
    private final List<FileInfo> subItems = new ArrayList<>();
    private boolean expanded;

    public FolderItem(String title) {
        this.title = title;
    }

    public void addSubItem(FileInfo fileInfo) {
        subItems.add(fileInfo);
    }

    public List<FileInfo> getSubItems() {
        return subItems;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE;
    }
}
