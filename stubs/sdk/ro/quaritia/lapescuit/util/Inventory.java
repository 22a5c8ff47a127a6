// Stand-in for Google Play in-app billing (a billing service; not rebuilt): the purchases owned,
// by product id.
package ro.quaritia.lapescuit.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    /**
     * Always empty here.
     */
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
