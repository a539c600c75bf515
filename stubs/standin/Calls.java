// Shared call record of the SDK stand-ins in stubs/ (no SDK of its own): each stand-in member adds "Member(input)".
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Calls {
    private Calls() {}

    /** Every recorded call, oldest first. */
    public static final List<String> log = new CopyOnWriteArrayList<>();

    public static String add(String call) {
        log.add(call);
        return call;
    }
}
