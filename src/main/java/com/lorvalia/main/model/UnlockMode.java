package com.lorvalia.main.model;

/** How a paired computer is unlocked; the id is stored in computer_devices.unlock_mode. */
public enum UnlockMode {
    Disable(0),
    TrustMode(1),
    FastMode(2);

    private final int id;

    UnlockMode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
