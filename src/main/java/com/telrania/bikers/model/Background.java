/*
 * Plain holder for one background: its full image URL and its orientation type code, kept as text.
 */
package com.telrania.bikers.model;

public class Background {

    private String image;
    // "1" square, "2" portrait, "3" landscape.
    private String type;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
