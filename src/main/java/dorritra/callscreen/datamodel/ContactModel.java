/*
 * A plain holder for one contact: id and name are fixed at construction, and only the selected
 * flag can change afterwards, through setSelected, so a list can toggle it in place.
 */
package dorritra.callscreen.datamodel;

/**
 * A contact in SelectContactActivity and whether the theme is set for it.
 */
public class ContactModel {
    private String id;
    private String name;
    private boolean selected;

    public ContactModel(String id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
