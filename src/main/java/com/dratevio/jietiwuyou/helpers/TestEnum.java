/*
 * An enum with exactly two constants, FRIST and SECOND, and no fields or methods.
 */
package com.dratevio.jietiwuyou.helpers;

public enum TestEnum {

    FRIST,SECOND
}
