/*
 * Response bean whose payload carries an auth URL, a bizId and a video URL. It separates a
 * successful response code from a result that also has usable data.
 */
package com.fenmevo.sdk.bean;

public class BizIdBean extends BaseBean {
    private BizIdData data;

    /**
     * Reports only the parent's code check, so it can be true while isSuccess is false because
     * data is null.
     */
    public boolean isCodeSuccess() {
        return super.isSuccess();
    }

    @Override
    public boolean isSuccess() {
        return super.isSuccess() && getData() != null;
    }

    public BizIdData getData() {
        return data;
    }

    public void setData(BizIdData data) {
        this.data = data;
    }

    public class BizIdData {
        private String authUrl;
        private String bizId;
        private String videoUrl;


        public String getBizId() {
            return bizId;
        }

        public void setBizId(String bizId) {
            this.bizId = bizId;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getAuthUrl() {
            return authUrl;
        }

        public void setAuthUrl(String authUrl) {
            this.authUrl = authUrl;
        }
    }
}
