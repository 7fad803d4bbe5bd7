package o5

/**
 * Holds the application's shared objects; the kind tells which set.
 */
class DependencyHolder(val kind: Int)
