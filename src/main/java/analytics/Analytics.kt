package analytics

/** Whether analytics collection has been switched on for this run. */
object Analytics {
    /**
     * Volatile, so a change made on one thread is seen by readers on any other.
     */
    @Volatile
    var enabled: Boolean = false
}
