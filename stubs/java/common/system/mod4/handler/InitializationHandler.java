// Stand-in for the unit's shared service framework (common.system.mod4): builds a dispatcher's
// state data when the dispatcher is initialized.
package common.system.mod4.handler;

/**
 * Runs once from JobBufferingDispatcher.initialize(); the returned state data is kept by the
 * dispatcher and handed to every later handler.
 *
 * @param <T> the dispatcher's state data
 */
public interface InitializationHandler<T> {

    T handle();
}
