/*
 * Holds a record format version filled by parseVersion, with major 0 and minor 1–99.
 */
package app.codec.record.parser;

public class Version {
    private int major;
    private int minor;

    public int getMinor() {
        return this.minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setMajor(int major) {
        this.major = major;
    }
}
