/*
 * An immutable pair of an int image id and a display name, both set once in the constructor and
 * read back through the getters.
 */
package dorritra.callscreen.datamodel;

/**
 * A sample caller shown on the theme previews.
 */
public class People {
    private int img_id;
    private String name;

    public People(int img_id, String name) {
        this.img_id = img_id;
        this.name = name;
    }

    public int getImg_id() {
        return img_id;
    }

    public String getName() {
        return name;
    }
}
