/*
 * Holds one unified thread's name, spec and description as final strings, any of which may be
 * null.
 */
package a.dev.mobile.thread.unThread;

public final class UnifiedThreadItem {

    public final String name;
    public final String spec;
    public final String description;

    public UnifiedThreadItem(String name, String spec, String description) {
        this.name = name;
        this.spec = spec;
        this.description = description;
    }
}
