// Stand-in for the server API (org.bukkit.inventory): a trading window: two payment slots, then the result.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class MerchantInventory extends Inventory {

    private final Merchant merchant;

    public MerchantInventory(Merchant merchant) {
        super(InventoryType.MERCHANT, 3, "Merchant");
        this.merchant = merchant;
    }

    public Merchant getMerchant() {
        return merchant;
    }
}
