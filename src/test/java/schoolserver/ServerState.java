package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Test access to the stand-in server's state: what the tests arrange or check beyond the app's screens. */
public final class ServerState {

	private ServerState() {
	}

	/** Lets the account log in from this device without the new-device check, as a phone used before. */
	public static void knowDevice(SchoolServer server, String mobile, String msn) {
		JsonObject device = new JsonObject();
		device.addProperty("id", server.store.id());
		device.addProperty("msn", msn);
		device.addProperty("mobileType", "Android");
		device.addProperty("appType", "1");
		device.addProperty("mobileState", "0");
		device.addProperty("updateTime", "");
		JsonArray devices = server.store.find("families", "mobile", mobile).getAsJsonArray("devices");
		devices.add(device);
	}

	/** The first stored object of a collection whose key holds the value, or null. */
	public static JsonObject find(SchoolServer server, String collection, String key, String value) {
		return server.store.find(collection, key, value);
	}

	/** Stores one more object in a collection, as the school's side of the server would. */
	public static void add(SchoolServer server, String collection, JsonObject object) {
		server.store.col(collection).add(object);
	}

	/** Every stored object of a collection whose key holds the value. */
	public static java.util.List<JsonObject> where(SchoolServer server, String collection, String key, String value) {
		return server.store.where(collection, key, value);
	}
}
