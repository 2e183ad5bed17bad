package net.garrimex.data.model.rpa.msg;

import net.garrimex.data.model.rpa.msg.base.RichMessage;

/**
 * A message from a support agent; its parts get the agent types.
 */
public class AgentMessage extends RichMessage {

    /**
     * Overrides the type-range check, so this holds whatever msgType is set.
     */
    @Override
    public boolean isAgentMessage() {
        return true;
    }
}
