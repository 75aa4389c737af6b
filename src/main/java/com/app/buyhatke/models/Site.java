/*
 * A site the user can pick: name, image URL and position are fixed, and only the selected flag
 * changes, starting as false.
 */
package com.app.buyhatke.models;

//Model for each selectable site
public class Site implements Comparable<Site> {

    public final String name;
    public final String imageUrl;
    public final int sitePosition;
    private static int selectedCount = 0;
    private boolean selected;

    public Site(String name, String imageUrl, int sitePosition) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.sitePosition = sitePosition;
        this.selected = false;
    }

    @Override
    public int compareTo(Site another) {
        // Orders sites by name alone with case-sensitive String.compareTo, so "Zara" sorts before
        // "amazon", and two sites with the same name compare equal whatever their positions.
        return name.compareTo(another.name);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
