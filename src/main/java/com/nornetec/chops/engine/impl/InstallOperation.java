/*
 * Applies the changes to one file as separate install steps: a replace step renames a newly
 * written file over the old one, a download step fetches remote chunks into a byte range of the
 * target, and a copy step copies a byte range out of the previously installed file. Download and
 * copy steps both run through LocalCopyOperation.commonRun, which resolves and opens the target
 * under the directory given to setDlcDirectory and passes its channel to a RunnableUpdate
 * callback. Neighbouring steps of the same kind can be merged with canExtendWith and extend, so
 * one run covers a longer contiguous range. Download and copy runs report their bytes to the
 * progress models and raise the phase's successful-operation count.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.model.FileSystemChunk;
import com.nornetec.chops.progress.UpdateProgressModel;
import com.nornetec.chops.service.ChunkOutputStream;
import com.nornetec.chops.service.impl.ChunkFetcher;
import com.nornetec.chops.service.impl.ChunkHashServiceImpl;
import com.nornetec.chops.service.impl.FetchResult;
import com.nornetec.chops.values.ChunkHash;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface InstallOperation {

    /**
     * Interface constants are implicitly static, so this single logger is shared by all the nested
     * implementations, including the static commonRun.
     */
    Logger log = LoggerFactory.getLogger(InstallOperation.class);

    void setDlcDirectory(File dlcDirectory);

    void setOriginalDlcDirectory(File originalDlcDirectory);

    void run(UpdatePhase updatePhase,
             UpdateProgressModel downloadUpdateModel,
             UpdateProgressModel installUpdateModel,
             UpdatePhase.UpdatePhaseStatistics statistics) throws Exception;

    /**
     * Callers must only call extend after this returns true: the download and copy extend methods
     * cast their argument without checking it, so any other operation type fails with a
     * ClassCastException.
     */
    boolean canExtendWith(InstallOperation compactOperation);

    void extend(InstallOperation compactOperation);

    /**
     * Replaces a file as a whole; its source and target are fixed absolute files, so the directory
     * setters and merging do nothing here.
     */
    class FileReplaceOperation implements InstallOperation {

        private final File newFile;
        private final File oldFile;

        public FileReplaceOperation(File oldFile, File incoming) {
            this.oldFile = oldFile;
            newFile = incoming;
        }

        @Override
        public void setDlcDirectory(File dlcToInstallDirectory) {
        }

        @Override
        public void setOriginalDlcDirectory(File dlcToInstallDirectory) {
        }

        @Override
        public void run(UpdatePhase updatePhase,
                        UpdateProgressModel downloadUpdateModel,
                        UpdateProgressModel installUpdateModel,
                        UpdatePhase.UpdatePhaseStatistics statistics) throws Exception {
            // The old file is removed first because File.renameTo may fail when the destination
            // already exists. A missing old file is not an error, which lets the same step create
            // a file that is new.
            if (oldFile.exists() && !oldFile.delete()) {
                throw new RuntimeException("deletion of old file failed " + oldFile.getAbsolutePath());
            }
            // Rename is tried up to ten times (tries runs 10 down to 1), sleeping 100 ms after
            // each failure, so a rename that keeps failing gives up after about one second.
            int tries  = 10;
            boolean renamed = false;
            while (tries -- > 0 && !renamed) {
                if (newFile.renameTo(oldFile)) {
                    renamed = true;
                    break;
                } else {
                    Thread.sleep(100);
                }
            }
            // At this point the old file is already deleted, so this failure leaves the target
            // path empty.
            if (!renamed) {
                throw new RuntimeException("rename of new file failed");
            }
        }

        @Override
        public boolean canExtendWith(InstallOperation installOperation) {
            return false;
        }

        @Override
        public void extend(InstallOperation installOperation) {
        }
    }

    /**
     * Downloads one or more remote chunks and writes them one after another into the target,
     * starting at writeStart.
     */
    class RemoteDownloadOperation implements InstallOperation {

        private long writeEnd;
        private long writeStart;
        private final ChopsFile<DisembodiedChunk> remote;
        /**
         * Always holds at least one chunk, because the constructor starts it with one and extend
         * only appends. Its order is the order in which chunks are written.
         */
        private ImmutableList<DisembodiedChunk> remoteChunks;
        private File dlcDirectory;

        public RemoteDownloadOperation(
                long writeStart,
                long writeEnd,
                ChopsFile<DisembodiedChunk> remote,
                DisembodiedChunk remoteChunk) {
            this.writeEnd = writeEnd;
            this.writeStart = writeStart;
            this.remote = remote;
            this.remoteChunks = ImmutableList.of(remoteChunk);
        }

        /**
         * The end is derived from the chunk length; for example, offset 4096 and a 1000-byte chunk
         * give the range 4096-5096.
         */
        public RemoteDownloadOperation(ChopsFile<DisembodiedChunk> remote, long writeOffset, DisembodiedChunk remoteChunk) {
            this(writeOffset, writeOffset + remoteChunk.getLength(), remote, remoteChunk);
        }

        @Override
        public String toString() {
            return "remote download (" + remote.getPath() + ") to " + writeStart + "-" + writeEnd;
        }

        @Override
        public void setDlcDirectory(File dlcDirectory) {
            this.dlcDirectory = dlcDirectory;
        }

        @Override
        public void setOriginalDlcDirectory(File dlcToInstallDirectory) {
            // download has no original file
        }

        public File getDlcDirectory() {
            return dlcDirectory;
        }

        @Override
        public void run(
                final UpdatePhase update,
                final UpdateProgressModel downloadUpdateModel,
                final UpdateProgressModel installUpdateModel,
                final UpdatePhase.UpdatePhaseStatistics statistics) throws Exception {
            LocalCopyOperation.commonRun(update, downloadUpdateModel, installUpdateModel, statistics, remote, dlcDirectory, new RunnableUpdate() {
                @Override
                public void run(FileChannel targetChannel) throws Exception {
                    // At most ten fetches run at once. The list is never empty, so the pool size
                    // is at least 1, which newFixedThreadPool requires.
                    int parallelism = Math.min(remoteChunks.size(), 10);

                    ExecutorService executorService = Executors.newFixedThreadPool(parallelism);
                    ArrayList<Future<FetchResult>> downloadResults = new ArrayList<Future<FetchResult>>();
                    try {

                    for (DisembodiedChunk remoteChunk : remoteChunks) {
                        // Each chunk gets its own fetcher, submitted to the pool, so downloads
                        // overlap. The callback stream only logs fetch failures; the data itself
                        // is read later from each FetchResult.
                        ChunkFetcher fetcher = update.config.createChunkFetcher(new ChunkHashServiceImpl(), new ChunkOutputStream() {
                            @Override
                            public boolean write(byte[] data, int downloadSize, ChunkHash hash, int length, int index, double availableBytesPerSecond) {
                                return false;
                            }

                            @Override
                            public void registerHashFailure() {
                            }

                            @Override
                            public void registerFetchFailure(IOException e) {
                                log.info("chunk fetch failed", e);
                            }

                            @Override
                            public void registerLengthFailure() {

                            }

                            @Override
                            public void registerInterrupt(InterruptedException e) {

                            }
                        }, 0, remoteChunk, 10, TimeUnit.SECONDS);

                        downloadResults.add(executorService.submit(fetcher));
                    }

                    // Futures are taken in submission order, so chunks are written back to back in
                    // list order even when they finish downloading in a different order; get
                    // blocks until that chunk is ready and rethrows its failure.
                    long position = writeStart;
                    for (Future<FetchResult> resultFuture : downloadResults) {

                        FetchResult result = resultFuture.get();

                        Chunk remoteChunk = result.getChunk();

                        // Download progress counts compressed bytes, while the install progress
                        // below counts the uncompressed bytes written.
                        downloadUpdateModel.onProcessedBytes(remoteChunk.getCompressedLength());

                        ReadableByteChannel inputChannel = Channels.newChannel(result.getByteStream());

                        try {

                            long remaining = remoteChunk.getLength();

                            long transferred = 0;

                            // transferFrom may move fewer bytes than asked, so the loop keeps
                            // going from the advanced position until the chunk's full length is
                            // written.
                            while (remaining > 0) {
                                long tx = targetChannel.transferFrom(inputChannel, position, remaining);
                                position += tx;
                                remaining -= tx;
                                transferred += tx;

                                // back off briefly when nothing could be transferred
                                if (tx == 0) {
                                    Thread.sleep(10);
                                }
                            }

                            if (transferred != remoteChunk.getLength()) {
                                throw new RuntimeException("transferred wrong amount of data (" + transferred + " != " + remoteChunk.getLength() + ")");
                            }

                            installUpdateModel.onProcessedBytes(transferred);

                            inputChannel.close();
                        } finally {
                            inputChannel.close();
                        }
                    }

                    } finally {
                        // shutdown lets fetches that are still running finish but accepts no new
                        // ones; it runs even when a get or a write throws.
                        executorService.shutdown();
                    }

                    // One merged download counts as a single successful operation, however many
                    // chunks it wrote.
                    statistics.successfulUpdateOperations++;
                }
            }, writeEnd);
        }

        @Override
        public boolean canExtendWith(InstallOperation installOperation) {
            if (installOperation instanceof RemoteDownloadOperation) {
                RemoteDownloadOperation other = (RemoteDownloadOperation) installOperation;
                // Only download ranges that meet end to start can be merged; for example, 0-100
                // followed by 100-250 merges, but 0-100 followed by 150-250 does not.
                return this.writeEnd == other.writeStart;
            }
            return false;
        }

        @Override
        public void extend(InstallOperation installOperation) {
            RemoteDownloadOperation other = (RemoteDownloadOperation) installOperation;
            // Merging 0-100 with 100-250 gives 0-250, with this step's chunks followed by the
            // other's, matching the order in which run writes them.
            this.writeStart = Math.min(writeStart, other.writeStart);
            this.writeEnd = Math.max(writeEnd, other.writeEnd);
            ImmutableList.Builder<DisembodiedChunk> chunks = ImmutableList.builder();
            chunks.addAll(remoteChunks);
            chunks.addAll(other.remoteChunks);
            remoteChunks = chunks.build();
        }
    }

    /**
     * Copies a byte range from the same file in the original directory to a possibly different
     * range of the target, reusing data that is already present locally.
     */
    class LocalCopyOperation implements InstallOperation {

        private long readEnd;
        private long readStart;

        private long writeEnd;
        private long writeStart;

        private final ChopsFile<DisembodiedChunk> remote;
        private File dlcDirectory;
        private File originalDlcDirectory;

        public LocalCopyOperation(long readStart, long readEnd, long writeStart, long writeEnd, ChopsFile<DisembodiedChunk> remote) {
            this.readStart = readStart;
            this.readEnd = readEnd;
            this.writeEnd = writeEnd;
            this.writeStart = writeStart;
            this.remote = remote;
        }

        /**
         * The write range is sized from the remote chunk, and the lengths are checked to match so
         * that the copied bytes fill exactly the target slot.
         */
        public LocalCopyOperation(ChopsFile<DisembodiedChunk> remote, FileSystemChunk localChunk, long writeOffset, DisembodiedChunk remoteChunk) {
            this(localChunk.getStartOffsetInFile(),
                    localChunk.getStartOffset() + localChunk.getLength(),
                    writeOffset,
                    writeOffset + remoteChunk.getLength(),
                    remote);
            Preconditions.checkArgument(localChunk.getLength() == remoteChunk.getLength(), "chunk lengths must match");
        }

        @Override
        public String toString() {
            return "local copy (" + remote.getPath() + ") from " + this.readStart + "-" + this.readEnd + " to " + writeStart + "-" + writeEnd;
        }

        @Override
        public void run(
                final UpdatePhase update,
                UpdateProgressModel downloadUpdateModel,
                final UpdateProgressModel installUpdateModel,
                final UpdatePhase.UpdatePhaseStatistics statistics) throws Exception {
            commonRun(update, downloadUpdateModel, installUpdateModel, statistics, remote, dlcDirectory, new RunnableUpdate() {
                @Override
                public void run(FileChannel targetChannel) throws Exception {
                    // Reads from the file under the original directory, so setOriginalDlcDirectory
                    // must be called before run, just as setDlcDirectory is for the target.
                    File source = resolveInDirectory(originalDlcDirectory, remote.getPath());
                    FileInputStream inputStream = new FileInputStream(source);
                    FileChannel sourceChannel = inputStream.getChannel();
                    try {
                        // transferTo writes at the target channel's position, so the position is
                        // set to writeStart first. A single call must move the whole range,
                        // otherwise the step fails.
                        targetChannel.position(writeStart);
                        long transferred = sourceChannel.transferTo(readStart, readEnd - readStart, targetChannel);
                        if (transferred != readEnd - readStart) {
                            throw new RuntimeException("transferred wrong amount of data");
                        }
                        installUpdateModel.onProcessedBytes(transferred);
                        statistics.successfulUpdateOperations++;
                    } finally {
                        try {
                            sourceChannel.close();
                        } catch (IOException e) {
                            log.warn("failed to close file handle", e);
                        }
                    }
                }
            }, writeEnd);
        }

        @Override
        public boolean canExtendWith(InstallOperation installOperation) {
            if (installOperation instanceof LocalCopyOperation) {
                LocalCopyOperation other = (LocalCopyOperation) installOperation;
                // Both ranges must be contiguous. For example, read 0-64 to write 128-192 followed
                // by read 64-96 to write 192-224 merges into read 0-96 to write 128-224.
                return this.readEnd == other.readStart && this.writeEnd == other.writeStart;
            }
            return false;
        }

        @Override
        public void extend(InstallOperation installOperation) {
            LocalCopyOperation other = (LocalCopyOperation) installOperation;
            this.readStart = Math.min(readStart, other.readStart);
            this.readEnd = Math.max(readEnd, other.readEnd);
            this.writeStart = Math.min(writeStart, other.writeStart);
            this.writeEnd = Math.max(writeEnd, other.writeEnd);
        }

        @Override
        public void setDlcDirectory(File dlcDirectory) {
            this.dlcDirectory = dlcDirectory;
        }

        @Override
        public void setOriginalDlcDirectory(File originalDlcDirectory) {
            this.originalDlcDirectory = originalDlcDirectory;
        }

        public File getDlcDirectory() {
            return dlcDirectory;
        }

        /**
         * Opens the target in append mode, creating parent directories as needed, and hands its
         * channel to the runnable. Exceptions from the runnable are logged and rethrown as an
         * IOException, so callers see the copy or download fail; an interrupt passes through as is.
         */
        public static void commonRun(
                UpdatePhase update,
                UpdateProgressModel downloadUpdateModel,
                UpdateProgressModel installUpdateModel,
                UpdatePhase.UpdatePhaseStatistics statistics,
                ChopsFile<DisembodiedChunk> remoteFile,
                File dlcDirectory,
                RunnableUpdate runnable,
                long requiredTargetFileLength) throws IOException, InterruptedException {

            // A shared counter used to inject test errors: only the call that brings it to exactly
            // zero fails, and every call decrements it.
            if (UpdatePhase.injectTestErrorAtOp.decrementAndGet() == 0) {
                log.error("injecting an error");
                throw new RuntimeException("injected error");
            }

            File target = resolveInDirectory(dlcDirectory, remoteFile.getPath());

            // Parent directories are created only if they are missing, so a target in a new
            // subdirectory can be written.
            if (!target.getParentFile().exists() && !target.getParentFile().mkdirs()) {
                throw new RuntimeException("failed to create directories for file");
            }

            // Append mode keeps any existing content instead of truncating the file, so earlier
            // steps that wrote other ranges of the same target are not lost.
            FileOutputStream outputStream = new FileOutputStream(target, true);
            FileChannel targetChannel = outputStream.getChannel();
            try {
                runnable.run(targetChannel);
            } catch (InterruptedException e) {
                throw e;
            } catch (Exception e) {
                log.error("failed to run update", e);
                throw new IOException("failed to run update", e);
            } finally {
                try {
                    targetChannel.close();
                } catch (IOException exception) {
                    log.error("failed to free resources", exception);
                }
            }
        }

        /**
         * Resolves the relative path against the directory, treating a null or empty directory as
         * the working directory for the check, and throws if the canonical result lies outside it.
         */
        private static File resolveInDirectory(File directory, String path) throws IOException {
            File base = (directory == null || directory.getPath().isEmpty()) ? new File(".") : directory;
            File canonicalBase = base.getCanonicalFile();
            File canonicalResolved = new File(base, path).getCanonicalFile();
            // Path.startsWith compares whole name elements. For example, with base /data, the path
            // ../etc/x resolves to /etc/x and is rejected, and /data2/x does not count as inside
            // /data.
            if (!canonicalResolved.toPath().startsWith(canonicalBase.toPath())) {
                throw new IOException("file path points outside of directory: " + path);
            }
            return new File(directory, path);
        }
    }

    /**
     * Callback that receives the open target channel. commonRun owns the channel and closes it
     * after the callback returns or throws.
     */
    static interface RunnableUpdate {
        void run(FileChannel targetChannel) throws Exception;
    }
}
