/*
 * Value type for a displayed user with a name, an icon and a mutable award.
 */
package com.lanvelia.task

class User(val name : String, val icon : String, var award : Float) {
    override fun toString(): String {
        return "User(award=$award , name='$name', icon='$icon')"
    }

    /**
     * Both equals and hashCode use all three fields, so changing award changes equality and the
     * hash, which list.contains and hashed collections rely on.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is User -> false
            name != other.name || icon != other.icon || award.compareTo(other.award) != 0 -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + icon.hashCode()
        result = 31 * result + award.hashCode()
        return result
    }
}
