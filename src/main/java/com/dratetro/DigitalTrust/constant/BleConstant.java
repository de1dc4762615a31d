/*
 * Maps each Bluetooth command name to a hex string: key repeats the constant's own name, and
 * value, returned by getValue, starts with EE.
 */
package com.dratetro.DigitalTrust.constant;

public enum BleConstant {
    /* 蓝牙使用印章, 即封印*/
    BLE_USE_SEAL("BLE_USE_SEAL", "EE0000010001FF"),
    /* 获取传感器状态*/
    BLE_GET_SENSOR_STATUS("BLE_GET_SENSOR_STATUS", "EE00040200FF"),
    /* 用盗盖防撕*/
    BLE_USE_4_SEAL("BLE_USE_4_SEAL", "EE000603010004FF"),
    /* 用无限盖*/
    BLE_USE_SEAL_LIMITLESS("BLE_USE_SEAL_LIMITLESS", "EE00060301FFFFFF"),
    /* 盗盖防撕取印*/
    BLE_PUT_SEAL("BLE_PUT_SEAL", "EE00040401FF"),
    /* 盗盖分离提示重盖*/
    BLE_REPOSITION("BLE_REPOSITION", "EE00040500FF"),
    /*自检*/
    BLE_SELF_CHECK("BLE_SELF_CHECK", "EE00040600ff"),
    BLE_CHECK_HOME_PAGE("BLE_CHECK_HOME_PAGE", "EE00040800FF"),
    /* 查找二维码*/
    BLE_CHECK_QR_CODE("BLE_CHECK_QR_CODE", "EE00040D"),
    BLE_CLOSE_VIBRATION_DETECTION("BLE_CLOSE_VIBRATION_DETECTION", "EE00040C00FF"),
    BLE_OPEN_VIBRATION_DETECTION("BLE_OPEN_VIBRATION_DETECTION", "EE00040C01FF"),
    /* 设置时间*/
    SET_DATE("SET_DATE", "EE00070B"),
    /* 修改印章名称*/
    SET_SEAL_NAME("SET_SEAL_NAME", "EE00040E"),
    /* 设置印章名规矩模式*/
    SET_SEAL_POSITION("SET_SEAL_POSITION" , "EE000411"),
    /* 获取电量*/
    GET_DL("GET_DL", "EE00040F01FF"),
    ;
    /**
     * In every entry key equals the constant's name, so getKey returns the same text as name().
     */
    private String key;
    private String value;

    BleConstant(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
