/*
 * Pairs each menu item of the photo selection screen with its handler. valueOf(MenuItem) finds the
 * constant whose ID equals the item's ID and falls back to UNKNOWN when none match.
 */
package com.mirarel.internal.ui.helper.options;

import android.view.MenuItem;

import com.mirarel.R;
import com.mirarel.internal.misc.ui.helper.options.OptionsMenu;
import com.mirarel.internal.ui.PhotoSelectionActivity;

/**
 * {@link com.mirarel.internal.ui.PhotoSelectionActivity}で使用する{@link android.view.Menu}をまとめたenum型です。
 * 各{@link android.view.MenuItem}のアクションはここで定義します。
 */
public enum PhotoSelectionOptionsMenu
        implements OptionsMenu<PhotoSelectionActivity, PhotoSelectionOptionsMenuHandler> {

    /**
     * 決定用Menu
     */
    SELECT(R.id.action_finish_select, new FinishSelectMenuHandler()),

    /**
     * IDが特定できずに対象外のMenuを指す用のenum型
     */
    UNKNOWN(-1, new UnknownMenuHandler()),

    ;

    private final int mMenuId;
    private final PhotoSelectionOptionsMenuHandler mHandler;

    /**
     * Each handler instance is created once, when the enum is initialized, and is reused by every
     * lookup.
     */
    PhotoSelectionOptionsMenu(int menuId, PhotoSelectionOptionsMenuHandler handler) {
        mMenuId = menuId;
        mHandler = handler;
    }

    /**
     * {@link android.view.MenuItem}からこのインターフェイスを継承したenum型に変換します。
     *
     * @param menuItem {@link android.view.MenuItem}
     * @return 対応するPhotoSelectionOptionsMenu
     */
    public static PhotoSelectionOptionsMenu valueOf(MenuItem menuItem) {
        // The first constant whose ID matches wins; UNKNOWN's ID of -1 matches here as well.
        for (PhotoSelectionOptionsMenu menu : values()) {
            if (menu.getMenuId() == menuItem.getItemId()) {
                return menu;
            }
        }
        // No matching ID gives UNKNOWN, not null, so callers can call getHandler() directly.
        return UNKNOWN;
    }

    @Override
    public int getMenuId() {
        return mMenuId;
    }

    @Override
    public PhotoSelectionOptionsMenuHandler getHandler() {
        return mHandler;
    }

}
