/*
 * Names the two climatisation variants that ClimatizationStateData can report from its clima
 * setup.
 */
package onlineservices.rpc.data;

public enum ClimaVariant {
    DEFAULT,
    EXTENDED
}
