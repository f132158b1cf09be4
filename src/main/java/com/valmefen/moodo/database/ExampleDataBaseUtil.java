/*
 * Declares an empty public class with no declared fields or methods.
 */
package com.valmefen.moodo.database;

public class ExampleDataBaseUtil {
}
