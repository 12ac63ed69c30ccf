/*
 * Captures a definition type at construction and, when run, hands it to setDefinition on the track
 * callback; every run delivers the value captured then, not any later choice.
 */
package com.netease.nim.liveplayer.tasks;

import com.netease.neliveplayer.sdk.model.NEDefinitionData;

/**
 * 设置清晰度任务
 */

final class SetDefinitionTask implements Runnable {

    private final PlayerCore.TrackCallback owner;
    private final NEDefinitionData.DefinitionType definition;

    SetDefinitionTask(PlayerCore.TrackCallback owner, NEDefinitionData.DefinitionType definition) {
        this.owner = owner;
        this.definition = definition;
    }

    @Override
    public void run() {
        owner.setDefinition(definition);
    }
}
