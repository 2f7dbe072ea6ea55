/*
 * Resettable iterator contract over coordinate values of any generic type.
 */
package com.ixsalio.interfaces;

public interface IxsalioCoordinatesIterator<COORDINATES> {
    void reset();

    boolean hasNext();

    COORDINATES next();
}
