package com.nornetec.choros.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives an external helper process over stdin and stdout; all static state belongs to one helper
 * at a time, and proc is null whenever no helper is running.
 */
public class SystemInfoUtil {
    private static Logger log = LoggerFactory.getLogger(SystemInfoUtil.class);

    private static BufferedWriter bw;
    private static BufferedReader br;

    /**
     * Volatile because the reader thread polls these fields while the synchronized methods change
     * them.
     */
    private static volatile Process proc;
    private static volatile boolean readingFinished;

    static class Writer extends Thread {
        private final String message;
        private final BufferedWriter bw;

        public Writer(String message, BufferedWriter bw) {
            this.message = message;
            this.bw = bw;
        }

        @Override
        public void run() {
            try {
                bw.write(message);
                bw.flush();
            } catch (Exception e) {
                // NOP
            }
        }
    }

    /**
     * Reads helper output until it reports a filename line, the process exits or reading fails;
     * the latch opens on the collecting line, on an error or when reading stops.
     */
    static class Reader extends Thread {
        private final BufferedReader reader;
        private final CountDownLatch countDownLatch;

        public Reader(BufferedReader reader, CountDownLatch countDownLatch) {
            this.reader = reader;
            this.countDownLatch = countDownLatch;
        }

        @Override
        public void run() {
            // readLine blocks, so the loop only notices the flag or process exit after the next
            // line or end of stream.
            while (!readingFinished && proc != null && proc.isAlive())
            {
                try {
                    String line = reader.readLine();
                    if (line != null) {
                        log.debug("SystemInfoHelper: {}", line);
                        if (line.startsWith("filename"))
                            readingFinished = true;
                        else if (line.startsWith("collecting"))
                            countDownLatch.countDown();
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    log.error("Reader", e);
                    readingFinished = true;
                }
            }
            // Opening the latch when reading stops, by end of stream or an error, keeps
            // startCollecting from waiting forever when the helper ends or fails early.
            countDownLatch.countDown();
        }
    }

    /**
     * Returns false if a helper is already running; otherwise waits until the helper reports it is
     * collecting.
     */
    public static synchronized boolean startCollecting()
    {
        if (proc != null) {
            log.error("Collecting systeminfo already");
            return false;
        }

        boolean success = true;
        String path = ApplicationData.getSystemInfoHelperPath().getAbsolutePath();
        try {
            ProcessBuilder pb = new ProcessBuilder(path);
            proc = pb.start();
            bw = new BufferedWriter(new OutputStreamWriter(proc.getOutputStream(), "UTF-8"));
            br = new BufferedReader(new InputStreamReader(proc.getInputStream(), "UTF-8"));
            readingFinished = false;

            CountDownLatch countDownLatch = new CountDownLatch(1);
            new Reader(br, countDownLatch).start();
            // Blocks with the class lock held until the collecting line, a read error or the end of
            // reading; a live helper that prints none of these keeps this call waiting.
            countDownLatch.await();
        } catch (Exception e) {
            success = false;
            log.error("Failed starting SystemInfoHelper: ", e);
        }
        return success;
    }

    /**
     * Requests the XML into a temp file, polls every 250 ms and destroys the helper after 11
     * rounds without a filename line.
     */
    public static synchronized byte[] getSystemInfoBytes()
    {
        if (proc == null) {
            log.error("Trying to get systeminfo without calling collect first");
            return null;
        }

        int round = 0;
        // The file name is the temp directory with the current milliseconds appended, with no
        // separator added here.
        String tempFileName = System.getProperty("java.io.tmpdir") + System.currentTimeMillis() + ".tmp";
        while (!readingFinished) {
            try {
                // wait releases the class lock, so other synchronized calls can run between polls.
                SystemInfoUtil.class.wait(250);
                // The request is resent on every round from a new thread, so a blocked write never
                // stalls this loop.
                new Writer("getxml:" + tempFileName + "\n\r", bw).start();

                if (++round <= 10)
                    continue;

                // Something went wrong, current SystemInfoHelper is probably faulty so we'll kill it...
                proc.destroy();

                break;
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
        // Cleared even after a timeout, so a later startCollecting can start a new helper.
        proc = null;

        byte[] siBytes = null;
        try {
            Path path = Paths.get(tempFileName);
            siBytes = Files.readAllBytes(path);
            Files.delete(path);
        }
        catch (Exception e) {
            log.error("Could not read systeminfo xml", e);
        }

        return siBytes;
    }

    public static synchronized void killHelper()
    {
        if (proc != null) {
            // Kill the process immediately
            proc.destroy();
            proc = null;
        }
    }
}
