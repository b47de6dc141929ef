// Stand-in for the vehicle abstraction layer's Null model: the empty payload of a status request.
package domain.vehicle.v1.models;

public class Null {

    @Override
    public boolean equals(Object o) {
        // Every Null equals every other.
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return Null.class.hashCode();
    }

    @Override
    public String toString() {
        return "Null{}";
    }
}
