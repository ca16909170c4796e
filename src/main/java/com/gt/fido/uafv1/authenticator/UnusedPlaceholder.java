/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.gt.fido.uafv1.authenticator;

class UnusedPlaceholder {
}
