/*
 * A mutable row model filled through setters. toApplicationInfo turns a row into the saved form
 * that the services add to and remove from their list.
 */
package com.zalnozo.flashalert.datamodel;

import android.graphics.drawable.Drawable;

/**
 * A launcher app as listed in ManageAppActivity, with its icon and whether it is chosen.
 */
public class ApplicationInfoToShow {
    private String name;
    private Drawable icon;
    private String packageName;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Drops the icon and the selection flag. Because ApplicationInfo compares package names only,
     * the result matches the saved entry for the same app even if its name changed.
     */
    public ApplicationInfo toApplicationInfo() {
        return new ApplicationInfo(name, packageName);
    }
}
