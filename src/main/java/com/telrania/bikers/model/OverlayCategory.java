/*
 * Plain holder for one downloadable pack listed in a catalogue: display name, version, folder
 * name, the refCode of its item list and a preview image; StickerCategory extends it without
 * adding fields, so both pack kinds share these accessors.
 */
package com.telrania.bikers.model;

public class OverlayCategory {

    private String name;
    private String version;
    // The pack's folder name on storage.
    private String packageId;
    // The refCode of the pack's item list.
    private String id;
    private String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
