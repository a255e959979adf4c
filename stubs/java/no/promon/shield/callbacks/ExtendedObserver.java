/*
 * Stand-in for the runtime-protection SDK's observer interface (a commercial SDK that no
 * registry serves). It declares nothing, so implementing it changes nothing.
 */
package no.promon.shield.callbacks;

public interface ExtendedObserver {
}
