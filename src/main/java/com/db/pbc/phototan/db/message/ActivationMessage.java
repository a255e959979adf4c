/*
 * Holds one parsed message: its type, its text, its data fields and a serial number, all set once
 * by the constructor. Only the deactivation sequence number can change afterwards, through its
 * setter.
 */
package com.db.pbc.phototan.db.message;

public class ActivationMessage {

    /**
     * Activation message types
     */
    public enum MessageType {
        LicenseActivationMessageType,

        InstanceActivationMessageType,

        XmlDataFieldsMessageType,

        TransactionMessageType,

        DeactivationMessageType,

        OtherMessageType
    }

    private MessageType mMessageType    = null;
    private String      mMessage        = null;
    private String[]    mDataFields     = null;
    private String      mSerialNumber   = null;
    /**
     * The constructor does not set this field, so it reads 0 until setDeactivationSequenceNumber
     * is called.
     */
    private int deactivationSequenceNumber;

    /**
     * The constructor stores each argument as given, with no null checks, so the getters may
     * return null.
     */
    public ActivationMessage (MessageType msgType, String message, String[] dataFields, String serialNumber) {
        mMessageType    = msgType;
        mMessage        = message;
        mDataFields     = dataFields;
        mSerialNumber   = serialNumber;
    }

    public int getDeactivationSequenceNumber() {
        return this.deactivationSequenceNumber;
    }

    /**
     * @return content of the message
     */
    public String getMessage() {
        return mMessage;
    }

    public MessageType getMessageType() {
        return mMessageType;
    }

    /**
     * @return serial number carried by the message
     */
    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setDeactivationSequenceNumber(int sequenceNumber) {
        this.deactivationSequenceNumber = sequenceNumber;
    }
}
