/*
 * Creating one only builds and discards an empty HashMap; TileLayer makes one when its class
 * loads.
 */
package app.map3;

import java.util.HashMap;

class WarmupHelper {

    WarmupHelper() {
        new HashMap<>();
    }
}
