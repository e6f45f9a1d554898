/*
 * Extends CollectionFunctions without adding members, as this package's collection base.
 */
package app.collections;

import base.CollectionFunctions;

public class CollectionBase extends CollectionFunctions {
}
