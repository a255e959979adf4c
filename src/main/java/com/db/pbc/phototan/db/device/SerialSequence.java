/*
 * Pairs a serial number with a sequence number, both kept as strings, fixed by the constructor and
 * exposed only through getters.
 */
package com.db.pbc.phototan.db.device;

public class SerialSequence {

    private String serialNumber;
    private String sequenceNumber;

    public SerialSequence(String serialNumber, String sequenceNumber) {
        this.serialNumber = serialNumber;
        this.sequenceNumber = sequenceNumber;
    }

    public String getSequenceNumber() { return sequenceNumber; }

    public String getSerialNumber() {
        return serialNumber;
    }
}
