/*
 * Holds SQL text with an optional argument array and binds each argument to a SupportSQLiteProgram
 * according to its Java type. bindTo hands the stored array to the static bindArguments, which
 * walks it and passes each value to bindArgument with a 1-based position.
 */
package app.db;

public final class SimpleSQLiteQuery implements SupportSQLiteQuery {
    private final String sql;

    /**
     * May be null, since the one-argument constructor passes null; binding then returns at once
     * and binds nothing.
     */
    private final Object[] bindArgs;

    public SimpleSQLiteQuery(String sql, Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    public SimpleSQLiteQuery(String sql) {
        this(sql, null);
    }

    @Override
    public String getSql() {
        return sql;
    }


    @Override
    public void bindTo(SupportSQLiteProgram program) {
        bindArguments(program, bindArgs);
    }

    public static void bindArguments(SupportSQLiteProgram statement,
            Object[] bindArgs) {
        if (bindArgs == null) {
            return;
        }
        int size = bindArgs.length;
        // Positions start at 1, so bindArgs[0] binds at position 1 and bindArgs[2] binds at
        // position 3.
        for (int i = 0; i < size; i++) {
            Object arg = bindArgs[i];
            bindArgument(statement, i + 1, arg);
        }
    }

    /**
     * Checks types in a fixed order: Float and Double widen to double, Long, Integer, Short and
     * Byte widen to long, and Boolean becomes 1 for true and 0 for false. Any other type, such as
     * a Character, throws IllegalArgumentException naming the value and position.
     */
    private static void bindArgument(SupportSQLiteProgram statement, int position,
            Object arg) {
        if (arg == null) {
            statement.bindNull(position);
        } else if (arg instanceof byte[]) {
            statement.bindBlob(position, (byte[]) arg);
        } else if (arg instanceof Float) {
            statement.bindDouble(position, (Float) arg);
        } else if (arg instanceof Double) {
            statement.bindDouble(position, (Double) arg);
        } else if (arg instanceof Long) {
            statement.bindLong(position, (Long) arg);
        } else if (arg instanceof Integer) {
            statement.bindLong(position, (Integer) arg);
        } else if (arg instanceof Short) {
            statement.bindLong(position, (Short) arg);
        } else if (arg instanceof Byte) {
            statement.bindLong(position, (Byte) arg);
        } else if (arg instanceof String) {
            statement.bindString(position, (String) arg);
        } else if (arg instanceof Boolean) {
            Boolean bool = (Boolean) arg;
            statement.bindLong(position, bool ? 1 : 0);
        } else {
            throw new IllegalArgumentException("Cannot bind " + arg + " at index " + position
                    + " Supported types: null, byte[], float, double, long, int, short, byte,"
                    + " string");
        }
    }
}
