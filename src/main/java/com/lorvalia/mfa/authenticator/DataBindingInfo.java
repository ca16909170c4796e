/*
 * Empty public class with only a no-argument constructor and no state.
 */
package com.lorvalia.mfa.authenticator;

public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
