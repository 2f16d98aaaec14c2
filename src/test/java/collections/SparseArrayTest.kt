/*
 * Tests an int-keyed SparseArray through its public methods. Keys come back sorted by index, and
 * deleted entries are left out of size, keys and values. A clone is unaffected when the original
 * is later cleared. The keys() and values() helpers read by position through keyAt and valueAt.
 */
package collections

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SparseArrayTest {
    private fun SparseArray<String>.keys() = (0 until size()).map { keyAt(it) }
    private fun SparseArray<String>.values() = (0 until size()).map { valueAt(it) }

    @Test
    fun keysStaySortedWhateverTheInsertOrderAndTheArraysGrow() {
        // Capacity starts at 0, so the 35 puts make the arrays grow.
        val array = SparseArray<String>(0)
        listOf(50, 10, 30, 20, 40).forEach { array.put(it, "v$it") }
        (100 until 130).forEach { array.put(it, "v$it") }
        assertEquals(listOf(10, 20, 30, 40, 50) + (100 until 130), array.keys())
        assertEquals("v30", array.get(30))
        assertEquals("none", array.get(35, "none"))
        array.put(30, "again")
        assertEquals("again", array.get(30))
        // Overwriting key 30 adds no entry, so the count is 5 + 30 = 35.
        assertEquals(35, array.size())
    }

    @Test
    fun deletedEntriesAreSkippedAndCompactedLazily() {
        val array = SparseArray<String>()
        (1..5).forEach { array.put(it, "v$it") }
        array.delete(2)
        // This removes key 4. The deleted key 2 still holds slot 1, so index 3 is key 4, as the
        // resulting keys 1, 3, 5 show. Deleting the absent key 99 changes nothing.
        array.removeAt(3)
        array.delete(99)
        assertNull(array.get(2))
        assertEquals(listOf(1, 3, 5), array.keys())
        assertEquals(listOf("v1", "v3", "v5"), array.values())
        // After the deleted slots are compacted, v3 sits at index 1.
        assertEquals(1, array.indexOfValue(array.get(3)))

        // A deleted slot is reused by a key that falls into it.
        array.delete(3)
        array.put(3, "new")
        assertEquals(listOf(1, 3, 5), array.keys())
        assertEquals("{1=v1, 3=new, 5=v5}", array.toString())

        val copy = array.clone()
        array.clear()
        assertEquals(0, array.size())
        // The clone kept its three entries after the original was cleared.
        assertEquals(listOf(1, 3, 5), copy.keys())
    }
}
