// Stand-in for androidx.fragment's FragmentStrictMode (fragment is not a dependency): a policy
// tells its listener about a violation, and the death penalty rethrows it.
package androidx.fragment.app.strictmode;

public final class FragmentStrictMode {
    public static final class Policy {
        public interface OnViolationListener {
            void onViolation(Violation violation);
        }

        public final OnViolationListener listener;

        public Policy(OnViolationListener listener) {
            this.listener = listener;
        }
    }

    public static void b(Policy policy, Violation violation) {
        policy.listener.onViolation(violation);
    }

    /**
     * Ignores fragmentName; the library logs the violation under it before rethrowing.
     */
    public static void a(String fragmentName, Violation violation) {
        throw violation;
    }
}
