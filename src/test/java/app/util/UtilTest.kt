/*
 * Tests four small utilities. AccessChecker.DEFAULT must be a MethodAccessChecker that reports
 * reflective access. NonNullList rejects null and otherwise writes through to its backing list.
 * CharArraySequence reads a char array but keeps the first string it produced. ObjectAllocator
 * creates instances without running a constructor.
 */
package app.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class UtilTest {
    /**
     * The property seen is set only by the constructor, so the allocator test can tell whether a
     * constructor ran.
     */
    class Hidden(val id: Int) {
        private val secret = "s"
        var seen = "set by constructor"
    }

    @Test
    fun defaultCheckerUsesCanAccessFromJava9() {
        assertTrue(AccessChecker.DEFAULT is MethodAccessChecker)
        val hidden = Hidden(1)
        // The private field is not accessible without setAccessible, while the public getter is.
        assertFalse(AccessChecker.DEFAULT.canAccess(hidden, Hidden::class.java.getDeclaredField("secret")))
        assertTrue(AccessChecker.DEFAULT.canAccess(hidden, Hidden::class.java.getMethod("getSeen")))
    }

    @Test
    fun nonNullListRefusesNullAndOtherwiseActsAsItsList() {
        val backing = ArrayList<Any?>()
        val list = NonNullList(backing)
        list.add("a")
        list.addAll(listOf("b", "c"))
        list.set(2, "d")
        assertEquals(listOf("a", "b", "d"), list)
        // Every change shows in the backing list, so the wrapper holds no copy.
        assertEquals(backing, list)
        // Each null insert throws a NullPointerException with the same message. addAll still adds
        // "e" before it reaches the null, as the final backing list shows.
        for (insertNull in listOf<() -> Unit>({ list.add(null) }, { list.addAll(listOf("e", null)) }, { list.set(0, null) })) {
            try {
                insertNull()
                fail()
            } catch (e: NullPointerException) {
                assertEquals("Element must be non-null", e.message)
            }
        }
        assertEquals(listOf("a", "b", "d", "e"), backing)
    }

    @Test
    fun charArraySequenceReadsItsCharsAndKeepsItsFirstString() {
        val seq = CharArraySequence()
        seq.chars = "hello".toCharArray()
        assertEquals(5, seq.length)
        assertEquals('e', seq[1])
        assertEquals("ell", seq.subSequence(1, 4))
        assertEquals("hello", seq.toString())
        seq.chars[0] = 'j'
        assertEquals("jel", seq.subSequence(0, 3))
        // toString already ran before the change, so it returns the first string, while
        // subSequence reads the changed array.
        assertEquals("hello", seq.toString())
    }

    @Test
    fun allocatorSkipsTheConstructorAndNamesAnImpossibleType() {
        val hidden = ObjectAllocator.instance.allocate(Hidden::class.java) as Hidden
        // Without the constructor, id is 0 and seen is null despite its non-null type.
        assertEquals(0, hidden.id)
        assertEquals(null, hidden.seen)
        try {
            // An interface cannot be allocated; the exception names the type.
            ObjectAllocator.instance.allocate(Runnable::class.java)
            fail()
        } catch (e: UnsupportedOperationException) {
            assertTrue(e.message!!.contains("java.lang.Runnable"))
        }
    }
}
