package com.renvivex.en.model.command;

import com.renvivex.en.util.JsonUtil;

/**
 * Base of the command messages exchanged with the PC. The sequence belongs to the message
 * envelope, so it is kept out of the JSON body (SeqBaseMessage carries its own copy in the body).
 */
public class CommandMessage {
    private transient int sequence;

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * The message body as JSON, field names as keys.
     */
    public String toJsonString() {
        return JsonUtil.toJson(this);
    }
}
