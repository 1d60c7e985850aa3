// Stand-in for the game engine: the callback type the game uses to talk to native code.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
