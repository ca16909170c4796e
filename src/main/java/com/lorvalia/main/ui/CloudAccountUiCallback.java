/*
 * Click and long-click hooks that receive the bound CloudAccount.
 */
package com.lorvalia.main.ui;

import com.lorvalia.main.model.CloudAccount;

public interface CloudAccountUiCallback {
    void onClick(CloudAccount cloudAccount);
    boolean onLongClick(CloudAccount cloudAccount);
}
