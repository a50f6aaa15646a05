// Stand-in for Minecraft's net.minecraft.advancements.AdvancementProgress.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Which criteria of one advancement a player has obtained. */
public class AdvancementProgress {
    private final List<List<String>> requirements;
    /**
     * Only criterion names are kept here, in grant order, with no obtained time as Minecraft's
     * per-criterion progress records.
     */
    private final Set<String> obtained = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement) {
        this.requirements = advancement.requirements();
    }

    public boolean isDone() {
        if (requirements.isEmpty()) {
            return false;
        }
        for (List<String> group : requirements) {
            if (group.stream().noneMatch(obtained::contains)) {
                return false;
            }
        }
        return true;
    }

    public boolean hasProgress() {
        return !obtained.isEmpty();
    }

    /** Marks a criterion obtained; false if unknown or already obtained. */
    public boolean grantProgress(String criterion) {
        boolean known = requirements.stream().anyMatch(group -> group.contains(criterion));
        return known && obtained.add(criterion);
    }

    public Iterable<String> getCompletedCriteria() {
        return new ArrayList<>(obtained);
    }
}
