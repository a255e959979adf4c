/*
 * Mutable record of a status reply, built with a code, or a code and a cause, and then filled
 * through setters. Values go straight into fields with no range or consistency checks. Arrays and
 * Details objects are kept by reference. Besides the inherited code and cause, only format, label,
 * valid and the byte code (through getSequenceNumber) can be read back.
 */
package otp.result;

public class StatusResult extends BaseResult {
	private boolean valid;
	private int size;
	private byte[] payload;
	private byte tag;
	private byte level;
	private boolean confirmed;
	private byte flags;
	private Details[] items;
	private Details details;
	private byte mode;
	private byte kind;
	private boolean cancelled;
	private boolean enabled;
	private boolean active;
	private byte priority;
	private byte version;
	private byte attempts;
	private byte retryCount;
	private boolean ready;
	private boolean stored;
	private byte code;
	private boolean printed;
	private boolean aborted;
	private byte format;
	private int minLength;
	private byte status;
	private boolean locked;
	private int maxLength;
	private byte errorMode;
	private String label;
	private byte region;
	private boolean visible;
	private boolean closed;
	private boolean strict;
	private boolean required;
	private byte checksum;
	private long instantValue;

	public StatusResult(int aCode) {
		super(aCode);
	}

	public StatusResult(int aCode, Throwable aCause) {
		super(aCode, aCause);
	}

	public void setClosed(boolean bool) {
		closed = bool;
	}

	/**
	 * Writes the flags field.
	 */
	public void setLastStatus(byte aValue) {
		flags = aValue;
	}

	public void setRegion(byte aValue) {
		region = aValue;
	}

	public void setStatus(byte value) {
		status = value;
	}

	public void setStrict(boolean aValue) {
		strict = aValue;
	}

	public void setFormat(byte aValue) {
		format = aValue;
	}

	public void setLabel(String value) {
		label = value;
	}

	public void setKind(byte aValue) {
		kind = aValue;
	}

	public void setRetryCount(byte aValue) {
		retryCount = aValue;
	}

	/**
	 * Writes the stored field.
	 */
	public void setExpired(boolean aValue) {
		stored = aValue;
	}

	/**
	 * Writes the required field.
	 */
	public void setPending(boolean aValue) {
		required = aValue;
	}

	public void setAborted(boolean value) {
		aborted = value;
	}

	public void setLocked(boolean aValue) {
		locked = aValue;
	}

	/**
	 * Stored as given in instantValue; no unit or range is checked.
	 */
	public void setTimestamp(long value) {
		instantValue = value;
	}

	/**
	 * Sets only the byte field that getSequenceNumber returns; the constructor's status code,
	 * returned by getCode(), is unchanged.
	 */
	public void setCode(byte aValue) {
		code = aValue;
	}

	public void setVisible(boolean aValue) {
		visible = aValue;
	}

	public byte getFormat() {
		return format;
	}

	public String getLabel() {
		return label;
	}

	public boolean isValid() {
		return valid;
	}

	public byte getSequenceNumber() {
		return code;
	}

	public void setPrinted(boolean printed) {
		this.printed = printed;
	}

	public void setDetails(Details details) {
		this.details = details;
	}

	/**
	 * The array is stored by reference, so later writes by the caller are visible here.
	 */
	public void setItems(Details[] items) {
		this.items = items;
	}

	public void setErrorMode(byte errorMode) {
		this.errorMode = errorMode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void setPriority(byte priority) {
		this.priority = priority;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setTag(byte tag) {
		this.tag = tag;
	}

	/**
	 * Kept by reference like items, with no copy made.
	 */
	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAttempts(byte attempts) {
		this.attempts = attempts;
	}

	public void setChecksum(byte checksum) {
		this.checksum = checksum;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * Nothing ties minLength to maxLength; either may be set alone and in any order.
	 */
	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	/**
	 * Nested group of write-only settings. Several setters fill fields with other names:
	 * setRequired sets secret, setFocused sets activated, setSelected sets active, setAlign sets
	 * border, setKind sets mode, setTitle sets title2 and setEditable sets writeable. The icon,
	 * header and footer arrays are kept by reference.
	 */
	public static class Details {
		private boolean secret;
		private boolean hidden;
		private byte[] icon;
		private byte[] footer;
		private byte[] header;
		private long instantValue;
		private long expiry;
		private boolean writeable;
		private byte border;
		private byte mode;
		private boolean activated;
		private byte weight;
		private int width;
		private int height;
		private String title2;
		private boolean active;
		private boolean checked;
		private String caption;
		private int index;

		public void setCaption(String caption) {
			this.caption = caption;
		}

		public void setEditable(boolean writeable) {
			this.writeable = writeable;
		}

		public void setIcon(byte[] icon) {
			this.icon = icon;
		}

		public void setAlign(byte border) {
			this.border = border;
		}

		public void setFooter(byte[] extra) {
			this.footer = extra;
		}

		public void setHeader(byte[] extra) {
			this.header = extra;
		}

		public void setHidden(boolean hidden) {
			this.hidden = hidden;
		}

		public void setRequired(boolean secret) {
			this.secret = secret;
		}

		public void setFocused(boolean selected) {
			this.activated = selected;
		}

		public void setStartTime(long instant) {
			this.instantValue = instant;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public void setKind(byte mode) {
			this.mode = mode;
		}

		/**
		 * No check that this end time follows the value from setStartTime.
		 */
		public void setEndTime(long until) {
			this.expiry = until;
		}

		public void setTitle(String title) {
			this.title2 = title;
		}

		public void setWeight(byte weight) {
			this.weight = weight;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public void setSelected(boolean active) {
			this.active = active;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public void setIndex(int index) {
			this.index = index;
		}
	}
}
