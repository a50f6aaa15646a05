// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance.
package net.minecraft.world;

/** The local difficulty at a place. */
public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = calculate(base, levelTime, chunkInhabitedTime, moonBrightness);
    }

    public Difficulty getDifficulty() {
        return base;
    }

    public float getEffectiveDifficulty() {
        return effectiveDifficulty;
    }

    public boolean isHard() {
        return effectiveDifficulty >= Difficulty.HARD.ordinal();
    }

    public float getSpecialMultiplier() {
        if (effectiveDifficulty < 2.0F) {
            return 0.0F;
        }
        return effectiveDifficulty > 4.0F ? 1.0F : (effectiveDifficulty - 2.0F) / 2.0F;
    }

    /** Plain rule: the difficulty's id, scaled from 0.75 up to 1.25 as the world ages over its first hundred days. */
    private static float calculate(Difficulty difficulty, long levelTime, long inhabited, float moon) {
        if (difficulty == Difficulty.PEACEFUL) {
            return 0.0F;
        }
        float age = Math.max(0.0F, Math.min(1.0F, levelTime / (100.0F * 24000.0F)));
        return difficulty.getId() * (0.75F + 0.5F * age);
    }
}
