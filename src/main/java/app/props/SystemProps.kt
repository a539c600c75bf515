package app.props

/**
 * Reads the system property [propertyName]; null when it is not set.
 */
fun systemProp(propertyName: String): String? = System.getProperty(propertyName)
