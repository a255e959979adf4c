package com.db.pbc.phototan.db.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.db.pbc.phototan.db.factory.approval.ApprovalApiFactory;
import com.db.pbc.phototan.db.factory.session.SessionFactory;
import com.db.pbc.phototan.db.model.approval.ApprovalPayload;
import com.db.pbc.phototan.db.model.approval.TextElementPair;

import i.b.a.f_2;
import i.b.a.p;

import java.util.Date;

/**
 * Class used internally to process incoming transactions messages
 */
public class Transaction implements Parcelable, Comparable<Transaction> {
    private int transactionId;
    private TransactionType transactionType;
    private String name;
    private String serialNumber;
    private String transactionData;
    private String approvalText;
    private boolean popup;
    private f_2 date;
    private ApprovalPayload transaction;

    /**
     * Field read order must match writeToParcel exactly, since Parcel values carry no names.
     */
    protected Transaction(Parcel in) {
        int tmpTransactionType = in.readInt();
        // -1 encodes a null type; any other value is an ordinal, so reordering TransactionType
        // breaks parcels written earlier.
        this.transactionType = tmpTransactionType == -1 ? null : TransactionType.values()[tmpTransactionType];
        this.transactionId = in.readInt();
        this.name = in.readString();
        this.serialNumber = in.readString();
        this.transactionData = in.readString();
        this.approvalText = in.readString();
        this.popup = in.readInt() != 0;
        this.date = (f_2) in.readSerializable();
        this.transaction = (ApprovalPayload) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(Transaction other) {
        // Orders transactions by date; throws NullPointerException if either date is null.
        return getDate().compareTo(other.getDate());
    }

    public f_2 getDate() {
        return date;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public ApprovalPayload getTransaction() {
        return transaction;
    }

    public int getTransactionId() {
        return transactionId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes -1 for a null type, matching the constructor that reads it back.
        dest.writeInt(this.transactionType == null ? -1 : this.transactionType.ordinal());
        dest.writeInt(this.transactionId);
        dest.writeString(this.name);
        dest.writeString(this.serialNumber);
        dest.writeString(this.transactionData);
        dest.writeString(this.approvalText);
        dest.writeInt(this.popup ? 1 : 0);
        dest.writeSerializable(this.date);
        dest.writeSerializable(this.transaction);
    }


    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    public static class TransactionBuilder {

        private int transactionId;
        private String transactionTypeKey;
        private String name;
        private String secureChannelMessage;
        private String approvalText;
        private boolean popup;
        private Date date;

        private Transaction buildTransaction(int transactionId,
                                             TransactionType transactionType,
                                             String name,
                                             String secureChannelMessage,
                                             String approvalText,
                                             boolean popup,
                                             f_2 date

        ) {
            // If parsing fails, the payload stays null, the serial number empty and the raw
            // message is kept as transaction data.
            ApprovalPayload transaction = null;
            String serialNumber = "";
            String transactionData = secureChannelMessage;

            try {
                ActivationMessage activationMessage = SessionFactory.create().openSession(secureChannelMessage);
                transaction = ApprovalApiFactory.create().generateDefault(activationMessage);
                transaction.setApprovalText(approvalText);
                StringBuilder sb = new StringBuilder();
                // Each pair becomes one line, e.g. key "Amount" and value "10 EUR" give "Amount:
                // 10 EUR\n".
                for (TextElementPair element : transaction.getValues())
                    sb.append(String.format("%s: %s\n", element.getKey().getText(), element.getValue().getText()));
                serialNumber = activationMessage.getSerialNumber();
                transactionData = sb.toString();
            } catch (Exception e) {
                k.a.a_2.d(e, "error when parsing secure channel message: %s", secureChannelMessage);
            }

            return new Transaction(
                    transactionId,
                    transactionType,
                    name,
                    serialNumber,
                    transactionData,
                    approvalText,
                    popup,
                    date,
                    transaction
            );
        }

        /**
         * setDate must be called first; a null date throws NullPointerException here.
         */
        public Transaction build() {
            return buildTransaction(
                    transactionId,
                    TransactionType.fromName(transactionTypeKey),
                    name,
                    secureChannelMessage,
                    approvalText,
                    popup,
                    f_2.F(i.b.a.d_2.w(date.getTime()).o(p.q()))

            );
        }

        public TransactionBuilder setApprovalText(String approvalText) {
            this.approvalText = approvalText;
            return this;
        }

        public TransactionBuilder setDate(Date date) {
            this.date = date;
            return this;
        }

        public TransactionBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public TransactionBuilder setPopup(boolean popup) {
            this.popup = popup;
            return this;
        }

        public TransactionBuilder setSecureChannelMessage(String secureChannelMessage) {
            this.secureChannelMessage = secureChannelMessage;
            return this;
        }

        public TransactionBuilder setTransactionId(int transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public TransactionBuilder setTransactionTypeKey(String transactionTypeKey) {
            this.transactionTypeKey = transactionTypeKey;
            return this;
        }
    }

    private Transaction(int transactionId,
                        TransactionType transactionType,
                        String name,
                        String serialNumber,
                        String transactionData,
                        String approvalText,
                        boolean popup,
                        f_2 date,
                        ApprovalPayload transaction) {
        this.transactionId = transactionId;
        this.transactionType = transactionType;
        this.name = name;
        this.serialNumber = serialNumber;
        this.transactionData = transactionData;
        this.approvalText = approvalText;
        this.popup = popup;
        this.date = date;
        this.transaction = transaction;
    }
}
