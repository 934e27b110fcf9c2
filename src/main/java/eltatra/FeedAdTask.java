/*
 * Runnable that FeedAdLoader posts to pass a list of cached-ad hash codes to the loader's
 * listener. Every type value, whether 0, 1, 2 or anything else, ends in the same accept call, so
 * type does not change what happens.
 */
package eltatra;

import java.util.ArrayList;

public final class FeedAdTask implements Runnable {
    public final int type;
    public final FeedAdLoader owner;
    public final ArrayList adList;

    public FeedAdTask(FeedAdLoader owner, ArrayList adList, int type) {
        this.type = type;
        this.owner = owner;
        this.adList = adList;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                this.owner.listener.accept(this.adList);
                return;
            case 1:
                this.owner.listener.accept(this.adList);
                return;
            case 2:
                this.owner.listener.accept(this.adList);
                return;
            default:
                this.owner.listener.accept(this.adList);
                return;
        }
    }
}
