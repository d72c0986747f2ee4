/*
 * Callback interface with a single no-argument method, onClose, for code to run when something
 * closes.
 */
package com.zalnozo.flashalert.datamodel;

public interface OnAdsCloseListener {
    void onClose();
}
