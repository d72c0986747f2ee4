/*
 * Class with no fields or methods, so it holds no state and does nothing.
 */
package com.zalnozo.flashalert.datamodel;

public class WaveHelper {
}
