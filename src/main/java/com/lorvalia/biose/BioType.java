package com.lorvalia.biose;

/**
 * FACE and FINGER_FACE are deprecated but keep their positions.
 */
public enum BioType {
    PIN, @Deprecated  FACE, FINGER, @Deprecated FINGER_FACE, DEVICELOCK
}
