package com.yy.appbase.core;

/**
 * A module that the app loads after start: afterStartup at once, the others 3, 5 and 10 seconds
 * later, all on the main thread.
 */
public abstract class AbsSecondOrderModuleLoader {
    /**
     * Every hook does nothing by default; override only the ones needed.
     */
    public void afterStartup() {
    }

    public void afterStartupThreeSecond() {
    }

    public void afterStartupFiveSecond() {
    }

    public void afterStartupTenSecond() {
    }
}
