package com.nornetec.choros.runner;

/**
 * Messages a workload prints on its standard output, one per line as "<identifier> <content>".
 * UNKNOWN, NO_RESPONSE and PROCESS_EXITED have no identifier: they are never read from a line.
 */
public enum IpcMessageType {
    /**
     * -1 marks states the runner sets itself; stateForIdentifier skips them, so reading -1 gives
     * UNKNOWN.
     */
    UNKNOWN(-1),
    NO_RESPONSE(-1),
    PROCESS_EXITED(-1),
    READY(1),
    WATCHDOG_OK(2),
    SETTINGS_OK(3),
    SINGLE_INIT_BEGIN(10),
    SINGLE_INIT_OK(11),
    SINGLE_INIT_CANCEL(12),
    INIT_BEGIN(20),
    INIT_OK(21),
    INIT_CANCEL(22),
    WORK_OK(31),
    WORK_CANCEL(32),
    WORK_ERROR(33),
    RESULTS_BEGIN(40),
    RESULTS_LINE(41),
    RESULTS_END(42),
    DEINIT_BEGIN(50),
    DEINIT_OK(51),
    EXIT_OK(60);

    private final int identifier;

    IpcMessageType(int identifier) {
        this.identifier = identifier;
    }

    /**
     * The message with the given line identifier, or UNKNOWN when no message has it.
     */
    public static IpcMessageType stateForIdentifier(int identifier) {
        for (IpcMessageType type : values()) {
            // The first match wins, so identifiers must stay unique; 41 gives RESULTS_LINE, and 99
            // gives UNKNOWN.
            if (type.identifier >= 0 && type.identifier == identifier) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
