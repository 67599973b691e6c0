package com.pellarel.lsapc.lsacore.interf;

import com.pellarel.lsapc.lsacore.mode.Result;

/**
 * Contracts of the command core.
 */
public interface LSCoreInterface {

    /**
     * A worker serves a set of command numbers. Workers are registered by class with
     * BitdogInterface.registeredWorker and built, then initialised, by BitdogInterface.init.
     */
    interface Worker {

        /** Called once after the core has its context and database. */
        void init();

        /** True when this worker serves the command. */
        boolean isMyCmd(int cmd);

        /**
         * Runs the command. from 1: called on a core background thread, the answer goes out as
         * EventBus events. Other from values: called in the caller's thread, the answer is the
         * returned Result.
         */
        Result worked(int cmd, String jsonInfo, int from);
    }
}
