// Stand-in for the chat API the server bundles (net.md_5.bungee.api.chat): a piece of chat text.
package net.md_5.bungee.api.chat;

public abstract class BaseComponent {

    /** The text with its section-sign colour codes. */
    public abstract String toLegacyText();

    public static String toLegacyText(BaseComponent... components) {
        StringBuilder sb = new StringBuilder();
        for (BaseComponent c : components) {
            sb.append(c.toLegacyText());
        }
        return sb.toString();
    }
}
