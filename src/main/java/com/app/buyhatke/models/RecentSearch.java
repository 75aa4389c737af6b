/*
 * One recent search term with an int id.
 */
package com.app.buyhatke.models;

public class RecentSearch {

    private int id;
    private String recent;

    public RecentSearch() {

    }


    /**
     * Sets only the term; id stays 0 until setId is called.
     */
    public RecentSearch(String recent) {
        this.recent = recent;
    }

    public int getId() {
        return id;
    }

    public String getRecent() {
        return recent;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRecent(String recent) {
        this.recent = recent;
    }
}
