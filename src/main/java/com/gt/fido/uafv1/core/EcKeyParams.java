/*
 * Holds an algorithm name and a curve name as private defaults, "EC" and "P-256".
 */
package com.gt.fido.uafv1.core;

public class EcKeyParams {
    private String algorithm = "EC";
    private String curveName = "P-256";
}
