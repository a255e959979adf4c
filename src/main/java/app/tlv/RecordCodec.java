package app.tlv;

import app.crypto.CryptoUtils;
import com.cyvevex.digipass.sdk.obfuscated.ByteUtils;
import com.cyvevex.digipass.sdk.obfuscated.DigipassUtil;
import com.cyvevex.digipass.sdk.obfuscated.KeyConfig;
import com.cyvevex.digipass.sdk.obfuscated.CryptoConfig;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Reads and writes a token instance: the static vector (the record, fixed at activation) and the
 * dynamic vector (the inner record, rewritten by every operation). Record byte 1 up to 7 selects
 * the 56-byte short form of both (see parseShort); 8 selects the TLV form below.
 *
 * <p>TLV form. A field is tag (1 byte), length (1 byte), value. Flags are one byte 0 or 1.
 * <pre>
 * static vector: byte 0 (not read), byte 1 = 8, bytes 2-3 = length of the rest (big-endian),
 * then the fields, 91 to 958 bytes in all:
 *   1 first 3 letters of the serial      2 instance block, 16 bytes (secret)
 *   3 PIN required (short form only)     4 / 5 minimum / maximum PIN length, 1-255
 *   6 flag                               7 refuse sequential PINs
 *   8 PIN tries after a right PIN, 1-255 9 PIN MAC iterations, 0-255 (0 counts as 1)
 *  10 0: wipe the keys when the tries run out, 1: keep them
 *  11 PIN check value, 0 none, 1 one digit, 2 four digest bytes
 *  12, 14, 15, 16 flags                 13 flag, required when a slot has tag 18 set
 *  17 slot (repeatable, up to 8), itself TLV:
 *       19 active  18 uses the second key  20 slot number 1-8  21 name, 12 characters
 *       22 final pass with both key halves  23 flag bytes, 4 (see CryptoSettings)
 *       24 number of challenge fields 0-8   25-32 minimum / 33-40 maximum field lengths
 *          (0-16, defaults 0 and 16)        41 code digits 3-16   42 second-part digits 0-10
 *       43 append a check digit  44 output 0 decimal, 1 hex, 2 decimal of the block value
 *  optional: 56 activation sequence number, 60 default slot present (then 61, a slot, is
 *  required), 62 8-32, 70 zero-padding of combined codes 3-10, 71 bind codes to the device code
 * required: 1-11, 14-17, and 12 unless the only slot has tag 18 set.
 *
 * dynamic vector, 80 to 306 bytes of fields:
 *  45 key state 1-7 (7 for new instances)   46 1 usable (2 locked, 3 usable after a lockout)
 *  47 last 7 characters of the serial, or 73 the whole 10-character serial
 *  48 PIN check value, 4 bytes              49 PIN tries left
 *  50 / 51 first (code) key / second key, each AES-128 encrypted (CBC, zero IV) under the
 *     unlock key                          55 a PIN is set (absent for new instances)
 *  57 1-7   59 0: the device password does not enter the unlock key (must be 0 at activation)
 *  74 1-7   17 slot state (one per slot), TLV: 20 slot number, 52 active, 54 event counter
 *     (4 bytes), 53 time of the last code (4 bytes)
 * required: 45, 46, 48, 49, 50, 51, 17; 57 and 74 must be given too, as they are written back.
 * </pre>
 *
 * <p>A new instance has no PIN: its first code is D = DigipassCrypto.deriveString, the uppercase
 * hex SHA-256 of block bytes 0, 2, 4, 6, 8, 10 and the serial. With tag 11 = 2, tag 48 is then
 * the first 4 bytes of SHA-256(D) (MD5 below key state 5), and the unlock key U0 is the key DigipassCrypto.challenge returns for the
 * instance with no code (PBKDF2-HMAC-SHA256 of D, salted with SHA-256 of serial, block and a
 * fixed MAC, tag 9 iterations, 16 bytes). Setting the PIN (DigipassCrypto.verify with no old code)
 * rewraps both keys under the PIN's unlock key.
 */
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
			int check = DigipassUtil.k(data);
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
		return ByteUtils.bytesToLong(checkedBytes(f, 4, -4006));
	}

	// ===== CryptoSettings parsing =============================================

	/** Parses a 4-byte flag value into the bit fields. */
	private static CryptoSettings parseFlags(byte[] value) {
		CryptoSettings result = new CryptoSettings();
		System.arraycopy(value, 0, result.raw, 0, 4);
		long reg = ByteUtils.bytesToLong(value);

		result.rawMode = ByteUtils.d(reg, 0x80000000L);
		result.asciiMode = ByteUtils.d(reg, 0x40000000L);
		result.packedMode = ByteUtils.d(reg, 0x10000000L);
		result.macMode = ByteUtils.d(reg, 0x08000000L);
		result.repeatHourByte = ByteUtils.d(reg, 0x04000000L);
		result.useTimeHigh = ByteUtils.d(reg, 0x02000000L);
		result.useTimeLow = ByteUtils.d(reg, 0x00800000L);
		result.hasCounter = ByteUtils.d(reg, 0x00000100L);
		result.pairedNibbles = ByteUtils.d(reg, 0x01000000L);
		result.chainedMode = ByteUtils.d(reg, 0x00400000L);
		// Two-bit field; for example reg 0x00300000 gives 3.
		result.encodingType = (reg & 0x00300000L) >> 20;
		result.padCount = (reg & 0x000C0000L) >> 18;
		result.blockModeA = ByteUtils.d(reg, 0x00020000L);
		result.blockModeB = ByteUtils.d(reg, 0x00010000L);
		// Overlaps bits16to19 with bit16, bit17 and bits18to19; all are read from the same
		// register.
		result.padHigh = (reg & 0x000F0000L) >> 16;
		result.asciiFirst = ByteUtils.d(reg, 0x00008000L);
		result.asciiLast = ByteUtils.d(reg, 0x00008000L);
		result.hasSequence = ByteUtils.d(reg, 0x00004000L);
		result.useMacCounter = ByteUtils.d(reg, 0x00002000L);
		result.useSingle = ByteUtils.d(reg, 0x00001000L);
		result.useTriple = ByteUtils.d(reg, 0x00000800L);
		result.expandedKey = ByteUtils.d(reg, 0x00000400L);
		result.foldHalves = ByteUtils.d(reg, 0x00000200L);
		result.counterWidth = (reg & 0x000000F0L) >> 4;
		result.padLow = reg & 0x0000000FL;

		// derived flags
		result.derivedA = result.chainedMode && result.repeatHourByte && !result.foldHalves;
		result.derivedB = result.pairedNibbles && result.expandedKey;
		// Bits 26 and 9 together are folded into derivedC and both are cleared, so callers see
		// either the pair or the single bits, never both; bits 25 and 23 are folded into derivedD
		// the same way.
		if (result.repeatHourByte && result.foldHalves) {
			result.derivedC = true;
			result.repeatHourByte = false;
			result.foldHalves = false;
		}
		if (result.useTimeHigh && result.useTimeLow) {
			result.derivedD = true;
			result.useTimeHigh = false;
			result.useTimeLow = false;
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
		int check = DigipassUtil.c(encoded);
		if (check != 0) throw new OtpException(check);
		return parseBytes(DigipassUtil.m(encoded));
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
		int keyCheck = DigipassUtil.d(key);
		if (keyCheck != 0) throw new OtpException(keyCheck);
		return parseRecord(record, inner);
	}

	// ===== short-record parsing (record[1] <= 7) =============================

	private static void parseShort(byte[] record, byte[] inner, SessionState st) {
		st.counters.tagByte = record[1];
		// The label joins 3 bytes of the record and 7 bytes of the inner record into 10
		// characters; serialize writes back only the last 7.
		String lbl = new String(record, 2, 3) + new String(inner, 2, 7);
		st.counters.label = lbl;

		System.arraycopy(record, 5, st.counters.block, 0, 16);
		st.counters.enabled = record[23] != (byte) 0x0F;
		st.counters.counter = record[24];
		st.counters.offset = 0xFF;
		st.counters.active = record[25] == (byte) 0x02;
		st.counters.checkMode = record[23];
		st.counters.maxRetries = record[26];
		st.counters.flagsByte = (byte) (record[50] & 0x0F);
		st.counters.lockPolicy = record[30];
		st.counters.index = (byte) (record[29] & 0x0F);
		st.counters.m = 0;
		st.counters.n = false;
		st.counters.legacyDerive = ByteUtils.d(record[22], 0x20L);
		st.counters.p = false;
		st.counters.q = !ByteUtils.d(record[22], 0x02L);
		st.counters.r = false;
		st.counters.s = false;
		st.counters.t = false;
		st.counters.u = (byte) 0x20;

		st.config.mode = inner[0];
		st.config.state = inner[0];
		st.config.code = inner[1];

		System.arraycopy(inner, 50, st.config.checkDigits, 0, 4);
		st.config.length = inner[54];
		st.config.counterByte = inner[9];

		st.config.firstKey = new byte[16];
		System.arraycopy(inner, 10, st.config.wrappedFirstKey, 0, 16);

		st.config.secondKey = new byte[16];          // zero-filled
		st.config.wrappedSecondKey = new byte[16];
		st.config.ready = st.counters.enabled;
		st.config.l = (byte) 0;
		st.config.m = false;
		st.config.done = false;
		st.config.o = (byte) 0;
		st.config.keyE = new byte[16];
		st.config.keyF = new byte[16];
		st.config.r = (byte) 0;
		st.config.s = new byte[16];
		st.config.t = new byte[16];
		st.config.u = (byte) 0;
		st.config.updated = false;

		st.slotCount = 2;
		st.getSlots()[0] = buildKeyEntry(record, inner, 1, st);
		st.getSlots()[1] = buildKeyEntry(record, inner, 2, st);
	}

	private static ByteUtils buildKeyEntry(byte[] record, byte[] inner, int keyType,SessionState st) {
		// The second slot's fields sit 9 bytes further on in the record and 8 bytes further on in
		// the inner record.
		int recOff = (keyType == 1) ? 0 : 9;
		int innOff = (keyType == 1) ? 0 : 8;

		ByteUtils e = new ByteUtils();
		// First slot reads its status at record[38], second at record[47].
		byte statusByte = record[recOff + 38];
		// the second slot only looks at bit 0 when counters.tagByte >= 7
		if (keyType == 1) {
			e.active = statusByte != 0;
		} else {
			e.active = (st.counters.tagByte >= 7) ?
					ByteUtils.d(statusByte, 0x01L) :
					statusByte != 0;
		}
		e.locked = false;
		e.state = (byte) keyType;
		e.label = "";

		byte[] flags = new byte[4];
		System.arraycopy(record, recOff + 31, flags, 0, 4);
		e.settings = parseFlags(flags);

		// first slot: 1 when bit 17 or bit 16 is set; second slot: record[48]
		e.retries = (keyType == 1) ?
				(byte) ((e.settings.blockModeA || e.settings.blockModeB) ? 1 : 0) :
				record[48];

		e.serial = new byte[8];
		e.challenge = new byte[8];
		for (int i = 0; i < 8; i++) {
			e.serial[i] = 0x00;
			e.challenge[i] = 0x10;
		}
		e.verified = record[recOff + 35] != 0;
		e.counter = (byte) (record[recOff + 36] & 0x0F);
		// A stored low nibble of 0 means 16.
		if (e.counter == 0) e.counter = 0x10;
		// High nibble of the same byte; for example 0x3A gives j = 10 and k = 3.
		e.limit = (record[recOff + 36] & 0xF0) >> 4;
		e.synced = record[recOff + 37] != 0;
		// This byte is not shifted by recOff; the slots use record[39] and record[49].
		e.mode = record[keyType == 1 ? 39 : 49];

		byte[] ts = new byte[4];
		System.arraycopy(inner, innOff + 34, ts, 0, 4);
		e.startTime = ByteUtils.bytesToLong(ts);
		e.expiryTime = 0;

		// Computed last, after every other field of the entry is set.
		e.pinLength = DigipassUtil.classify(e);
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
		if ((st.counters.tagByte = record[1]) > 0x08) {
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
		st.counters.padDigits = (byte) 0;
		st.counters.useTagDerive = false;

		boolean hasRevoked = false;
		for (int i = 0; i < fields.size(); i++) {
			TlvField f = (TlvField) fields.elementAt(i);
			switch (f.tag) {
				case 1:
					st.counters.label = readString(f, 3, -4003);
					break;
				case 2:
					st.counters.block = checkedBytes(f, 16, -4003);
					break;
				case 3:
					st.counters.enabled = readBoolean(f, -4003);
					break;
				case 4:
					st.counters.counter = readRangedInt(f, 1, 255, -4003);
					break;
				case 5:
					st.counters.offset = readRangedInt(f, 1, 255, -4003);
					break;
				case 6:
					st.counters.n = readBoolean(f, -4003);
					break;
				case 7:
					st.counters.active = readBoolean(f, -4003);
					break;
				case 8:
					st.counters.maxRetries = readRangedByte(f, 1, 255, -4003);
					break;
				case 9:
					st.counters.index = readRangedInt(f, 0, 255, -4003);
					break;
				case 10:
					st.counters.lockPolicy = readRangedByte(f, 0, 1, -4003);
					break;
				case 11:
					st.counters.checkMode = readRangedByte(f, 0, 2, -4003);
					break;
				case 12:
					st.counters.legacyDerive = readBoolean(f, -4003);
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
					st.counters.padDigits = readRangedByte(f, 3, 10, -4003);
					break;
				case 71:
					st.counters.useTagDerive = readBoolean(f, -4003);
					break;
			}
		}
		st.counters.flagsByte = 0;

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

		st.config.done = true;
		Vector fields = readFields(inner, 0, -4006);

		for (int i = 0; i < fields.size(); i++) {
			TlvField f = (TlvField) fields.elementAt(i);
			switch (f.tag) {
				case 17:
					parseKeyBlock(f.value, st, false);
					break;
				case 45:
					st.config.state = readRangedByte(f, 1, 7, -4006);
					break;
				case 46:
					st.config.code = readRangedByte(f, 0, 4, -4006);
					break;
				case 47:
					// Appends 7 characters to the label taken from tag 1; a later tag 73 replaces
					// the whole label.
					st.counters.label += readString(f, 7, -4006);
					break;
				case 48:
					st.config.checkDigits = checkedBytes(f, 4, -4006);
					break;
				case 49:
					st.config.length = readRangedByte(f, 0, 255, -4006);
					break;
				case 50:
					st.config.wrappedFirstKey = checkedBytes(f, 16, -4006);
					break;
				case 51:
					st.config.wrappedSecondKey = checkedBytes(f, 16, -4006);
					break;
				case 55:
					st.config.ready = readBoolean(f, -4006);
					break;
				case 57:
					st.config.l = readRangedByte(f, 1, 7, -4006);
					break;
				case 58:
					st.config.m = readBoolean(f, -4006);
					break;
				case 59:
					st.config.done = readBoolean(f, -4006);
					break;
				case 61:
					parseKeyBlock(f.value, st, true);
					break;
				case 63:
					st.config.o = readRangedByte(f, 1, 31, -4006);
					break;
				case 64:
					st.config.keyF = checkedBytes(f, 16, -4006);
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
					st.config.updated = readBoolean(f, -4006);
					break;
				case 73:
					st.counters.label = readString(f, 10, -4006);
					break;
				case 74:
					st.config.mode = readRangedByte(f, 1, 7, -4006);
					break;
			}
		}
		// These fields are reset after the loop, so any value parsed for them above is discarded.
		st.config.counterByte = 0;
		st.config.firstKey = new byte[16];
		st.config.secondKey = new byte[16];
		st.config.keyE = new byte[16];
		st.config.s = new byte[16];

		checkRequiredTags(fields, REQ, -4006);

		// Lower modes force fixed values over what the tags gave: below 2 ready follows counters.enabled,
		// below 3 l, m and done are fixed, and below 7 mode copies the state.
		byte mode = st.config.state;
		if (mode < 2) st.config.ready = st.counters.enabled;
		if (mode < 3) {st.config.l = 2;st.config.m = true;st.config.done = false;}
		if (mode < 7) st.config.mode = mode;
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
		ByteUtils entry = st.findSlot(slot);
		if (entry == null) throw new OtpException(-4006);

		entry.active = active;
		entry.startTime = startTime;
		entry.expiryTime = expiryTime;
	}

	/**
	 * Parses one slot entry into a new slot (or the default slot) and returns
	 * whether the entry's tag 18 flag was set.
	 */
	private static boolean parseKeyEntry(byte[] data, SessionState st, boolean defaultEntry)
			throws OtpException {
		final byte[] REQ = {19, 18, 20, 21, 24, 23, 22, 41, 42, 43, 44};

		ByteUtils entry = new ByteUtils();
		if (defaultEntry) {
			// The entry is registered before its fields are read, so a failure later still leaves
			// it in place.
			st.defaultSlot = entry;
		} else {
			// Rejects more slot entries than the slot array holds.
			if (st.slotCount < 0 || st.slotCount >= st.getSlots().length) {
				throw new OtpException(-4003);
			}
			st.getSlots()[st.slotCount++] = entry;
		}

		// defaults for the per-position values
		for (int i = 0; i < 8; i++) {
			entry.serial[i] = 0x00;
			entry.challenge[i] = 0x10;
		}

		Vector fields = readFields(data, 0, -4003);

		boolean revoked = false;
		for (int i = 0; i < fields.size(); i++) {
			TlvField f = (TlvField) fields.elementAt(i);
			switch (f.tag) {
				case 18:
					entry.locked = readBoolean(f, -4003);
					if (entry.locked) revoked = true;
					break;
				case 19:
					entry.active = readBoolean(f, -4003);
					break;
				case 20:
					if (defaultEntry) {entry.state = (byte) 0x64;} else {
						entry.state = (byte) readRangedByte(f, 1, 8, -4003);
					}
					break;
				case 21:
					entry.label = readString(f, 12, -4003);
					break;
				case 22:
					entry.verified = readBoolean(f, -4003);
					break;
				case 23:
					entry.settings = parseFlags(checkedBytes(f, 4, -4003));
					break;
				case 24:
					entry.retries = readRangedByte(f, 0, 8, -4003);
					break;
				case 25:
					entry.serial[0] = readRangedByte(f, 0, 16, -4003);
					break;
				case 26:
					entry.serial[1] = readRangedByte(f, 0, 16, -4003);
					break;
				case 27:
					entry.serial[2] = readRangedByte(f, 0, 16, -4003);
					break;
				case 28:
					entry.serial[3] = readRangedByte(f, 0, 16, -4003);
					break;
				case 29:
					entry.serial[4] = readRangedByte(f, 0, 16, -4003);
					break;
				case 30:
					entry.serial[5] = readRangedByte(f, 0, 16, -4003);
					break;
				case 31:
					entry.serial[6] = readRangedByte(f, 0, 16, -4003);
					break;
				case 32:
					entry.serial[7] = readRangedByte(f, 0, 16, -4003);
					break;
				case 33:
					entry.challenge[0] = readRangedByte(f, 0, 16, -4003);
					break;
				case 34:
					entry.challenge[1] = readRangedByte(f, 0, 16, -4003);
					break;
				case 35:
					entry.challenge[2] = readRangedByte(f, 0, 16, -4003);
					break;
				case 36:
					entry.challenge[3] = readRangedByte(f, 0, 16, -4003);
					break;
				case 37:
					entry.challenge[4] = readRangedByte(f, 0, 16, -4003);
					break;
				case 38:
					entry.challenge[5] = readRangedByte(f, 0, 16, -4003);
					break;
				case 39:
					entry.challenge[6] = readRangedByte(f, 0, 16, -4003);
					break;
				case 40:
					entry.challenge[7] = readRangedByte(f, 0, 16, -4003);
					break;
				case 41:
					entry.counter = readRangedInt(f, 3, 16, -4003);
					break;
				case 42:
					entry.limit = readRangedInt(f, 0, 10, -4003);
					break;
				case 43:
					entry.synced = readBoolean(f, -4003);
					break;
				case 44:
					entry.mode = readRangedByte(f, 0, 2, -4003);
					break;
			}
		}

		// Required tags are checked after all fields are read, so order in the buffer does not
		// matter, but duplicates overwrite earlier values.
		checkRequiredTags(fields, REQ, -4003);
		entry.pinLength = DigipassUtil.classify(entry);
		return revoked;
	}

	// ===== serialise =========================================================

	/**
	 * Serialises the state: a fixed 56-byte record when counters.tagByte is at most 7,
	 * otherwise a TLV stream.
	 */
	public static byte[] serialize(SessionState st) {
		// The short form writes only the inner-record layout; counters fields are not written
		// back.
		if (st.counters.tagByte <= 0x07) {
			byte[] out = new byte[56];
			out[0] = st.config.state;
			out[1] = st.config.code;
			String lbl = st.counters.label;
			// Needs a label of at least 10 bytes; the first 3 belong to the outer record.
			System.arraycopy(lbl.getBytes(), 3, out, 2, 7);
			out[9] = st.config.counterByte;
			System.arraycopy(st.config.wrappedFirstKey, 0, out, 10, 16);
			copySerialNumber(out, 1, 0, st);
			copySerialNumber(out, 2, 8, st);
			System.arraycopy(st.config.checkDigits, 0, out, 50, 4);
			out[54] = st.config.length;
			return out;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The mode tag is always written as 7, whatever config.state holds.
		writeByteField(baos, (byte) 45, 7);
		writeByteField(baos, (byte) 46, st.config.code);
		writeBytesField(baos, (byte) 73, st.counters.label.getBytes());
		writeBytesField(baos, (byte) 48, st.config.checkDigits);
		writeByteField(baos, (byte) 49, st.config.length);
		writeBytesField(baos, (byte) 50, st.config.wrappedFirstKey);
		writeBytesField(baos, (byte) 51, st.config.wrappedSecondKey);
		writeByteField(baos, (byte) 55, st.config.ready ? 1 : 0);
		writeByteField(baos, (byte) 57, st.config.l);
		writeByteField(baos, (byte) 58, st.config.m ? 1 : 0);
		writeByteField(baos, (byte) 59, st.config.done ? 1 : 0);

		for (int i = 0; i < st.slotCount; i++) {
			writeKeyEntry(baos, (byte) 17, st.getSlots()[i]);
		}

		// without counters.t these fields take their defaults
		if (!st.counters.t) {
			st.config.o = 1;
			st.config.keyF = new byte[16];
			st.config.r = 0;
			st.config.t = new byte[16];
			st.config.u = 0;
		}
		writeByteField(baos, (byte) 63, st.config.o);
		writeBytesField(baos, (byte) 64, st.config.keyF);
		writeByteField(baos, (byte) 65, st.config.r);
		writeBytesField(baos, (byte) 66, st.config.t);
		writeByteField(baos, (byte) 67, st.config.u);
		writeByteField(baos, (byte) 69, st.config.updated ? 1 : 0);

		// default slot entry
		writeKeyEntry(baos, (byte) 61, st.defaultSlot);
		writeByteField(baos, (byte) 74, st.config.mode);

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

	private static void writeKeyEntry(ByteArrayOutputStream baos, byte tag, ByteUtils e) {
		ByteArrayOutputStream inner = new ByteArrayOutputStream();
		writeByteField(inner, (byte) 20, e.state);
		writeByteField(inner, (byte) 52, e.active ? 1 : 0);
		writeBytesField(inner, (byte) 54, ByteUtils.longToBytes(e.startTime));
		writeBytesField(inner, (byte) 53, ByteUtils.longToBytes(e.expiryTime));

		baos.write(tag);
		// The nested entry is 4 fields of 3, 3, 6 and 6 bytes, 18 in all, well below the one-byte
		// length limit.
		baos.write(inner.size());
		baos.write(inner.toByteArray(), 0, inner.size());
	}

	/** Copies the 4-byte form of the slot's startTime to out[34 + offset]. */
	private static void copySerialNumber(byte[] out, int slot, int offset, SessionState st) {
		// Slots 1 and 2 must exist; a missing slot throws from the null dereference.
		ByteUtils e = st.findSlot(slot);

		System.arraycopy(ByteUtils.longToBytes(e.startTime), 0, out, 34 + offset, 4);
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
