/*
 * Fans log calls out to a set of LogTree instances held in a static array. broadcaster is itself a
 * LogTree; each of its methods copies the argument array and calls the same method on every tree
 * returned by getTrees. The array starts empty, so broadcaster calls do nothing until trees is
 * assigned.
 */
package app.logging;

import java.util.ArrayList;
import java.util.Arrays;

public final class LogFacade {
    /**
     * Shared entry point; logging through it reaches whatever trees are installed at the time of
     * each call.
     */
    public static final CompositeLogTree broadcaster = new CompositeLogTree();
    /**
     * volatile so every broadcaster call reads the array most recently assigned.
     */
    public static volatile LogTree[] trees;

    /**
     * Returns the array object itself.
     */
    public static final LogTree[] getTrees() {
        return trees;
    }

    /**
     * Seven abstract logging methods: debug, info, warning and verbose, plus variants with a
     * Throwable for debug, error and verbose.
     */
    public static abstract class LogTree {
        public LogTree() {
            new ThreadLocal<>();
        }

        public abstract void logDebug(String str, Object... objArr);

        public abstract void logDebugWithThrowable(Throwable th, String str, Object... objArr);

        public abstract void logErrorWithThrowable(Throwable th, String str, Object... objArr);

        public abstract void logInfo(String str, Object... objArr);

        public abstract void logVerbose(String str, Object... objArr);

        public abstract void logVerboseWithThrowable(Throwable th, String str, Object... objArr);

        public abstract void logWarning(String str, Object... objArr);
    }

    /** Forwards every call to all registered trees. */
    public static final class CompositeLogTree extends LogTree {
        public CompositeLogTree() {
        }

        @Override
        public void logDebug(String message, Object... args) {
            // Each tree gets its own copy of args, so a tree that modifies its array does not
            // change what the next tree receives.
            for (LogTree tree : getTrees()) {
                tree.logDebug(message, Arrays.copyOf(args, args.length));
            }
        }

        @Override
        public void logDebugWithThrowable(Throwable throwable, String message, Object... args) {
            for (LogTree tree : getTrees()) {
                tree.logDebugWithThrowable(throwable, message, Arrays.copyOf(args, args.length));
            }
        }

        @Override
        public void logInfo(String message, Object... args) {
            for (LogTree tree : getTrees()) {
                tree.logInfo(message, Arrays.copyOf(args, args.length));
            }
        }

        @Override
        public void logWarning(String message, Object... args) {
            for (LogTree tree : getTrees()) {
                tree.logWarning(message, Arrays.copyOf(args, args.length));
            }
        }

        @Override
        public void logErrorWithThrowable(Throwable throwable, String message, Object... args) {
            for (LogTree tree : getTrees()) {
                tree.logErrorWithThrowable(throwable, message, Arrays.copyOf(args, args.length));
            }
        }

        @Override
        public void logVerbose(String message, Object... args) {
            for (LogTree tree : getTrees()) {
                tree.logVerbose(message, Arrays.copyOf(args, args.length));
            }
        }

        @Override
        public void logVerboseWithThrowable(Throwable throwable, String message, Object... args) {
            for (LogTree tree : getTrees()) {
                tree.logVerboseWithThrowable(throwable, message, Arrays.copyOf(args, args.length));
            }
        }
    }

    static {
        new ArrayList<>();
        // An empty array makes every broadcaster call a no-op until trees is set.
        trees = new LogTree[0];
    }
}
