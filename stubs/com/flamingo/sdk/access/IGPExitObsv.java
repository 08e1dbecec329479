// Stand-in of the game's sign-in and payment SDK, which no registry serves: see README.md.
package com.flamingo.sdk.access;

public interface IGPExitObsv {
    void onExitFinish(GPExitResult result);
}
