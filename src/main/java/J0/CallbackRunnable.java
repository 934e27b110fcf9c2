package J0;

import eltatra.FeedAdLoader;

import java.util.ArrayList;

/**
 * Kind 25: a feed load failed, so the waiting listener is answered with an empty id list.
 */
public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public CallbackRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 25:
                ((FeedAdLoader) target).listener.accept(new ArrayList());
                return;
        }
    }
}
