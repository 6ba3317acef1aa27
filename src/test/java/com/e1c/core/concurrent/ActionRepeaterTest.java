package com.e1c.core.concurrent;

import com.e1c.base.concurrent.IActionRepeater;
import org.junit.jupiter.api.Test;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ActionRepeaterTest
{
    @Test
    void retriesOnlyConfiguredExceptionsUntilTheLimitOrTheCallbackStops() throws Exception
    {
        List<String> calls = new ArrayList<>();
        IActionRepeater repeater = ActionRepeater.builder()
            .setRepeatExceptions(IOException.class)
            .setMaxAttempts(3)
            .setWaitGaps(1)
            .setOnNextAttempt(a -> calls.add(a.name + " " + a.attempt))
            .build();

        // a subclass of a listed exception is retried until the action succeeds
        assertEquals("done at 3", repeater.repeat(() -> "load", n -> {
            if (n < 3) throw new FileNotFoundException();
            return "done at " + n;
        }));
        assertEquals(List.of("load 1", "load 2"), calls);

        // an unlisted exception leaves at once; a listed one is rethrown after the last attempt
        int[] runs = {0};
        assertThrows(IllegalStateException.class, () -> repeater.repeat(() -> "x", n -> { runs[0]++; throw new IllegalStateException(); }));
        assertEquals(1, runs[0]);
        assertThrows(IOException.class, () -> repeater.repeat(() -> "x", n -> { runs[0]++; throw new IOException(); }));
        assertEquals(4, runs[0]);

        // a callback that answers false stops the retries
        IActionRepeater stopping = ActionRepeater.builder().setWaitGaps(1).setOnNextAttempt(a -> false).build();
        runs[0] = 0;
        assertThrows(IOException.class, () -> stopping.repeat(() -> "x", n -> { runs[0]++; throw new IOException(); }));
        assertEquals(1, runs[0]);
        // runtimeRepeat hands checked failures on unchecked
        RuntimeException e = assertThrows(RuntimeException.class, () -> stopping.runtimeRepeat(() -> "x", n -> { throw new IOException("io"); }));
        assertInstanceOf(IOException.class, e.getCause());
    }
}
