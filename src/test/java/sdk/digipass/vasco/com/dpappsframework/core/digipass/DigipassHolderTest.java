package sdk.digipass.vasco.com.dpappsframework.core.digipass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.activation.ActivationMethod;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DigipassHolderTest {
    private static final String STORE = "db_phototan_3_0_0_activation";
    private static final String SALT = "00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF";
    private static final byte[] STATIC_VECTOR = {8, 1, 2, 3};
    private static final byte[] DYNAMIC_VECTOR = {45, 1, 7};

    /** Activates from legacy vectors the way the app's migration does. */
    private static class Migration extends ActivationMethod {
        void migrate(String instanceId) throws DPAPPSFrameworkException {
            setInstanceCount(1);
            activate(STORE, "0A0B0C0D", "01020304", 355, instanceId, "0E0F0A0B", "05060708");
            setVersion(1);
            digipass.setSecretKey(STATIC_VECTOR);
            digipass.setState(DYNAMIC_VECTOR);
            digipass.setStatus(Digipass.InstanceStatus.PREACTIVATED);
            DPApplicationContext.getInstance().getDigipassHolder().storeDigipass(digipass);
            completeActivation();
            finalizeActivation(true);
        }
    }

    private static DigipassHolder openHolder() throws DPAPPSFrameworkException {
        return DPApplicationContext.create(new DPApplicationContext.DPApplicationContextBuilder(
                RuntimeEnvironment.getApplication(), 10, SALT, null, "test")).getDigipassHolder();
    }

    @Test
    public void activatedInstanceIsStoredListedReadAndRemoved() throws Exception {
        openHolder();
        new Migration().migrate("0");

        DigipassHolder holder = openHolder();
        assertEquals(Collections.singletonList("0"), holder.listGroupIds(STORE));
        Digipass digipass = holder.getDigipass(STORE, "0");
        assertEquals(Digipass.InstanceStatus.POSTACTIVATED, digipass.getStatus());
        assertArrayEquals(STATIC_VECTOR, digipass.getSeedBytes());
        assertArrayEquals(DYNAMIC_VECTOR, digipass.getSaltBytes());

        holder.removeDigipassInstance(digipass);
        assertTrue(openHolder().listGroupIds(STORE).isEmpty());
    }
}
