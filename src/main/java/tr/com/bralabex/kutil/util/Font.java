package tr.com.bralabex.kutil.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility Library class to add custom fonts into application
 * As global variable it has instance of the this class.
 */
public class Font {
    /** Name of Assets foldes*/
    private String assetsFolderName;
    /** Font List-Keys and Values*/
    private HashMap<String,String> fontList;
    /** Global variable..*/
    private static Font instance;
    /** These keys are used to save current asset folders name and font files*/
    private static String KEY_FOLDER_NAME = "KUTILAssetsFolderName";
    /**
     * The whole font setup is saved as one JSON object under KEY_FONTS, holding the folder name
     * and two parallel arrays.
     */
    private static String KEY_FONTS="KUTILFonts";
    private static String KEY_FONT_KEYS = "KUTILFontKeys";
    private static String KEY_FONT_VALUES = "KUTILFontValues";
    /** Context of current application*/
    private Context context;

    /**
     * The constructor is private because normally we dont want to create new instance.
     * It restores the folder name and font list from the app shared preferences.
     *
     * @param context         : Context of current application
     */
    private Font(Context context) {
        this.context = context;
        // Rebuilds folder and font list from the JSON saved by the public constructor in an
        // earlier run.
        setContentFromPreferences();
    }

    /**
     * Constructor of Font class
     *
     * @param context         : Context of current application
     * @param assetsFolderName: Name of the assets folder which hold that font files
     * @param fontList        : Map that holds Font Keys and Font Values. It is used like global constants because of that
     *                          we can define it as public
     *                          Exceptions Handled: NullPointer Exceptions
     */
    public Font(Context context, String assetsFolderName, HashMap<String, String> fontList) {
        this.context = context;
        this.assetsFolderName = assetsFolderName;
        this.fontList = fontList;

        if (this.context == null)
            throw new NullPointerException("Context cannot be null");
        if (this.assetsFolderName == null)
            throw new NullPointerException("Assets Folder cannot be null");
        // An empty map is rejected with the same exception as a null one.
        if (this.fontList == null || (this.fontList != null && this.fontList.size() == 0))
            throw new NullPointerException("Font list cannot be null or size 0");

        // Saving before becoming the instance lets a later process restore the fonts through the
        // private constructor.
        saveContent2AppPreferences();

        instance = this;
    }

    /**
     * Static method that can get Font File as Type face from the assets folders address according to the given fontKey
     * It works depends on Font class global variable. If firstly the font not inital it makes here.
     * @param context
     * @param fontKey : Value for the specified key is retruning as Typeface object from assets folder
     * @return : Returns Typeface Object that is located in the assets folder as specified its name earlier in the Font class
     *           Exceptions Handled: NullPointer Exceptions
     */
    public static Typeface getFont(Context context, String fontKey) {
        if (instance == null) {
            // Lazy restore needs fonts to have been saved before; with nothing saved, getObject
            // returns null and restoring throws.
            instance = new Font(context);
        }

        if (instance.assetsFolderName == null)
            throw new NullPointerException("Assets Folder cannot be null");
        if (fontKey == null)
            throw new NullPointerException("Font Key cannot be null");
        // Unknown keys throw here instead of reaching createFromAsset with a "null" file name.
        if (!instance.fontList.containsKey(fontKey))
            throw new NullPointerException("Font value for key is not exist");

        // The asset path is folder plus "/" plus file, for example "fonts/Bold.ttf" for folder
        // "fonts".
        return Typeface.createFromAsset(instance.context.getAssets(), instance.assetsFolderName + "/" + instance.fontList.get(fontKey));
    }

    /**
     * Save the current assets folder name and avaible font files to the app shared preferences
     */
    private void saveContent2AppPreferences() {
        try {
            AppPreferences preferences = AppPreferences.getInstance(this.context);
            //Get Keys and Font Files seperately
            JSONArray keysArray = new JSONArray();
            JSONArray valuesArray = new JSONArray();
            // Keys and values go into the arrays in the same order, so index i in one matches
            // index i in the other.
            for (String key : fontList.keySet()) {
                keysArray.put(key);
                valuesArray.put(fontList.get(key));
            }
            JSONObject fontsJsonObject = new JSONObject();
            fontsJsonObject.putOpt(KEY_FOLDER_NAME,assetsFolderName);
            fontsJsonObject.putOpt(KEY_FONT_KEYS,keysArray);
            fontsJsonObject.putOpt(KEY_FONT_VALUES,valuesArray);
            preferences.setObject(KEY_FONTS,fontsJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Restore the assets folder name and font list from the app shared preferences
     */
    private void setContentFromPreferences() {
        AppPreferences preferences = AppPreferences.getInstance(this.context);

        JSONObject contentJSON = preferences.getObject(KEY_FONTS);
        // optString gives an empty string, not null, when the folder name is missing.
        assetsFolderName = contentJSON.optString(KEY_FOLDER_NAME);

        JSONArray keysArrayJson = contentJSON.optJSONArray(KEY_FONT_KEYS);
        JSONArray valuesArrayJson = contentJSON.optJSONArray(KEY_FONT_VALUES);

        if(fontList == null)
            fontList = new HashMap<String, String>();

        // Relies on both arrays being present; index i of the values array belongs to key i.
        for (int i = 0; i < keysArrayJson.length(); i++) {
            fontList.put(keysArrayJson.optString(i),valuesArrayJson.optString(i));
        }
    }



}
