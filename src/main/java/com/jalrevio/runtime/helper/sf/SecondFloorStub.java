/*
 * Declares an empty final class with no fields or methods.
 */
package com.jalrevio.runtime.helper.sf;

public final class SecondFloorStub {


}
