/*
 * Flattens a throwable's cause chain into its non-null messages, outermost first, and offers a
 * helper that turns any thrown failure into null.
 */
package cz.garrolix.android.common.extensions

val Throwable.messageList: List<String>
    get() {
        val list = mutableListOf<String>()
        var t: Throwable? = this
        while (t != null) {
            t.message?.run { list.add(this) }
            t = t.cause
        }
        return list
    }

val Throwable.messagesStr get() = messageList.joinToString("\n")

// swallow Throwable thrown by lambda
fun <T> runSafely(block: () -> T): T? = try { block() } catch (_: Throwable) { null }
