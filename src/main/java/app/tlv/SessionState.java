/*
 * Holds one session's key configuration, counters and up to eight slots, and offers slot lookup
 * and wiping of the key material. findSlot searches only the first slotCount entries of the slot
 * array. Callers that fill slots through getSlots must therefore also raise slotCount.
 */
package app.tlv;

import app.crypto.CryptoUtils;
import com.cyvevex.digipass.sdk.obfuscated.ByteUtils;
import com.cyvevex.digipass.sdk.obfuscated.KeyConfig;
import com.cyvevex.digipass.sdk.obfuscated.CryptoConfig;

public final class SessionState {
	public CryptoConfig counters = new CryptoConfig();
	public KeyConfig config = new KeyConfig();
	private ByteUtils[] slots = new ByteUtils[8];
	public int slotCount;

	public ByteUtils defaultSlot = new ByteUtils();

	public final ByteUtils findSlot(int state) {
		// 100 selects the default slot
		if (state == 100) {
			return defaultSlot;
		}
		// Returns null when no counted slot has that state. slotCount must stay at or below 8, and
		// every counted entry must be non-null.
		for (int i = 0; i < slotCount; i++) {
			if (slots[i].state == state) {
				return slots[i];
			}
		}
		return null;
	}

	/**
	 * Each listed array of config and counters goes to CryptoUtils.wipe; the array references
	 * themselves are kept.
	 */
	public final void wipeSecrets() {
		CryptoUtils.wipe(config.firstKey);
		CryptoUtils.wipe(config.wrappedFirstKey);
		CryptoUtils.wipe(config.secondKey);
		CryptoUtils.wipe(config.wrappedSecondKey);
		CryptoUtils.wipe(counters.block);
		CryptoUtils.wipe(config.keyE);
		CryptoUtils.wipe(config.keyF);
		CryptoUtils.wipe(config.s);
		CryptoUtils.wipe(config.t);
	}

	public final boolean isTimeBased() {
		// Codes 1 and 3 count as time based; any other code, including 0, does not.
		return config.code == 1 || config.code == 3;
	}

	/**
	 * Returns the internal array itself, so writes through it change this state.
	 */
	public final ByteUtils[] getSlots() {
		return slots;
	}
}
