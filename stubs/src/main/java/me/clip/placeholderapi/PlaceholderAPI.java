// Stand-in for PlaceholderAPI's static entry point: resolves %identifier_params% through the expansions.
package me.clip.placeholderapi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    // The identifier runs up to the first underscore; the rest up to the closing % is the params.
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%]+)%");

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        PlaceholderAPIPlugin papi = PlaceholderAPIPlugin.getInstance();
        if (text == null || papi == null) {
            return text;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = papi.getExpansion(matcher.group(1));
            String value = expansion == null ? null : expansion.onPlaceholderRequest(player, matcher.group(2));
            // An unknown identifier or a null answer leaves the placeholder as written.
            matcher.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
