package app.tlv;

import app.crypto.CryptoUtils;
import com.cyvevex.digipass.sdk.obfuscated.e_2;
import com.cyvevex.digipass.sdk.obfuscated.f_2;
import com.cyvevex.digipass.sdk.obfuscated.j_2;
import com.cyvevex.digipass.sdk.obfuscated.k_2;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class RecordCodec {

	// ===== TLV helper =========================================================

	static final class TlvField {
		public byte tag;
		public int length;
		public byte[] value;
	}

	// ===== validation =========================================================

	/**
	 * Validates the length of a record and, when record[1] is at most 7, its content.
	 * Throws OtpException on failure.
	 */
	public static void validateLength(byte[] data) throws OtpException {
		if (data == null) {
			throw new OtpException(-4001);
		}
		if (data.length <= 1) {
			throw new OtpException(-4002);
		}
		if (data[1] <= 7) {
			// Short records are exactly 56 bytes; extended records must be 91 to 958 bytes.
			if (data.length != 56) {
				throw new OtpException(-4002);
			}
			int check = f_2.k(data);
			if (check != 0) {
				throw new OtpException(check);
			}
		} else {
			if (data.length < 91 || data.length > 958) {
				throw new OtpException(-4002);
			}
		}
	}

	private static void validateInputs(byte[] record, byte[] inner)throws OtpException {
		validateLength(record);
		if (inner == null) {
			throw new OtpException(-4004);
		}
		// The inner record's size rule follows the version byte of the outer record, not its own.
		if (record[1] <= 7) {
			if (inner.length != 56) {
				throw new OtpException(-4005);
			}
		} else {
			if (inner.length < 80 || inner.length > 306) {
				throw new OtpException(-4005);
			}
		}
	}

	// ===== primitive TLV readers ==============================================

	/**
	 * Walks a TLV buffer starting at pos. Throws the given error on malformed data.
	 */
	private static Vector readFields(byte[] data, int pos, int errorOnFail)
			throws OtpException {
		Vector fields = new Vector();
		// An all-zero buffer is treated as empty and yields no fields, so the required-tag checks
		// that follow will fail on it.
		if (CryptoUtils.isAllZero(data)) {
			return fields;
		}
		while (pos < data.length) {
			TlvField field = new TlvField();
			field.tag = data[pos++];
			if (pos >= data.length) throw new OtpException(errorOnFail);
			field.length = data[pos++] & 0xFF;
			// A field whose length byte is the last byte of the buffer is rejected even when its
			// length is zero.
			if (pos >= data.length) throw new OtpException(errorOnFail);
			// The length byte is unsigned, so a field holds 0 to 255 bytes; a length running past
			// the buffer end fails instead of copying short.
			if (pos + field.length > data.length) throw new OtpException(errorOnFail);
			field.value = new byte[field.length];
			System.arraycopy(data, pos, field.value, 0, field.length);
			pos += field.length;
			fields.addElement(field);
		}
		return fields;
	}

	private static byte readRangedByte(TlvField f, int min, int max, int errCode)
			throws OtpException {
		byte b = readSingleByte(f, errCode);
		int v = b & 0xFF;
		if (v < min || v > max) throw new OtpException(errCode);
		return b;
	}

	private static byte readSingleByte(TlvField f, int errCode) throws OtpException {
		if (f.length != 1) throw new OtpException(errCode);
		return f.value[0];
	}

	private static int readRangedInt(TlvField f, int min, int max, int errCode)
			throws OtpException {
		// The byte is read as unsigned, so 0xFF gives 255, not -1.
		int v = readSingleByte(f, errCode) & 0xFF;
		if (v < min || v > max) throw new OtpException(errCode);
		return v;
	}

	private static boolean readBoolean(TlvField f, int errCode) throws OtpException {
		return readRangedByte(f, 0, 1, errCode) != 0;
	}

	private static byte[] readBytes16(TlvField f, int min, int max, int errCode)
			throws OtpException {
		if (f.length < min || f.length > max) throw new OtpException(errCode);
		return f.value;
	}

	private static String readString(TlvField f, int length, int errCode)
			throws OtpException {
		if (f.length != length) throw new OtpException(errCode);
		// Decoded with the platform default charset.
		return new String(f.value);
	}

	private static byte[] checkedBytes(TlvField f, int length, int errCode)
			throws OtpException {
		if (f.length != length) throw new OtpException(errCode);
		return f.value;
	}

	private static long readLongValue(TlvField f, int length, int errCode)
			throws OtpException {
		// The length argument is not used; the field must be exactly 4 bytes and a mismatch always
		// raises -4006 rather than errCode.
		return e_2.g(checkedBytes(f, 4, -4006));
	}

	// ===== CryptoSettings parsing =============================================

	/** Parses a 4-byte flag value into the bit fields. */
	private static CryptoSettings parseFlags(byte[] value) {
		CryptoSettings result = new CryptoSettings();
		System.arraycopy(value, 0, result.raw, 0, 4);
		long reg = e_2.g(value);

		result.bit31 = e_2.d(reg, 0x80000000L);
		result.bit30 = e_2.d(reg, 0x40000000L);
		result.bit28 = e_2.d(reg, 0x10000000L);
		result.bit27 = e_2.d(reg, 0x08000000L);
		result.bit26 = e_2.d(reg, 0x04000000L);
		result.bit25 = e_2.d(reg, 0x02000000L);
		result.bit23 = e_2.d(reg, 0x00800000L);
		result.bit8 = e_2.d(reg, 0x00000100L);
		result.bit24 = e_2.d(reg, 0x01000000L);
		result.bit22 = e_2.d(reg, 0x00400000L);
		// Two-bit field; for example reg 0x00300000 gives 3.
		result.bits20to21 = (reg & 0x00300000L) >> 20;
		result.bits18to19 = (reg & 0x000C0000L) >> 18;
		result.bit17 = e_2.d(reg, 0x00020000L);
		result.bit16 = e_2.d(reg, 0x00010000L);
		// Overlaps bits16to19 with bit16, bit17 and bits18to19; all are read from the same
		// register.
		result.bits16to19 = (reg & 0x000F0000L) >> 16;
		result.bit15 = e_2.d(reg, 0x00008000L);
		result.bit15Alt = e_2.d(reg, 0x00008000L);
		result.bit14 = e_2.d(reg, 0x00004000L);
		result.bit13 = e_2.d(reg, 0x00002000L);
		result.bit12 = e_2.d(reg, 0x00001000L);
		result.bit11 = e_2.d(reg, 0x00000800L);
		result.bit10 = e_2.d(reg, 0x00000400L);
		result.bit9 = e_2.d(reg, 0x00000200L);
		result.bits4to7 = (reg & 0x000000F0L) >> 4;
		result.bits0to3 = reg & 0x0000000FL;

		// derived flags
		result.derivedA = result.bit22 && result.bit26 && !result.bit9;
		result.derivedB = result.bit24 && result.bit10;
		// Bits 26 and 9 together are folded into derivedC and both are cleared, so callers see
		// either the pair or the single bits, never both; bits 25 and 23 are folded into derivedD
		// the same way.
		if (result.bit26 && result.bit9) {
			result.derivedC = true;
			result.bit26 = false;
			result.bit9 = false;
		}
		if (result.bit25 && result.bit23) {
			result.derivedD = true;
			result.bit25 = false;
			result.bit23 = false;
		}

		return result;
	}

	// ===== SessionState parsing ===============================================

	/** Parses a record with its inner record; the layout depends on record[1]. */
	private static SessionState parseRecord(byte[] record, byte[] inner) throws OtpException {
		SessionState st = new SessionState();
		if (record[1] <= 7) {
			parseShort(record, inner, st);
		} else {
			parseBoth(record, inner, st);
		}
		return st;
	}

	// --- public entry overloads ------------------------------------------------

	/** Parse from a text-encoded record. */
	public static SessionState parseText(String encoded) throws OtpException {
		int check = f_2.c(encoded);
		if (check != 0) throw new OtpException(check);
		return parseBytes(f_2.m(encoded));
	}

	/** Parse from a single record byte array (no inner record). */
	public static SessionState parseBytes(byte[] record) throws OtpException {
		validateLength(record);
		SessionState st;
		if (record[1] <= 7) {
			// With no inner record an all-zero 56-byte buffer stands in, so every inner-derived
			// field parses as zero.
			byte[] innerCopy = new byte[56];   // zero-filled
			st = parseRecord(record, innerCopy);
		} else {
			st = new SessionState();
			// The extended path parses the record alone; config keeps its defaults.
			parseExtended(record, st);
		}
		return st;
	}

	/** Parse with separate inner-record bytes. */
	public static SessionState parseWithCode(byte[] record, byte[] inner) throws OtpException {
		validateInputs(record, inner);
		return parseRecord(record, inner);
	}

	/** Parse with separate inner-record bytes after checking the key buffer. */
	public static SessionState parseVerified(byte[] record, byte[] inner, byte[] key)
			throws OtpException {
		validateInputs(record, inner);
		int keyCheck = f_2.d(key);
		if (keyCheck != 0) throw new OtpException(keyCheck);
		return parseRecord(record, inner);
	}

	// ===== short-record parsing (record[1] <= 7) =============================

	private static void parseShort(byte[] record, byte[] inner, SessionState st) {
		st.counters.a = record[1];
		// The label joins 3 bytes of the record and 7 bytes of the inner record into 10
		// characters; serialize writes back only the last 7.
		String lbl = new String(record, 2, 3) + new String(inner, 2, 7);
		st.counters.b = lbl;

		System.arraycopy(record, 5, st.counters.c, 0, 16);
		st.counters.d = record[23] != (byte) 0x0F;
		st.counters.e = record[24];
		st.counters.f = 0xFF;
		st.counters.g = record[25] == (byte) 0x02;
		st.counters.h = record[23];
		st.counters.i = record[26];
		st.counters.j = (byte) (record[50] & 0x0F);
		st.counters.k = record[30];
		st.counters.l = (byte) (record[29] & 0x0F);
		st.counters.m = 0;
		st.counters.n = false;
		st.counters.o = e_2.d(record[22], 0x20L);
		st.counters.p = false;
		st.counters.q = !e_2.d(record[22], 0x02L);
		st.counters.r = false;
		st.counters.s = false;
		st.counters.t = false;
		st.counters.u = (byte) 0x20;

		st.config.b = inner[0];
		st.config.a = inner[0];
		st.config.c = inner[1];

		System.arraycopy(inner, 50, st.config.d, 0, 4);
		st.config.e = inner[54];
		st.config.f = inner[9];

		st.config.g = new byte[16];
		System.arraycopy(inner, 10, st.config.h, 0, 16);

		st.config.i = new byte[16];          // zero-filled
		st.config.j = new byte[16];
		st.config.k = st.counters.d;
		st.config.l = (byte) 0;
		st.config.m = false;
		st.config.n = false;
		st.config.o = (byte) 0;
		st.config.p = new byte[16];
		st.config.q = new byte[16];
		st.config.r = (byte) 0;
		st.config.s = new byte[16];
		st.config.t = new byte[16];
		st.config.u = (byte) 0;
		st.config.v = false;

		st.slotCount = 2;
		st.slots()[0] = buildKeyEntry(record, inner, 1, st);
		st.slots()[1] = buildKeyEntry(record, inner, 2, st);
	}

	private static e_2 buildKeyEntry(byte[] record, byte[] inner, int keyType,SessionState st) {
		// The second slot's fields sit 9 bytes further on in the record and 8 bytes further on in
		// the inner record.
		int recOff = (keyType == 1) ? 0 : 9;
		int innOff = (keyType == 1) ? 0 : 8;

		e_2 e = new e_2();
		// First slot reads its status at record[38], second at record[47].
		byte statusByte = record[recOff + 38];
		// the second slot only looks at bit 0 when counters.a >= 7
		if (keyType == 1) {
			e.a = statusByte != 0;
		} else {
			e.a = (st.counters.a >= 7) ?
					e_2.d(statusByte, 0x01L) :
					statusByte != 0;
		}
		e.b = false;
		e.c = (byte) keyType;
		e.d_4 = "";

		byte[] flags = new byte[4];
		System.arraycopy(record, recOff + 31, flags, 0, 4);
		e.e = parseFlags(flags);

		// first slot: 1 when bit 17 or bit 16 is set; second slot: record[48]
		e.g = (keyType == 1) ?
				(byte) ((e.e.bit17 || e.e.bit16) ? 1 : 0) :
				record[48];

		e.h = new byte[8];
		e.i = new byte[8];
		for (int i = 0; i < 8; i++) {
			e.h[i] = 0x00;
			e.i[i] = 0x10;
		}
		e.f = record[recOff + 35] != 0;
		e.j = (byte) (record[recOff + 36] & 0x0F);
		// A stored low nibble of 0 means 16.
		if (e.j == 0) e.j = 0x10;
		// High nibble of the same byte; for example 0x3A gives j = 10 and k = 3.
		e.k = (record[recOff + 36] & 0xF0) >> 4;
		e.l = record[recOff + 37] != 0;
		// This byte is not shifted by recOff; the slots use record[39] and record[49].
		e.m = record[keyType == 1 ? 39 : 49];

		byte[] ts = new byte[4];
		System.arraycopy(inner, innOff + 34, ts, 0, 4);
		e.n = e_2.g(ts);
		e.o = 0;

		// Computed last, after every other field of the entry is set.
		e.p = f_2.a(e);
		return e;
	}

	// ===== extended-record parsing (record[1] > 7) ===========================

	private static void parseBoth(byte[] record, byte[] inner, SessionState st)
			throws OtpException {
		parseExtended(record, st);
		parseExtendedKey(inner, st);
	}

	private static void parseExtended(byte[] record, SessionState st) throws OtpException {
		final byte[] EXPECTED = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 14, 15, 16, 17};
		final byte[] EXPECTED_KEY = {13};
		final byte[] EXPECTED_INIT = {12};
		final byte[] EXPECTED_DEF = {61};

		// header checks
		if ((st.counters.a = record[1]) > 0x08) {
			throw new OtpException(-4003);
		}
		// The two length bytes are big-endian and count everything after the 4-byte header, so a
		// 95-byte record must carry 0x00 0x5B at [2..3].
		if (((record[2] & 0xFF) << 8) + (record[3] & 0xFF) != record.length - 4) {
			throw new OtpException(-4002);
		}

		Vector fields = readFields(record, 4, -4003);

		// reset optional defaults
		st.counters.m = 0;
		st.counters.u = (byte) 0x20;
		st.counters.v = (byte) 0;
		st.counters.w = false;

		boolean hasRevoked = false;
		for (int i = 0; i < fields.size(); i++) {
			TlvField f = (TlvField) fields.elementAt(i);
			switch (f.tag) {
				case 1:
					st.counters.b = readString(f, 3, -4003);
					break;
				case 2:
					st.counters.c = checkedBytes(f, 16, -4003);
					break;
				case 3:
					st.counters.d = readBoolean(f, -4003);
					break;
				case 4:
					st.counters.e = readRangedInt(f, 1, 255, -4003);
					break;
				case 5:
					st.counters.f = readRangedInt(f, 1, 255, -4003);
					break;
				case 6:
					st.counters.n = readBoolean(f, -4003);
					break;
				case 7:
					st.counters.g = readBoolean(f, -4003);
					break;
				case 8:
					st.counters.i = readRangedByte(f, 1, 255, -4003);
					break;
				case 9:
					st.counters.l = readRangedInt(f, 0, 255, -4003);
					break;
				case 10:
					st.counters.k = readRangedByte(f, 0, 1, -4003);
					break;
				case 11:
					st.counters.h = readRangedByte(f, 0, 2, -4003);
					break;
				case 12:
					st.counters.o = readBoolean(f, -4003);
					break;
				case 13:
					st.counters.p = readBoolean(f, -4003);
					break;
				case 14:
					st.counters.q = readBoolean(f, -4003);
					break;
				case 15:
					st.counters.r = readBoolean(f, -4003);
					break;
				case 16:
					st.counters.s = readBoolean(f, -4003);
					break;
				case 17:
					hasRevoked = parseKeyEntry(f.value, st, false);
					break;
				case 56:
					st.counters.m = readRangedByte(f, 0, 255, -4003);
					break;
				case 60:
					st.counters.t = readBoolean(f, -4003);
					break;
				case 61:
					parseKeyEntry(f.value, st, true);
					break;
				case 62:
					st.counters.u = readRangedByte(f, 8, 32, -4003);
					break;
				case 70:
					st.counters.v = readRangedByte(f, 3, 10, -4003);
					break;
				case 71:
					st.counters.w = readBoolean(f, -4003);
					break;
			}
		}
		st.counters.j = 0;

		// every required tag must be present
		checkRequiredTags(fields, EXPECTED, -4003);
		if (hasRevoked) {
			checkRequiredTags(fields, EXPECTED_KEY, -4003);
		}
		// Tag 12 is required unless a slot entry set its tag 18 flag, and even then once two or
		// more slot entries were read.
		if (!hasRevoked || st.slotCount > 1) {
			checkRequiredTags(fields, EXPECTED_INIT, -4003);
		}
		if (st.counters.t) {
			checkRequiredTags(fields, EXPECTED_DEF, -4003);
		}
	}

	// ===== extended-inner parsing ============================================

	private static void parseExtendedKey(byte[] inner, SessionState st)
			throws OtpException {
		final byte[] REQ = {45, 46, 48, 49, 50, 51, 17};

		st.config.n = true;
		Vector fields = readFields(inner, 0, -4006);

		for (int i = 0; i < fields.size(); i++) {
			TlvField f = (TlvField) fields.elementAt(i);
			switch (f.tag) {
				case 17:
					parseKeyBlock(f.value, st, false);
					break;
				case 45:
					st.config.a = readRangedByte(f, 1, 7, -4006);
					break;
				case 46:
					st.config.c = readRangedByte(f, 0, 4, -4006);
					break;
				case 47:
					// Appends 7 characters to the label taken from tag 1; a later tag 73 replaces
					// the whole label.
					st.counters.b += readString(f, 7, -4006);
					break;
				case 48:
					st.config.d = checkedBytes(f, 4, -4006);
					break;
				case 49:
					st.config.e = readRangedByte(f, 0, 255, -4006);
					break;
				case 50:
					st.config.h = checkedBytes(f, 16, -4006);
					break;
				case 51:
					st.config.j = checkedBytes(f, 16, -4006);
					break;
				case 55:
					st.config.k = readBoolean(f, -4006);
					break;
				case 57:
					st.config.l = readRangedByte(f, 1, 7, -4006);
					break;
				case 58:
					st.config.m = readBoolean(f, -4006);
					break;
				case 59:
					st.config.n = readBoolean(f, -4006);
					break;
				case 61:
					parseKeyBlock(f.value, st, true);
					break;
				case 63:
					st.config.o = readRangedByte(f, 1, 31, -4006);
					break;
				case 64:
					st.config.q = checkedBytes(f, 16, -4006);
					break;
				case 65:
					st.config.r = readRangedByte(f, 0, 99, -4006);
					break;
				case 66:
					st.config.t = readBytes16(f, 16, 16, -4006);
					break;
				case 67:
					st.config.u = readRangedByte(f, 0, 0, -4006);
					break;
				case 69:
					st.config.v = readBoolean(f, -4006);
					break;
				case 73:
					st.counters.b = readString(f, 10, -4006);
					break;
				case 74:
					st.config.b = readRangedByte(f, 1, 7, -4006);
					break;
			}
		}
		// These fields are reset after the loop, so any value parsed for them above is discarded.
		st.config.f = 0;
		st.config.g = new byte[16];
		st.config.i = new byte[16];
		st.config.p = new byte[16];
		st.config.s = new byte[16];

		checkRequiredTags(fields, REQ, -4006);

		// Lower modes force fixed values over what the tags gave: below 2 k follows counters.d,
		// below 3 l, m and n are fixed, and below 7 b copies the mode.
		byte mode = st.config.a;
		if (mode < 2) st.config.k = st.counters.d;
		if (mode < 3) {st.config.l = 2;st.config.m = true;st.config.n = false;}
		if (mode < 7) st.config.b = mode;
	}

	/**
	 * Reads one slot state entry and applies it to the slot it names
	 * (slot 100 for the default entry).
	 */
	private static void parseKeyBlock(byte[] data, SessionState st, boolean withDefault)
			throws OtpException {
		final byte[] REQ = {20, 52, 54, 53};
		Vector fields = readFields(data, 0, -4006);

		int slot = 0;boolean active = false;long startTime = 0;long expiryTime = 0;
		for (int i = 0; i < fields.size(); i++) {
			TlvField f = (TlvField) fields.elementAt(i);
			switch (f.tag) {
				case 20:
					// For the default block the value of tag 20 is ignored and slot 100 is used,
					// matching the 0x64 stored by parseKeyEntry.
					if (withDefault) slot = 100;
					else slot = readRangedByte(f, 1, 8, -4006);
					break;
				case 52:
					active = readBoolean(f, -4006);
					break;
				case 53:
					expiryTime = readLongValue(f, 4, -4006);
					break;
				case 54:
					startTime = readLongValue(f, 4, -4006);
					break;
			}
		}
		checkRequiredTags(fields, REQ, -4006);

		// The slot must already exist, so tag 17 and 61 entries in the record have to be parsed
		// before this inner block.
		e_2 entry = st.findSlot(slot);
		if (entry == null) throw new OtpException(-4006);

		entry.a = active;
		entry.n = startTime;
		entry.o = expiryTime;
	}

	/**
	 * Parses one slot entry into a new slot (or the default slot) and returns
	 * whether the entry's tag 18 flag was set.
	 */
	private static boolean parseKeyEntry(byte[] data, SessionState st, boolean defaultEntry)
			throws OtpException {
		final byte[] REQ = {19, 18, 20, 21, 24, 23, 22, 41, 42, 43, 44};

		e_2 entry = new e_2();
		if (defaultEntry) {
			// The entry is registered before its fields are read, so a failure later still leaves
			// it in place.
			st.defaultSlot = entry;
		} else {
			// Rejects more slot entries than the slot array holds.
			if (st.slotCount < 0 || st.slotCount >= st.slots().length) {
				throw new OtpException(-4003);
			}
			st.slots()[st.slotCount++] = entry;
		}

		// defaults for the per-position values
		for (int i = 0; i < 8; i++) {
			entry.h[i] = 0x00;
			entry.i[i] = 0x10;
		}

		Vector fields = readFields(data, 0, -4003);

		boolean revoked = false;
		for (int i = 0; i < fields.size(); i++) {
			TlvField f = (TlvField) fields.elementAt(i);
			switch (f.tag) {
				case 18:
					entry.b = readBoolean(f, -4003);
					if (entry.b) revoked = true;
					break;
				case 19:
					entry.a = readBoolean(f, -4003);
					break;
				case 20:
					if (defaultEntry) {entry.c = (byte) 0x64;} else {
						entry.c = (byte) readRangedByte(f, 1, 8, -4003);
					}
					break;
				case 21:
					entry.d_4 = readString(f, 12, -4003);
					break;
				case 22:
					entry.f = readBoolean(f, -4003);
					break;
				case 23:
					entry.e = parseFlags(checkedBytes(f, 4, -4003));
					break;
				case 24:
					entry.g = readRangedByte(f, 0, 8, -4003);
					break;
				case 25:
					entry.h[0] = readRangedByte(f, 0, 16, -4003);
					break;
				case 26:
					entry.h[1] = readRangedByte(f, 0, 16, -4003);
					break;
				case 27:
					entry.h[2] = readRangedByte(f, 0, 16, -4003);
					break;
				case 28:
					entry.h[3] = readRangedByte(f, 0, 16, -4003);
					break;
				case 29:
					entry.h[4] = readRangedByte(f, 0, 16, -4003);
					break;
				case 30:
					entry.h[5] = readRangedByte(f, 0, 16, -4003);
					break;
				case 31:
					entry.h[6] = readRangedByte(f, 0, 16, -4003);
					break;
				case 32:
					entry.h[7] = readRangedByte(f, 0, 16, -4003);
					break;
				case 33:
					entry.i[0] = readRangedByte(f, 0, 16, -4003);
					break;
				case 34:
					entry.i[1] = readRangedByte(f, 0, 16, -4003);
					break;
				case 35:
					entry.i[2] = readRangedByte(f, 0, 16, -4003);
					break;
				case 36:
					entry.i[3] = readRangedByte(f, 0, 16, -4003);
					break;
				case 37:
					entry.i[4] = readRangedByte(f, 0, 16, -4003);
					break;
				case 38:
					entry.i[5] = readRangedByte(f, 0, 16, -4003);
					break;
				case 39:
					entry.i[6] = readRangedByte(f, 0, 16, -4003);
					break;
				case 40:
					entry.i[7] = readRangedByte(f, 0, 16, -4003);
					break;
				case 41:
					entry.j = readRangedInt(f, 3, 16, -4003);
					break;
				case 42:
					entry.k = readRangedInt(f, 0, 10, -4003);
					break;
				case 43:
					entry.l = readBoolean(f, -4003);
					break;
				case 44:
					entry.m = readRangedByte(f, 0, 2, -4003);
					break;
			}
		}

		// Required tags are checked after all fields are read, so order in the buffer does not
		// matter, but duplicates overwrite earlier values.
		checkRequiredTags(fields, REQ, -4003);
		entry.p = f_2.a(entry);
		return revoked;
	}

	// ===== serialise =========================================================

	/**
	 * Serialises the state: a fixed 56-byte record when counters.a is at most 7,
	 * otherwise a TLV stream.
	 */
	public static byte[] serialize(SessionState st) {
		// The short form writes only the inner-record layout; counters fields are not written
		// back.
		if (st.counters.a <= 0x07) {
			byte[] out = new byte[56];
			out[0] = st.config.a;
			out[1] = st.config.c;
			String lbl = st.counters.b;
			// Needs a label of at least 10 bytes; the first 3 belong to the outer record.
			System.arraycopy(lbl.getBytes(), 3, out, 2, 7);
			out[9] = st.config.f;
			System.arraycopy(st.config.h, 0, out, 10, 16);
			copySerialNumber(out, 1, 0, st);
			copySerialNumber(out, 2, 8, st);
			System.arraycopy(st.config.d, 0, out, 50, 4);
			out[54] = st.config.e;
			return out;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The mode tag is always written as 7, whatever config.a holds.
		writeByteField(baos, (byte) 45, 7);
		writeByteField(baos, (byte) 46, st.config.c);
		writeBytesField(baos, (byte) 73, st.counters.b.getBytes());
		writeBytesField(baos, (byte) 48, st.config.d);
		writeByteField(baos, (byte) 49, st.config.e);
		writeBytesField(baos, (byte) 50, st.config.h);
		writeBytesField(baos, (byte) 51, st.config.j);
		writeByteField(baos, (byte) 55, st.config.k ? 1 : 0);
		writeByteField(baos, (byte) 57, st.config.l);
		writeByteField(baos, (byte) 58, st.config.m ? 1 : 0);
		writeByteField(baos, (byte) 59, st.config.n ? 1 : 0);

		for (int i = 0; i < st.slotCount; i++) {
			writeKeyEntry(baos, (byte) 17, st.slots()[i]);
		}

		// without counters.t these fields take their defaults
		if (!st.counters.t) {
			st.config.o = 1;
			st.config.q = new byte[16];
			st.config.r = 0;
			st.config.t = new byte[16];
			st.config.u = 0;
		}
		writeByteField(baos, (byte) 63, st.config.o);
		writeBytesField(baos, (byte) 64, st.config.q);
		writeByteField(baos, (byte) 65, st.config.r);
		writeBytesField(baos, (byte) 66, st.config.t);
		writeByteField(baos, (byte) 67, st.config.u);
		writeByteField(baos, (byte) 69, st.config.v ? 1 : 0);

		// default slot entry
		writeKeyEntry(baos, (byte) 61, st.defaultSlot);
		writeByteField(baos, (byte) 74, st.config.b);

		return baos.toByteArray();
	}

	/** Write one single-byte TLV field. */
	private static void writeByteField(ByteArrayOutputStream baos, byte tag, int value) {
		baos.write(tag);
		baos.write(1);
		// ByteArrayOutputStream keeps only the low 8 bits of each written int.
		baos.write(value);
	}

	private static void writeBytesField(ByteArrayOutputStream baos, byte tag, byte[] value) {
		writeBytesRange(baos, tag, value, 0, value.length);
	}

	private static void writeBytesRange(ByteArrayOutputStream baos, byte tag, byte[] value, int offset, int length) {
		baos.write(tag);
		// Lengths above 255 are truncated to one byte and the stream would no longer parse.
		baos.write(length);
		baos.write(value, offset, length);
	}

	private static void writeKeyEntry(ByteArrayOutputStream baos, byte tag, e_2 e) {
		ByteArrayOutputStream inner = new ByteArrayOutputStream();
		writeByteField(inner, (byte) 20, e.c);
		writeByteField(inner, (byte) 52, e.a ? 1 : 0);
		writeBytesField(inner, (byte) 54, e_2.e(e.n));
		writeBytesField(inner, (byte) 53, e_2.e(e.o));

		baos.write(tag);
		// The nested entry is 4 fields of 3, 3, 6 and 6 bytes, 18 in all, well below the one-byte
		// length limit.
		baos.write(inner.size());
		baos.write(inner.toByteArray(), 0, inner.size());
	}

	/** Copies the 4-byte form of the slot's n value to out[34 + offset]. */
	private static void copySerialNumber(byte[] out, int slot, int offset, SessionState st) {
		// Slots 1 and 2 must exist; a missing slot throws from the null dereference.
		e_2 e = st.findSlot(slot);

		System.arraycopy(e_2.e(e.n), 0, out, 34 + offset, 4);
	}

	/** Throws if any required tag is missing. */
	private static void checkRequiredTags(Vector fields, byte[] required, int errCode)
			throws OtpException {
		// Each required tag is looked up by a linear scan.
		for (int r = 0; r < required.length; r++) {
			boolean found = false;
			for (int i = 0; i < fields.size(); i++) {
				TlvField f = (TlvField) fields.elementAt(i);
				if (required[r] == f.tag) {
					found = true;
					break;
				}
			}
			if (!found) throw new OtpException(errCode);
		}
	}
}
