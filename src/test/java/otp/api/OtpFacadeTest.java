package otp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.crypto.CryptoUtils;
import app.tlv.CallParams;
import org.junit.Before;
import org.junit.Test;
import otp.result.DataResult;
import otp.result.KeyResult;
import otp.result.PairResult;
import otp.result.ParamsResult;

public class OtpFacadeTest {
    private static final String PIN = "480213";
    private static final String DEVICE = "5F0A";

    private ActivationData bank;
    private byte[] state;

    @Before
    public void setUp() throws Exception {
        bank = new ActivationData(ActivationData.CODE_KEY);
        // The first PIN is set without an old one.
        DataResult set = OtpFacade.computeResponseText(bank.staticVector, bank.dynamicVector, null, PIN, DEVICE);
        assertEquals(0, set.getCode());
        state = set.getData();
    }

    private static PairResult code(ActivationData data, byte[] dynamic, CallParams params, String pin) {
        return OtpFacade.generateCode(data.staticVector, dynamic, params, pin, System.currentTimeMillis() / 1000L, 1, DEVICE);
    }

    private PairResult code(byte[] dynamic, String challenge) {
        String message = ActivationData.message(3, ActivationData.SERIAL, challenge, null, null);
        return code(bank, dynamic, OtpFacade.parseParams(message).getParams(), PIN);
    }

    @Test
    public void codeFollowsKeyCounterAndChallenge() throws Exception {
        PairResult first = code(state, "12345678");
        assertEquals(0, first.getCode());
        assertTrue(first.getFirst(), first.getFirst().matches("[0-9]{8}"));
        assertEquals(first.getFirst(), code(state, "12345678").getFirst());
        assertNotEquals(first.getFirst(), code(state, "12345679").getFirst());
        // The returned state has the event counter raised.
        assertNotEquals(first.getFirst(), code(first.getData(), "12345678").getFirst());

        byte[] otherKey = ActivationData.CODE_KEY.clone();
        otherKey[0] ^= 1;
        ActivationData other = new ActivationData(otherKey);
        byte[] otherState = OtpFacade.computeResponseText(other.staticVector, other.dynamicVector, null, PIN, DEVICE).getData();
        CallParams params = OtpFacade.parseParams(ActivationData.message(3, ActivationData.SERIAL, "12345678", null, null)).getParams();
        assertNotEquals(first.getFirst(), code(other, otherState, params, PIN).getFirst());
    }

    @Test
    public void transactionMessageGivesItsPayloadAndTheCodeOverItsChallenge() {
        ParamsResult parsed = OtpFacade.parseParams(ActivationData.message(3, ActivationData.SERIAL, "31415926",
                CryptoUtils.hexStringToBytes("0000004044"), ActivationData.BLOCK));
        assertEquals(0, parsed.getCode());
        CallParams params = parsed.getParams();
        assertEquals(3, params.digits);
        assertTrue(params.pinRequired);
        assertEquals("0000004044", OtpFacade.startActivation(bank.staticVector, state, params, DEVICE).getText());
        assertEquals(code(state, "31415926").getFirst(), code(bank, state, params, PIN).getFirst());

        params.serialNumber = "XYZ7654321";
        assertEquals(-4013, OtpFacade.startActivation(bank.staticVector, state, params, DEVICE).getCode());
        assertEquals(-4011, OtpFacade.parseParams("0301000A41").getCode());
        assertEquals(-4012, OtpFacade.parseParams("03").getCode());
    }

    @Test
    public void pinIsCheckedChangedAndLocksTheInstanceAfterTooManyWrongOnes() {
        assertEquals(-4066, code(bank, bank.dynamicVector, null, PIN).getCode());
        assertEquals(0, OtpFacade.signText(bank.staticVector, state, PIN, DEVICE).getCode());
        KeyResult wrong = OtpFacade.signText(bank.staticVector, state, "135790", DEVICE);
        assertEquals(-4029, wrong.getCode());
        assertEquals(2, wrong.getOffset());

        DataResult changed = OtpFacade.computeResponseText(bank.staticVector, state, PIN, "975310", DEVICE);
        assertEquals(0, changed.getCode());
        byte[] current = changed.getData();
        assertEquals(-4029, OtpFacade.signText(bank.staticVector, current, PIN, DEVICE).getCode());
        assertEquals(0, code(bank, current, null, "975310").getCode());

        for (int tries = 2; tries >= 0; tries--) {
            KeyResult refused = OtpFacade.signText(bank.staticVector, current, PIN, DEVICE);
            assertEquals(-4029, refused.getCode());
            assertEquals(tries, refused.getOffset());
            current = refused.getData();
        }
        KeyResult locked = OtpFacade.signText(bank.staticVector, current, PIN, DEVICE);
        assertEquals(-4030, locked.getCode());
        assertEquals(-4031, OtpFacade.signText(bank.staticVector, locked.getData(), "975310", DEVICE).getCode());
    }
}
