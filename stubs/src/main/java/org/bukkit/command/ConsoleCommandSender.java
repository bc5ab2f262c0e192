// Stand-in for the server API (org.bukkit.command): the server console; it holds every permission.
package org.bukkit.command;

import java.util.logging.Logger;

public class ConsoleCommandSender implements CommandSender {

    private final Logger log;

    public ConsoleCommandSender(Logger log) {
        this.log = log;
    }

    @Override
    public void sendMessage(String message) {
        log.info(message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
