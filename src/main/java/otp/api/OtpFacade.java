/*
 * Stateless static wrappers over the SDK core. Each method that takes a CharSequence converts it
 * with String.getBytes(), calls its byte-array sibling, then wipes the temporary array. The
 * byte-array methods forward to the core, adding fixed extra arguments where the core call needs
 * them. No state is shared between calls, and every result carries a status code.
 */
package otp.api;

import app.crypto.CryptoUtils;
import app.tlv.CallParams;
import com.cyvevex.digipass.sdk.obfuscated.DigipassCrypto;
import com.cyvevex.digipass.sdk.obfuscated.SecureChannel;
import com.cyvevex.digipass.sdk.obfuscated.DigipassUtil;
import com.cyvevex.digipass.sdk.obfuscated.SecureChannelParser;
import otp.result.ByteResult;
import otp.result.DataResult;
import otp.result.KeyResult;
import otp.result.NamedByteResult;
import otp.result.PairResult;
import otp.result.ParamsResult;
import otp.result.StatusResult;
import otp.result.TextResult;

/**
 * Static entry points that forward to the SDK core. Text inputs are converted
 * to bytes, and those byte copies are wiped after the call.
 */
public final class OtpFacade {

	public static DataResult computeResponse(byte[] secret, byte[] salt,
			byte[] challenge, int cLen, byte[] info, int iLen, String liveCode) {
		// Forwards to the core verify call with the arrays and lengths unchanged.
		return DigipassCrypto.verify(secret, salt, challenge, cLen, info, iLen, liveCode);
	}

	public static DataResult computeResponseText(byte[] secret, byte[] salt, CharSequence challenge,
			CharSequence info, String liveCode) {
		// A null challenge or info becomes a null array with length 0, so callers may omit either
		// one.
		byte[] c = (challenge == null) ? null : challenge.toString().getBytes();
		byte[] in = (info == null) ? null : info.toString().getBytes();
		DataResult r = computeResponse(secret, salt, c, (challenge == null) ? 0 : challenge.length(),
				in, (info == null) ? 0 : info.length(), liveCode);
		// The temporary copies are wiped only when the call returns normally; an exception thrown
		// by the core skips these lines.
		CryptoUtils.wipe(c);
		CryptoUtils.wipe(in);
		return r;
	}

	public static long encodeLong(long value) {
		// Returns the SDK utility's result for the value unchanged.
		return DigipassUtil.e(value);
	}

	public static TextResult startActivation(byte[] secret, byte[] salt, CallParams params, String liveCode) {
		// Hands the parameters and secret material to the secure-channel reader without converting
		// anything.
		return SecureChannel.readPayload(secret, salt, params, liveCode);
	}

	public static PairResult generateCode(byte[] secret, byte[] salt, CallParams params, CharSequence challenge,
			long now, int serverNow, String liveCode) {
		byte[] c = (challenge == null) ? null : challenge.toString().getBytes();
		PairResult r = generateCodeBytes(secret, salt, params, c, (challenge == null) ? 0 : challenge.length(),
				now, serverNow, liveCode);
		CryptoUtils.wipe(c);
		return r;
	}

	public static PairResult generateCodeBytes(byte[] secret, byte[] salt, CallParams params, byte[] challenge,
			int cLen, long now, int serverNow, String liveCode) {
		// Plain code generation passes null and false as the two arguments after cLen, a kind byte
		// of 0 and a final flag of false. For example, generateCodeBytes(s, salt, p, c, 6, now,
		// sn, lc) differs from generateTypedCodeBytes with the same values only in the kind byte
		// and that last flag.
		return SecureChannel.generateCode(secret, salt, params, challenge, cLen, null, false, now, serverNow, liveCode,
				(byte) 0, false);
	}

	public static PairResult generateTypedCode(byte[] secret, byte[] salt, CallParams params, CharSequence challenge,
			long now, int serverNow, String liveCode, byte kind) {
		byte[] c = (challenge == null) ? null : challenge.toString().getBytes();
		PairResult r = generateTypedCodeBytes(secret, salt, params, c, (challenge == null) ? 0 : challenge.length(),
				now, serverNow, liveCode, kind);
		CryptoUtils.wipe(c);
		return r;
	}

	public static PairResult generateTypedCodeBytes(byte[] secret, byte[] salt, CallParams params, byte[] challenge,
			int cLen, long now, int serverNow, String liveCode, byte kind) {
		// Same core call as generateCodeBytes, but with the caller's kind byte and the final flag
		// set to true.
		return SecureChannel.generateCode(secret, salt, params, challenge, cLen, null, false, now, serverNow, liveCode,
				kind, true);
	}

	public static StatusResult deriveKey(byte[] a, byte[] b) {
		// The third argument is always null here.
		return DigipassUtil.f(a, b, null);
	}

	public static boolean isWeakInput(CharSequence secret) {
		// A null CharSequence is passed on as a null String rather than converted.
		return CryptoUtils.isWeak((secret == null) ? null : secret.toString());
	}

	public static ByteResult checkResponse(byte[] secret, byte[] salt, CallParams params, CharSequence challenge,
			String liveCode) {
		byte[] c = (challenge == null) ? null : challenge.toString().getBytes();
		ByteResult r = checkResponseBytes(secret, salt, params, c, (challenge == null) ? 0 : challenge.length(),
				liveCode);
		CryptoUtils.wipe(c);
		return r;
	}

	public static ByteResult checkResponseBytes(byte[] secret, byte[] salt, CallParams params, byte[] response,
			int rLen, String liveCode) {
		// Checks the response through the channel's activation call, with the same null and false
		// pair after the length that the code generators use.
		return SecureChannel.activateInstance(secret, salt, params, response, rLen, null, false, liveCode);
	}

	public static NamedByteResult createRequest(CallParams params, String serial, String pin,
			byte kind, long now) {
		// Takes no secret or salt and builds no temporary byte arrays, so nothing is wiped here.
		return SecureChannel.preactivate(params, serial, pin, kind, now);
	}

	public static ParamsResult parseParams(String envelope) {
		return SecureChannelParser.parse(envelope);
	}

	public static KeyResult signData(byte[] secret, byte[] salt, byte[] data,
			int dLen, String liveCode) {
		return DigipassCrypto.challenge(secret, salt, data, dLen, liveCode);
	}

	public static KeyResult signText(byte[] secret, byte[] salt, CharSequence data,
			String liveCode) {
		// Same conversion and wipe pattern as computeResponseText; a null text is signed as a null
		// array of length 0.
		byte[] d = (data == null) ? null : data.toString().getBytes();
		KeyResult r = signData(secret, salt, d, (data == null) ? 0 : data.length(), liveCode);
		CryptoUtils.wipe(d);
		return r;
	}

}
