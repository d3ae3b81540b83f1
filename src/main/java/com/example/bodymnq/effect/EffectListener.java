/*
 * Holds the callback that is told which EffectInfo is being removed.
 */
package com.example.bodymnq.effect;

public class EffectListener {
    public interface Remove {
        void onRemove(EffectInfo effectInfo);
    }
}
