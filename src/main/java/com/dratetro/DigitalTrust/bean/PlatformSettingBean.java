package com.dratetro.DigitalTrust.bean;

/**
 * One tile of the desk platform's settings screen: its name and its drawable.
 */
public class PlatformSettingBean {

    private String title;
    private int img;

    public PlatformSettingBean(String title, int img) {
        this.title = title;
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public int getImg() {
        return img;
    }
}
