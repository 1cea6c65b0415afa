package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Tests only: a VOD module's category tabs changed at the stand-in, as an edited catalogue would leave them. */
public final class ModulesForTests {
    private ModulesForTests() {
    }

    /** Sets the module's categories (ids of collections of type category); returns the ones it had. */
    public static int[] setCategories(BackendServer server, int moduleId, int... collectionIds) {
        synchronized (server.state) {
            JsonObject module = server.state.modules.get(moduleId);
            JsonArray was = module.getAsJsonArray("categories");
            JsonArray now = new JsonArray();
            for (int id : collectionIds) now.add(id);
            module.add("categories", now);
            int[] ids = new int[was.size()];
            for (int i = 0; i < ids.length; i++) ids[i] = was.get(i).getAsInt();
            return ids;
        }
    }
}
