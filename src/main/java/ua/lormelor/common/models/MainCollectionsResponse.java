/*
 * Gson shape of the main-page collections reply. The list sits under data.collections, inside the
 * nested Data object.
 */
package ua.lormelor.common.models;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class MainCollectionsResponse {
    @SerializedName("data")
    private final Data data;

    public MainCollectionsResponse(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    /**
     * Mirrors the JSON object under "data" and holds its "collections" array.
     */
    public static class Data {
        @SerializedName("collections")
        private final List<MainCollection> collections;

        public Data(List<MainCollection> collections) {
            this.collections = collections;
        }

        public List<MainCollection> getCollections() {
            return collections;
        }
    }
}
