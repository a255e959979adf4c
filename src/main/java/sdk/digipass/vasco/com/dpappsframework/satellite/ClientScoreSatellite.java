/*
 * Holds three Vectors named scores, weights and history plus three float weights; construction
 * empties the Vectors and sets each weight to 1.0, and nothing here reads them.
 */
package sdk.digipass.vasco.com.dpappsframework.satellite;

import java.util.Vector;

public class ClientScoreSatellite {
    Vector scores;
    Vector weights;
    Vector history;
    float weightFirst;
    float weightSecond;
    float weightThird;

    public ClientScoreSatellite() {
        initialize();
    }

    private void initialize() {
        this.scores = new Vector();
        this.weights = new Vector();
        this.history = new Vector();
        this.weightFirst = 1.0F;
        this.weightSecond = 1.0F;
        this.weightThird = 1.0F;
    }


}
