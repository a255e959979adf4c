package app.tlv;

import app.crypto.CryptoUtils;
import com.cyvevex.digipass.sdk.obfuscated.e_2;
import com.cyvevex.digipass.sdk.obfuscated.j_2;
import com.cyvevex.digipass.sdk.obfuscated.k_2;

public final class SessionState {
	public k_2 counters = new k_2();
	public j_2 config = new j_2();
	private e_2[] slots = new e_2[8];
	public int slotCount;

	public e_2 defaultSlot = new e_2();

	public final e_2 findSlot(int state) {
		// 100 selects the default slot
		if (state == 100) {
			return defaultSlot;
		}
		for (int i = 0; i < slotCount; i++) {
			if (slots[i].c == state) {
				return slots[i];
			}
		}
		return null;
	}

	public final void wipeSecrets() {
		CryptoUtils.wipe(config.g);
		CryptoUtils.wipe(config.h);
		CryptoUtils.wipe(config.i);
		CryptoUtils.wipe(config.j);
		CryptoUtils.wipe(counters.c);
		CryptoUtils.wipe(config.p);
		CryptoUtils.wipe(config.q);
		CryptoUtils.wipe(config.s);
		CryptoUtils.wipe(config.t);
	}

	public final boolean isTimeBased() {
		return config.c == 1 || config.c == 3;
	}

	public final e_2[] getSlots() {
		return slots;
	}
}
