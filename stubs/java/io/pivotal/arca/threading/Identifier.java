// Stand-in for the Arca library's io.pivotal.arca.threading.Identifier (library not served by any
// registry): the identity of a task; tasks with equal identifiers are the same piece of work.
package io.pivotal.arca.threading;

public class Identifier<T> {

    private final T mValue;

    public Identifier(T value) {
        mValue = value;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Identifier)) {
            return false;
        }
        Object otherValue = ((Identifier<?>) other).mValue;
        return mValue == null ? otherValue == null : mValue.equals(otherValue);
    }

    @Override
    public int hashCode() {
        return mValue == null ? 0 : mValue.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
