/*
 * An immutable record of three strings, set together in the constructor with no setters: a name,
 * an image link and a source link, read back through the getters.
 */
package dorritra.callscreen.datamodel;

/**
 * One call-screen theme: its name, its thumbnail in storage (images/) and its video (videos/, or
 * "default_theme" for the bundled one).
 */
public class SourceData {
    private String name;
    private String linkImage;
    private String linkSource;

    public SourceData(String name, String linkImage, String linkSource) {
        this.name = name;
        this.linkImage = linkImage;
        this.linkSource = linkSource;
    }

    public String getName() {
        return name;
    }

    public String getLinkImage() {
        return linkImage;
    }

    public String getLinkSource() {
        return linkSource;
    }
}
