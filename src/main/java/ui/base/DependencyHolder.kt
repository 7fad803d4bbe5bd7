package ui.base

/**
 * Holds the application's shared objects; the kind tells which set.
 */
class DependencyHolder(val kind: Int)
