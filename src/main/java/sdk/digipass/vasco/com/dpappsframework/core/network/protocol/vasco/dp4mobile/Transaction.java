/*
 * Holds one parsed transaction with its display items and passes it between Android components as
 * a Parcelable. DP4MobileParser fills it through the setters. The copy constructor gives a parser
 * copy its own separate transactions and items. The parcel constructor and writeToParcel must
 * agree on field order.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.vasco.dp4mobile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Transaction implements Parcelable {
	private String identifier;
	private String name;
	private ArrayList<TransactionItem> transactionItems;
	private String validationResultMessage;
	private String validationResultConfirmationCode;
	private String protectionType;
	private String processingDate;
	private String status;
	private String riskStatus;

	/**
	 * Reads the fields in the same sequence writeToParcel writes them. The item list starts empty
	 * so that readList can append into it using TransactionItem's class loader. A mismatch in
	 * order would mix up the strings.
	 */
	private Transaction(Parcel in) {
		identifier = in.readString();
		name = in.readString();
		transactionItems = new ArrayList<TransactionItem>();
		in.readList(transactionItems, TransactionItem.class.getClassLoader());
		validationResultMessage = in.readString();
		validationResultConfirmationCode = in.readString();
		protectionType = in.readString();
		processingDate = in.readString();
		status = in.readString();
		riskStatus = in.readString();
	}

	public Transaction() {

	}

	/**
	 * Builds a new list with a new TransactionItem per element, so later changes to either
	 * transaction's list don't reach the other. The loop needs other to hold a non-null list, as
	 * parsed and unparcelled transactions do.
	 */
	public Transaction(Transaction other) {
		this.identifier = other.identifier;
		this.name = other.name;
		this.transactionItems = new ArrayList<TransactionItem>();
		for (TransactionItem item : other.transactionItems) {
			this.transactionItems.add(new TransactionItem(item));
		}
		this.validationResultMessage = other.validationResultMessage;
		this.validationResultConfirmationCode = other.validationResultConfirmationCode;
		this.protectionType = other.protectionType;
		this.processingDate = other.processingDate;
		this.status = other.status;
		this.riskStatus = other.riskStatus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProcessingDate(String processingDate) {
		this.processingDate = processingDate;
	}

	public void setProtectionType(String protectionType) {
		this.protectionType = protectionType;
	}

	public void setRiskStatus(String riskStatus) {
		this.riskStatus = riskStatus;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTransactionItems(ArrayList<TransactionItem> transactionItems) {
		this.transactionItems = transactionItems;
	}

	/**
	 * The write order defines the parcel layout that the private constructor reads back: two
	 * strings, the item list, then six strings.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(identifier);
		out.writeString(name);
		out.writeList(transactionItems);
		out.writeString(validationResultMessage);
		out.writeString(validationResultConfirmationCode);
		out.writeString(protectionType);
		out.writeString(processingDate);
		out.writeString(status);
		out.writeString(riskStatus);
	}

	public static final Parcelable.Creator<Transaction> CREATOR = new Parcelable.Creator<Transaction>() {

		@Override
		public Transaction createFromParcel(Parcel source) {
			return new Transaction(source);
		}

		@Override
		public Transaction[] newArray(int size) {
			return new Transaction[size];
		}
	};
}
