// Stand-in for the chat API the server bundles (net.md_5.bungee.api.chat): plain text, colour codes kept as written.
package net.md_5.bungee.api.chat;

public class TextComponent extends BaseComponent {

    private final String text;

    public TextComponent(String text) {
        this.text = text;
    }

    public static BaseComponent[] fromLegacyText(String message) {
        return new BaseComponent[] {new TextComponent(message)};
    }

    public String getText() {
        return text;
    }

    @Override
    public String toLegacyText() {
        return text;
    }
}
