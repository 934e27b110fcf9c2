/*
 * Consumer adapter; it reads the owner's pendingResult as each value arrives and passes the value
 * to it.
 */
package ads.pangle;

import java.util.function.Consumer;

public final class ConsumerBridge implements Consumer {
    public final TestToolHost owner;
    public ConsumerBridge(TestToolHost owner) { this.owner = owner; }

    @Override
    public final void accept(Object value) {
        owner.pendingResult.accept(value);
    }

    
}
