/*
 * Holds a parsed QR code as a type code plus a Content object of optional document fields, which
 * parsing code fills in through setters. Nothing is checked or derived: each setter stores its
 * argument as given, null included, so a field left unset and one set to null look the same.
 */
package com.example.scanlibrary.bean;

/**
 * A parsed QR code: type "1" document segments, "2" encrypted document, "3" other text.
 */
public class ScanParseBean {
    private String type;
    /**
     * Created with the bean, so getContent never returns null and callers can fill fields without
     * creating a Content first.
     */
    private Content content = new Content();

    /**
     * Stores the code as given; values outside "1", "2" and "3" are not rejected.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the same instance each time, so fields set through it change this bean.
     */
    public Content getContent() {
        return content;
    }

    /**
     * Every field starts as null and changes only through its setter.
     */
    public static class Content {
        private String authorizedUser;
        private String detail;
        private String version;
        private String number;
        private String workUnit;
        private String serialTitle;
        private String issueNumber;
        private String mainSendUnit;
        private String fileHeader;
        private String classified;
        private String confidentialityPeriod;
        private String emergencyDegree;
        private String writtenDate;
        private String releaseLevel;
        private String productionUnit;
        private String productionDate;
        private String customField;

        public void setAuthorizedUser(String authorizedUser) {
            this.authorizedUser = authorizedUser;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setWorkUnit(String workUnit) {
            this.workUnit = workUnit;
        }

        public void setSerialTitle(String serialTitle) {
            this.serialTitle = serialTitle;
        }

        public void setIssueNumber(String issueNumber) {
            this.issueNumber = issueNumber;
        }

        public void setMainSendUnit(String mainSendUnit) {
            this.mainSendUnit = mainSendUnit;
        }

        public void setFileHeader(String fileHeader) {
            this.fileHeader = fileHeader;
        }

        public void setClassified(String classified) {
            this.classified = classified;
        }

        public void setConfidentialityPeriod(String confidentialityPeriod) {
            this.confidentialityPeriod = confidentialityPeriod;
        }

        public void setEmergencyDegree(String emergencyDegree) {
            this.emergencyDegree = emergencyDegree;
        }

        public void setWrittenDate(String writtenDate) {
            this.writtenDate = writtenDate;
        }

        public void setReleaseLevel(String releaseLevel) {
            this.releaseLevel = releaseLevel;
        }

        public void setProductionUnit(String productionUnit) {
            this.productionUnit = productionUnit;
        }

        public void setProductionDate(String productionDate) {
            this.productionDate = productionDate;
        }

        public void setCustomField(String customField) {
            this.customField = customField;
        }
    }
}
