/*
 * Callback with a single method that asks the implementer to reset its power settings.
 */
package com.quatelin.leaf.interfaces;

public interface PowerSettingInterface {
    public void resetPowerSettings();
}
