package settings

/**
 * Stored as its ordinal under "announceMode".
 */
enum class AnnounceMode {
    Speak, BellAndSpeak, Church
}
