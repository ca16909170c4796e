package com.lorvalia.main.model;

import java.util.Date;

/** One unlock of a paired computer (UnlockHistoryEntity). */
public interface UnlockHistory {
    int getId();

    boolean getIsSuccess();

    String getMachineId();

    Date getUnlockTime();
}
