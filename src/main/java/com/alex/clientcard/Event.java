/*
 * An immutable event with a name and a colour. Its deletion flag is false unless the
 * three-argument constructor sets it.
 */
package com.alex.clientcard;

class Event {
    final int color;
    final String name;
    final boolean isDeleted;

    Event(String name, int color) {
        this.name = name;
        this.color = color;
        this.isDeleted = false;
    }

    Event(String name, int color, boolean isDeleted) {
        this.name = name;
        this.color = color;
        this.isDeleted = isDeleted;

    }
}
