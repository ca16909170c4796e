package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * CK_DATE is a structure that defines a date.
 * The CK_DATE type stands for a Cryptoki date type.
 */
public class CK_DATE implements Cloneable {

    /**
     * YYYY: the year
     */
    public char[] year;
    /**
     * MM: the month
     */
    public char[] month;
    /**
     * DD: the day
     */
    public char[] day;

    /**
     * Creates a clone of this CK_DATE
     *
     * @return the cloned CK_DATE
     */
    public Object clone() {
        // Copies each char array, so the clone shares no storage with this date. A null year,
        // month or day throws NullPointerException.
        CK_DATE copy = new CK_DATE();
        copy.year = (char[]) this.year.clone();
        copy.month = (char[]) this.month.clone();
        copy.day = (char[]) this.day.clone();

        return copy;
    }

    /**
     * Returns a human readable string representation of this object.
     *
     * @return The human readable string representation of this object.
     */
    public String toString() {
        // Fields are appended as stored, without padding or checks.
        StringBuffer buffer = new StringBuffer();
        buffer.append(new String(this.day));
        buffer.append('.');
        buffer.append(new String(this.month));
        buffer.append('.');
        buffer.append(new String(this.year));
        buffer.append(" (DD.MM.YYYY)");

        return buffer.toString();
    }
}
