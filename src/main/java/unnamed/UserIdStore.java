package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class UserIdStore {

	SharedPreferences prefs = null;

	/**
	 * The instance is rebuilt whenever a Context with another application context is passed. The
	 * id survives because every instance reads the same preferences file.
	 */
	private static UserIdStore instance = null;

	private static Context appContext = null;

	/**
	 * Private constructor
	 */
	private UserIdStore(Context c) {
		// A private-mode file, readable only by this app.
		this.prefs = c.getSharedPreferences("SLSharedPreferences",
				Context.MODE_PRIVATE);
	}

	/**
	 * Get an instance of the class
	 * @param c The context
	 * @return The class instance
	 */
	public static synchronized UserIdStore getInstance(Context c) {
		// Initialize the singleton instance
		if (UserIdStore.instance == null
				|| !c.getApplicationContext().equals(UserIdStore.appContext)) {
			// Save the application context, which outlives any activity passed in
			UserIdStore.appContext = c.getApplicationContext();
			// Create the instance
			UserIdStore.instance = new UserIdStore(c);
		}
		
		// Return the singleton instance
		return UserIdStore.instance;
	}

	
	/**
	 * Try to get the userId.  If the Id has not been generated yet,
	 * generate it, and store it for future queries.
	 * @return The user ID
	 */
	public final String getUserId() {
		// Set the default user ID to use
		String userId = null;
		
		// Get the userId, if it has been set
		if (this.prefs.contains("userId")) {
			// Retrieve the user ID
			userId = this.prefs.getString("userId", null);
		}
		else {
			// Create the user ID
			userId = UUID.randomUUID().toString();
			
			// Save the user ID
			SharedPreferences.Editor editor = this.prefs.edit();
			// A random UUID is made only when no id is stored yet.
			editor.putString("userId", userId);
			// commit writes at once, so later instances read this same id.
			editor.commit();
		}
		
		// Return the user ID
		return userId;
	}
}
