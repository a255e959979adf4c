/*
 * A mutable holder that RecordParser fills with header fields and hex-encoded record sections.
 */
package app.crypto.model;

public class ParsedRecord {
    public byte kind;
    public byte type;
    public byte flag;
    public boolean flagged;
    public String number;
    public String data;
    public String body;
    public String trailer;
    public String source;
}
