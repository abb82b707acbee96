/*
 * Holds one video's title, stream address and thumbnail address, plus a flag marking it as the
 * selected entry, which the adapter reads to color its row.
 */
package com.si.videosts.Model;

public class VideoModel {
    private String title, url, image;
    /**
     * Starts false, so every new model is unmarked.
     */
    private boolean iscurrentclick;

    public VideoModel(String title, String url, String image) {
        this.title = title;
        this.url = url;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public boolean isIscurrentclick() {
        return iscurrentclick;
    }

    public void setIscurrentclick(boolean iscurrentclick) {
        this.iscurrentclick = iscurrentclick;
    }
}
