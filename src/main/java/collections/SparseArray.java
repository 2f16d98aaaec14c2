/*
 * Stores int-keyed objects in two parallel arrays kept sorted by key, and finds keys by binary
 * search over the first size slots. delete and removeAt only replace a value with the DELETED
 * marker and set garbage. gc later slides live entries left to close those holes. keyAt, valueAt,
 * indexOfValue and size run gc first when garbage is set, so positions count only live entries.
 * put appends directly when the map is empty or the key exceeds the last stored key; otherwise
 * insert searches, may shift the tail, and grows both arrays together.
 */
package collections;

/**
 * Maps int keys to objects using sorted parallel arrays. Removed entries are
 * only marked as deleted and are compacted lazily.
 */
public class SparseArray<E> implements Cloneable {
    /**
     * Sentinel compared by identity; as a private new Object, no stored value can ever be this
     * same reference.
     */
    private static final Object DELETED = new Object();
    /**
     * Set when a slot is marked DELETED, and cleared by gc and clear.
     */
    private boolean garbage = false;

    private int[] keys = null;
    private Object[] values = null;

    /**
     * Counts used slots, including ones marked DELETED until gc removes them.
     */
    private int size = 0;

    public SparseArray() {
        this(10);
    }

    public SparseArray(int initialCapacity) {
        if (initialCapacity == 0) {
            keys = ContainerHelpers.EMPTY_INTS;
            values = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ContainerHelpers.idealIntArraySize(initialCapacity);
            keys = new int[initialCapacity];
            values = new Object[initialCapacity];
        }
    }

    /**
     * Walks with read index i and write index o, copying each live pair down to o and nulling its
     * old value slot; e.g. values [a, DELETED, c] become [a, c] with size 2.
     */
    private void gc() {
        int nsize = size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;
        for (int i = 0; i < nsize; i++) {
            Object val = values[i];
            if (val == DELETED) {
                continue;
            }
            if (i != o) {
                keys[o] = keys[i];
                values[o] = val;
                values[i] = null;
            }
            o++;
        }
        garbage = false;
        size = o;
    }

    public void put(int key, E value) {
        int size = this.size;
        // 如果当前size=0或者传入的key大于数组中存放的最大值，则可以插入放到数组尾部
        if (size == 0 || key > keys[size - 1]) {
            // Compacting first may free room at the end before growing, and pos is then read again
            // from this.size because gc can shrink it.
            if (garbage && size >= keys.length) {
                gc();
            }
            int pos = this.size;
            if (pos >= keys.length) {
                int n = ContainerHelpers.idealIntArraySize(pos + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);
                keys = nkeys;
                values = nvalues;
            }
            keys[pos] = key;
            values[pos] = value;
            this.size = pos + 1;
            return;
        }
        insert(key, value);
    }

    public void clear() {
        int n = size;
        Object[] values = this.values;
        // Values are nulled so the map stops referencing them; keys and capacity stay as they are.
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        size = 0;
        garbage = false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public SparseArray<E> clone() {
        SparseArray<E> clone = null;
        try {
            // The arrays are copied so the clone's structure changes independently, but both maps
            // share the same value objects; the catch cannot fire since the class is Cloneable.
            clone = (SparseArray<E>) super.clone();
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
        return clone;
    }

    public E get(int key) {
        return get(key, null);
    }

    @SuppressWarnings("unchecked")
    public E get(int key, E valueIfKeyNotFound) {
        int i = ContainerHelpers.binarySearch(keys, size, key);
        // A key whose slot holds DELETED counts as absent and yields the fallback.
        if (i < 0 || values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) values[i];
        }
    }

    public int indexOfValue(E value) {
        if (garbage) {
            gc();
        }
        // Compares by reference, not equals, so an equal but distinct object gives -1.
        for (int i = 0; i < size; i++)
            if (values[i] == value)
                return i;
        return -1;
    }

    public int keyAt(int index) {
        if (garbage) {
            gc();
        }
        return keys[index];
    }


    public void insert(int key, E element) {
        int i = ContainerHelpers.binarySearch(keys, size, key);
        if (i >= 0) {
            values[i] = element;
        } else {
            // 未找到时返回值为 ~插入位置
            i = ~i;
            // At the insertion point the stored key is larger and the one before it smaller, so
            // reusing a deleted slot there keeps the order without shifting.
            if (i < size && values[i] == DELETED) {
                keys[i] = key;
                values[i] = element;
                return;
            }
            // When full with holes, compacting is tried before growing, and the insertion point is
            // recomputed because gc moves entries.
            if (garbage && size >= keys.length) {
                gc();
                i = ~ContainerHelpers.binarySearch(keys, size, key);
            }
            if (size >= keys.length) {
                int n = ContainerHelpers.idealIntArraySize(size + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);
                keys = nkeys;
                values = nvalues;
            }
            // Example: keys [3, 7, 9] with key 5 give i = 1; 7 and 9 move right to make [3, 7, 7,
            // 9], then slot 1 becomes 5.
            if (size - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, size - i);
                System.arraycopy(values, i, values, i + 1, size - i);
            }
            keys[i] = key;
            values[i] = element;
            size++;
        }
    }

    public void delete(int key) {
        int i = ContainerHelpers.binarySearch(keys, size, key);
        if (i >= 0) {
            if (values[i] != DELETED) {
                values[i] = DELETED;
                garbage = true;
            }
        }
    }

    public void removeAt(int index) {
        // The index addresses a raw slot without compacting first, so it matches keyAt positions
        // only while no deletion is pending.
        if (values[index] != DELETED) {
            values[index] = DELETED;
            garbage = true;
        }
    }

    public int size() {
        if (garbage) {
            gc();
        }
        return size;
    }

    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        if (garbage) {
            gc();
        }
        return (E) values[index];
    }

    @Override
    public String toString() {
        if (size() <= 0) {
            return "{}";
        }
        // size() above already compacted, so the field is current; 28 characters per entry is only
        // a starting capacity.
        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            E value = valueAt(i);
            // A map stored inside itself prints as a label, which avoids endless recursion through
            // toString.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
