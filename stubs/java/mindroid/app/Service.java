// Stand-in for the Mindroid framework's Service: the base of a component that the framework
// creates, gives a context, and later destroys.
package mindroid.app;

import mindroid.content.Context;

public abstract class Service {

    private Context mBaseContext;

    /** Called by the host before onCreate. */
    public void attachBaseContext(Context base) {
        mBaseContext = base;
    }

    public Context getBaseContext() {
        return mBaseContext;
    }

    public void onCreate() {
        // Nothing to do unless a subclass overrides it.
    }

    public void onDestroy() {
        // Nothing to do unless a subclass overrides it.
    }
}
