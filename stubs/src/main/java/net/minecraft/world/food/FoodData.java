// Stand-in for Minecraft's net.minecraft.world.food.FoodData.
package net.minecraft.world.food;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;

/** Hunger: exhaustion eats saturation then food; full food heals, empty food hurts. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    public void tick(Player player) {
        Difficulty difficulty = player.level().getDifficulty();
        if (this.exhaustionLevel > 4.0F) {
            this.exhaustionLevel -= 4.0F;
            if (this.saturationLevel > 0.0F) {
                this.saturationLevel = Math.max(this.saturationLevel - 1.0F, 0.0F);
            } else if (difficulty != Difficulty.PEACEFUL) {
                this.foodLevel = Math.max(this.foodLevel - 1, 0);
            }
        }
        boolean regeneration = player.level().getGameRules().getBoolean(GameRules.RULE_NATURAL_REGENERATION);
        if (regeneration && this.saturationLevel > 0.0F && player.isHurt() && this.foodLevel >= 20) {
            if (++this.tickTimer >= 10) {
                float amount = Math.min(this.saturationLevel, 6.0F);
                player.heal(amount / 6.0F);
                this.addExhaustion(amount);
                this.tickTimer = 0;
            }
        } else if (regeneration && this.foodLevel >= 18 && player.isHurt()) {
            if (++this.tickTimer >= 80) {
                player.heal(1.0F);
                this.addExhaustion(6.0F);
                this.tickTimer = 0;
            }
        } else if (this.foodLevel <= 0) {
            if (++this.tickTimer >= 80) {
                if (player.getHealth() > 10.0F || difficulty == Difficulty.HARD || player.getHealth() > 1.0F && difficulty == Difficulty.NORMAL) {
                    player.hurt(player.damageSources().starve(), 1.0F);
                }
                this.tickTimer = 0;
            }
        } else {
            this.tickTimer = 0;
        }
    }

    public int getFoodLevel() {
        return this.foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void addExhaustion(float exhaustion) {
        this.exhaustionLevel = Math.min(this.exhaustionLevel + exhaustion, 40.0F);
    }

    public void setExhaustion(float exhaustion) {
        this.exhaustionLevel = exhaustion;
    }

    public float getSaturationLevel() {
        return this.saturationLevel;
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = saturation;
    }

    public void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        tag.putInt("foodLevel", this.foodLevel);
        tag.putInt("foodTickTimer", this.tickTimer);
        tag.putFloat("foodSaturationLevel", this.saturationLevel);
        tag.putFloat("foodExhaustionLevel", this.exhaustionLevel);
    }

    public void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        if (tag.contains("foodLevel")) {
            this.foodLevel = tag.getInt("foodLevel");
            this.tickTimer = tag.getInt("foodTickTimer");
            this.saturationLevel = tag.getFloat("foodSaturationLevel");
            this.exhaustionLevel = tag.getFloat("foodExhaustionLevel");
        }
    }
}
