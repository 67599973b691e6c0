package com.pellarel.lsapc.lsacore.mode;

/**
 * Outcome of a command: its number, a result code (0 = success, or "accepted" for a command
 * handed to the background) and an optional object. Also posted on EventBus as an answer.
 */
public class Result {

    private final int execResult;
    private final int cmd;
    private Object obj;

    protected Result(int execResult, int cmd) {
        this.execResult = execResult;
        this.cmd = cmd;
    }

    public static Result getFastResult(int execResult, int cmd) {
        return new Result(execResult, cmd);
    }

    /** Sets the carried object and returns this Result, so calls can be chained. */
    public Result setObj(Object obj) {
        this.obj = obj;
        return this;
    }

    public int getExecResult() {
        return execResult;
    }

    public int getCmd() {
        return cmd;
    }

    public Object getObj() {
        return obj;
    }

    @Override
    public String toString() {
        return "Result{cmd=" + cmd + ", execResult=" + execResult + ", obj=" + obj + "}";
    }
}
