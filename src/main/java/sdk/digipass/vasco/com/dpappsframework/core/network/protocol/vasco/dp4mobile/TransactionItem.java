/*
 * Holds one span of transaction text as a Parcelable, so it can be passed between Android
 * components. The span has a value, an index, an alignment and bold, italic and hidden flags. An
 * item is built empty and filled through the setters, copied field by field with the copy
 * constructor, or rebuilt from a Parcel through CREATOR. writeToParcel and the private Parcel
 * constructor must handle the same six fields in the same order: int, String, int, then three flag
 * bytes.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.vasco.dp4mobile;

import android.os.Parcel;
import android.os.Parcelable;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;

public class TransactionItem implements Parcelable
{
    /**
     * Stays -1, and align stays 4, unless a setter changes it; an item read from a Parcel takes
     * whatever was written instead.
     */
    private int dtfIndex = -1;
    private String value;
    private int align = 4;
    private boolean bold = false;
    private boolean italic = false;
    private boolean hidden = false;
    
    public static final Creator<TransactionItem> CREATOR = new Creator<TransactionItem>() {

        @Override
        public TransactionItem createFromParcel(Parcel source)
        {
            return new TransactionItem(source);
        }

        @Override
        public TransactionItem[] newArray(int size)
        {
            return new TransactionItem[size];
        }
    };
    
    public TransactionItem()
    {
        super();
    }

    /**
     * Reads in exactly the order writeToParcel writes, so reordering either side shifts every
     * later field; any nonzero flag byte reads back as true.
     */
    private TransactionItem(Parcel parcel)
    {
        dtfIndex = parcel.readInt();
        value = parcel.readString();
        align = parcel.readInt();
        bold = parcel.readByte() != 0;
        italic = parcel.readByte() != 0;
        hidden = parcel.readByte() != 0;
    }

    /// ************************************************ Public methods ************************************************ ///
    
    public TransactionItem(TransactionItem item)
    {
        this.dtfIndex = item.dtfIndex;
        this.value = item.value;
        this.align = item.align;
        this.bold = item.bold;
        this.italic = item.italic;
        this.hidden = item.hidden;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public void setAlign(int align)
    {
        this.align = align;
    }

    public void setBold(boolean bold)
    {
        this.bold = bold;
    }

    public void setDtfIndex(int dtfIndex)
    {
        this.dtfIndex = dtfIndex;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public void setItalic(boolean italic)
    {
        this.italic = italic;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        // The format pattern comes from XStrings, and the arguments go in the order value,
        // dtfIndex, hidden, bold, italic; align is not passed.
        return String.format(XStrings.getTextSpanFormat(), value, dtfIndex, hidden, bold, italic);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(dtfIndex);
        dest.writeString(value);
        dest.writeInt(align);
        dest.writeByte((byte) (bold ? 1 : 0));
        dest.writeByte((byte) (italic ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
    }
}
