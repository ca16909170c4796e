/*
 * Row events for a computer device: tap, switch toggle with its new state, long press returning a
 * boolean.
 */
package com.lorvalia.main.ui;

import com.lorvalia.main.model.ComputerDevice;

public interface ComputerDeviceUiCallback {
  void onClick(ComputerDevice result);

  void onSwitchCheckedChanged(ComputerDevice computerDevice, boolean isOn);

  boolean onLongClick(ComputerDevice computerDevice);
}
