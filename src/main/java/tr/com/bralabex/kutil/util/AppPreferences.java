package tr.com.bralabex.kutil.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Thin wrapper over one SharedPreferences file named after the application's package name.
 */
public class AppPreferences {
    /***
     * Global instance variable of AppPreferences. Just singleton class
     */
    private static AppPreferences instance;
    /**
     * Context of the current application
     */
    private Context context;

    /**
     * Defined as protected. It can be reached only in the package and subclasses
     * @param context:Application Context
     */
    protected AppPreferences(Context context) {
        this.context = context;
        // Any construction, including by a subclass, becomes the shared instance returned by
        // getInstance.
        instance = this;
    }

    /**
     * Return the Instance of this class. If there is no instance of this variable it's automatically create
     *
     * @param context
     * @return
     */
    public static AppPreferences getInstance(Context context) {
        // The context is used only on first creation; later calls keep the first context and
        // ignore the argument.
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /**
     * Store JSON Object into to App SharedPrefences.
     *
     * @param key        : For Store the JSONObject to App SharedPrefrences
     * @param jsonObject : AS STRING JSONObject Value
     * @return : True if its succeed
     */
    public boolean setObject(String key, JSONObject jsonObject) throws NullPointerException {

        // The package name is logged only when Log is in debug mode.
        Log.i("PackegeName: " + context.getPackageName());
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // The key is checked only after the editor is opened, but before anything is written. A
        // null jsonObject removes the key.
        if (key == null)
            throw new NullPointerException("key can not be null");
        editor.putString(key, jsonObject == null ? null : jsonObject.toString());
        // commit writes synchronously and returns false if the write failed.
        return editor.commit();
    }

    /**
     * Store String Value to Shared prefrences
     *
     * @param key   : For Store above String to SharedPrefrences
     * @param value : AS STRING Specified Value
     * @return : True if its succeed
     */
    public boolean setObject(String key, String value) throws NullPointerException {

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (key == null)
            throw new NullPointerException("Key can not be null");
        // A null value is passed through to the editor unchanged.
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * When you store data as JsonObject you can get it back as JSONObject Format from sharedPrefrences using this method
     *
     * @param key : Value that is storing to the SharedPrefrences
     * @return : if there is no value for the given key . return null for SharedPrefrences
     */
    public JSONObject getObject(String key) {
        JSONObject object = null;
        SharedPreferences sp = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        // A missing key yields null; text that is not valid JSON is logged and also yields null.
        String objectString = sp.getString(key, null);

        if (objectString != null) {
            try {
                object = new JSONObject(objectString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * If there isn't any value it returns null
     *
     * @param key : Value that is stored String type in to SharedPrefrences
     * @return : String or null that is stored before
     */
    public String getString(String key) {
        // Returns null when the key has never been stored.
        return context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getString(key,null);
    }
}
