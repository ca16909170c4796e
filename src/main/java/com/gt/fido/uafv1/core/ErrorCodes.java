/*
 * Error codes declared as boxed Integer constants in an interface, so an implementing class can
 * use the names unqualified. Compare them with equals, or unbox them against an int. Using ==
 * between two Integer objects compares references, and these values lie above the default Integer
 * cache range.
 */
package com.gt.fido.uafv1.core;

public interface ErrorCodes {

	public final static Integer ERROR_1200 = 1200;
	public final static Integer ERROR_1202 = 1202;
    public final static Integer ERROR_1400 = 1400;

    public final static Integer ERROR_1401 = 1401;
    public final static Integer ERROR_1403 = 1403;
    public final static Integer ERROR_1404 = 1404;
    public final static Integer ERROR_1408 = 1408;
    public final static Integer ERROR_1480 = 1480;
    public final static Integer ERROR_1481 = 1481;

    public final static Integer ERROR_1490 = 1490;
    public final static Integer ERROR_1491 = 1491;
    public final static Integer ERROR_1492 = 1492;
    public final static Integer ERROR_1493 = 1493;
    public final static Integer ERROR_1494 = 1494;
    public final static Integer ERROR_1495 = 1495;
    public final static Integer ERROR_1496 = 1496;
    public final static Integer ERROR_1497 = 1497;
    public final static Integer ERROR_1498 = 1498;
    public final static Integer ERROR_1500 = 1500;

}
