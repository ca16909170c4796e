/*
 * Forwards the fragment's two buttons to its mainHandler as empty messages: Next sends what 102
 * and Send guide sends what 100, for that handler to act on.
 */
package com.lorvalia.main.ui;

class LaptopRequiredCallbackImpl
    implements LaptopRequiredCallback
{

    final LaptopRequiredFragment fragment;

    LaptopRequiredCallbackImpl(LaptopRequiredFragment laptoprequiredfragment)
    {
        fragment = laptoprequiredfragment;
    }

    public void onNextButtonClick()
    {
        fragment.mainHandler.obtainMessage(102).sendToTarget();
    }

    public void onSendGuideButtonClick()
    {
        fragment.mainHandler.obtainMessage(100).sendToTarget();
    }
}
