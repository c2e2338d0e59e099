/* Stand-in for the Egret runtime's interfaces (an engine, not served by any registry). */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
