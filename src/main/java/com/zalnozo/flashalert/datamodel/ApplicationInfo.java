/*
 * Holds an app's display name and package name for the chosen-apps list, with equality on the
 * package name alone, so list lookups ignore the name.
 */
package com.zalnozo.flashalert.datamodel;

/**
 * A chosen app as saved in JSON by Gson. Two entries are the same app when their package names
 * match.
 */
public class ApplicationInfo {
    private String name;
    private String packageName;

    public ApplicationInfo(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApplicationInfo && packageName != null
                && packageName.equals(((ApplicationInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: entries with the same package hash alike, and a null package hashes
        // to 0.
        return packageName == null ? 0 : packageName.hashCode();
    }
}
