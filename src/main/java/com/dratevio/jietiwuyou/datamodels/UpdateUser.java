/*
 * An empty class that declares no fields, no methods and no supertype.
 */
package com.dratevio.jietiwuyou.datamodels;

public class UpdateUser {
}
