/*
 * Declares an empty, package-private class with no fields or methods.
 */
package com.gt.fido.u2f;

class U2FMarker {
}
