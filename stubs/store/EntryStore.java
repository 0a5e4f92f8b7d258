// Stand-in for the Flutter embedding's entry store: count pairs, stored flat in entries.
package store;

public final class EntryStore {
    public Object[] entries;
    public int count;

    /** Takes pair index out, moves the later pairs down and clears the freed slots. */
    public void remove(int index) {
        int next = (index + 1) << 1;
        System.arraycopy(entries, next, entries, index << 1, (count << 1) - next);
        count--;
        entries[count << 1] = null;
        entries[(count << 1) + 1] = null;
    }
}
