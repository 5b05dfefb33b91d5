/*
 * Declares an empty class with no fields or methods.
 */
package com.calbelio.app.mymodel;

public class CellInfoManager {
}
