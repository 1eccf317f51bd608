/*
 * Checks how CallLogContainer.recordCall groups CallRecords into CallLogEntry objects, once with
 * true passed to the constructor and once with false. With true, every form of one number lands in
 * a single entry, and a row read twice counts once. With false, calls to the same number are
 * joined or split by their type and their gap in minutes, as traced in the second test.
 */
package com.rennerio.fab.events;

import com.rennerio.fab.events.CallLogContainer.CallLogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CallLogContainerTest {
    {
        // As an instance initializer this runs once for each test, since JUnit builds a new test
        // object for every test method.
        new AppHost();  // a fresh process: no CallLogCache listeners left from other tests
    }

    /**
     * Passes the number as both of the first two strings and places minute m at m × 60 000 ms
     * after a fixed base, so minute 90 is 5 400 000 ms after minute 0.
     */
    private static CallRecord call(int id, String number, int type, int minute, long duration) {
        return new CallRecord(id, number, number, type, 1_700_000_000_000L + minute * 60000L, duration);
    }

    @Test
    public void mergedModeKeepsOneEntryPerNumberInAnyForm() {
        CallLogContainer log = new CallLogContainer(true);
        CallLogEntry bob = log.recordCall(call(1, "+15550100200", 1, 0, 30), null);
        log.recordCall(call(2, "5550100", 2, 1, 0), null);
        log.recordCall(call(3, "15550100", 2, 2, 0), null);  // 7 and 8 digits: compared whole
        assertSame(bob, log.recordCall(call(4, "5550100200", 0, 90, 10), null));
        // Recording id 4 a second time adds nothing: useCount stays 2, callIds stays [1, 4], and
        // requestCount is 4 after five recordCall calls.
        log.recordCall(call(4, "5550100200", 0, 90, 10), null);  // the same row read again

        // The three entries are bob's and one each for the seven-digit and eight-digit numbers,
        // which match neither each other nor bob.
        assertEquals(3, log.entries.size());
        assertSame(bob, log.entries.get(0));
        assertEquals(2, bob.useCount);
        assertEquals(Arrays.asList(1, 4), bob.callIds);
        assertEquals(4, log.requestCount);
    }

    @Test
    public void unmergedModeJoinsMissedToMissedAndAnsweredWithinFiveMinutes() {
        CallLogContainer log = new CallLogContainer(false);
        CallLogEntry missed = log.recordCall(call(1, "5550100100", 2, 0, 0), null);
        // Two type-2 calls 30 minutes apart still share one entry.
        assertSame(missed, log.recordCall(call(2, "5550100100", 2, 30, 0), null));
        // A type-0 call one minute later starts a new entry, and so does the type-1 call after it.
        CallLogEntry unanswered = log.recordCall(call(3, "5550100100", 0, 31, 0), null);
        assertNotSame(missed, unanswered);
        CallLogEntry answered = log.recordCall(call(4, "5550100100", 1, 32, 20), null);
        assertNotSame(unanswered, answered);
        // Call 5 comes four minutes after call 4 and both are type 1, so it joins that entry.
        assertSame(answered, log.recordCall(call(5, "5550100100", 1, 36, 20), null));
        // Call 6 comes six minutes after call 5 and ten after call 4, past five minutes either
        // way, so it starts a new entry; type-2 call 7, one minute later, does too.
        CallLogEntry later = log.recordCall(call(6, "5550100100", 1, 42, 20), null);
        assertNotSame(answered, later);
        assertNotSame(later, log.recordCall(call(7, "5550100100", 2, 43, 0), null));

        // The five entries hold calls 1 and 2, call 3, calls 4 and 5, call 6, and call 7.
        assertEquals(5, log.entries.size());
        assertEquals(Arrays.asList(4, 5), answered.callIds);
    }
}
