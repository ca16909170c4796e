package com.gt.fido.uafv1.core;

/**
 * UAF operation names, written to and read from the "op" key as they are spelled here.
 */
public enum Operation {
    Reg, Auth, Dereg
}
