/*
 * CommandMessage subtype with no fields of its own, so it carries only what CommandMessage
 * defines.
 */
package com.renvivex.en.model.command;

public class EmptyMessage extends CommandMessage {
}
