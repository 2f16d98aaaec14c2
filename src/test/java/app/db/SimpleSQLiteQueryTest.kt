/*
 * Checks that a query binds its argument array to a program one value at a time from index 1, with
 * each Kotlin type sent to one of the five bind calls. The recording program turns every bind call
 * into an "index:kind value" string, so the whole sequence is compared in one assertion.
 */
package app.db

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SimpleSQLiteQueryTest {
    @Test
    fun queryArgumentsBindByTypeFromPositionOne() {
        val bound = mutableListOf<String>()
        val program = object : SupportSQLiteProgram {
            override fun bindNull(index: Int) { bound += "$index:null" }
            override fun bindDouble(index: Int, value: Double) { bound += "$index:double $value" }
            override fun bindLong(index: Int, value: Long) { bound += "$index:long $value" }
            override fun bindBlob(index: Int, value: ByteArray) { bound += "$index:blob ${value.size}" }
            override fun bindString(index: Int, value: String) { bound += "$index:string $value" }
            override fun close() {}
        }
        // One value of each handled kind: the Float 1.5f widens to double 1.5, the Int, Short and
        // Byte bind as long, true and false bind as long 1 and 0, and the ByteArray is recorded by
        // its size, 2.
        val args = arrayOf<Any?>(null, byteArrayOf(1, 2), 1.5f, 2.5, 3L, 4, 5.toShort(), 6.toByte(), "s", true, false)
        SimpleSQLiteQuery("SELECT ?", args).bindTo(program)
        assertEquals(
            listOf("1:null", "2:blob 2", "3:double 1.5", "4:double 2.5", "5:long 3", "6:long 4", "7:long 5",
                "8:long 6", "9:string s", "10:long 1", "11:long 0"),
            bound
        )
        // A query without arguments binds nothing, so the list still holds eleven entries.
        SimpleSQLiteQuery("SELECT 1").bindTo(program)
        assertEquals(11, bound.size)
        // A Char has no bind mapping, so binding it throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { SimpleSQLiteQuery("SELECT ?", arrayOf('c')).bindTo(program) }
    }
}
