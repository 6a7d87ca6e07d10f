package com.velnorel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Waiting on the stand-in car and the main looper, shared by the driver tests. */
public final class CarTests {
    private CarTests() {
    }

    /**
     * Idles the main looper on every poll so work posted to it runs. Polls about every 10 ms and
     * fails once the timeout passes.
     */
    public static void await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Takes datagrams from the queue until one matches; fails after the timeout. */
    public static byte[] next(BlockingQueue<byte[]> queue, Predicate<byte[]> match, long timeoutMillis) {
        // Array holder, because the lambda can only capture effectively final locals.
        byte[][] found = new byte[1][];
        await(() -> {
            byte[] d;
            // Non-matching datagrams are discarded, not put back.
            while ((d = queue.poll()) != null) {
                if (match.test(d)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        }, timeoutMillis);
        return found[0];
    }

    /** A whole 0xCC 0x5A frame with this command and payload and a valid XOR. */
    public static boolean isFrame(byte[] d, int cmd, int... payload) {
        // Layout is CC 5A, one unchecked byte, cmd, payload length plus 1, the payload, then the
        // XOR of bytes from index 2 to the one before last. Example: a one-byte payload gives 7
        // bytes with d[4] equal to 2.
        if (d.length != payload.length + 6 || d[0] != (byte) 0xCC || d[1] != 0x5A || d[3] != (byte) cmd
                || d[4] != payload.length + 1) {
            return false;
        }
        byte xor = 0;
        for (int i = 2; i < d.length - 1; i++) {
            xor ^= d[i];
        }
        for (int i = 0; i < payload.length; i++) {
            if (d[5 + i] != (byte) payload[i]) {
                return false;
            }
        }
        return xor == d[d.length - 1];
    }

    /** A listener of the given type that writes down the name of each call. */
    public static <T> T recorder(Class<T> type, List<String> calls) {
        // The handler returns null, so this only suits interfaces whose methods return void or
        // objects.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        }));
    }
}
