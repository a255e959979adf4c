/*
 * Holds one parsed account balance and passes it between Android components as a Parcelable.
 * DP4MobileParser fills the value and the currency through the setters. The parcel constructor
 * reads the fields in exactly the order writeToParcel writes them.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.vasco.dp4mobile;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountBalance implements Parcelable {
	private double balanceValue;
	private String currencyUnit;
	private String userName;
	private String userLogin;

	/**
	 * The read order must mirror writeToParcel: the double first, then the three strings. Any
	 * reordering would shift every field by one.
	 */
	private AccountBalance(Parcel in) {
		balanceValue = in.readDouble();
		currencyUnit = in.readString();
		userName = in.readString();
		userLogin = in.readString();
	}

	public AccountBalance() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setBalanceValue(double balanceValue) {
		this.balanceValue = balanceValue;
	}

	public void setCurrencyUnit(String currencyUnit) {
		this.currencyUnit = currencyUnit;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(balanceValue);
		out.writeString(currencyUnit);
		out.writeString(userName);
		out.writeString(userLogin);
	}

	public static final Parcelable.Creator<AccountBalance> CREATOR = new Parcelable.Creator<AccountBalance>() {

		@Override
		public AccountBalance createFromParcel(Parcel source) {
			return new AccountBalance(source);
		}

		@Override
		public AccountBalance[] newArray(int size) {
			return new AccountBalance[size];
		}
	};

}
