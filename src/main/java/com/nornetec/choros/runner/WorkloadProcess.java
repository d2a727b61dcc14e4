package com.nornetec.choros.runner;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Locale;

public class WorkloadProcess {
    private Process process;
    private OutputStream stdIn;

    /**
     * The process's stdin is captured once here; write sends every command through it.
     */
    public WorkloadProcess(Process process) {
        this.process = process;
        this.stdIn = process.getOutputStream();
    }

    /**
     * Leaves process and stdIn null, so every method except destroyForcibly throws
     * NullPointerException.
     */
    public WorkloadProcess() {

    }

	/**
	 * @return Process STDOUT of the process NOTE: Do not close until the process has finished
	 */
	public InputStream getInputStream() {
        return process.getInputStream();
    }

	/**
	 * @return Process STDERR of the process NOTE: Do not close until the process has finished
	 */
	public InputStream getErrorStream() {
        return process.getErrorStream();
    }

    public void write(String command) {
        try {
            // Every command ends with the platform line separator and is encoded in the platform
            // default charset; the flush sends it right away.
            stdIn.write(String.format(Locale.ROOT, "%s%n", command).getBytes(Charset.defaultCharset()));
            stdIn.flush();
        } catch (IOException e) {
           throw new RuntimeException(e);
        }
    }

    public boolean isAlive() {
        return process.isAlive();
    }

    public Process destroyForcibly() {
        // stdin is closed before the kill, and a close failure is ignored so the process is still
        // destroyed.
        if (stdIn != null) {
            close(stdIn);
        }
        return process.destroyForcibly();
    }

    private void close(Closeable stdOut) {
        try {
            stdOut.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
