// Stand-in for the unit's shared service framework (common.system.mod4): handles a Timeout that
// still belongs to the current job.
package common.system.mod4.handler;

/**
 * @param <T> the dispatcher's state data
 */
public interface TimeoutHandler<T> {

    void handle(Timeout timeout, T stateData);
}
