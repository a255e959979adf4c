/*
 * Decodes a hex string into a ParsedRecord. The bytes go through parseHeader, parsePayload and
 * parseTrailer in that order. The header check ensures at least 15 bytes and sets the type and
 * flag that the later steps read. Bytes 7 to 14 form an 8-byte field, then comes the body, then an
 * 8-byte trailer whenever the flag is nonzero. Every failure comes back as a code in a
 * ParseResult.
 */
package app.crypto.model;

import app.crypto.CryptoException;
import app.crypto.CryptoUtils;
import app.crypto.error.ParseResult;

public class RecordParser {

	private static int readBigEndian(byte[] source, int offset, int length) {
		int result = 0;
		for (int i = offset; i < offset + length; ++i) {
			// Adding 256 before the modulo turns a signed byte into 0 to 255. For example, the
			// bytes 0x01 0x02 give 258.
			int b = (256 + source[i]) % 256;
			result += b << ((length - i + offset - 1) * 8);
		}
		return result;
	}

	// Decodes a base-40 value into three characters.
	private static String encodeChars(int code) {
		String str = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ &=%";
		// For example, 1641 gives digits 1, 1, 1, which is "111". A code of 64000 or more makes b2
		// at least 40, the lookup throws, and parse reports -4299.
		int b0 = code % 40;
		code = (code - b0) / 40;
		int b1 = code % 40;
		code = (code - b1) / 40;
		int b2 = code;
		return String.valueOf(new char[]{str.charAt(b2), str.charAt(b1), str.charAt(b0)});
	}

	private static void parsePayload(byte[] source, ParsedRecord pr) throws CryptoException {
		int datalen;

		// Minimum record length depends on the record type.
		switch (pr.type) {
			case 0x00:
				datalen = 54;
				break;
			case 0x01:
				datalen = 37;
				break;
			case 0x02:
				datalen = 17;
				break;
			default:
				datalen = 15;
				break;
		}
		// Flags 0x01 and 0x11 add 8 bytes for the trailer. For example, type 2 with flag 0x01
		// needs 25 bytes, which leaves a 2-byte body.
		datalen = pr.flag == 0x11 || pr.flag == 0x01 ? datalen + 8 : datalen;

		if (source.length < datalen) throw new CryptoException(-4215);

		int trail = pr.flag == 0x00 ? 0 : 8;
		int len = source.length - 8 - 7 - trail;
		byte[] data = new byte[len];
		System.arraycopy(source, 7 + 8, data, 0, data.length);

		pr.body = CryptoUtils.toHex(data);
	}

	private static void parseTrailer(byte[] source, ParsedRecord pr) {
		if (pr.flag != 0) {
			byte[] data = new byte[8];
			System.arraycopy(source, source.length - 8, data, 0, data.length);
			pr.trailer = CryptoUtils.toHex(data);
		}
	}

	private static void parseHeader(byte[] source, ParsedRecord info) throws CryptoException {
		if (source.length < 7 + 8) throw new CryptoException(-4215);
		int flags = readBigEndian(source, 0, 2);
		// For example, header 0x1243 gives kind 1, type 9 and flag 3.
		info.kind = (byte) (0x0F & (flags >> 12));
		info.type = (byte) (0x3F & (flags >> 6));
		info.flag = (byte) (0x3F & flags);
		info.flagged = info.flag == 0x01;
		String code = encodeChars(readBigEndian(source, 2, 2));
		int id = readBigEndian(source, 4, 3);
		// Three bytes can reach 16777215, so an id longer than seven digits gets -4214. Shorter
		// ids are zero-padded, for example 42 becomes 0000042.
		if (id < 0 || id > 9999999) throw new CryptoException(-4214);
		String idString = String.valueOf(id);
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < 7 - idString.length(); ++i) {
			str.append("0");
		}
		str.append(idString);
		info.number = code + str.toString();
		byte[] data = new byte[8];
		System.arraycopy(source, 7, data, 0, data.length);
		info.data = CryptoUtils.toHex(data);
	}

	public static ParseResult parse(String source) {
		try {
			if (source == null) throw new CryptoException(-4213);
			if (!CryptoUtils.isHexString(source)) throw new CryptoException(-4214);

			ParsedRecord info = new ParsedRecord();
			info.source = source;
			byte[] raw = CryptoUtils.hexStringToBytes(source);

			parseHeader(raw, info);
			parsePayload(raw, info);
			parseTrailer(raw, info);

			return new ParseResult(0, info);
		} catch (CryptoException cryptoException) {
			return new ParseResult(cryptoException.getCode());
		} catch (Exception ex) {
			return new ParseResult(-4299, ex);
		}
	}
}
