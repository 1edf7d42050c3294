/*
 * Plain holder for one sticker of a pack: display name, change tag, image and product id, each
 * filled by a setter; only name and image have getters.
 */
package com.telrania.bikers.model;

public class StickerItem {

    private String name;
    private String changeTag;
    private String image;
    private String productId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChangeTag(String changeTag) {
        this.changeTag = changeTag;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
