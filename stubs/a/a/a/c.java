// Stand-in for the SDK's event bus: posts events to greenrobot EventBus's default bus.
package a.a.a;

import org.greenrobot.eventbus.EventBus;

public class c {
    private static final c INSTANCE = new c();

    public static c d() {
        return INSTANCE;
    }

    public void a(Object event) {
        EventBus.getDefault().post(event);
    }
}
