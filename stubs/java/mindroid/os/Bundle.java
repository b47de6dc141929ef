// Stand-in for the Mindroid framework's Bundle: the extras that travel with a pub/sub message.
// The service only passes bundles on, so this one carries no entries.
package mindroid.os;

public class Bundle {

    @Override
    public String toString() {
        return "Bundle{}";
    }
}
