package com.app.buyhatke.models;

/**
 * One store from siteAPI.php, kept by its position: name and icon url.
 */
public class SiteInfo {

    private final int position;
    private final String name;
    private final String image;

    public SiteInfo(int position, String name, String image) {
        this.position = position;
        this.name = name;
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
