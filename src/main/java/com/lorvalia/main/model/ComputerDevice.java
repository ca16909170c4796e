/*
 * Read-only view of a paired computer's identity, activity times and unlock setting. The only
 * setter, setUnlockMode, changes the unlock mode.
 */
package com.lorvalia.main.model;

import java.util.Date;

/** A paired computer (ComputerDeviceEntity). */
public interface ComputerDevice {
    String getAccountName();

    String getDomainName();

    Date getFirstUnlockTime();

    String getFullName();

    String getHardwareId();

    Date getLastActiveTime();

    String getMachineId();

    String getManufacturer();

    String getModelName();

    int getPlatform();

    Date getRegisteredTime();

    /** An {@link UnlockMode} id. */
    int getUnlockMode();

    String getUserName();

    /**
     * Takes an UnlockMode id, for example 2 for FastMode.
     */
    void setUnlockMode(int unlockMode);
}
