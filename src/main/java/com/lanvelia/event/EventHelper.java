/*
 * Declares an empty final class with no fields or methods.
 */
package com.lanvelia.event;

public final class EventHelper {
}
