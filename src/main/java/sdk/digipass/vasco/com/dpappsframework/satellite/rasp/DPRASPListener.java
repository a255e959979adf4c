/*
 * Receives runtime self-protection callbacks as an ExtendedObserver and keeps the detection
 * results in its own DPRASPValues record.
 */
package sdk.digipass.vasco.com.dpappsframework.satellite.rasp;

import no.promon.shield.callbacks.ExtendedObserver;

public class DPRASPListener implements ExtendedObserver{

    private static DPRASPListener instance;
    private DPRASPValues values;
    private OverlayAttackListener overlayAttackListener;

    /**
     * Private, so only this class creates instances, each starting with a fresh values record.
     */
    private DPRASPListener(){
        values = new DPRASPValues();
    };

    public interface OverlayAttackListener{


        public static interface OverlayAttackData {



        }
    };

}
