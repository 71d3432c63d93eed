package ru.draretec.seacard

/**
 * One stored card. [entry] is the raw "card_list" string it was read from, so deleting or
 * counting a use replaces exactly that entry. Fields that a shorter entry lacks take defaults.
 */
data class Card(
    val name: String,
    val code: String,
    val type: String = "barcode",
    val time: Long = 0L,
    val count: Int = 0,
    val color: Int = 0xFFFFFFFF.toInt(),
    val frontPath: String? = null,
    val entry: String = "",
) {
    // Entries are pipe-joined fields: name, code, type, time, count, color, frontPath.
    fun toEntry(): String = listOfNotNull(name, code, type, time, count, color, frontPath).joinToString("|")

    companion object {
        fun parse(entry: String): Card? {
            // Fields are positional, so every field after the name and code is read by its index.
            val parts = entry.split("|")
            // An entry needs at least a name and a code. "junk", with no pipe, gives null and is
            // skipped.
            if (parts.size < 2) return null
            // An unparsable number falls back to its default instead of dropping the card.
            return Card(
                name = parts[0],
                code = parts[1],
                type = parts.getOrNull(2) ?: "barcode",
                time = parts.getOrNull(3)?.toLongOrNull() ?: 0L,
                count = parts.getOrNull(4)?.toIntOrNull() ?: 0,
                color = parts.getOrNull(5)?.toIntOrNull() ?: 0xFFFFFFFF.toInt(),
                frontPath = parts.getOrNull(6),
                entry = entry,
            )
        }
    }
}

enum class SortType(val label: String) {
    NAME("По имени"),
    DATE("По дате добавления"),
    USAGE("По использованию");

    fun sort(cards: List<Card>): List<Card> = when (this) {
        // Lowercasing keeps "а" before "Б" whatever the case.
        NAME -> cards.sortedBy { it.name.lowercase() }
        // Newest first.
        DATE -> cards.sortedByDescending { it.time }
        // Most used first. sortedBy is stable, so ties keep their input order.
        USAGE -> cards.sortedByDescending { it.count }
    }
}
