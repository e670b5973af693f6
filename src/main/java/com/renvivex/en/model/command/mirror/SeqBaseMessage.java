/*
 * Command message that keeps its own sequence number and passes each set value up to the parent
 * class.
 */
package com.renvivex.en.model.command.mirror;

import com.renvivex.en.model.command.CommandMessage;

public class SeqBaseMessage extends CommandMessage {
    private int sequence;

    @Override
    public int getSequence() {
        return sequence;
    }

    @Override
    public void setSequence(int sequence) {
        // Passing the value up keeps the parent's copy equal to the one returned here.
        super.setSequence(sequence);
        this.sequence = sequence;
    }
}
