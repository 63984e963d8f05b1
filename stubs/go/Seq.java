// Stand-in for gomobile's go.Seq: the geth AAR's JNI side cannot load here, so this keeps only the
// members that the org.ethereum.geth bindings call. Go-side reference counts are kept in a map.
package go;

import java.util.HashMap;
import java.util.Map;

public final class Seq {
    private static final Map<Integer, Integer> goRefs = new HashMap<>();

    private Seq() {}

    /** Loads the class so that its state is ready before the bindings call into Go. */
    public static void touch() {}

    public static synchronized void incGoRef(int refnum) {
        goRefs.merge(refnum, 1, Integer::sum);
    }

    /** A Java-side proxy of an object that lives on the Go side. */
    public interface Proxy {
        int incRefnum();
    }

    /** The handle of one Go-side object. */
    public static final class Ref {
        public final int refnum;

        public Ref(int refnum) {
            this.refnum = refnum;
        }
    }
}
