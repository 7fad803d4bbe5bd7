package ui.base

/**
 * Gives implementers a describe() text, which BaseFragment uses for toString.
 */
interface Describable {
    val code: Int
    fun describe(): String
}
