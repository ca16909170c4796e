/*
 * Callback fired with its item when a detail view's remove button is tapped.
 */
package com.lorvalia.main.ui;

public interface DetailCallback<T> {
  void onRemoveButtonClick(T object);
}
