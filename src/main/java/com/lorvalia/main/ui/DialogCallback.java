package com.lorvalia.main.ui;

/**
 * Button handlers of a two-button dialog layout (clear_data_dialog).
 */
public interface DialogCallback {
    void onNegativeButtonClick();
    void onPositiveButtonClick();
}
