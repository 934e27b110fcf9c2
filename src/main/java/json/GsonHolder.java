/*
 * Holds one Gson instance that is given at construction.
 */
package json;

import com.google.gson.Gson;

public final class GsonHolder {
    public final Gson gson;

    public GsonHolder(Gson gson) {
        this.gson = gson;
    }
}
