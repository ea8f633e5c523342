package app.torritor

/**
 * Texts for store keys, such as "subsprd_P1M" for a billing period in ISO 8601 form. An unknown
 * key gives the key itself.
 */
object StringLookup {
    private val texts = mapOf(
        "subsprd_P1W" to "week",
        "subsprd_P1M" to "month",
        "subsprd_P3M" to "3 months",
        "subsprd_P6M" to "6 months",
        "subsprd_P1Y" to "year",
    )

    operator fun get(key: String): String = texts[key] ?: key
}
