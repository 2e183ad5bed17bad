/*
 * Holds a chat message's type code and content; the sender side is derived from the type rather
 * than stored.
 */
package net.garrimex.data.model.rpa.msg.base;

/**
 * One chat message. Types: agent 100 text / 103 image / 104 video / 105 file, user 200 / 201 /
 * 202 / 204.
 */
public class Message {
    private int msgType;
    private String content;

    public Message() {
    }

    public Message(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isAgentMessage() {
        // Codes 100 to 199 count as agent, so 103 is an agent message and 200 a user one;
        // AgentMessage overrides this to true.
        return msgType >= 100 && msgType < 200;
    }
}
