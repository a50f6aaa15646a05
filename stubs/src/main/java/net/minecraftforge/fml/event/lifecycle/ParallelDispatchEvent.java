// Stand-in for Forge's net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

/** A lifecycle event whose enqueued work runs on the main thread right after the event. */
public class ParallelDispatchEvent extends Event {
    private final java.util.List<Runnable> work = new java.util.ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(() -> {
            try {
                runnable.run();
                future.complete(null);
            } catch (RuntimeException | Error e) {
                future.completeExceptionally(e);
                throw e;
            }
        });
        return future;
    }

    /** Runs the enqueued work in order (the loader calls this after posting). */
    public void runEnqueuedWork() {
        for (Runnable r : work) {
            r.run();
        }
        work.clear();
    }
}
