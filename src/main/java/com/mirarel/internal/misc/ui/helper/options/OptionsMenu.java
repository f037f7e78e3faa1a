package com.mirarel.internal.misc.ui.helper.options;

import android.app.Activity;

/**
 * 選択画面で使用される{@link android.view.Menu}を表現したenum型の拡張インターフェイスです。
 * 各{@link android.view.MenuItem}のアクション定義やハンドラについて記述します。
 */
public interface OptionsMenu<A extends Activity, H extends OptionsMenuHandler<A, ?>> {

    /**
     * {@link android.view.Menu}のIDを返却します。
     *
     * @return IDを返却します。
     */
    public int getMenuId();

    /**
     * 各Menuに設定されたハンドラを取得します。
     *
     * @return ハンドラを取得します。
     */
    public H getHandler();

}
