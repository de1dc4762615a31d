/*
 * Holds a response made of a code, a message and a list of seal records. Each record carries
 * counters, identifiers and a list of serial-number entries. SealData changes one manufacturer
 * code into another when it is read, and can test whether a given serial number appears among its
 * platformVos entries.
 */
package com.dratetro.DigitalTrust.bean;

import com.dratetro.DigitalTrust.app.WisConfg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SealBean implements Serializable {

    private String code;
    private String msg;
    /**
     * May be null or empty; nothing in this class checks it.
     */
    private List<SealData> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<SealData> getData() {
        return data;
    }

    public void setData(List<SealData> data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing SealBean instance.
     */
    public class SealData {
        private String sealId;
        private String sealName;
        private String orgName;
        private String manufacturerCode;
        private String instrumentSn;
        private String applyCode;
        private String crossUsedTimes;
        /**
         * normalUsedTimes, crossUsedTimes and batchUsedTimes are strings, while the three counters
         * below are ints; nothing here converts between the two kinds.
         */
        private String fileId;
        private String normalUsedTimes;
        private String batchUsedTimes;
        // 已用印次数
        private int usedTimes;
        // 可用印次数
        private int applyTimes;
        // 剩余可用印次数
        private int surplusTimes;
        /**
         * Public and null until assigned. checkSerialNumber treats both null and an empty list as
         * "no match".
         */
        public ArrayList<PlatformVos> platformVos;

        /**
         * A stored value equal to ZGJSJ2, ignoring case, is reported as ZGJ; any other value,
         * including null, comes back unchanged. So after setManufacturerCode with ZGJSJ2, this
         * getter returns ZGJ, not the stored text.
         */
        public String getManufacturerCode() {
            if (manufacturerCode != null && manufacturerCode.equalsIgnoreCase(WisConfg.ZGJSJ2))
                return WisConfg.ZGJ;
            return manufacturerCode;
        }

        public void setManufacturerCode(String manufacturerCode) {
            this.manufacturerCode = manufacturerCode;
        }

        /**
         * Goes through getManufacturerCode, so it tests the mapped value: a stored ZGJSJ2 is
         * compared as ZGJ. The comparison with ZGJ_MS is case-sensitive, unlike the mapping step.
         */
        public boolean isZGJAuto() {
            return getManufacturerCode() != null && getManufacturerCode().equals(WisConfg.ZGJ_MS);
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public String getSealId() {
            return sealId;
        }

        public void setSealId(String sealId) {
            this.sealId = sealId;
        }

        public String getApplyCode() {
            return applyCode;
        }

        public void setApplyCode(String applyCode) {
            this.applyCode = applyCode;
        }

        public String getSealName() {
            return sealName;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }

        public String getNormalUsedTimes() {
            return normalUsedTimes;
        }

        public void setNormalUsedTimes(String normalUsedTimes) {
            this.normalUsedTimes = normalUsedTimes;
        }

        public String getCrossUsedTimes() {
            return crossUsedTimes;
        }

        public void setCrossUsedTimes(String crossUsedTimes) {
            this.crossUsedTimes = crossUsedTimes;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getBatchUsedTimes() {
            return batchUsedTimes;
        }

        public void setBatchUsedTimes(String batchUsedTimes) {
            this.batchUsedTimes = batchUsedTimes;
        }

        public String getInstrumentSn() {
            return instrumentSn;
        }

        public void setInstrumentSn(String instrumentSn) {
            this.instrumentSn = instrumentSn;
        }

        public int getUsedTimes() {
            return usedTimes;
        }

        public void setUsedTimes(int usedTimes) {
            this.usedTimes = usedTimes;
        }

        public int getApplyTimes() {
            return applyTimes;
        }

        public void setApplyTimes(int applyTimes) {
            this.applyTimes = applyTimes;
        }

        /**
         * Returned as stored; the class does not compute it from applyTimes and usedTimes.
         */
        public int getSurplusTimes() {
            return surplusTimes;
        }

        public void setSurplusTimes(int surplusTimes) {
            this.surplusTimes = surplusTimes;
        }

        /**
         * Holds one serialNumber string; checkSerialNumber scans a list of these.
         */
        public class PlatformVos {
            private String serialNumber;

            public String getSerialNumber() {
                return serialNumber;
            }

            public void setSerialNumber(String serialNumber) {
                this.serialNumber = serialNumber;
            }
        }

        /**
         * Scans the list in order and returns true at the first non-null entry whose serialNumber
         * equals the argument ignoring case. For example, entries "ab12" and "cd34" with the
         * argument "CD34" give true at the second entry. A null or empty list gives false, and a
         * null argument never matches.
         */
        public boolean checkSerialNumber(String serialNumber) {
            if(platformVos!=null&&platformVos.size()>0){
                for (SealBean.SealData.PlatformVos mPlatformVos : platformVos) {
                    if (mPlatformVos != null && mPlatformVos.getSerialNumber().equalsIgnoreCase(serialNumber))
                        return true;
                }
            }
            return false;
        }

    }
}
