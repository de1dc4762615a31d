package com.dratetro.DigitalTrust.doc.bean;

/**
 * How the file rows of the picker are shown.
 */
public enum ItemUiTypeEnum {
    /**
     * Name, size and folder of each file.
     */
    ITEM_UI_TYPE_CONTENT(1);

    private final int itemUiType;

    ItemUiTypeEnum(int itemUiType) {
        this.itemUiType = itemUiType;
    }

    public int getItemUiType() {
        return itemUiType;
    }
}
