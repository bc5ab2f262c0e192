// Stand-in for the chat API the server bundles (net.md_5.bungee.api): where a message is shown.
package net.md_5.bungee.api;

public enum ChatMessageType {
    CHAT, SYSTEM, ACTION_BAR
}
