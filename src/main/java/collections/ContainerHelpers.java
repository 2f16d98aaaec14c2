package collections;

/**
 * Array helpers shared by the sparse containers.
 */
final class ContainerHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    private ContainerHelpers() {
    }

    /**
     * The int array length to allocate for at least {@code need} elements, rounded up so the
     * array's bytes plus a 12-byte header fill a power of two.
     */
    static int idealIntArraySize(int need) {
        // For need 5, the 20 bytes fit 32 - 12 = 20, so 5 ints. For need 6, 24 bytes fit 64 - 12 =
        // 52, so 13 ints.
        int bytes = need * 4;
        for (int shift = 4; shift < 32; shift++) {
            if (bytes <= (1 << shift) - 12) {
                return ((1 << shift) - 12) / 4;
            }
        }
        return need;
    }

    /**
     * Binary search over the first {@code size} sorted elements: the index of {@code value}, or,
     * when it is absent, the bitwise complement of the index where it would be inserted.
     */
    static int binarySearch(int[] array, int size, int value) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even when low + high overflows int.
            int middle = (low + high) >>> 1;
            int middleValue = array[middle];
            if (middleValue < value) {
                low = middle + 1;
            } else if (middleValue > value) {
                high = middle - 1;
            } else {
                return middle;
            }
        }
        // Always negative on a miss, for example -1 for insertion at index 0, so callers test the
        // sign.
        return ~low;
    }
}
