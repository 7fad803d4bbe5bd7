/*
 * Contract for objects that report an integer code and a text description.
 */
package ui.base

interface Describable {
    fun getCode(): Int
    fun describe(): String
}
