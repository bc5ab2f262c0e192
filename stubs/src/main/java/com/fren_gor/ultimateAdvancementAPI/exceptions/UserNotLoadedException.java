// Stand-in for UltimateAdvancementAPI's UserNotLoadedException: thrown for a player whose data is not loaded.
package com.fren_gor.ultimateAdvancementAPI.exceptions;

import java.util.UUID;

public class UserNotLoadedException extends RuntimeException {

    public UserNotLoadedException(UUID uuid) {
        super("User " + uuid + " is not loaded");
    }
}
