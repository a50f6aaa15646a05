// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingChangeTargetEvent.
package net.minecraftforge.event.entity.living;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

/** Posted when a mob is about to change its target; a listener may set another new target or cancel. */
@Cancelable
public class LivingChangeTargetEvent extends LivingEvent {
    @Nullable
    private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, @Nullable LivingEntity originalTarget) {
        super(entity);
        this.newTarget = originalTarget;
    }

    @Nullable
    public LivingEntity getNewTarget() {
        return this.newTarget;
    }

    public interface ILivingTargetType {
    }

    public enum LivingTargetType implements ILivingTargetType {
        MOB_TARGET,
        BEHAVIOR_TARGET
    }
}
