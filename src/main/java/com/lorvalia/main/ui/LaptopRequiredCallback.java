/*
 * Click hooks for the send-guide and next buttons of the laptop-required screen.
 */
package com.lorvalia.main.ui;

public interface LaptopRequiredCallback {
    void onSendGuideButtonClick();
    void onNextButtonClick();
}
