package sdk.digipass.vasco.com.dpappsframework.core.digipass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.crypto.CryptoUtils;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import otp.api.ActivationData;
import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.offline.MDAOffline;
import sdk.digipass.vasco.com.dpappsframework.satellite.MessageContentExtractor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DigipassTest {
    private static final String SALT = "00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF";
    private static final String STORE = "db_phototan_3_0_0_activation";
    private static final String PIN = "480213";
    private static final String WRONG_PIN = "135790";

    private static DPApplicationContext createContext() throws DPAPPSFrameworkException {
        return DPApplicationContext.create(new DPApplicationContext.DPApplicationContextBuilder(
                RuntimeEnvironment.getApplication(), 10, SALT, null, "test"));
    }

    @Test
    public void offlineActivationFromLetterAndDeviceCodeSetsThePinAndSigns() throws Exception {
        DPApplicationContext context = createContext();
        ActivationData bank = new ActivationData(ActivationData.CODE_KEY);
        // The letter carries both vectors in clear, after the length of the static one.
        byte[] vectors = new byte[2 + bank.staticVector.length + bank.dynamicVector.length];
        vectors[0] = (byte) (bank.staticVector.length >> 8);
        vectors[1] = (byte) bank.staticVector.length;
        System.arraycopy(bank.staticVector, 0, vectors, 2, bank.staticVector.length);
        System.arraycopy(bank.dynamicVector, 0, vectors, 2 + bank.staticVector.length, bank.dynamicVector.length);
        MDAOffline activation = new MDAOffline(STORE, SALT, null, 10, "0", SALT, null);
        // The version is the crypto application that signs the activation, as the migration sets it.
        activation.setVersion(1);
        String deviceCode = activation.activateWithCode(ActivationData.message(0, ActivationData.SERIAL, null, vectors, null));
        assertTrue(deviceCode, deviceCode.matches("[0-9A-F]{8}"));

        // The bank answers with the dynamic vector encrypted under the block and the device code.
        byte[] block = ActivationData.BLOCK;
        byte[] keyInput = new byte[block.length + deviceCode.length()];
        System.arraycopy(block, 0, keyInput, 0, block.length);
        System.arraycopy(deviceCode.getBytes(), 0, keyInput, block.length, deviceCode.length());
        byte[] key = Arrays.copyOf(CryptoUtils.digestOf((byte) 3, keyInput).getData(), 16);
        String signature = activation.activateWithKey(
                ActivationData.message(1, ActivationData.SERIAL, "27182818", bank.dynamicVector, key), PIN);
        assertTrue(signature, signature.matches("[0-9]{8}"));
        activation.completeActivation();

        DigipassHolder holder = context.getDigipassHolder();
        Digipass digipass = holder.getDigipass(STORE, holder.listGroupIds(STORE).get(0));
        assertEquals(1, digipass.getDigipassProp().getSequenceNumber());
        assertEquals(0, digipass.generateResponse(PIN).getResultCode());
        assertEquals(-4029, digipass.generateResponse(WRONG_PIN).getResultCode());
    }

    @Test
    public void activatedInstanceSignsTransactionsBehindItsPin() throws Exception {
        DPApplicationContext context = createContext();
        ActivationData bank = new ActivationData(ActivationData.CODE_KEY);
        new VectorActivation().activate(STORE, SALT, null, 10, "0", SALT, null, bank.staticVector, bank.dynamicVector);
        DigipassHolder holder = context.getDigipassHolder();
        Digipass digipass = holder.getDigipass(STORE, holder.listGroupIds(STORE).get(0));
        assertEquals(ActivationData.SERIAL, digipass.getDigipassProp().getLabel());

        // The first PIN, as the app's PIN setup sets it, then the PIN check.
        assertEquals(0, digipass.generateWithData(null, PIN).getResultCode());
        assertEquals(0, digipass.generateResponse(PIN).getResultCode());
        assertEquals(-4029, digipass.generateResponse(WRONG_PIN).getResultCode());

        String message = ActivationData.message(3, ActivationData.SERIAL, "31415926",
                CryptoUtils.hexStringToBytes("0000004044"), ActivationData.BLOCK);
        assertEquals(MessageContentExtractor.MessageContent.TYPE_SC_TRANSACTION,
                MessageContentExtractor.parseMessage(message).getType());
        assertEquals("0000004044", MessageContentExtractor.extractPayload(digipass, message));
        context.getPasswordHolder().storePassword(digipass.getStoreKey(), digipass.getGroupId(),
                digipass.getGroupCriterion(), PIN);
        Digipass.DigipassGenerationResponse tan = digipass.generateOtp(1, message);
        assertEquals(0, tan.getResultCode());
        assertTrue(tan.getToken(), tan.getToken().matches("[0-9]{8}"));
        // The stored instance has counted the code: the same transaction now gives another one.
        Digipass stored = holder.getDigipass(STORE, digipass.getGroupId());
        assertNotEquals(tan.getToken(), stored.generateOtp(1, message).getToken());

        for (int i = 0; i < 3; i++) {
            assertEquals(-4029, stored.generateResponse(WRONG_PIN).getResultCode());
        }
        assertEquals(-4030, stored.generateResponse(WRONG_PIN).getResultCode());
        assertEquals(-4031, stored.generateResponse(PIN).getResultCode());
    }
}
