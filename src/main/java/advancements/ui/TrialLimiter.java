package advancements.ui;

import skyxnetwork.premiumAdvancements.PremiumAdvancements;

/**
 * The trial's limit: at most MAX_ADVANCEMENTS advancements are loaded or created. There is no
 * key, setting or bypass.
 */
public final class TrialLimiter {

    private static final int MAX_ADVANCEMENTS = 10;

    private TrialLimiter() {
    }

    /** True while count advancements leave room for one more. */
    public static boolean isWithinLimit(int count) {
        return count < MAX_ADVANCEMENTS;
    }

    /** True while the loaded advancements leave room for a new one. */
    public static boolean canCreate() {
        return isWithinLimit(PremiumAdvancements.getInstance().getAdvancementManager().getAdvancements().size());
    }
}
