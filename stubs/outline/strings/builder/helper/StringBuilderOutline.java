package outline.strings.builder.helper;

/*
 * Replacement for a small string-builder helper the original build linked in (see README,
 * stubs/): builds a string from the pieces appended to it.
 */
public final class StringBuilderOutline {
    private final StringBuilder builder;

    private StringBuilderOutline(String start) {
        builder = new StringBuilder(start);
    }

    public static StringBuilderOutline newBuilder(String start) {
        return new StringBuilderOutline(String.valueOf(start));
    }

    public StringBuilderOutline append(String text) {
        builder.append(text);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
