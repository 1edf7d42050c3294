/*
 * Plain holder for one background category: the id used to fetch its list and the name shown.
 */
package com.telrania.bikers.model;

public class BackgroundCategory {

    // The refCode of the category's background list.
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
